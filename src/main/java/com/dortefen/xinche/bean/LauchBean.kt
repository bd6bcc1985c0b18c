package com.dortefen.xinche.bean

import java.io.Serializable

/**
 * A splash ad: its picture and the page that a tap on it opens. The defaults give the no-argument
 * constructor that fastjson and Gson fill.
 */
data class LauchBean(
    var pic: String = "",//图片
    var url: String = ""//链接
) : Serializable
