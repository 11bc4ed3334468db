package com.bralanor.pgpayment.mapper.common

import com.bralanor.pgpayment.model.SdkUpiApp
import com.bralanor.pgpayment.model.UpiAppEntity

/** Turns the apps a gateway found into the entities replied to the caller. */
class UpiAppEntityMapper {
    fun mapListFromSdkApps(apps: List<SdkUpiApp>): List<UpiAppEntity> =
        apps.map { UpiAppEntity(it.appName ?: it.packageName, it.packageName) }
}
