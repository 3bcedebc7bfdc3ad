/*
 * Answers permission checks for the CRM screens from a cached set of permission codes. The set is
 * filled by initAuthority from the operateAuth list of Authority, and it is filled again on demand
 * whenever it is empty. Each getX lambda tests one code. Each ...UnOperationAuthority lambda ORs
 * several codes, sometimes chosen by a status string or a flag, so a caller can tell whether any
 * action is available at all. A non-empty set stays as it is until initAuthority is called again.
 * The top-level helpers turn a Boolean result into View.VISIBLE or View.GONE.
 */
package com.ixbebex.crm.util

import android.view.View
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.entity.InvoiceDetailInfo

/**
 * Its only state is authorityMap. Every public check is a function-typed property rather than a
 * method, so callers invoke it as instant.getX(). The lambdas read other properties when they are
 * called, not when they are built.
 */
class AllAuthorityUtil {


    /**
     * Keys are permission codes. The Boolean values are always true and are never read; only
     * whether a key is present matters. The map is created on first access through lazy.
     */
    private val authorityMap: LinkedHashMap<String, Boolean> by lazy { LinkedHashMap<String, Boolean>() }

    /**
     * 重新初始化权限map
     */
    @Synchronized
    fun initAuthority() {
        // Clearing first drops codes that were revoked since the last load; putAll alone would
        // only add codes.
        authorityMap.clear()
        // The list is read fresh from Authority on every call, using the application instance from
        // CrmApp.
        var operateAuth = Authority.getInstance(CrmApp.get_isntance()).operateAuth
        // A null list leaves the map empty, so the next check calls initAuthority again. An empty
        // list has the same effect, so every check re-reads Authority until at least one code
        // exists.
        operateAuth?.let {
            // Each item becomes code to true. Duplicate codes collapse into one key: codes A, B, A
            // give a map with two keys.
            authorityMap.putAll(it.map { it.code to true }.toMap())
        }
    }

    /**
     * 检查权限map是否空，空则重新初始化，并检查key是否包含
     * 包含为true, 不包含false
     */
    private fun checkMapIsEmptyAndKey(key: String): Boolean {
        // An empty map is treated as not yet loaded and is refilled here. A map that holds any key
        // is never refreshed by this method.
        if (authorityMap.isEmpty()) {
            initAuthority()
        }
        // This is an exact, case-sensitive match on the key string, and the stored value is
        // ignored.
        return authorityMap.containsKey(key)
    }

