package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/*
  "content":{
                    "fileUrl":"https://files.example/sample-file-id",
                    "fileName":"sample_data.xlsx",
                    "fileType":"xlsx",
                    "fileSize":"337886.0",
                    "sendTime":1652079080971,
                    "displayName":"sample"
                }
  */
@Parcelize
data class FileContent(
    val fileUrl: String,
    val fileName:String,
    val fileType:String,
    val fileSize:String,
    val sendTime:String,
    val displayName:String
):Parcelable
