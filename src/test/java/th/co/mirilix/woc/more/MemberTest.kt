/*
 * Exercises ViewModel_User against the test server, with each call's answer arriving on a
 * LiveData. Creating or editing a member must update the server's record and the JCache copy. A
 * failed or id-less answer must reach the LiveData without being cached. The file also covers
 * turning a picture URI into a path, the forgot-password reply, and which profile fields
 * isUserInfo requires.
 */
package th.co.mirilix.woc.more

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.z_model.Gson_Param_User
import th.co.mirilix.woc.z_util.JCache
import java.io.File

class MemberTest : AppTest() {

    /**
     * Clearing the value before the call is what makes the wait meaningful. Without it, an answer
     * left by an earlier call would be returned at once.
     */
    private fun user(vm: ViewModel_User, call: () -> Unit): Gson_Param_User {
        vm.userMutableLiveData.value = null
        call()
        waitFor { vm.userMutableLiveData.value != null }
        return vm.userMutableLiveData.value!!
    }

    private fun member(sid: String) = mutableMapOf("sid" to sid, "iduser" to "9", "vip_status" to "N", "email" to "$sid@example.com")

    /**
     * Fixes every field except the sid, picture and first name, so tests vary only those three.
     */
    private fun edit(vm: ViewModel_User, sid: String, pic: Uri?, first: String) = user(vm) {
        vm.editUser(sid, pic, first, "Tan", "F", "0812345678", "1 Road", "Sub", "District", "Bangkok", "10110", "TH", "edit", "android")
    }

    @Test
    fun genUserReachesTheMemberApiAndIsCachedUntilCleared() {
        val activity: Activity_Main = startMain()
        val vm = ViewModel_User(activity.lifecycle, activity)
        val got = user(vm) {
            vm.genUser("m-gen", "Anan", "Kit", "anan@example.com", "1990-01-02", "", "secret", "email", "0812345678",
                "gen", "token", "android")
        }
        // Creation is expected to answer 201 and to return the first and last name joined by a
        // space as name.
        assertEquals("201", got.respond!!.code)
        assertEquals("Anan Kit", got.data!!.name)
        assertEquals("Anan", server.users["m-gen"]!!["first_name"])
        val cache = JCache(activity)
        assertEquals("m-gen", cache.loadUser()!!.data!!.id)
        assertTrue(cache.isUserInfo)
        cache.clearUser()
        assertNull(cache.loadUser())
        assertFalse(cache.isUserInfo)
    }

    @Test
    fun editUserSendsThePictureFileOrOnlyTheFields() {
        server.users["m-edit"] = member("m-edit")
        val activity = startMain()
        val vm = ViewModel_User(activity.lifecycle, activity)
        val bytes = byteArrayOf(1, 2, 3, 0x7f, 10, 13)
        val file = File(activity.cacheDir, "me.png").apply { writeBytes(bytes) }

        val withPic = edit(vm, "m-edit", Uri.fromFile(file), "Busaba")
        assertEquals("200", withPic.respond!!.code)
        assertArrayEquals(bytes, server.pictures["m-edit"])
        assertEquals(server.baseUrl + "/files/pic/m-edit", withPic.data!!.picture)
        assertEquals("Busaba", JCache(activity).loadUser()!!.data!!.first_name)

        // Removing the stored picture lets the next edit show that a null URI uploads nothing.
        server.pictures.remove("m-edit")
        val noPic = edit(vm, "m-edit", null, "Chai")
        assertEquals("Chai", noPic.data!!.first_name)
        assertEquals("Bangkok", server.users["m-edit"]!!["addr_province"])
        assertNull(server.pictures["m-edit"])
        assertEquals("Chai", JCache(activity).loadUser()!!.data!!.first_name)
    }

    /** A picture provider without a file path column: one row, or none for the path "none". */
    class PathlessProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * The cursor has only an _id column, so no file path can be read from it. The path "none"
         * gives an empty cursor, which covers both the missing-column case and the no-row case.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id")).apply { if (uri.lastPathSegment != "none") addRow(arrayOf(1)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aPictureWithoutAFilePathFallsBackToItsUriPath() {
        val activity = startMain()
        Robolectric.setupContentProvider(PathlessProvider::class.java, "pics")
        for (uri in listOf(Uri.parse("content://pics/1"), Uri.parse("content://pics/none")))
            // Both URIs are expected back as their own path: "/1" and "/none".
            assertEquals(uri.path, ViewModel_User.getRealPathFromURIPath(uri, activity))
    }

    @Test
    fun forgotPasswordAnswersOnItsLiveData() {
        server.users["m-forgot"] = member("m-forgot")
        val activity = startMain()
        val vm = ViewModel_User(activity.lifecycle, activity)
        vm.forgotPassword("m-forgot@example.com", "forgot")
        waitFor { vm.forgotMutableLiveData.value != null }
        assertEquals("200", vm.forgotMutableLiveData.value!!.respond!!.code)
        assertEquals("A reset link was sent to m-forgot@example.com", vm.forgotMutableLiveData.value!!.respond!!.message)
    }

    @Test
    fun onlyA20CodeWithAnIdIsCached() {
        val activity = startMain()
        val vm = ViewModel_User(activity.lifecycle, activity)
        // Editing a sid the server does not know answers 404, and that answer must not be written
        // to the cache.
        val missing = edit(vm, "m-nobody", null, "Darin")
        assertEquals("404", missing.respond!!.code)
        assertNull(JCache(activity).loadUser())

        val noId = Gson_Param_User().apply {
            respond = Gson_Param_User.DataRespond().apply { code = "200" }
            data = Gson_Param_User.DataUser()
        }
        // A 200 answer whose user has no id still goes to the LiveData but stays out of the cache.
        vm.saveDataAndPushToSubscribe(noId)
        assertEquals(noId, vm.userMutableLiveData.value)
        assertNull(JCache(activity).loadUser())
    }

    @Test
    fun isUserInfoNeedsEmailBirthdateNamesAndMobile() {
        val activity = startMain()
        val cache = JCache(activity)
        // Builds a profile with every field isUserInfo checks filled in, then applies one change
        // on top.
        fun profile(change: Gson_Param_User.DataUser.() -> Unit) = Gson_Param_User().apply {
            data = Gson_Param_User.DataUser().apply {
                id = "m-info"; email = "a@example.com"; birthdate = "1990-01-02"; first_name = "A"; last_name = "B"
                mobile = "0812345678"; change()
            }
        }
        cache.saveUser(profile {})
        assertTrue(cache.isUserInfo)
        // Each change empties one required field by making it blank or null, or by setting the
        // birth date to the zero date.
        val incomplete = listOf<Gson_Param_User.DataUser.() -> Unit>({ email = "" }, { birthdate = "0000-00-00" },
            { birthdate = null }, { first_name = null }, { last_name = "" }, { mobile = null })
        for (change in incomplete) {
            cache.saveUser(profile(change))
            assertFalse(cache.isUserInfo)
        }
        // A profile with no data at all also counts as incomplete.
        cache.saveUser(Gson_Param_User())
        assertFalse(cache.isUserInfo)
    }
}
