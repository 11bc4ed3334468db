/*
 * Turns a numeric notification category into a name and packs notification fields into a JSON
 * string; the two helpers share no state and can be called in any order.
 */
package com.bralanor.pgnotification

import org.json.JSONObject

internal object NotificationUtil {
  /**
   * Only 1, 2 and 3 have names; any other value matches no branch and returns categoryName's
   * initial value unchanged.
   */
  fun getCategoryName(category: Int): String {
    var categoryName = ""
    when (category) {
      1 -> {
        categoryName = "rummycircle"
      }
      2 -> {
        categoryName = "my11circle"
      }
      3 -> {
        categoryName = "rummycirclelite"
      }
    }
    return categoryName
  }

  fun buildMetaData(
    landingUrl: String?,
    campaignInfo: String?,
    sourceOfInvocation: String?,
    notificationId: String?,
    category: Int,
    priority: Int,
    notificationOverride: Int
  ): String {
    val metaData = JSONObject()
    // With org.json, putting a null value removes the key, so a null string argument is simply
    // left out of the output.
    metaData.put("campaignInfo", campaignInfo)
    metaData.put("landing_url", landingUrl)
    metaData.put("notification_id", notificationId)
    metaData.put("campaignInfo", campaignInfo)
    metaData.put("sourceOfInvocation", sourceOfInvocation)
    metaData.put("notification_override", notificationOverride)
    metaData.put("notification_priority", priority)
    metaData.put("notification_category", category)
    return metaData.toString()
  }
}