    /**
     * These constants are the exact strings compared against the codes delivered through
     * Authority. A constant that differs from the delivered code by any character makes its check
     * return false.
     */
    companion object {

        //结款目标
        private const val TARGET_QUERY = "TARGET_QUERY"
        private const val TARGET_RECORD = "TARGET_RECORD"
        private const val TARGET_EDIT = "TARGET_EDIT"
        private const val TARGET_LOCK = "TARGET_LOCK"
        private const val TARGET_UNLOCK = "TARGRT_UNLOCK"

        //结款回款
        private const val RECEIPT_AUDIT = "RECEIPT_AUDIT"
        private const val RECEIPT_QUERY = "RECEIPT_QUERY"
        private const val RECEIPT_EDIT = "RECEIPT_EDIT"
        private const val RECEIPT_DELETE = "RECEIPT_DELETE"
        private const val RECEIPT_REVERSE = "RECEIPT_REVERSE"

        //客户
        private const val CUSTOMER_QUERY_DETAIL = "CUSTOMER_QUERY_DETAIL"
        private const val OC_CUSTOMER_DETAIL = "OC_CUSTOMER_DETAIL"
        private const val CUSTOMER_ADD = "CUSTOMER_ADD"
        private const val CUSTOMER_WECHAT_IMPORT = "CUSTOMER_WECHAT_IMPORT"
        private const val CUSTOMER_IMPORT_WEWORK = "CUSTOMER_IMPORT_WEWORK"

        private const val CUSTOMER_QUERY = "CUSTOMER_QUERY"
        private const val OC_CUSTOMER_ADD = "OC_CUSTOMER_ADD"
        private const val OC_CUSTOMER_IMPORT_WEWORK= "OC_CUSTOMER_IMPORT_WEWORK"
        private const val OC_CUSTOMER_IMPORT_WECHAT = "OC_CUSTOMER_IMPORT_WECHAT"
        private const val OC_CUSTOMER_QUERY = "OC_CUSTOMER_QUERY"

        private const val CUSTOMER_CHAT_RECORD = "CUSTOMER_CHAT_RECORD"
        private const val WEWORK_USER_CHAT = "WEWORK_USER_CHAT"

        //联系人
        private const val CONTACTS_ADD = "CONTACTS_ADD"
        private const val CONTACTS_EDIT = "CONTACTS_EDIT"
        private const val CONTACTS_DELETE = "CONTACTS_DELETE"
        private const val CONTACTS_CHANGE_LEADER = "CONTACTS_CHANGE_LEADER"
        private const val CONTACTS_PARTAKE_EDIT = "CONTACTS_PARTAKE_EDIT"
        private const val CONTACTS_QUERY_DETAIL = "CONTACTS_QUERY_DETAIL"
        private const val CONTACTS_QUERY= "CONTACTS_QUERY"

        //商机
        private const val SALE_CHANCE_ADD = "SALE_CHANCE_ADD"
        private const val SALE_CHANCE_QUERY_DETAIL = "SALE_CHANCE_QUERY_DETAIL"
        private const val SALE_CHANCE_EDIT = "SALE_CHANCE_EDIT"
        private const val SALE_CHANCE_DELETE= "SALE_CHANCE_DELETE"
        private const val SALE_CHANCE_CHANGE_LEADER = "SALE_CHANCE_CHANGE_LEADER"
        private const val SALE_CHANCE_PARTAKE_EDIT = "SALE_CHANCE_PARTAKE_EDIT"
        private const val SALE_CHANCE_QUERY = "SALE_CHANCE_QUERY"

        //合同

        private const val CONTRACT_ADD = "CONTRACT_ADD"
        private const val CONTRACT_QUERY = "CONTRACT_QUERY"

        //回款计划

        private const val REPAY_PLAN_ADD = "REPAY_PLAN_ADD"
        private const val REPAY_PLAN_EDIT = "REPAY_PLAN_EDIT"
        private const val REPAY_PLAN_DELETE = "REPAY_PLAN_DELETE"
        private const val REPAY_PLAN_QUERY= "REPAY_PLAN_QUERY"



        //发票

        private const val INVOICE_ADD = "INVOICE_ADD"
        private const val INVOICE_QUERY = "INVOICE_QUERY"
        private const val INVOICE_EDIT = "INVOICE_EDIT"
        private const val INVOICE_DELETE= "INVOICE_DELETE"
        private const val INVOICE_REVERSE = "INVOICE_REVERSE"
        private const val INVOICE_ABANDON = "INVOICE_ABANDON"
        private const val INVOICE_REVERT = "INVOICE_REVERT"


        //回款

        private const val RECEIPT_ADD = "RECEIPT_ADD"

        //合同

        private const val CONTRACT_CHANGE_LEADER = "CONTRACT_CHANGE_LEADER"
        private const val CONTRACT_PARTAKE_EDIT = "CONTRACT_PARTAKE_EDIT"
        private const val CONTRACT_EDIT = "CONTRACT_EDIT"
        private const val CONTRACT_DELETE = "CONTRACT_DELETE"

        //回款
        private const val RECEIPT_BAD_DEBT = "RECEIPT_BAD_DEBT"
        private const val RECEIPT_REVERT = "RECEIPT_REVERT"

        //商品
        private const val GOODS_ADD = "GOODS_ADD"
        private const val GOODS_UPDOWN = "GOODS_UPDOWN"
        private const val GOODS_EDIT = "GOODS_EDIT"
        private const val GOODS_QUERY = "GOODS_QUERY"
        private const val GOODS_DELETE = "GOODS_DELETE"

        //填报
        private const val WORK_REPORT_ADD = "WORK_REPORT_ADD"

        //客户

        private const val CUSTOMER_CHANGE_LEADER = "CUSTOMER_CHANGE_LEADER"
        private const val CUSTOMER_PARTAKE_EDIT = "CUSTOMER_PARTAKE_EDIT"
        private const val CUSTOMER_EDIT = "CUSTOMER_EDIT"
        private const val OC_CUSTOMER_EDIT = "OC_CUSTOMER_EDIT"
        private const val CUSTOMER_DELETE = "CUSTOMER_DELETE"
        private const val OC_CUSTOMER_DELETE = "OC_CUSTOMER_DELETE"
        private const val CUSTOMER_BACK = "CUSTOMER_BACK"
        private const val OC_CUSTOMER_RECEIVE = "OC_CUSTOMER_RECEIVE"
        private const val OC_CUSTOMER_DISTRIBUTION = "OC_CUSTOMER_DISTRIBUTION"

        private const val MARKET_QUERY = "MARKET_QUERY"

        /**
         * This is the shared instance, obtained through the createInstance delegate with this
         * class. Callers reach all checks through it.
         */
        val instant: AllAuthorityUtil by createInstance(AllAuthorityUtil::class.java)

    }

