/*
 * Builds the three goal-completion categories for a dialog, keyed USER, CUSTOMER and PRODUCT in
 * that order, each with a display title and a false flag, as a new list per call.
 */
package com.ixbebex.crm.ui.target

import com.ixbebex.crm.entity.SelectCustomer

import java.util.LinkedList

internal object DialogListFactory : () -> LinkedList<SelectCustomer> {
    override fun invoke(): LinkedList<SelectCustomer> {
        val userCustomer = SelectCustomer(
                "USER", "人员目标完成情况", false,
        )
        val customerCustomer = SelectCustomer(
                "CUSTOMER", "客户目标完成情况", false,
        )
        val productCustomer = SelectCustomer(
                "PRODUCT", "产品目标完成情况", false,
        )
        return LinkedList<SelectCustomer>().apply {
            add(userCustomer)
            add(customerCustomer)
            add(productCustomer)
        }
    }
}
