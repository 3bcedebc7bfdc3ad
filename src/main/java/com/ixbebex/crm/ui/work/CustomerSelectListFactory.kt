/*
 * Supplies a fresh, empty LinkedList of SelectBean on every call.
 */
package com.ixbebex.crm.ui.work

import com.ixbebex.crm.entity.SelectBean

import java.util.LinkedList

object CustomerSelectListFactory : ()-> LinkedList<SelectBean>{
    override fun invoke() = LinkedList<SelectBean>()
}
