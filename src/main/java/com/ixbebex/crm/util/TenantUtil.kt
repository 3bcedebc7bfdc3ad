/*
 * Stores and reads two login strings through the shared preferences helper, under fixed keys.
 */
package com.ixbebex.crm.util

import com.ixbebex.commonlibrary.base.App
import com.ixbebex.commonlibrary.network.SharedPreferencesHelper

/**
 * The phone and password of the last login, kept in the app's preferences so that the tenant
 * list can be asked for again (tenant switch, expired tenant, password reset) without a new
 * login. Callers use both the property form and the get form.
 */
object TenantUtil {
    private const val KEY_PHONE = "TENANT_PHONE"
    private const val KEY_PASSWORD = "TENANT_PASSWORD"

    /**
     * The helper is looked up on every access, so this object holds no reference to it.
     */
    private val preferences: SharedPreferencesHelper
        get() = SharedPreferencesHelper.getInstance(App.instance)

    /**
     * Without these JvmNames the accessors would compile to getPhone and setPhone and clash with
     * getPhone() below. Java callers therefore use phone() and phone(String).
     */
    @get:JvmName("phone")
    @set:JvmName("phone")
    var phone: String
        get() = preferences.getString(KEY_PHONE)
        set(value) = preferences.write(KEY_PHONE, value)

    @get:JvmName("password")
    @set:JvmName("password")
    var password: String
        get() = preferences.getString(KEY_PASSWORD)
        set(value) = preferences.write(KEY_PASSWORD, value)

    /**
     * Returns the same stored value as the property, for callers that use the call form.
     */
    fun getPhone(): String = phone

    fun getPassword(): String = password
}
