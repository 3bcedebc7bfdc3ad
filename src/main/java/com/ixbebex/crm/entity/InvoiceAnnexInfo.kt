/*
 * Models a paged result of file records, with page counters alongside each file's name, suffix,
 * size and URL.
 */
package com.ixbebex.crm.entity

data class InvoiceAnnexInfo(
    val current: Int,
    val total: Int,
    val size: Int,
    val records: List<Record>
){
    data class Record(
        val id:Int,
        val fileName: String,
        val suffix: String,
        val size: Int,
        val url: String,
        val createUser: String,
        val createTime: String
    )
}