    /**
     * Each getX property follows this pattern: one call to checkMapIsEmptyAndKey with one
     * constant. As a result, the first check made on an empty map is the one that loads it.
     */
    val getReadAuthority:()->Boolean = {
        checkMapIsEmptyAndKey(TARGET_QUERY)
    }
    val getEditRecordAuthority:()->Boolean = {
        checkMapIsEmptyAndKey(TARGET_RECORD)
    }
    val getEditAuthority:()->Boolean = {
        checkMapIsEmptyAndKey(TARGET_EDIT)
    }
    val getLockAuthority :()->Boolean = {
        checkMapIsEmptyAndKey(TARGET_LOCK)
    }

    val getUnLockAuthority :()->Boolean = {
        checkMapIsEmptyAndKey(TARGET_UNLOCK)
    }
    /**
     * The flag decides which code is paired with TARGET_RECORD: true checks the unlock or record
     * codes, false checks the lock or record codes. With only TARGET_RECORD granted, the result is
     * true for both flag values.
     */
    val targetUnOperationAuthority:(Boolean)->Boolean = {isLockadf ->
        if (isLockadf) getUnLockAuthority() || getEditRecordAuthority() else getLockAuthority() || getEditRecordAuthority()
    }


    val getReceiptAudit:()->Boolean = {
        checkMapIsEmptyAndKey(RECEIPT_AUDIT)
    }
    val getReceiptQuery:()->Boolean = {
        checkMapIsEmptyAndKey(RECEIPT_QUERY)
    }
    val getReceiptEdit:()->Boolean = {
        checkMapIsEmptyAndKey(RECEIPT_EDIT)
    }
    val getReceiptDelete:()->Boolean = {
        checkMapIsEmptyAndKey(RECEIPT_DELETE)
    }
    val getReceiptReverse:()->Boolean = {
        checkMapIsEmptyAndKey(RECEIPT_REVERSE)
    }




