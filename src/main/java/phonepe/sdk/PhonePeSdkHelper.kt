/*
 * Stores payment SDK settings as keyed values in an ObjectFactory and checks the device for
 * signing and UPI support. initSdk writes the flags that isSimulator reads back, so it must run
 * before those reads. isSignatureValid and hasUpiApp query packages through PackageUtils.
 */
package phonepe.sdk

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.util.Base64

import com.phonepe.intent.sdk.api.PhonePeInitException
import com.phonepe.intent.sdk.api.models.PhonePeEnvironment
import com.phonepe.intent.sdk.api.models.SDKType

import java.security.MessageDigest

import core.ObjectFactory
import util.Logger
import util.PackageUtils
import util.SignatureConfig

object PhonePeSdkHelper {

    var objectFactory: ObjectFactory? = null

    /**
     * Its lowercase name, for example "native", is stored under the sdkType key by initSdk.
     */
    var sdkType = SDKType.NATIVE

    fun isSimulator(objectFactory: ObjectFactory): Boolean {
        // A missing key reads as false, and the stage simulator flag is consulted only when the
        // plain simulator flag is not true.
        var isSimulator = objectFactory["com.phonepe.android.sdk.isSimulator"] as Boolean? ?: false
        if (!isSimulator) {
            isSimulator = objectFactory["com.phonepe.android.sdk.isSimulatorStage"] as Boolean? ?: false
        }
        return isSimulator
    }

    fun initSdk(
        objectFactory: ObjectFactory,
        merchantId: String,
        environment: PhonePeEnvironment,
        appId: String?
    ) {
        try {
            // Defaults are written before the environment switch, so a production call leaves
            // isUAT false and overrides an earlier true.
            objectFactory.set(merchantId, "com.phonepe.android.sdk.MerchantId")
            objectFactory.set(false, "com.phonepe.android.sdk.isUAT")
            objectFactory.set(false, "manifestIsPreCacheEnabled")
            objectFactory.set(appId, "com.phonepe.android.sdk.AppId")
            objectFactory.set(sdkType.name.lowercase(), "sdkType")
            when (environment) {
                // UAT_SIMULATOR sets isUAT and isSimulator, while STAGE_SIMULATOR sets only
                // isSimulatorStage.
                PhonePeEnvironment.UAT, PhonePeEnvironment.STAGE -> objectFactory.set(true, "com.phonepe.android.sdk.isUAT")
                PhonePeEnvironment.UAT_SIMULATOR -> objectFactory.apply {
                    set(true, "com.phonepe.android.sdk.isUAT")
                    set(true, "com.phonepe.android.sdk.isSimulator")
                }
                PhonePeEnvironment.STAGE_SIMULATOR -> objectFactory.set(true, "com.phonepe.android.sdk.isSimulatorStage")
                else -> {}
            }
        } catch (e: PhonePeInitException) {
            // Init failures are only logged, not rethrown.
            Logger.log(e, "PhonePe", e.message)
        }
    }

    fun isSignatureValid(objectFactory: ObjectFactory): Boolean {
        var pass = false
        try {
            val packageName = PackageUtils.packageName(objectFactory)
            val certificate: Signature
            // API 28 and later read the signing certificates, and older releases use the legacy
            // signatures field; in both cases only the first signer is hashed.
            certificate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val info = ObjectFactory.context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
                info.signingInfo.apkContentsSigners[0]
            } else {
                val info = ObjectFactory.context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                )
                info.signatures[0]
            }
            val md = MessageDigest.getInstance("SHA-1")
            md.update(certificate.toByteArray())
            // The certificate's SHA-1 digest is Base64-encoded without line breaks for comparison,
            // and any exception leaves the result false.
            val signature = Base64.encodeToString(md.digest(), Base64.NO_WRAP)
            objectFactory.resolve(SignatureConfig::class.java)
            // Accepted SHA-1 certificate fingerprints
            if (signature == "0aYrwn6Wrr67g9zdoDq/ImCVAys=" || signature == "TlC27Rq6uUWXaL/A2RDdGlMWuX8=") {
                pass = true
            }
        } catch (ignored: Exception) {
        }
        return pass
    }

    fun hasUpiApp(objectFactory: ObjectFactory, appPackage: String): Boolean {
        val upiIntent = Intent()
        val uriParams = Uri.parse("upi://pay")
        upiIntent.data = uriParams
        upiIntent.setPackage(appPackage)
        val resolveInfo = PackageUtils.resolveActivities(objectFactory, upiIntent)
        return !resolveInfo.isNullOrEmpty()
    }

    @Throws(PhonePeInitException::class)
    fun requireObjectFactory(): ObjectFactory {
        // Throws until the objectFactory field has been assigned.
        return objectFactory ?: throw PhonePeInitException()
    }
}
