/*
 * Status codes for red receipts in three groups: written off, red punch and bad debts. Each group
 * has four review states, plus UNKNOW. The value field holds a code, and the same four codes
 * repeat in every group, so a value alone cannot tell the groups apart; only the constant itself
 * can. The second argument is a plain constructor parameter and is not stored.
 */
package com.ixbebex.crm.ui.marketing.money

//红冲单的状态
/***
 * WRITTEN_OFF_UN_SUBMITTED,//已核销、未提交状态
 * WRITTEN_OFF_PENDING_REVIEW,//已核销、待审核状态
 * WRITTEN_OFF_AUDITED,//已核销、已审核状态
 * WRITTEN_OFF_REJECTED,//已核销、已驳回状态
 */
enum class RedReceiptStatus(var value: String, name: String) {
    WRITTEN_OFF_UN_SUBMITTED("UN_SUBMIT","已核销、未提交状态"),
    WRITTEN_OFF_PENDING_REVIEW("SUBMIT","已核销、待审核状态"),
    WRITTEN_OFF_AUDITED("PASS","已核销、已审核状态"),
    WRITTEN_OFF_REJECTED("REFUSE","已核销、已驳回状态"),


    RED_PUNCH_UN_SUBMITTED("UN_SUBMIT","红冲已核销、未提交状态"),
    RED_PUNCH_PENDING_REVIEW("SUBMIT","红冲已核销、待审核状态"),
    RED_PUNCH_AUDITED("PASS","红冲已核销、已审核状态"),
    RED_PUNCH_REJECTED("REFUSE","红冲已核销、已驳回状态"),

    BAD_DEBTS_UN_SUBMITTED("UN_SUBMIT","已坏账、未提交状态"),
    BAD_DEBTS_PENDING_REVIEW("SUBMIT","已坏账、待审核状态"),
    BAD_DEBTS_AUDITED("PASS","已坏账、已审核状态"),
    BAD_DEBTS_REJECTED("REFUSE","已坏账、已驳回状态"),

    /**
     * A catch-all constant that belongs to none of the three groups.
     */
    UNKNOW("","")
}
