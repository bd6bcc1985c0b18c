package com.dortefen.xinche.bean

import java.io.Serializable

/**
 * Implements Serializable, so any field added here must also be serializable.
 */
data class CidBean(
    val sid: String,
    val name: String,//名称
    val url: String,//url
    val provinceid: String,//省id
    val cityid: String,//城市id
    val classid: String,//分类id
    val pingyin: String,
    val mUrl: String,
    val status: Int,
    val listid: String,//列表id
    val listname: String,//列表名字
    val isSub: Int //是否有二级
) : Serializable