    val getCustomerReadDetail :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_QUERY_DETAIL)
    }
    val getCustomerSearReadDetail :()->Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER_DETAIL)
    }

    val getCustomerAdd :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_ADD)
    }

    val getCustomerWechatImport :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_WECHAT_IMPORT)
    }
    val getCustomerImportWework :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_IMPORT_WEWORK)
    }
    /**
     * True when at least one of the three customer add or import codes is held. || stops at the
     * first granted code, so the later lookups are skipped.
     */
    val customerListUnOperationAuthority: () -> Boolean = {
        getCustomerAdd() || getCustomerWechatImport() || getCustomerImportWework() }

    val getCustomerQuery :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_QUERY)
    }
    val getOcCustomerAdd :()->Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER_ADD)
    }
    val getOcCustomerImportWework :()->Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER_IMPORT_WEWORK)
    }
    val getOcCustomerImportWechat :()->Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER_IMPORT_WECHAT)
    }
    /**
     * Same rule as customerListUnOperationAuthority, applied to the OC_ add and import codes.
     */
    val ocCustomerListUnOperationAuthority: () -> Boolean = {
        getOcCustomerAdd() || getOcCustomerImportWework() || getOcCustomerImportWechat() }
    val getOcCustomerQuery :()->Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER_QUERY)
    }

    val getCustomerChatRecord :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_CHAT_RECORD)
    }








    val getWeworkUserChat :()->Boolean = {
        checkMapIsEmptyAndKey(WEWORK_USER_CHAT)
    }


    val getContactsAdd :()->Boolean = {
        checkMapIsEmptyAndKey(CONTACTS_ADD)
    }
    val getContactsEdit :()->Boolean = {
        checkMapIsEmptyAndKey(CONTACTS_EDIT)
    }
    val getContactsDelete :()->Boolean = {
        checkMapIsEmptyAndKey(CONTACTS_DELETE)
    }
    val getContactsChangeLeader :()->Boolean = {
        checkMapIsEmptyAndKey(CONTACTS_CHANGE_LEADER)
    }
    val getContactsPartakeEdit :()->Boolean = {
        checkMapIsEmptyAndKey(CONTACTS_PARTAKE_EDIT)
    }
    val getContactsQueryDetail :()->Boolean = {
        checkMapIsEmptyAndKey(CONTACTS_QUERY_DETAIL)
    }
    val getContactsQuery :()->Boolean = {
        checkMapIsEmptyAndKey(CONTACTS_QUERY)
    }


    val getSaleChanceAdd :()->Boolean = {
        checkMapIsEmptyAndKey(SALE_CHANCE_ADD)
    }

    /**
     * Combines one sale-chance code with two contacts codes; true if any of them is held.
     */
    val contactUnOperationAuthority: () -> Boolean = {
        getSaleChanceAdd() || getContactsDelete() || getContactsEdit() }

    val getSaleChanceReadDetail :()->Boolean = {
        checkMapIsEmptyAndKey(SALE_CHANCE_QUERY_DETAIL)
    }

    val getSaleChanceEdit :()->Boolean = {
        checkMapIsEmptyAndKey(SALE_CHANCE_EDIT)
    }

    val getSaleChanceDelete :()->Boolean = {
        checkMapIsEmptyAndKey(SALE_CHANCE_DELETE)
    }

    val getSaleChanceChangeLeader :()->Boolean = {
        checkMapIsEmptyAndKey(SALE_CHANCE_CHANGE_LEADER)
    }

    val getSaleChancePartakeEdit :()->Boolean = {
        checkMapIsEmptyAndKey(SALE_CHANCE_PARTAKE_EDIT)
    }

    val getSaleChanceQuery :()->Boolean = {
        checkMapIsEmptyAndKey(SALE_CHANCE_QUERY)
    }

    val getContractAdd :()->Boolean = {
        checkMapIsEmptyAndKey(CONTRACT_ADD)
    }
    val getContractQuery :()->Boolean = {
        checkMapIsEmptyAndKey(CONTRACT_QUERY)
    }

    val getRepayPlanAdd :()->Boolean = {
        checkMapIsEmptyAndKey(REPAY_PLAN_ADD)
    }

    val getRepayPlanEdit :()->Boolean = {
        checkMapIsEmptyAndKey(REPAY_PLAN_EDIT)
    }
    val getRepayPlanDelete :()->Boolean = {
        checkMapIsEmptyAndKey(REPAY_PLAN_DELETE)
    }
    val getRepayPlanQuery :()->Boolean = {
        checkMapIsEmptyAndKey(REPAY_PLAN_QUERY)
    }

    /**
     * Maps a repayment plan status string to the set of codes that allow any action on it. It
     * calls getReceiptAdd, getReceiptBadDebt and getReceiptRevert, which are declared further
     * down. That works because the lambda reads those properties only when it is invoked, after
     * construction has finished; invoking it during construction would not see them.
     */
    val repayPlanUnOperationAuthority:(String)->Boolean = {status ->
        when(status) {
            "UNREPAY" -> {
                // Example: with only REPAY_PLAN_DELETE granted, UNREPAY gives true here, while
                // PART_REPAY gives false because its branch omits the delete code.
                getReceiptAdd() || getReceiptBadDebt() || getRepayPlanEdit() || getRepayPlanDelete()
            }
            "PART_REPAY" -> {
                getReceiptAdd() || getReceiptBadDebt() || getRepayPlanEdit()
            }
            "REPAY" -> {
                getRepayPlanEdit()
            }
            "BAD_DEBT" -> {
                // BAD_DEBT and PART_BAD_DEBT test the same single code.
                getReceiptRevert()
            }
            "PART_BAD_DEBT" -> {
                getReceiptRevert()
            }
            else -> {
                // Any other status, including a different spelling or case, yields false whatever
                // codes are held.
                false
            }
        }
    }



    val getInvoiceAdd :()->Boolean = {
        checkMapIsEmptyAndKey(INVOICE_ADD)
    }
    val getInvoiceQuery :()->Boolean = {
        checkMapIsEmptyAndKey(INVOICE_QUERY)
    }
    val getInvoiceEdit :()->Boolean = {
        checkMapIsEmptyAndKey(INVOICE_EDIT)
    }
    val getInvoiceDelete :()->Boolean = {
        checkMapIsEmptyAndKey(INVOICE_DELETE)
    }
    val getInvoiceReverse :()->Boolean = {
        checkMapIsEmptyAndKey(INVOICE_REVERSE)
    }
    val getInvoiceAbandon :()->Boolean = {
        checkMapIsEmptyAndKey(INVOICE_ABANDON)
    }
    val getInvoiceRevert :()->Boolean = {
        checkMapIsEmptyAndKey(INVOICE_REVERT)
    }

    /**
     * Returns false at once, through the labelled return, when the info object or its status is
     * null, so no code is checked. Status matching is an exact string match. For NORMAL, the
     * abandon code counts only when isOpenReverse equals 0, while edit, reverse and delete count
     * in every case.
     */
    val invoiceUnOperationAuthority:(InvoiceDetailInfo?)->Boolean = invoiceUnOperationAuthority@{invoiceDetailInfo ->
        when(invoiceDetailInfo?.status ?: return@invoiceUnOperationAuthority false) {
            "NORMAL" -> {
                (invoiceDetailInfo?.isOpenReverse == 0 && getInvoiceAbandon()) || getInvoiceEdit() || getInvoiceReverse() || getInvoiceDelete()
            }
            "INVALID" -> {
                // For INVALID, only the delete or revert codes matter.
                getInvoiceDelete() || getInvoiceRevert()
            }
            "REVERSE" -> {
                // REVERSE shares the delete code with INVALID but pairs it with edit instead of
                // revert.
                getInvoiceDelete() || getInvoiceEdit()
            }
            else -> {
                // Unlisted statuses yield false.
                false
            }
        }
    }



    val getReceiptAdd :()->Boolean = {
        checkMapIsEmptyAndKey(RECEIPT_ADD)
    }


    /**
     * True if any of eight codes is held: creation of receipts, invoices, repay plans and
     * contracts, plus four sale-chance actions.
     */
    val saleChanceUnOperationAuthority:()->Boolean = {
        getReceiptAdd() || getInvoiceAdd() || getRepayPlanAdd() || getContractAdd() || getSaleChancePartakeEdit() || getSaleChanceChangeLeader() || getSaleChanceDelete() || getSaleChanceEdit()
    }

    val getContractChangeLeader :()->Boolean = {
        checkMapIsEmptyAndKey(CONTRACT_CHANGE_LEADER)
    }
    val getContractPartakeEdit :()->Boolean = {
        checkMapIsEmptyAndKey(CONTRACT_PARTAKE_EDIT)
    }
    val getContractEdit :()->Boolean = {
        checkMapIsEmptyAndKey(CONTRACT_EDIT)
    }
    val getContractDelete :()->Boolean = {
        checkMapIsEmptyAndKey(CONTRACT_DELETE)
    }

    /**
     * Checks seven codes: four contract actions, plus creation of repay plans, receipts and
     * invoices.
     */
    val contractUnOperationAuthority:()->Boolean = {
        getContractChangeLeader() || getContractPartakeEdit() || getContractEdit() || getContractDelete() || getRepayPlanAdd() || getReceiptAdd() || getInvoiceAdd()
    }


    val getReceiptBadDebt :()->Boolean = {
        checkMapIsEmptyAndKey(RECEIPT_BAD_DEBT)
    }

    val getReceiptRevert :()->Boolean = {
        checkMapIsEmptyAndKey(RECEIPT_REVERT)
    }


    val getGoodsAdd :()->Boolean = {
        checkMapIsEmptyAndKey(GOODS_ADD)
    }
    val getGoodsUpDown :()->Boolean = {
        checkMapIsEmptyAndKey(GOODS_UPDOWN)
    }
    val getGoodsEdit :()->Boolean = {
        checkMapIsEmptyAndKey(GOODS_EDIT)
    }
    val getGoodsQuery :()->Boolean = {
        checkMapIsEmptyAndKey(GOODS_QUERY)
    }
    val getGoodsDelete :()->Boolean = {
        checkMapIsEmptyAndKey(GOODS_DELETE)
    }

    val getWorkReportAdd :()->Boolean = {
        checkMapIsEmptyAndKey(WORK_REPORT_ADD)
    }

    val getCustomerChangeLeader :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_CHANGE_LEADER)
    }
    val getCustomerPartakeEdit :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_PARTAKE_EDIT)
    }
    val getOcCustomerEdit :()->Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER_EDIT)
    }
    val getCustomerEdit :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_EDIT)
    }
    val getCustomerDelete :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_DELETE)
    }
    val getCustomerBack :()->Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER_BACK)
    }

    val getOcCustomerDelete :()->Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER_DELETE)
    }

    val getOcCustomerReceive :()->Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER_RECEIVE)
    }
    val getOcCustomerDistribution :()->Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER_DISTRIBUTION)
    }
    /**
     * A true flag checks four OC_ codes; a false flag checks eleven non-OC codes. For example, a
     * user holding only OC_CUSTOMER_EDIT gets true for a true flag and false for a false flag.
     */
    val customerUnOperationAuthority: (Boolean) -> Boolean = {isSuper->
        if (isSuper) getOcCustomerDelete() || getOcCustomerReceive() || getOcCustomerDistribution() || getOcCustomerEdit() else getContactsAdd() || getSaleChanceAdd() || getContractAdd() || getCustomerChangeLeader() || getCustomerPartakeEdit() || getCustomerBack() || getRepayPlanAdd() || getReceiptAdd() || getInvoiceAdd() || getCustomerEdit() || getCustomerDelete()
    }

    /**
     * A single-code check like the others; if the map is empty, the first call also triggers
     * initAuthority.
     */
    val getMarketQuery :()->Boolean = {
        checkMapIsEmptyAndKey(MARKET_QUERY)
    }

}

//是否有权限 有则显示 否则隐藏控件
fun Boolean.viewVisibleOrGone(): Int = if (this) View.VISIBLE else View.GONE

// The same check called as a plain function (callers use both forms).
@JvmName("viewVisibleOrGoneOf")
fun viewVisibleOrGone(visible: Boolean): Int = visible.viewVisibleOrGone()
