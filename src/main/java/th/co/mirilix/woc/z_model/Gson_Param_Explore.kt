/*
 * Wraps an explore payload: a plain string array under the explore key.
 */
package th.co.mirilix.woc.z_model

import java.io.Serializable

data class Gson_Param_Explore(var explore:ArrayList<String>?) : Serializable
