/*
 * Drives GoogleApiCommunicationManager over the bus the way a caller does. A googleapi event
 * carries a JSON payload whose pickerType selects the picker, and the module then starts
 * GoogleApiActivity. The test builds that activity from the recorded intent, feeds it the picker's
 * result and reads the JSON reply the caller module collected. Phone picks go through an
 * IntentSender request, answered with callOnActivityResult. Email picks go through a started
 * activity, answered with receiveResult. A cancelled pick and an unknown pickerType are both
 * answered with error codes.
 */
package com.bralanor.pggoogleapi

import android.app.Activity
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pggoogleapi.communication.GoogleApiCommunicationManager
import com.google.android.gms.auth.api.credentials.Credential
import android.content.Intent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleApiTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    private lateinit var caller: CallerModule
    private lateinit var googleApi: GoogleApiCommunicationManager

    @Before
    fun setUp() {
        // The manager is created before the caller registers, so it is already on the bus when the
        // first event is posted.
        googleApi = GoogleApiCommunicationManager(app, bus)
        caller = CallerModule().also { bus.register(it) }
    }

    /** The manager stays on the default EventBus in the app; it is dropped here. */
    @After
    fun tearDown() {
        bus.unregisterAllModules()
        // pgGoogleApiManager is private, so it is read by reflection. The default EventBus is a
        // process-wide singleton, so without this step each test would leave one more subscriber
        // behind.
        EventBus.getDefault().unregister(GoogleApiCommunicationManager::class.java.getDeclaredField("pgGoogleApiManager").also { it.isAccessible = true }.get(googleApi))
    }

    /** Posts the event as a caller does and starts the picker activity that the module asked for. */
    private fun openPicker(name: String, payload: JSONObject): Activity {
        bus.postEvent(PGEvent(EventInfo(name, "googleapi"), payload.toString(), EventInfo("pickerResult", "caller")))
        // The module starts the activity from the application context. Robolectric only records
        // that start, so the test must build the activity itself from the recorded intent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(GoogleApiActivity::class.java.name, intent.component?.className)
        // By the time setup() has run create, start and resume, the picker request is expected to
        // have been made.
        return Robolectric.buildActivity(GoogleApiActivity::class.java, intent).setup().get()
    }

    /**
     * single() also fails the test when no reply, or more than one, was sent.
     */
    private fun reply() = JSONObject(caller.replies.single().payloadInfo)

    @Test
    fun pickedPhoneNumberIsReplied() {
        // With useOldPhonePicker set, the test expects an IntentSender request rather than a
        // started activity.
        val activity = openPicker("phone", JSONObject().put("pickerType", "phone").put("useOldPhonePicker", true))
        val request = shadowOf(activity).lastIntentSenderRequest
        // Nothing is answered until the picker returns.
        assertTrue(caller.replies.isEmpty())

        // The result comes back under the activity's own request code, with a Credential whose id
        // is the number. The reply's result must be that id, and the activity must then finish.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919876543210").build()))

        assertEquals("+919876543210", reply().getString("result"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun phonePickerRecreatedWhileShownRepliesToItsCaller() {
        bus.postEvent(PGEvent(EventInfo("phone", "googleapi"), JSONObject().put("pickerType", "phone").put("useOldPhonePicker", true).toString(), EventInfo("pickerResult", "caller")))
        // Built without openPicker so the controller is kept for recreate().
        val picker = Robolectric.buildActivity(GoogleApiActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val request = shadowOf(picker.get()).lastIntentSenderRequest

        // As on a rotation: Android recreates the activity from its saved state, then hands it the result.
        picker.recreate()
        // The request code comes from the first instance. The recreated instance must still accept
        // it and answer the same caller.
        shadowOf(picker.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919876543210").build()))

        assertEquals("+919876543210", reply().getString("result"))
    }

    @Test
    fun pickedEmailIsRepliedAndACancelledPickerIsAnError() {
        var activity = openPicker("email", JSONObject().put("pickerType", "email"))
        // The email picker is started for a result, so its answer goes through receiveResult,
        // keyed by the started intent. The picked account travels in the authAccount extra.
        var picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("authAccount", "player@mail.example"))
        assertEquals("player@mail.example", reply().getString("result"))

        // Drops the first reply so that single() in reply() sees only the next one.
        caller.replies.clear()
        activity = openPicker("email", JSONObject().put("pickerType", "email"))
        picker = shadowOf(activity).nextStartedActivityForResult
        // A cancel with no data must still produce a reply, as an error, and the activity must
        // still finish.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)

        assertFalse(reply().getBoolean("isSuccess"))
        assertEquals("GAPI_RESULTCANCELED_ERROR", reply().getString("errorCode"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownPickerTypeIsRepliedAsInvalidAction() {
        // reply() is read right after posting, so the invalid-action answer must be sent
        // synchronously.
        bus.postEvent(PGEvent(EventInfo("phone", "googleapi"), """{"pickerType":"fax"}""", EventInfo("pickerResult", "caller")))

        assertEquals("GAPI_INVALIDACTION_ERROR", reply().getString("errorCode"))
    }
}
