/*
 * Holds mutable analytics settings with defaults, such as interval bounds of 2 and 15 and a batch
 * size of 5.
 */
package com.bralanor.pganalytics.utils

data class PGAnalyticsConfiguration(
  var minTimeInterval: Int = 2,
  var maxTimeInterval: Int = 15,
  var clickStreamEndPoint: String = "",
  var batchSize: Int = 5,
  var strategy: String = "DEFAULT",
  var urlProductMap: HashMap<String, String> = HashMap(),
  var networkHeaderMap: String = ""
)
