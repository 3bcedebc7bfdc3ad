/*
 * Hooks a list of UserData into BaseAdapter with the given layout; its convert override sets no
 * views for any row.
 */
package com.ixbebex.crm.adapter

import android.content.Context

import com.ixbebex.crm.model.UserData

class UserSelectedHeaderAdapter(var context: Context, private var layoutRes: Int, mData:MutableList<UserData>)
    : BaseAdapter<UserData>(context,layoutRes,mData,false) {
    override fun convert(holder: BaseHolder, position: Int) {

    }

}
