/*
 * Immutable holder of three domain strings plus two optional domain arrays defaulting to null.
 */
package com.bralanor.pgnetwork.utils

data class ReplicateUrlData(
    val fromDomain: String,
    val toDomain: String,
    val hostDomain :String,
    val arrNewDomain: Array<String>? = null,
    val arrHostToBeReplicatedDomain: Array<String>? = null
)
