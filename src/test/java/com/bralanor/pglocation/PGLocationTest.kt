/*
 * Exercises the location module end to end under Robolectric. A caller posts named events of type
 * location. The test then answers the permission prompt, simulates fixes through the shadow
 * LocationManager, switches GPS or location off and reads the JSON reply the caller module
 * collected. Some names are also asked through postEventSync and read straight from its answer.
 * The state-name lookup goes through a real NetworkCommunicationManager on the same bus against a
 * MockWebServer.
 */
package com.bralanor.pglocation

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pglocation.communication.LocationCommunicationManager
import com.bralanor.pglocation.util.LocationUtils
import com.bralanor.pgpermission.PermissionPrompt
import com.bralanor.pgpermission.communication.PGPermissionHandler
import com.bralanor.pglocation.util.StorageUtil
import com.bralanor.pgnetwork.communication.NetworkCommunicationManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
class PGLocationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var caller: CallerModule
    private lateinit var location: LocationCommunicationManager
    private lateinit var permission: PGPermissionHandler

    @Before
    fun setUp() {
        // A device always has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // The module's prefs object is kept from the first test's application: nothing saved before this test.
        StorageUtil.getInstance(app).clearData()
        location = LocationCommunicationManager(app, bus)
        permission = PGPermissionHandler(app, bus)
        caller = CallerModule().also { bus.register(it) }
    }

    /** The location manager, the engine and the permission manager stay on the default EventBus in the app; they are dropped here. */
    @After
    fun tearDown() {
        bus.unregisterAllModules()
        EventBus.getDefault().unregister(LocationCommunicationManager::class.java.getDeclaredField("pgLocationManager").also { it.isAccessible = true }.get(location))
        // The engine is reached through getInstance only to unregister it.
        EventBus.getDefault().unregister(LocationEngine.getInstance(app, null))
        EventBus.getDefault().unregister(PGPermissionHandler::class.java.getDeclaredField("mManager").also { it.isAccessible = true }.get(permission))
    }

    /**
     * Every fix has the same coordinates and the current time, so any age check sees it as fresh.
     * mock sets Location.isMock, which the tests expect to come back as LOCATION_MOCK_ERROR.
     */
    private fun simulateLocation(mock: Boolean = false) = shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 12.97; longitude = 77.59; time = System.currentTimeMillis(); isMock = mock
    })

    /**
     * Each request's callback is its name plus Result and is addressed to the caller module, so
     * its reply lands in caller.replies.
     */
    private fun post(name: String, payload: String = "{}") =
        bus.postEvent(PGEvent(EventInfo(name, "location"), payload, EventInfo(name + "Result", "caller")))

    /** Turns the main looper until the reply is there (a Play services task may answer from another thread). */
    private fun reply(): JSONObject {
        val end = System.currentTimeMillis() + 60_000
        // Idles once before the first check, so an answer queued on the main thread is delivered
        // even when it is already due.
        shadowOf(Looper.getMainLooper()).idle()
        // The list is read under its own lock because a reply may be appended from another thread.
        // The loop polls every 20 ms for up to 60 s, and if time runs out, single() fails instead
        // of the test hanging.
        while (synchronized(caller.replies) { caller.replies.isEmpty() } && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return JSONObject(caller.replies.single().payloadInfo)
    }

    @Test
    fun missingPermissionIsAskedAndTheRequestGoesOnWhenGranted() {
        // The fix is simulated first, so that once permission is granted the held request has a
        // location to return.
        simulateLocation()

        post("latlong")
        // Plays the user's answer to the prompt. Granting coarse location lets the held latlong
        // request go on and reply with the simulated fix.
        PermissionPrompt.answer(Manifest.permission.ACCESS_COARSE_LOCATION, grant = true)

        val result = reply().getJSONObject("result")
        assertEquals(12.97, result.getDouble("latitude"), 0.0)
        assertEquals(77.59, result.getDouble("longitude"), 0.0)
    }

    @Test
    fun deniedPermissionIsRepliedAsError() {
        post("lastloc")
        // Denying instead turns the held lastloc request into an error reply.
        PermissionPrompt.answer(Manifest.permission.ACCESS_COARSE_LOCATION, grant = false)

        assertEquals("LOCATION_PERMISSION_ERROR", reply().getString("errorCode"))
    }

    @Test
    fun gpsOffIsAnsweredAsOff() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)

        post("isgpsenabled")
        // Asks the same question synchronously, with no waiting. Both paths are expected to answer
        // with the string false, not a boolean.
        val sync = bus.postEventSync(PGEvent(EventInfo("isgpsenabled", "location"), "{}", EventInfo("r", "caller")))

        assertEquals("false", reply().getString("result"))
        assertEquals("false", JSONObject(sync!!.payloadInfo).getString("result"))
    }

    @Test
    fun locationOffOrMockedIsRepliedAsError() {
        // Permission is granted up front here, so no prompt is involved.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        simulateLocation(mock = true)
        post("latlong")
        assertEquals("LOCATION_MOCK_ERROR", reply().getString("errorCode"))

        caller.replies.clear()
        // Once the mock case has been answered, turning location off entirely makes the same
        // request fail as a GPS error instead.
        shadowOf(locationManager).setLocationEnabled(false)
        post("latlong")
        assertEquals("LOCATION_GPS_ERROR", reply().getString("errorCode"))
    }

    @Test
    fun lastLocationIsSavedAndCountsAsValid() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        simulateLocation()
        // A local helper for the synchronous path. Its result is itself a JSON string, which is
        // why the callers wrap getString(result) in a second JSONObject.
        fun sync(name: String, payload: String = "{}") = JSONObject(bus.postEventSync(
            PGEvent(EventInfo(name, "location"), payload, EventInfo("r", "caller")))!!.payloadInfo)
        // setUp cleared storage, so with nothing saved yet the location does not count as valid.
        assertFalse(JSONObject(sync("IS_VALID_LOCATION", """{"locationSwitch":1,"locationValidity":60000}""").getString("result")).getBoolean("isValidLocation"))

        post("lastloc")

        assertEquals(12.97, reply().getJSONObject("result").getDouble("latitude"), 0.0)
        // The saved longitude is stored as the string 77.59, not as a number.
        assertEquals("77.59", StorageUtil.getInstance(app).getString("longitude"))
        // The same question after lastloc: the fix saved moments ago now counts as valid.
        assertTrue(JSONObject(sync("IS_VALID_LOCATION", """{"locationSwitch":1,"locationValidity":60000}""").getString("result")).getBoolean("isValidLocation"))
        // The simulated fix was not a mock, and mock location is expected to be reported off.
        assertFalse(JSONObject(sync("IS_MOCK_LOCATION_ENABLED").getString("result")).getBoolean("isMockLocationEnabled"))
    }

    @Test
    fun stateIsLookedUpOnTheServerAndSaved() {
        val server = MockWebServer().apply { start() }
        try {
            // Registers a network module on the same bus; the statename lookup is expected to go
            // through it.
            val network = NetworkCommunicationManager(app, server.url("/").toString(), pgEventBus = bus, isDebug = false)
            // Both URLs are set on the class, not on the instance, so they remain set for any
            // later test in the same process.
            LocationCommunicationManager.serverUrlToFetchAddress = server.url("/player/account/getStateFromGeoLoc").toString()
            LocationCommunicationManager.serverUrlToUpdateGeoLoc = server.url("/signup/setGeoState").toString()
            // The responses are used in order: the address lookup, then the geo-state update, then
            // a 500 for the second statename.
            server.enqueue(MockResponse().setBody("""{"geoLocCity":"Mysuru","geoLocState":"Karnataka","geoLocCountry":"India","geoLocPostalCode":"570001"}"""))
            server.enqueue(MockResponse().setBody("ok"))
            server.enqueue(MockResponse().setResponseCode(500).setBody("broken"))
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
            simulateLocation()

            post("statename")

            val result = awaitReply().getJSONObject("result")
            assertEquals("Karnataka", result.getString("state"))
            assertEquals("Mysuru", result.getString("city"))
            // The looked-up state is also saved to storage under geolocation_state.
            assertEquals("Karnataka", StorageUtil.getInstance(app).getString("geolocation_state"))
            // The lookup must carry the fix's latitude. The follow-up update carries the longitude
            // as a string and the ANDROID_ID from setUp as serialNumber.
            val lookup = server.takeRequest()
            assertEquals("/player/account/getStateFromGeoLoc", lookup.path)
            assertEquals(12.97, JSONObject(lookup.body.readUtf8()).getDouble("latitude"), 0.0)
            val update = JSONObject(server.takeRequest().body.readUtf8())
            assertEquals("77.59", update.getString("longitude"))
            assertEquals("a1b2c3d4", update.getString("serialNumber"))
            // The in-progress flag must be clear once the reply is in, before the second request
            // is posted.
            assertFalse(LocationUtils.isLatLongToStateInProgress)

            caller.replies.clear()
            post("statename")
            // The second lookup gets the queued 500 and is answered as a server error.
            assertEquals("LOCATION_SERVER_ERROR", awaitReply().getString("errorCode"))
        } finally {
            server.shutdown()
        }
    }

    /** Waits for the reply; the network module answers from its own coroutine. */
    private fun awaitReply(): JSONObject {
        // Unlike reply(), this never idles the main looper; it only polls every 20 ms for up to 60
        // s.
        val end = System.currentTimeMillis() + 60_000
        while (synchronized(caller.replies) { caller.replies.isEmpty() } && System.currentTimeMillis() < end) Thread.sleep(20)
        return JSONObject(caller.replies.single().payloadInfo)
    }

    @Test
    fun gpsSettingsOpenTheActivityWhichRepliesItsResult() {
        post("gpssettings", """{"interval":600000,"fastestInterval":60000,"priority":102}""")

        // The module opens PGLocationActivity from the application context, so the test builds it
        // from the recorded intent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PGLocationActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(PGLocationActivity::class.java, intent).setup()

        // Robolectric has no Google Play services: the settings check asks them (the manifest has their
        // version meta-data), fails and is answered as such.
        val reply = reply()
        assertEquals("UNKNOWN_ERROR", reply.getString("errorCode"))
        // Matched by substring, as the rest of the message comes from Play services.
        assertTrue(reply.getString("errorMsg").contains("LocationServices.API is not available"))
        // The activity finishes after replying, even when the reply is an error.
        assertTrue(controller.get().isFinishing)
    }
}
