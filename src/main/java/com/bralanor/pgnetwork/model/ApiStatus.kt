/*
 * Three states with no attached data; SUCCESS has ordinal 0, then ERROR, LOADING.
 */
package com.bralanor.pgnetwork.model

enum class ApiStatus { SUCCESS, ERROR, LOADING }
