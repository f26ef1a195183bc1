/*
 * Pairs a rendered page Bitmap with a status flag that defaults to false.
 */
package th.co.mirilix.woc.z_model

import android.graphics.Bitmap

data class Gson_Param_Pdf (
    var bitmap: Bitmap? = null,
    var status: Boolean = false
)
