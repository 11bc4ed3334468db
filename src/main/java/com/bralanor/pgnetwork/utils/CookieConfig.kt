/*
 * Holds mutable cookie settings as a data class; its defaults pair a main site URL and domain with
 * partner domains and URLs, while excludeEndPoints starts empty.
 */
package com.bralanor.pgnetwork.utils

/**
 * Every field is a var with a default, so an instance can be built without arguments and changed
 * in place.
 */
data class CookieConfig(
    var mainUrl: String = "https://m.mainsite.example/",
    var replicatedCookieUrl: String = "https://www.partnersite.example/",
    var altDomainList: ArrayList<String> = arrayListOf(".partnersite.example", ".thirdsite.example"),
    var mainDomain: String = ".mainsite.example",
    var replicateUrlDataList: List<ReplicateUrlData> = listOf(ReplicateUrlData(".mainsite.example", ".partnersite.example", "https://www.partnersite.example/")),
    var excludeEndPoints: List<String> = emptyList()
)
