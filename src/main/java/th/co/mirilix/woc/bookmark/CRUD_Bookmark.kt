/*
 * Keeps bookmarks as one Gson_Param_List in JCache. addBookmark and removeBookmark each load the
 * cached list, change it, save it back and then refresh bookmarkList. isBookmark reads only that
 * in-memory copy, so it is current only after one of these calls or updateBookmarkList.
 */
package th.co.mirilix.woc.bookmark

import android.content.Context

import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_util.JCache

/**
 * Wraps JCache so bookmark state lives in one cached Gson_Param_List keyed by Datawoc id;
 * bookmarkList is a snapshot loaded at construction.
 */
class CRUD_Bookmark(var context: Context) {
    var jCache: JCache = JCache(context)
    var bookmarkList: Gson_Param_List? = jCache.loadBookmark()

    fun updateBookmarkList() {
        bookmarkList = jCache.loadBookmark()
    }

    fun isBookmark(params: Gson_Param_List.Datawoc): Boolean? {

        if (bookmarkList == null) {
            return false
        }

        // Entries are matched by id alone, and the first match's isChecked flag decides the
        // answer. An entry stored with isChecked false therefore reads as not bookmarked.
        val bookmark = bookmarkList?.woc?.filter { it.id == params.id } as ArrayList<Gson_Param_List.Datawoc>
        return if (bookmark.size > 0) bookmark[0].isChecked else false
    }

    fun addBookmark(params: Gson_Param_List.Datawoc) {
        params.isChecked = true
        //รับ ค่าจาก cache
        val gsonParamList = jCache.loadBookmark() ?: newObject()
        // Appends without checking for an existing id, so adding the same id twice stores two
        // entries; removeBookmark later drops every entry with that id.
        gsonParamList.woc!!.add(params)

        jCache.saveBookmark(gsonParamList)
        updateBookmarkList()

    }

    fun newObject(): Gson_Param_List {
        val gsonParamList = Gson_Param_List()
        gsonParamList.woc = ArrayList()
        return gsonParamList
    }

    fun removeBookmark(params: Gson_Param_List.Datawoc) {
        params.isChecked = false
        //รับ ค่าจาก cache
        val gsonParamList = jCache.loadBookmark() ?: return
        gsonParamList.woc?.let { woc ->
            gsonParamList.woc = woc.filter { it.id != params.id } as ArrayList<Gson_Param_List.Datawoc>
        }

        jCache.saveBookmark(gsonParamList)
        updateBookmarkList()

    }
}
