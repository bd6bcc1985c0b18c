package com.dortefen.xinche.bean

import java.io.Serializable

/**
 * Every field is a String, including version and is_necessary, so compare them as text.
 */
data class UpdateBean(
    val channel_id: String,//通道ID
    val download_url: String,//下载URL
    val version: String,//版本
    val log: String,//日志
    val is_necessary: String//是否需要
) : Serializable
