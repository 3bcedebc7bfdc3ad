package com.ixbebex.crm.ui.work

import com.ixbebex.crm.model.UserData

/**
 * A null realname becomes an empty string instead of the text null.
 */
object InitViewAllNameStr : (UserData) -> CharSequence{
    override fun invoke(user: UserData) = user.realname ?: ""
}
