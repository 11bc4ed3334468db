/*
 * Keeps the fixed error texts for location failures in one place, as compile-time constants.
 */
package com.bralanor.pglocation.util

object LocationErrorMsg {
   const val  LOCATION_FETCH_ERROR = "Location Fetch Failed"
   const val  LOCATION_RESULTCANCELED_ERROR = "Location Result Canceled"
   /**
    * Unlike the others, this message carries its own prefix.
    */
   const val LOCATION_PERMISSION_ERROR = "Failed-PGLOCATION: Location Permission Not Granted"
   const val LOCATION_NULLPARAMS_ERROR = "Null/Invalid Params"
   const val LOCATION_MOCKLOCATION_ERROR = "Mock Location Error"
   const val LOCATION_NULLLOCATION_ERROR = "Null Location"


}
