/*
 * Answers which flavor the app runs as by keeping two values: a base flavor chosen once from the
 * Flavor entries, and an active flavor that starts as the base and can be replaced at runtime. The
 * isActiveFlavor checks read the active value. The isAny and is...Flavor checks read only the base
 * value, so setActiveDynamicFlavor never changes their answers. initialize must run before any
 * active-flavor check or setActiveDynamicFlavor, because those read the lateinit field directly.
 * Most checks log their result at debug level before returning it.
 */
package com.bralanor.coregame.common.utility.flavor

import com.bralanor.coregame.common.utility.flavor.Flavor.*
import com.bralanor.coregame.common.utility.log.Logger

object FlavorManager {

    private const val TAG = "FlavorManager"
    /**
     * Read by the isActiveFlavor checks; stays uninitialized until initialize or
     * resetActiveDynamicFlavorToBuildFlavor assigns it.
     */
    private lateinit var activeDynamicFlavor: Flavor
    /**
     * Picks the entry whose string equals the fixed literal, which is POKER_PRIMARY. NONE is only
     * the fallback when nothing matches. As a result isAnyPokerFlavor and isPokerNonPSFlavor
     * return true, while isAnyPSBuild and isAnyRCFlavor return false.
     */
    private val baseFlavor = Flavor.values().firstOrNull { it.originalFlavor == "poker_primary" } ?: NONE

    /**
     * Will return the ACTIVE flavor.
     * If no active flavor is set, NONE is returned instead
     */
    private fun getActiveDynamicFlavor(): Flavor {
        // Unlike the public checks, this getter tests isInitialized first, so before initialize it
        // logs an error and yields NONE instead of throwing.
        return if (FlavorManager::activeDynamicFlavor.isInitialized) {
            activeDynamicFlavor
        } else {
            Logger.e(TAG, "Empty active Flavor!")
            NONE
        }
    }

    fun getBuildFlavor(): String {
        // Returns the base flavor's string, for example poker_primary, whatever active flavor is
        // set later.
        return baseFlavor.originalFlavor
    }

    fun initialize() {
        // Copies the base flavor into the active one, which makes the isActiveFlavor checks
        // usable.
        resetActiveDynamicFlavorToBuildFlavor()
    }

    /**
     * try using one of the below functions to check against Primary / Playstore flavors
     * because RC being checked against both the flavors must be avoided.
    **/
    fun isActiveFlavorRC(): Boolean {
        // True for both RC primary and RC Play Store; RC_LITE does not count.
        val isActiveFlavorRC = activeDynamicFlavor == RC_PRIMARY || activeDynamicFlavor == RC_PRIMARY_PS
        printStackTrace()
        Logger.d(TAG,"isActiveFlavorRC :: $isActiveFlavorRC")
        return isActiveFlavorRC
    }

    fun isActiveFlavorRCPS(): Boolean {
        return (activeDynamicFlavor == RC_PRIMARY_PS)
    }

    fun isActiveFlavorRCPrimary(): Boolean {
        val isActiveFlavorRCPrimary = activeDynamicFlavor == RC_PRIMARY
        printStackTrace()
        Logger.d(TAG,"isActiveFlavorRCPrimary :: $isActiveFlavorRCPrimary")
        return isActiveFlavorRCPrimary
    }

    fun isActiveFlavorReverie(): Boolean {
        val isActiveFlavorReverie = activeDynamicFlavor == REVERIE_PRIMARY || activeDynamicFlavor == REVERIE_PRIMARY_PS
        printStackTrace()
        Logger.d(TAG,"isActiveFlavorReverie :: $isActiveFlavorReverie")
        return isActiveFlavorReverie
    }

    fun isActiveFlavorReveriePS(): Boolean {
        return (activeDynamicFlavor == REVERIE_PRIMARY_PS)
    }

    fun isActiveFlavorReveriePrimary(): Boolean {
        return (activeDynamicFlavor == REVERIE_PRIMARY)
    }

    /**
     * try using one of the below functions to check against Primary / Playstore flavors
     * because Flavor being checked against both the flavors must be avoided.
    **/
    fun isAnyMECFlavor(): Boolean {
        // Treats both Reverie entries as MEC, judged on the base flavor and not the active one.
        val isMECFlavor = (baseFlavor == REVERIE_PRIMARY || baseFlavor == REVERIE_PRIMARY_PS)
        printStackTrace()
        Logger.d(TAG,"isAnyMECFlavor :: $isMECFlavor")
        return isMECFlavor
    }

