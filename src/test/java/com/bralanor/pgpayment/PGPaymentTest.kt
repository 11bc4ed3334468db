/*
 * These tests drive the payment module through PGEventBus and check both its replies and the HTTP
 * traffic it sends. Each test posts named events to the "payment" module, with a callback
 * addressed to a CallerModule. Backend answers are queued on a MockWebServer, which the
 * PaymentConfig names as the payment backend. Afterwards each test reads the caller's reply and
 * the requests the server recorded. Gateway steps that leave the app are played by the test: it
 * builds the checkout or container activity from the captured intent, or posts UPI_RESPONSE_BUNDLE
 * as the host would. Responses must be queued before the payment starts, because the server hands
 * them out in order: first the initPayment answer, then the processPayment answer.
 */
package com.bralanor.pgpayment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.FrameLayout
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpayment.comm.external.PGPaymentCommunicationManager
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.juspay.JuspayConfig
import com.bralanor.pgpayment.sdk.razorpay.RPPaymentActivity
import com.bralanor.pgpayment.ui.JuspayContainerActivity
import com.bralanor.pgpayment.ui.MainActivity
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.CFCorePaymentGatewayService
import com.cashfree.pg.core.api.base.CFPayment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Installs an app on the test device that answers upi: links, as a UPI app does. */
internal fun installUpiApp(packageName: String, label: String) {
    // Robolectric's package manager for the test application; whatever is installed here stays
    // only for the current test.
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.installPackage(PackageInfo().apply {
        this.packageName = packageName
        // The nonLocalizedLabel is what the module reports as the app's name;
        // returnUpiAppsListsTheInstalledUpiApp expects "Example UPI" from it.
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })
    // The class name only has to be unique per package; what makes the app count as a UPI app is
    // the VIEW filter with the upi scheme added below.
    val component = ComponentName(packageName, "$packageName.Pay")
    pm.addActivityIfNotPresent(component)
    pm.addIntentFilterForActivity(component, IntentFilter("android.intent.action.VIEW").apply { addDataScheme("upi") })
}

