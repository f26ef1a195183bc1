/*
 * Holds a nullable array of year strings, passed in through the constructor.
 */
package th.co.mirilix.woc.z_model

class Gson_Param_Year (
    var year: Array<String>?
)
