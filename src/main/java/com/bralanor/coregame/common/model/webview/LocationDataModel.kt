/*
 * Groups a city and state with latitude and longitude, all stored as mutable strings.
 */
package com.bralanor.coregame.common.model.webview

data class LocationDataModel(var city: String, var state: String, var latitude: String,
                             var longitude: String)
