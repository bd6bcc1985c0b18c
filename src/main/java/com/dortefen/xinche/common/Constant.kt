/*
 * Holds the fixed base addresses of the service API and mobile site.
 */
package com.dortefen.xinche.common

object Constant {

    object URL {
        const val BASE_HOST: String = "https://service.carsite.example/"

        const val CID_HOST: String = "https://m.carsite.example/"
    }
}
