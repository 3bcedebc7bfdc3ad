package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes and reads every primary-constructor property in declaration order, so a new
 * field must go in the constructor to survive a Parcel round trip. Every parameter has a default,
 * which gives a no-argument constructor; unset values are empty strings or 0, never null.
 */
@Parcelize
data class InvoiceDetailInfo(
    var id: Int = 0,
    var code: String = "",                  //开票单号
    var invoiceNo: String = "",             //发票号
    var applyUser: String = "",                 //申请人名称
    var applyUserId: String = "",           //申请人 Id
    var customerName: String = "",          //客户名称
    var customerId: Int = 0,                //客户id
    var contractName: String = "",          //关联合同
    var contractId: Int = 0,                //关联合同id
    var invoiceDate: String = "",           //开票日期
    var price: String = "",                 //开票金额
    var invoiceType: String = "",           //发票类型
    var annexList: List<Annex> = listOf(),               //合同附件
    var remark: String = "",                //备注
    var titleType: String = "",             //个人 or 公司
    var title: String = "",                 //公司名称
    var taxIdentNo: String = "",            //税号
    var registerPhone: String = "",         //注册电话
    var invoiceAddress: String = "",        //发票地址
    var depositBank: String = "",           //开户银行
    var bankAccount: String = "",           //银行账号
    var sendAddress: String = "",           //收件地址(对公信息)
    var contact: String = "",               //联系人
    var telephone: String = "",             //联系方式
    var postCode: String = "",              //邮政编码
    var createUser: String = "",            //创建人
    var updateTime: String = "",            //更新时间
    var createTime: String = "",            //创建时间
    var reverseCode: String = "",            //作废原因
    var status: String = "",            //状态
    var unReversePrice: String = "",            //可以开票的金额
    var isOpenReverse: Int = 0,              //是否需要申请作废
) : Parcelable {

    // Must stay Parcelable itself, because annexList is written into the outer parcel one element
    // at a time.
    @Parcelize
    data class Annex(
        var id: Int = 0,
        var fileName: String = "",          //附件名称
        var suffix: String = "",            //附件后缀
        var size: Int = 0,                  //附件大小
        var url: String = "",               //附件地址
        var createUser: String = "",        //上传人
        var createTime: String = ""         //创建时间
    ) : Parcelable
}
