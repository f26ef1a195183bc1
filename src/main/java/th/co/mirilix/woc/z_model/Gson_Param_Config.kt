/*
 * Holds the checkout value from a config payload, null when missing.
 */
package th.co.mirilix.woc.z_model

import java.io.Serializable

data class Gson_Param_Config(var checkout:String?=null) : Serializable
