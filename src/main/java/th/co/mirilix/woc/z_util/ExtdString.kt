package th.co.mirilix.woc.z_util

/**
 * Declares no members.
 */
class ExtdString
