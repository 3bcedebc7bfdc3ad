/*
 * Process-wide, mutable filter lists. Each starts with its first entry marked as checked and the
 * rest left at SelectCustomer's default. Screens change the check flags in place rather than
 * copying the lists, so a change on one screen is seen everywhere.
 */
package com.ixbebex.crm.constant

import com.ixbebex.crm.entity.SelectCustomer

/**
 * The scope filters of the list screens: type is the value sent as the list's dataType (or the
 * task list's type, the report list's report type), name the label, check the entry shown as
 * chosen. The lists are shared, so a screen's choice is still checked when it opens again.
 */
object BusinessConfigure {

    // dataType: ALL, 1 = mine, 2 = my subordinates', 3 = I take part in, 4 = my subordinates take part in
    val selectCustomerList = mutableListOf(
        SelectCustomer("ALL", "全部客户", true),
        SelectCustomer("1", "我负责的客户"),
        SelectCustomer("2", "下属负责的客户"),
        SelectCustomer("3", "我协作的客户"),
        SelectCustomer("4", "下属协作的客户")
    )

    /**
     * Uses the same ALL and 1 to 4 dataType values as selectCustomerList.
     */
    val selectCContactList = mutableListOf(
        SelectCustomer("ALL", "全部联系人", true),
        SelectCustomer("1", "我负责的联系人"),
        SelectCustomer("2", "下属负责的联系人"),
        SelectCustomer("3", "我协作的联系人"),
        SelectCustomer("4", "下属协作的联系人")
    )

    /**
     * Uses the same ALL and 1 to 4 dataType values as selectCustomerList.
     */
    val selectSaleChanceList = mutableListOf(
        SelectCustomer("ALL", "全部销售机会", true),
        SelectCustomer("1", "我负责的销售机会"),
        SelectCustomer("2", "下属负责的销售机会"),
        SelectCustomer("3", "我协作的销售机会"),
        SelectCustomer("4", "下属协作的销售机会")
    )

    /**
     * Uses the same ALL and 1 to 4 dataType values as selectCustomerList.
     */
    val selectContracttList = mutableListOf(
        SelectCustomer("ALL", "全部合同", true),
        SelectCustomer("1", "我负责的合同"),
        SelectCustomer("2", "下属负责的合同"),
        SelectCustomer("3", "我协作的合同"),
        SelectCustomer("4", "下属协作的合同")
    )

    /**
     * Report types are sent as DAY, WEEK or MONTH, with DAY checked first.
     */
    val selectReportList = mutableListOf(
        SelectCustomer("DAY", "日报", true),
        SelectCustomer("WEEK", "周报"),
        SelectCustomer("MONTH", "月报")
    )

    /**
     * The task list's type is either create or partake, with create checked first.
     */
    val selectMyTaskTypeList = mutableListOf(
        SelectCustomer("create", "我创建的", true),
        SelectCustomer("partake", "我参与的")
    )
}