@RunWith(RobolectricTestRunner::class)
class PGPaymentTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh bus and server.
     */
    private val bus = PGEventBus()
    private val server = MockWebServer()
    private lateinit var activity: Activity
    private lateinit var caller: CallerModule
    private lateinit var manager: PGPaymentCommunicationManager

    @Before
    fun setUp() {
        server.start()
        // setup() takes the activity through create, start and resume, so gateways receive a
        // resumed host activity, and checkouts started for a result are recorded on it.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity))
        // The host's setting: the payment backend is this machine's server.
        val config = PaymentConfig("42", "_RC", hashMapOf(), server.url("/").toString(),
            JuspayConfig("MERCHANT", "CLIENT", "sandbox"), "sandbox")
        // The manager registers itself on the given bus and also on the default EventBus, which is
        // why tearDown checks the default EventBus too.
        manager = PGPaymentCommunicationManager(activity, paymentConfig = config, pgEventBus = bus)
        // The caller is registered after the manager, and its replies list collects every event
        // addressed to it.
        caller = CallerModule().also { bus.register(it) }
    }

    @After
    fun tearDown() {
        bus.unregisterAllModules()
        // A manager that another one replaced on the bus stays registered on EventBus.
        if (EventBus.getDefault().isRegistered(manager)) EventBus.getDefault().unregister(manager)
        server.shutdown()
    }

    /**
     * The callback is named after the request: posting "INIT_SDK" leads to a reply event named
     * "INIT_SDK_RESPONSE" on the "caller" module, which is what reply() searches for.
     */
    private fun post(name: String, payload: JSONObject = JSONObject()) =
        bus.postEvent(PGEvent(EventInfo(name, "payment"), payload.toString(), EventInfo("${name}_RESPONSE", "caller")))

    /** Waits for the reply to [name]; the gateways answer from the network's threads and the main looper. */
    private fun reply(name: String): JSONObject {
        // Sixty seconds of wall-clock time, because network answers arrive on other threads.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            // Advancing the main looper's clock by 100 ms on each pass lets delayed main-thread
            // work, such as checkout timeouts, run eventually. The 20 ms sleep gives the network
            // threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The search runs on a copied array, because other threads can append replies while it
            // runs; replies to other requests are skipped.
            caller.replies.toTypedArray()
                .firstOrNull { it.eventData.name == "${name}_RESPONSE" }?.let { return JSONObject(it.payloadInfo) }
            Thread.sleep(20)
        }
        // fail() always throws, but its return type is not Nothing, so the throw below is needed
        // for the function to compile.
        fail("no reply to $name")
        throw AssertionError()
    }

    /**
     * Unlike reply(), this loop does not idle the main looper. It returns the first non-null
     * value, such as the next started activity.
     */
    private fun <T> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) { get()?.let { return it }; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /**
     * Some fields reappear in the module's HTTP calls. The headers under
     * initPaymentHttpRequestData are sent as request headers, userAgent becomes User-Agent, and
     * addCashSource becomes the widgetsource query of processPayment.
     */
    private fun paymentData(gateway: String) = JSONObject()
        .put("amount", 100).put("gatewayName", gateway).put("upiApp", "com.example.upi").put("vpaId", "user@upi")
        .put("addCashSource", "lobby").put("addCashSourceId", "7").put("userAgent", "TestAgent")
        .put("initPaymentHttpRequestData", JSONObject().put("headers",
            JSONObject().put("X-FT-Initiation-Point", "addcash").put("X-FT-Initiation-UUID", "123")))

    /**
     * The payment data travels as a JSON string inside the payload rather than as a nested object;
     * paymentType defaults to 1.
     */
    private fun initiate(gateway: String, paymentType: Int = 1) = post("INITIATE_PAYMENT",
        JSONObject().put("gateway", gateway).put("paymentData", paymentData(gateway).toString()).put("paymentType", paymentType))

    /**
     * Each call queues one response, and the server hands them out one per request, in the order
     * they were queued.
     */
    private fun answer(body: String) = server.enqueue(MockResponse().setBody(body))

    @Test
    fun cashfreePaymentIsRepliedNotCompleted() {
        // Cashfree is initialised before the payment starts; the INIT_SDK reply has to report
        // success.
        post("INIT_SDK", JSONObject().put("gateway", "Gocashfree"))
        assertTrue(reply("INIT_SDK").getBoolean("isSuccess"))
        // The initPayment answer. Its orderAmount entry reappears as orderAmount in the
        // processPayment body, as the string "100".
        answer("""{"orderId":"cf1","paymentSessionId":"s1","gateways":[{"name":"orderAmount","value":"100"}]}""")
        answer("""{"isSuccess":false,"errorCode":"PAYMENT_FAILED","errorMessage":"not paid"}""")

        initiate("Gocashfree")

        // The checkout never completes under Robolectric, so the module replies with
        // ERR_CHECKOUT_TIMEOUT and reports CANCELLED to the backend.
        val reply = reply("INITIATE_PAYMENT")
        val result = reply.getJSONObject("result")
        assertFalse(result.getBoolean("isSuccess"))
        assertEquals("cf1", result.getString("orderId"))
        assertEquals("ERR_CHECKOUT_TIMEOUT", result.getString("message"))
        // takeRequest returns requests in the order they arrived, so the first one is initPayment.
        val initPay = server.takeRequest()
        assertEquals("/api/fl/addCashApi/v1/initPayment", initPay.path)
        assertEquals("addcash", initPay.getHeader("X-FT-Initiation-Point"))
        assertEquals("TestAgent", initPay.getHeader("User-Agent"))
        assertTrue(JSONObject(initPay.body.readUtf8()).getBoolean("isCashFreeNewSdk"))
        val process = server.takeRequest()
        assertEquals("/api/fl/addCashApi/v1/processPayment?widgetsource=lobby", process.path)
        val processBody = JSONObject(process.body.readUtf8())
        assertEquals("CANCELLED", processBody.getString("txStatus"))
        assertEquals("100", processBody.getString("orderAmount"))
        // The source is the gateway name followed by the "_RC" suffix given in PaymentConfig:
        // "Gocashfree" plus "_RC" gives "Gocashfree_RC".
        assertEquals("Gocashfree_RC", processBody.getString("source"))
    }

    /** The one place a gateway is set to paid: the checkout is answered as verified, and the server confirms. */
    @Test
    fun paidCashfreePaymentIsRepliedAsSuccess() {
        // The Cashfree core service is reached through its static "instance" field. Swapping that
        // field for a subclass makes doPayment report the order as verified at once.
        val field = CFCorePaymentGatewayService::class.java.getDeclaredField("instance").apply { isAccessible = true }
        // The original instance is kept so that the finally block can restore it and later tests
        // see the real service again.
        val unpaid = field.get(null)
        field.set(null, object : CFCorePaymentGatewayService() {
            override fun doPayment(context: Context, payment: CFPayment) {
                // The verify callback receives the session's order id, "cf2" here; if no checkout
                // callback is set, nothing is reported.
                CFPaymentGatewayService.getInstance().checkoutCallback?.onPaymentVerify(payment.session.orderId)
            }
        })
        try {
            answer("""{"orderId":"cf2","paymentSessionId":"s2","gateways":[]}""")
            answer("""{"isSuccess":true}""")

            initiate("Gocashfree")

            val result = reply("INITIATE_PAYMENT").getJSONObject("result")
            assertTrue(result.getBoolean("isSuccess"))
            assertFalse(result.has("message"))
            // Skips the initPayment request.
            server.takeRequest()
            // When the payment is verified, the processPayment body carries no txStatus, whereas a
            // cancelled checkout reports CANCELLED.
            assertFalse(JSONObject(server.takeRequest().body.readUtf8()).has("txStatus"))
        } finally {
            field.set(null, unpaid)
        }
    }

    @Test
    fun juspayUpiPaymentRunsThroughTheContainerAndIsRepliedNotCompleted() {
        post("INIT_SDK", JSONObject().put("gateway", "Juspay"))
        assertTrue(reply("INIT_SDK").getBoolean("isSuccess"))
        answer("""{"orderId":"jp1","amount":100,"transactionId":5,"currency":"INR","typeId":"9","requestParameter":"","checkSum":"","actionUrl":"","attempts":0,"returnUrl":"https://pay.example/end?x=1","customData":{"client_auth_token":"tok"}}""")
        answer("""{"isSuccess":false,"errorCode":"PAYMENT_PENDING","errorMessage":"pending"}""")

        initiate("Juspay")

        // The Juspay container is started on the application, not the host activity, so the
        // application's started-activity list is polled.
        val intent = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(JuspayContainerActivity::class.java.name, intent.component?.className)
        // The "payload" extra holds a JSON object that wraps the SDK request under a second
        // "payload" key.
        val payload = JSONObject(intent.getStringExtra("payload")!!).getJSONObject("payload")
        assertEquals("upiTxn", payload.getString("action"))
        assertEquals("com.example.upi", payload.getString("payWithApp"))
        assertEquals("https://pay.example/end", payload.getJSONArray("endUrls").getString(0))
        // Robolectric only records the start, so the test builds the container itself from the
        // recorded intent.
        val container = Robolectric.buildActivity(JuspayContainerActivity::class.java, intent).setup().get()
        Thread.sleep(300)

        val result = reply("INITIATE_PAYMENT").getJSONObject("result")
        assertFalse(result.getBoolean("isSuccess"))
        assertEquals("ERR_CHECKOUT_TIMEOUT", result.getString("message"))
        // The backend's errorMessage "pending" does not appear in the paymentResponse that the
        // caller gets.
        assertFalse(JSONObject(result.getString("paymentResponse")).has("errorMessage"))
        // Once the payment has been replied, the container has already finished.
        assertTrue(container.isFinishing)
        server.takeRequest()
        val process = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("jp1", process.getString("orderId"))
        // The amount comes from the initPayment answer, and userId comes from the first
        // PaymentConfig argument, "42".
        assertEquals(100, process.getInt("amount"))
        assertEquals("42", process.getString("userId"))
    }

    @Test
    fun juspaySdkPaymentIsRepliedNotCompleted() {
        post("INIT_SDK", JSONObject().put("gateway", "juspay_agg"))
        assertTrue(reply("INIT_SDK").getBoolean("isSuccess"))
        // juspay_agg receives its order data directly in the request, so no initPayment call is
        // made, and the only queued response answers processPayment.
        answer("""{"isSuccess":false,"errorCode":"PAYMENT_FAILED"}""")
        val request = JSONObject().put("action", "nbTxn").put("orderId", "js1").put("transactionId", 8)
            .put("clientAuthToken", "tok").put("paymentMethod", "NB_TEST").put("returnUrl", "https://pay.example/r?type_id=5")
            .put("endUrl", "https://pay.example/end?x=1").put("paymentData", paymentData("juspay_agg"))

        post("INITIATE_PAYMENT", JSONObject().put("gateway", "juspay_agg").put("paymentData", request.toString()).put("paymentType", 1))

        val intent = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val payload = JSONObject(intent.getStringExtra("payload")!!).getJSONObject("payload")
        assertEquals("nbTxn", payload.getString("action"))
        assertEquals("NB_TEST", payload.getString("paymentMethod"))
        val container = Robolectric.buildActivity(JuspayContainerActivity::class.java, intent).setup().get()
        Thread.sleep(300)
        val result = reply("INITIATE_PAYMENT").getJSONObject("result")
        assertFalse(result.getBoolean("isSuccess"))
        assertEquals("ERR_CHECKOUT_TIMEOUT", result.getString("message"))
        assertTrue(container.isFinishing)
        // For the same reason, the first recorded request is already processPayment.
        val process = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("js1", process.getString("orderId"))
        // type_id is taken from the returnUrl query: "type_id=5" gives "5".
        assertEquals("5", process.getString("type_id"))
        assertEquals("juspay_agg_RC", process.getString("source"))
    }

    @Test
    fun razorpayCheckoutResultComesBackAsUpiResponseBundle() {
        answer("""{"id":"rp_1","orderId":"o2","merchantKey":"key","amount":100,"currency":"INR"}""")
        answer("""{"isSuccess":false,"errorCode":"PAYMENT_FAILED"}""")
        initiate("Razorpay")
        // The Razorpay checkout is started for a result from the host activity, so it is recorded
        // on that activity.
        val started = await { shadowOf(activity).nextStartedActivityForResult }
        val checkout = Robolectric.buildActivity(RPPaymentActivity::class.java, started.intent).setup().get()
        // The checkout activity finishes during setup and leaves its result intent behind.
        assertTrue(checkout.isFinishing)

        // The host hands the activity result on as the payment SDK's answer.
        val extras = JSONObject().put("KEY_RP_PAYMENT_RESULT", shadowOf(checkout).resultIntent.getStringExtra("KEY_RP_PAYMENT_RESULT"))
        // This event has no callback; the module matches it to the pending Razorpay payment and
        // then replies to INITIATE_PAYMENT.
        bus.postEvent(PGEvent(EventInfo("UPI_RESPONSE_BUNDLE", "payment"),
            JSONObject().put("gateway", "Razorpay").put("response", extras.toString()).toString()))

        assertFalse(reply("INITIATE_PAYMENT").getJSONObject("result").getBoolean("isSuccess"))
        server.takeRequest()
        val process = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("rp_1", process.getString("razorpay_order_id"))
        assertEquals("0", process.getJSONObject("error").getString("code"))
        // The Razorpay error code and type_id are "0" and "6" here, after the checkout result is
        // handed back.
        assertEquals("6", process.getString("type_id"))
    }

    @Test
    fun phonePeRequestGoesToTheChosenAppAndItsAnswerIsProcessed() {
        answer("""{"orderId":"pp1","amount":100,"transactionId":11,"currency":"INR","typeId":"3","requestParameter":"cmVx","checkSum":"sum","actionUrl":"https://pay.example/pg","attempts":0}""")
        answer("""{"isSuccess":false,"errorCode":"PAYMENT_FAILED"}""")
        initiate("Phonepe")
        val started = await { shadowOf(activity).nextStartedActivityForResult }
        // The UPI intent is aimed at the package named by upiApp in the payment data.
        assertEquals("com.example.upi", started.intent.`package`)
        // The request extra is passed through unchanged from the requestParameter of the
        // initPayment answer.
        assertEquals("cmVx", started.intent.getStringExtra("request"))

        // An empty response bundle still ends the PhonePe payment with a reply.
        bus.postEvent(PGEvent(EventInfo("UPI_RESPONSE_BUNDLE", "payment"),
            JSONObject().put("gateway", "Phonepe").put("response", "{}").toString()))

        val result = reply("INITIATE_PAYMENT").getJSONObject("result")
        assertFalse(result.getBoolean("isSuccess"))
        assertEquals("pp1", result.getString("orderId"))
        server.takeRequest()
        val process = JSONObject(server.takeRequest().body.readUtf8())
        // The transactionId comes from the initPayment answer, 11.
        assertEquals(11, process.getLong("transactionId"))
        assertEquals("Phonepe_RC", process.getString("source"))
    }

    @Test
    fun returnUpiAppsListsTheInstalledUpiApp() {
        installUpiApp("com.example.upi", "Example UPI")
        // START_FETCHING_UPI_APPS comes first and replies true before RETURN_UPI_APPS is asked.
        post("START_FETCHING_UPI_APPS")
        assertTrue(reply("START_FETCHING_UPI_APPS").getBoolean("result"))

        for (gateway in listOf("Razorpay", "Gocashfree")) {
            // Clearing the replies stops reply() from finding the previous gateway's
            // RETURN_UPI_APPS_RESPONSE.
            caller.replies.clear()
            post("RETURN_UPI_APPS", JSONObject().put("gateway", gateway))
            val apps = reply("RETURN_UPI_APPS").getJSONObject("result").getJSONArray("userInstalledAppsList")
            assertEquals(1, apps.length())
            assertEquals("Example UPI", apps.getJSONObject(0).getString("name"))
            assertEquals("com.example.upi", apps.getJSONObject(0).getString("packageName"))
        }
    }

    @Test
    fun cancelPaymentEndsThePendingPayment() {
        answer("""{"id":"rp_1","orderId":"o2","merchantKey":"key","amount":100,"currency":"INR"}""")
        answer("""{"isSuccess":false,"errorCode":"PAYMENT_CANCELLED"}""")
        initiate("Razorpay")
        val started = await { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(RPPaymentActivity::class.java.name, started.intent.component?.className)
        // KEY_CHECKOUT_DATA carries the initPayment answer's id as order_id.
        assertEquals("rp_1", JSONObject(started.intent.getStringExtra("KEY_CHECKOUT_DATA")!!).getString("order_id"))

        // The checkout is never built here, so the payment is still pending when the cancel
        // arrives.
        post("CANCEL_PAYMENT")

        // A cancel produces two replies: true for CANCEL_PAYMENT, and the failed INITIATE_PAYMENT
        // result.
        assertTrue(reply("CANCEL_PAYMENT").getBoolean("result"))
        val result = reply("INITIATE_PAYMENT").getJSONObject("result")
        assertFalse(result.getBoolean("isSuccess"))
        assertEquals("ERR_CHECKOUT_TIMEOUT", result.getString("message"))
        server.takeRequest()
        val process = JSONObject(server.takeRequest().body.readUtf8())
        // After a cancel, razorpay_order_id is the answer's orderId "o2", whereas after a checkout
        // result it is the id "rp_1".
        assertEquals("o2", process.getString("razorpay_order_id"))
        assertEquals("CANCELLED", process.getJSONObject("error").getString("description"))
    }

    @Test
    fun unknownGatewayGetsTheModulesError() {
        post("INIT_SDK", JSONObject().put("gateway", "Nopay"))

        val reply = reply("INIT_SDK")
        assertFalse(reply.getBoolean("isSuccess"))
        // The error message includes the rejected gateway name.
        assertEquals("Incorrect option provided Nopay.", reply.getString("errorMsg"))
    }

    @Test
    fun testActivityPostsReturnUpiAppsAndGetsTheReply() {
        // A second caller module under its own name, which MainActivity's request replies to.
        val client = CallerModule("client").also { bus.register(it) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // No polling is done here: the reply must already be present once setup() returns. The
            // list is empty because this test installs no UPI app.
            val reply = JSONObject(client.replies.first { it.eventData.name == "UPI_APPS_RESPONSE" }.payloadInfo)
            assertTrue(reply.getBoolean("isSuccess"))
            assertEquals(0, reply.getJSONObject("result").getJSONArray("userInstalledAppsList").length())
        } finally {
            // Destroying the activity in finally runs even when an assertion fails.
            controller.destroy()
        }
    }
}
