/*
 * Holds one app-wide callback; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package com.ixbebex.crm

object GloableCallBack{
    lateinit var showDialogCall:() -> Unit
}
