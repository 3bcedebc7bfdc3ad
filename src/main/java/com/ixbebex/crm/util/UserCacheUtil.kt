/*
 * Wraps preference reads and writes for the logged-in user's values under fixed keys, and also
 * holds the UserData object in memory. userData is stored as Gson JSON and cached after the first
 * read or any write. The other values are plain strings, read from preferences each time. clear
 * empties every key and the cache together, so the next read of userData gives a fresh empty
 * UserData.
 */
package com.ixbebex.crm.util

import com.google.gson.Gson
import com.ixbebex.commonlibrary.base.App
import com.ixbebex.commonlibrary.network.SharedPreferencesHelper
import com.ixbebex.crm.model.UserData

/**
 * The logged-in user, kept in the app's preferences ("tdproject") so that a cold start still knows
 * who is logged in: the login's UserData, the user id (the name of the per-user database), the
 * user code and the IM token. Callers use both the property form and the get/set form, so both
 * are here; they read and write the same stored values.
 */
object UserCacheUtil {
    private const val KEY_USER_DATA = "USER_DATA"
    private const val KEY_USER_ID = "USER_ID"
    private const val KEY_USER_CODE = "USER_CODE"
    private const val KEY_USER_DATA_CODE = "USER_DATA_CODE"
    private const val KEY_RONG_CODE = "RONG_CODE"

    /**
     * The helper is looked up on every access rather than held.
     */
    private val preferences: SharedPreferencesHelper
        get() = SharedPreferencesHelper.getInstance(App.instance)

    /**
     * An in-memory copy of userData. The setter and clear keep it in step with the JSON stored
     * from here.
     */
    private var cachedUserData: UserData? = null

    /**
     * The login's userVO; an empty UserData before the first login.
     */
    @get:JvmName("userData")
    @set:JvmName("userData")
    var userData: UserData
        get() {
            cachedUserData?.let { return it }
            val json = preferences.getString(KEY_USER_DATA)
            // An empty string is what is stored before any login or after clear. It becomes a new
            // UserData rather than being passed to Gson.
            val stored = if (json.isEmpty()) UserData() else Gson().fromJson(json, UserData::class.java)
            cachedUserData = stored
            return stored
        }
        set(value) {
            cachedUserData = value
            // The object is cached as given, not copied. Later changes to it are seen by readers
            // here at once, but reach preferences only on the next set.
            preferences.write(KEY_USER_DATA, Gson().toJson(value))
        }

    /**
     * The JvmNames on each accessor avoid a clash with the get and set functions below, which
     * would compile to the same signatures. Java callers use userId() and userId(String).
     */
    @get:JvmName("userId")
    @set:JvmName("userId")
    var userId: String
        get() = preferences.getString(KEY_USER_ID)
        set(value) = preferences.write(KEY_USER_ID, value)

    @get:JvmName("userCode")
    @set:JvmName("userCode")
    var userCode: String
        get() = preferences.getString(KEY_USER_CODE)
        set(value) = preferences.write(KEY_USER_CODE, value)

    /**
     * The id the per-user database is opened with.
     */
    @get:JvmName("userDataCode")
    @set:JvmName("userDataCode")
    var userDataCode: String
        get() = preferences.getString(KEY_USER_DATA_CODE)
        set(value) = preferences.write(KEY_USER_DATA_CODE, value)

    /**
     * The IM token of the login.
     */
    @get:JvmName("rongCode")
    @set:JvmName("rongCode")
    var rongCode: String
        get() = preferences.getString(KEY_RONG_CODE)
        set(value) = preferences.write(KEY_RONG_CODE, value)

    fun getUserData(): UserData = userData

    fun setUserData(userData: UserData) {
        this.userData = userData
    }

    fun getUserId(): String = userId

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun setUserCode(userCode: String) {
        this.userCode = userCode
    }

    fun getUserDataCode(): String = userDataCode

    fun setUserDataCode(userDataCode: String) {
        this.userDataCode = userDataCode
    }

    fun setRongCode(rongCode: String) {
        this.rongCode = rongCode
    }

    /**
     * The tenant the user is logged in to.
     */
    fun getTenantId(): String = userData.tenantId

    /**
     * Forgets the logged-in user (before a tenant switch stores the new login).
     */
    fun clear() {
        // The cache is dropped first, so the next read of userData goes back to preferences and
        // finds the empty value.
        cachedUserData = null
        // Keys are overwritten with empty strings rather than removed. The userData getter treats
        // an empty string as no user.
        preferences.write(KEY_USER_DATA, "")
        preferences.write(KEY_USER_ID, "")
        preferences.write(KEY_USER_CODE, "")
        preferences.write(KEY_USER_DATA_CODE, "")
        preferences.write(KEY_RONG_CODE, "")
    }
}
