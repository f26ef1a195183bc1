/*
 * Keeps the user profile and the bookmark list as JSON files named "USER" and "Bookmark". It
 * writes them through Util.writeFile and Util.deleteFile, and reads them from the app's private
 * files directory with FileReader and Gson. Each load returns null on any failure, so a missing,
 * unreadable or malformed file looks the same as nothing saved. isUserInfo builds on loadUser, so
 * it reads the file again on every access.
 */
package th.co.mirilix.woc.z_util

import android.content.Context

import com.google.gson.Gson

import java.io.FileReader

import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_model.Gson_Param_User

class JCache(internal var context: Context) {

    /**
     * Any exception, such as a missing file or bad JSON, yields null.
     */
    fun loadUser(): Gson_Param_User? {
        val file = context.filesDir.toString() + "/"
        try {
            val filename = "USER"
            return FileReader(file + filename).use { Gson().fromJson<Gson_Param_User>(
                it,
                Gson_Param_User::class.java
            ) }
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * True only when first name, last name, mobile and email are non-empty and the birthdate is
     * not "0000-00-00". A missing data object or missing file gives false.
     */
    val isUserInfo: Boolean
        get() {
            val gson_param_User = loadUser()
            if (gson_param_User != null && gson_param_User.data != null) {
                var first_name = gson_param_User.data!!.first_name
                var last_name = gson_param_User.data!!.last_name
                var mobile = gson_param_User.data!!.mobile
                var email = gson_param_User.data!!.email
                var birthdate = gson_param_User.data!!.birthdate

                if (first_name == null) first_name = ""
                if (last_name == null) last_name = ""
                if (mobile == null) mobile = ""
                if (email == null) email = ""
                // Null and "0000-00-00" are treated alike as no birthdate.
                if (birthdate == null) birthdate = "0000-00-00"

                if (email == "" || birthdate == "0000-00-00") return false
                if (first_name == "" || last_name == "") return false
                return mobile != ""
            } else {
                return false
            }
        }

    fun saveUser(user: Gson_Param_User) {
        val gson = Gson()
        val jsonString = gson.toJson(user)
        // Writes under the same name "USER" that loadUser reads and clearUser deletes.
        Util.writeFile("USER", jsonString, context)
        println("jsonString: " + jsonString)
    }

    fun clearUser() {
        Util.deleteFile("USER", context)
    }


    /**
     * A null list is serialized by Gson as "null", which loadBookmark parses back to null.
     */
    fun saveBookmark(data: Gson_Param_List?) {
        val gson = Gson()
        val jsonString = gson.toJson(data)
        Util.writeFile("Bookmark", jsonString, context)
        println("jsonString: " + jsonString)
        // Reads the file back right after writing; a null list, woc field or read-back prints null.
        println("jsonString: " + loadBookmark()?.woc?.size)
    }

    fun loadBookmark(): Gson_Param_List? {
        println("context: " + context)
        val file = context.filesDir.toString() + "/"
        try {
            val filename = "Bookmark"
            return FileReader(file + filename).use { Gson().fromJson<Gson_Param_List>(
                it,
                Gson_Param_List::class.java
            ) }

        } catch (e: Exception) {
            return null
        }

    }


}