    fun isAnyPSBuild(): Boolean {
        // POKER_PSLITE counts as a Play Store build, while RC_LITE and every primary flavor do
        // not.
        val isAnyPSBuild = (baseFlavor == REVERIE_PRIMARY_PS || baseFlavor == RC_PRIMARY_PS || baseFlavor == POKER_PS || baseFlavor == POKER_PSLITE)
        printStackTrace()
        Logger.d(TAG,"isAnyPSBuild :: $isAnyPSBuild")
        return isAnyPSBuild
    }

    fun isAnyPokerFlavor(): Boolean {
        val isAnyPokerFlavor = (baseFlavor == POKER_PRIMARY || baseFlavor == POKER_PSLITE || baseFlavor == POKER_PS)
        printStackTrace()
        Logger.d(TAG,"isAnyPokerFlavor :: $isAnyPokerFlavor")
        return isAnyPokerFlavor
    }

    fun isAnyRCFlavor(): Boolean {
        val isRCFlavor = (baseFlavor == RC_PRIMARY || baseFlavor == RC_PRIMARY_PS)
        printStackTrace()
        Logger.d(TAG,"isAnyRCFlavor :: $isRCFlavor")
        return isRCFlavor
    }

    fun isPokerNonPSFlavor(): Boolean {
        // True only for POKER_PRIMARY; both poker Play Store variants return false.
        return (baseFlavor == POKER_PRIMARY)
    }

    fun isPokerPSFlavor(): Boolean {
        val isPokerPSFlavor = (baseFlavor == POKER_PS)
        printStackTrace()
        Logger.d(TAG,"isAnyPokerFlavor :: $isPokerPSFlavor")
        return isPokerPSFlavor
    }

    fun isPokerPSLiteFlavor(): Boolean {
        val isPokerPSLiteFlavor = (baseFlavor == POKER_PSLITE)
        printStackTrace()
        Logger.d(TAG,"isAnyPokerFlavor :: $isPokerPSLiteFlavor")
        return isPokerPSLiteFlavor
    }

    fun isRCLiteFlavor(): Boolean {
        val isRCLiteFlavor = (baseFlavor == RC_LITE)
        printStackTrace()
        Logger.d(TAG,"isRCLiteFlavor :: $isRCLiteFlavor")
        return isRCLiteFlavor
    }

    fun isRCOnlyBuild(): Boolean {
        // Returns false for every flavor, base or active.
        return false
    }

    fun isRCPlaystoreFlavor(): Boolean {
        val isRCPlaystoreFlavor = (baseFlavor == RC_PRIMARY_PS)
        printStackTrace()
        Logger.d(TAG,"isRCPlaystoreFlavor :: $isRCPlaystoreFlavor")
        return isRCPlaystoreFlavor
    }

    fun isRCPrimaryFlavor(): Boolean {
        val isRCPrimaryFlavor = (baseFlavor == RC_PRIMARY)
        printStackTrace()
        Logger.d(TAG,"isRCPrimaryFlavor :: $isRCPrimaryFlavor")
        return isRCPrimaryFlavor
    }

    fun isReveriePlaystoreFlavor(): Boolean {
        val isReveriePlaystoreFlavor = (baseFlavor == REVERIE_PRIMARY_PS)
        printStackTrace()
        Logger.d(TAG,"isReveriePlaystoreFlavor :: $isReveriePlaystoreFlavor")
        return isReveriePlaystoreFlavor
    }

    fun isReveriePrimaryFlavor(): Boolean {
        val isReveriePrimaryFlavor = (baseFlavor == REVERIE_PRIMARY)
        printStackTrace()
        Logger.d(TAG,"isReveriePrimaryFlavor :: $isReveriePrimaryFlavor")
        return isReveriePrimaryFlavor
    }

    fun resetActiveDynamicFlavorToBuildFlavor() {
        // Undoes any setActiveDynamicFlavor override, so the active checks again agree with the
        // base checks.
        activeDynamicFlavor = baseFlavor
        printStackTrace()
    }

    fun setActiveDynamicFlavor(newFlavor: Flavor) {
        // The log reads the current value before it is assigned, so the active flavor must already
        // be set by initialize, or the lateinit read throws.
        Logger.d(TAG,"Set activeDynamicFlavor $activeDynamicFlavor to $newFlavor")
        activeDynamicFlavor = newFlavor
        printStackTrace()
    }

    // Intentionally does nothing in this build
    fun printStackTrace() {
    }

}
