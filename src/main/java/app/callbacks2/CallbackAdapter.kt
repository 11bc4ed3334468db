/*
 * Adapts one target object to several callback interfaces: each override casts the constructor's
 * target to the type it needs and forwards to it, so a wrong target type fails with
 * ClassCastException only when that callback fires. Only isNetworkConnected reads opcode. The
 * content-commit override wraps IME content as clip data with extras and counts a null reply from
 * p0_2.n as accepted. The scope override keeps the replay's start screen current.
 */
package app.callbacks2

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputContentInfo

import b1.p0_2

import com.cashfree.pg.core.api.network.request.INetworkDetails
import com.cashfree.pg.core.api.ui.CFCoreUPIPaymentActivity
import com.cashfree.pg.network.INetworkChecks
import com.cashfree.pg.ui.hidden.checkout.CashfreeNativeCheckoutActivity
import com.cashfree.pg.ui.hidden.checkout.dialog.UPIAppsBottomSheetDialog
import com.bralanor.coregame.common.upgrade.InAppUpdatePoker

import ct.h2_2

import app.callbacks2.f_2
import app.callbacks2.g_2

import app.database.wrapper.f0_2

import io.sentry.e_2

import kotlin.jvm.functions.Function1
import kotlin.text.i_2

import of.n_2

import ot.m_2
import ot.x_2

class CallbackAdapter(
    @JvmField val target: Any,
    @JvmField val opcode: Int
) :
    f_2,
    u.a_2,
    INetworkChecks,
    UPIAppsBottomSheetDialog.UPIAdapter.UPIAppSelectListener,
    ol.c_2,
    qf.a_2.a_3,
    h2_2 {

    /* f_2 */
    override fun a(
        inputContentInfo: g_2,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        val target = target as View
        val sdk = Build.VERSION.SDK_INT
        var extras = opts
        // Flag 1 asks for read permission on the content URI before it is passed on
        if (sdk >= 25 && (flags and 1) != 0) {
            try {
                inputContentInfo.a.b()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                // A failed permission request rejects the content outright, so nothing is built or
                // sent to the view.
                return false
            }
            val info = inputContentInfo.a.d() as InputContentInfo
            // The caller's bundle is copied rather than changed before the content info is added,
            // and a null bundle gets a fresh one.
            extras = if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }
        val data = ClipData(inputContentInfo.a.description, ClipData.Item(inputContentInfo.a.a()))
        // From SDK 31 one builder is chosen and below it the other; both receive the same clip and
        // the value 2.
        val builder: b1.c_2.b_2 = if (sdk >= 31) {
            b1.c_2.a_2(data, 2)
        } else {
            b1.c_2.c_3(data, 2)
        }
        builder.a(inputContentInfo.a.c())
        builder.setExtras(extras)
        // The call counts as successful only when p0_2.n returns null for the built payload; any
        // non-null reply makes this method return false.
        return p0_2.n(target, builder.build()) == null
    }

    /* u.a_2 */
    override fun g(scope: e_2) {
        val strategy = target as x_2
        scope.d(strategy.b())
        val screen = scope.c()
        val screenName = if (screen != null) i_2.L(screen, screen) else null
        // Store the screen the replay started on and notify only when it changed
        val screenAtStart = strategy.m
        // The swap returns the name stored before, so a repeat of the same name, or null after
        // null, sends nothing.
        val previous = screenAtStart.a.getAndSet(screenName)
        if (previous != screenName) {
            screenAtStart.a(
                m_2("replay.screen-at-start", previous, screenName, screenAtStart.`val$c`, "replay.screen-at-start")
            )
        }
    }

    override fun execute(): Any? {
        val target = target as n_2
        target.i.a()
        return null
    }

    override fun apply(t: Any?): Any? {
        return f0_2.b(target as f0_2, t as k2.b_2)
    }

    /* INetworkChecks */
    override fun isNetworkConnected(): Boolean {
        // Opcodes 2 and 3 pick their own target types; every other value, including 0 and 1,
        // treats the target as the native checkout activity.
        return when (opcode) {
            2 -> CFCoreUPIPaymentActivity.v(target as CFCoreUPIPaymentActivity)
            3 -> (target as INetworkDetails).isNetworkConnected
            else -> CashfreeNativeCheckoutActivity.C(target as CashfreeNativeCheckoutActivity)
        }
    }

    /* UPIAppSelectListener */
    override fun onSelect(first: String?, second: String?, third: String?) {
        UPIAppsBottomSheetDialog.d(target as UPIAppsBottomSheetDialog, first, second, third)
    }

    override fun onSuccess(task: Any?) {
        InAppUpdatePoker.handleUpdateSuccess(target as Function1<Any?, Any?>, task)
    }
}
