/*
 * These tests drive PGPermissionHandler by posting checkPermission events and checking the reply
 * that a CallerModule receives under permissionResult. When the permission is not yet held, the
 * handler starts PGPermissionActivity, and PermissionPrompt plays the system prompt through that
 * activity's lifecycle. The handler keeps a manager in its mManager field that is registered on
 * the default EventBus. tearDown reaches that field by reflection and unregisters it, so it does
 * not receive the next test's events.
 */
package com.bralanor.pgpermission

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpermission.communication.PGPermissionHandler
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PGPermissionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    private lateinit var caller: CallerModule
    private lateinit var handler: PGPermissionHandler

    @Before
    fun setUp() {
        // The handler is not used directly afterwards; the tests reach it only through the bus.
        handler = PGPermissionHandler(app, bus)
        caller = CallerModule().also { bus.register(it) }
    }

    /** The default EventBus outlives a test: the handler's manager, which the app never drops, is dropped here. */
    @After
    fun tearDown() {
        bus.unregisterAllModules()
        EventBus.getDefault().unregister(PGPermissionHandler::class.java.getDeclaredField("mManager").also { it.isAccessible = true }.get(handler))
    }

    /**
     * The reply is addressed to "permissionResult" on the "caller" module.
     */
    private fun ask(permissionName: String) = bus.postEvent(
        PGEvent(EventInfo("checkPermission", "permission"), JSONObject().put("permissionName", permissionName).toString(),
            EventInfo("permissionResult", "caller"))
    )

    /**
     * The player answers the prompt; the answer is held until the prompt's activity, finishing, is destroyed. Returns the reply.
     */
    private fun answerPrompt(grant: Boolean): JSONObject {
        // The flag is set on every pause. It ends up true only if the prompt activity paused while
        // finishing and no reply had been sent yet, which shows the reply waits for a later step.
        var finishingWithoutReply = false
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) { finishingWithoutReply = activity.isFinishing && caller.replies.isEmpty() }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // PermissionPrompt takes the activity through pause, stop and destroy, so by the time it
        // returns the single reply has to be present.
        PermissionPrompt.answer(Manifest.permission.ACCESS_COARSE_LOCATION, grant)
        assertTrue(finishingWithoutReply)
        assertEquals("permissionResult", caller.replies.single().eventData.name)
        return JSONObject(caller.replies[0].payloadInfo)
    }

    @Test
    fun grantedPermissionIsRepliedToTheCaller() {
        // "COARSE_LOCATION" has to lead to a prompt for ACCESS_COARSE_LOCATION, which answerPrompt
        // checks through PermissionPrompt.
        ask("COARSE_LOCATION")

        val reply = answerPrompt(grant = true)

        assertTrue(reply.getBoolean("isSuccess"))
        val result = JSONObject(reply.getString("result"))
        assertEquals("COARSE_LOCATION", result.getString("permissionName"))
        assertEquals("GRANTED", result.getString("status"))
    }

    @Test
    fun deniedPermissionIsRepliedAsHardDenied() {
        ask("COARSE_LOCATION")

        // With the default rationale of false, a denial is reported as HARD_DENIED.
        val reply = answerPrompt(grant = false)

        assertEquals("HARD_DENIED", JSONObject(reply.getString("result")).getString("status"))
    }

    @Test
    fun alreadyGrantedPermissionIsRepliedWithoutAPrompt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        ask("CONTACTS")

        // Only onCreate runs; the activity finds the permission already granted and asks for
        // nothing.
        val controller = Robolectric.buildActivity(PGPermissionActivity::class.java, shadowOf(app).nextStartedActivity).create()
        assertNull(shadowOf(controller.get()).lastRequestedPermission)
        // Android destroys an activity that finishes in onCreate without starting or stopping it.
        controller.destroy()

        // The GRANTED reply is present once the activity is destroyed.
        assertEquals("GRANTED", JSONObject(JSONObject(caller.replies.single().payloadInfo).getString("result")).getString("status"))
    }

    @Test
    fun unknownPermissionNameGetsTheErrorReply() {
        ask("TELEPATHY")

        // An unknown name starts no activity, and the error reply is there as soon as the post
        // returns.
        assertNull(shadowOf(app).nextStartedActivity)
        val reply = JSONObject(caller.replies.single().payloadInfo)
        assertFalse(reply.getBoolean("isSuccess"))
        assertEquals("INCORRECT_PERMISSION_ERROR_CODE", reply.getString("errorCode"))
    }
}
