/*
 * Room type converters that store each permission list as a JSON text column and rebuild it with
 * Gson. Each of the five list types (OperateAuth, ProductAuth, ModuleAuth, RoleAuth, MenuAuth) has
 * a pair: a ToString method serializing with toJson and a ToObject method parsing with a
 * TypeToken. Room picks a converter by matching parameter and return types when it writes or reads
 * such list columns. Every call builds its own Gson, so no state is shared between conversions.
 */
package com.ixbebex.crm.entity

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixbebex.commonlibrary.network.MenuAuth
import com.ixbebex.commonlibrary.network.ModuleAuth
import com.ixbebex.commonlibrary.network.OperateAuth
import com.ixbebex.commonlibrary.network.ProductAuth
import com.ixbebex.commonlibrary.network.RoleAuth

class AuthConverters {

    @TypeConverter
    fun operateToObject(value: String): List<OperateAuth>{
        // The anonymous TypeToken subclass keeps the List<OperateAuth> element type at runtime;
        // without it, Gson would return a list of generic maps instead of OperateAuth objects.
        val listType = object :TypeToken<List<OperateAuth>>(){}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun productToObject(value: String): List<ProductAuth>{
        val listType = object :TypeToken<List<ProductAuth>>(){}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun moduleToObject(value: String): List<ModuleAuth>{
        val listType = object :TypeToken<List<ModuleAuth>>(){}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun operateToString(list: List<OperateAuth>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun productToString(list: List<ProductAuth>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun moduleToString(list: List<ModuleAuth>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun roleToString(list: List<RoleAuth>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun roleToObject(value: String): List<RoleAuth>{
        val listType = object :TypeToken<List<RoleAuth>>(){}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun menuToString(list: List<MenuAuth>): String{
        return Gson().toJson(list)
    }

    @TypeConverter
    fun menuToObject(value: String): List<MenuAuth>{
        val listType = object :TypeToken<List<MenuAuth>>(){}.type
        return Gson().fromJson(value, listType)
    }

}
