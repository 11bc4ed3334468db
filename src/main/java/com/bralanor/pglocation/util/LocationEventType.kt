/*
 * Defines the string names for the location module, its actions and its event keys, as
 * compile-time constants so every caller compares the same spelling.
 */
package com.bralanor.pglocation.util

object LocationEventType {
  /**
   * Names the module as a whole, while the ACTION_ values below name single requests within it.
   */
  const val  MODULETYPE = "location"
  const val  ACTION_GET_LATLONG = "latlong"
  const val  ACTION_GET_LOCPERMISSIONRESPONSE = "locationpermission"
  const val  ACTION_CHECKGPSENABLED = "isgpsenabled"
  const val  ACTION_CHECKNETWORKENABLED = "isnetworkenabled"
  const val  ACTION_CHECKGPSSETTINGS = "gpssettings"
  const val  ACTION_GET_STATENAME = "statename"
  const val  ACTION_LAST_LOC = "lastloc"
  const val  ACTION_CUR_LOC_LISTENER = "currentloclistener"
  const val  ACTION_REMOVE_LOCATION_LISTENER = "removeloclistener"
  const val ACTION_REMOVE_LISTENER_NETWORK = "removenetworklistener"

  /**
   * These keys use their own upper-case names as values, unlike the lower-case action strings.
   */
  const val  IS_LAT_LONG_STATE_IN_PROGRESS = "IS_LAT_LONG_STATE_IN_PROGRESS"
  const val LOCATION_FROM_SERVER = "LOCATION_FROM_SERVER"
  const val IS_PREVIOUS_LOCATION_AVAILABLE = "IS_PREVIOUS_LOCATION_AVAILABLE"
  /**
   * The value drops the _EVENT suffix that the constant name has.
   */
  const val IS_VALID_LOCATION_EVENT = "IS_VALID_LOCATION"
  const val IS_MOCK_LOCATION_ENABLED = "IS_MOCK_LOCATION_ENABLED"

}
