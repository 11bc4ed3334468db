/*
 * Runs the contact module against an in-memory contacts provider. Setup clears the module's static
 * handler and registers its communication controller and a caller on an event bus. It then fills
 * the provider with data rows for twelve contacts. fetch posts a fetchcontact request and waits
 * for the one reply addressed to the caller. With READ_CONTACTS granted the tests check the
 * contact list: names sorted, numbers without spaces, the number type label, last name and email.
 * Without the permission they check the PERMISSION_ERROR reply.
 */
package com.bralanor.pgcontact

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import com.bralanor.pgcontact.communication.ContactCommunicationController
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONArray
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
class PGContactTest {
    /** The address book's data rows (ContactsContract.Data), as the contacts provider answers them. */
    class ContactsProvider : ContentProvider() {
        /**
         * Each row maps column names to values; a column a row lacks is answered as null.
         */
        val rows = mutableListOf<Map<String, Any?>>()
        override fun onCreate() = true
        /**
         * Selection, args and sort are ignored. Every query returns all rows in insertion order,
         * projected onto the requested columns, and the projection must be non-null.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row[it] }) } }
        /**
         * Writes change nothing; they return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Ten more contacts with a number each, so the list has 11+ names; Kim's number is Bela's too. */
    private val others = listOf("Kim", "Liz", "Ben", "Cai", "Dev", "Eli", "Fay", "Gus", "Hal", "Ivy")

    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    private lateinit var caller: CallerModule

    @Before
    fun setUp() {
        // ContactHandler keeps a static instance; clearing it keeps an instance from an earlier
        // test from being reused.
        ContactHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Only constructed; the reference is not kept.
        ContactCommunicationController(app, bus)
        caller = CallerModule().also { bus.register(it) }
        // setupContentProvider registers the provider under the contacts authority and returns it,
        // so its rows can be filled directly. Contact 2 comes before contact 1, and contact 1's
        // email row precedes its name row. So the reply's order and grouping are the module's, not
        // the provider's.
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY).rows.addAll(listOf(
            mapOf(ContactsContract.Data.CONTACT_ID to "2", ContactsContract.Data.MIMETYPE to StructuredName.CONTENT_ITEM_TYPE,
                StructuredName.GIVEN_NAME to "Bela", StructuredName.DISPLAY_NAME to "Bela"),
            mapOf(ContactsContract.Data.CONTACT_ID to "2", ContactsContract.Data.MIMETYPE to Phone.CONTENT_ITEM_TYPE,
                Phone.NUMBER to "98 765 43210", Phone.TYPE to Phone.TYPE_MOBILE),
            mapOf(ContactsContract.Data.CONTACT_ID to "1", ContactsContract.Data.MIMETYPE to Email.CONTENT_ITEM_TYPE,
                Email.ADDRESS to "asha@example.com", Email.TYPE to Email.TYPE_WORK),
            mapOf(ContactsContract.Data.CONTACT_ID to "1", ContactsContract.Data.MIMETYPE to StructuredName.CONTENT_ITEM_TYPE,
                StructuredName.GIVEN_NAME to "Asha", StructuredName.FAMILY_NAME to "Rao"),
        ) + others.flatMapIndexed { i, name -> listOf(
            mapOf(ContactsContract.Data.CONTACT_ID to "${i + 3}", ContactsContract.Data.MIMETYPE to StructuredName.CONTENT_ITEM_TYPE,
                StructuredName.GIVEN_NAME to name),
            mapOf(ContactsContract.Data.CONTACT_ID to "${i + 3}", ContactsContract.Data.MIMETYPE to Phone.CONTENT_ITEM_TYPE,
                Phone.NUMBER to if (i == 0) "9876543210" else "90000$i", Phone.TYPE to Phone.TYPE_MOBILE),
        ) })
    }

    @After
    fun tearDown() = bus.unregisterAllModules()

    /** The module answers from an IO coroutine: waits for its reply. */
    private fun fetch(): JSONObject {
        // The reply target is event contacts on the caller's type, which fetch checks below.
        bus.postEvent(PGEvent(EventInfo("fetchcontact", "contact"), "{}", EventInfo("contacts", "caller")))
        val deadline = System.currentTimeMillis() + 60_000
        // Polls every 20 ms for up to 60 s; single() then fails if more than one reply came.
        while (caller.replies.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val reply = caller.replies.single()
        assertEquals("contacts", reply.eventData.name)
        return JSONObject(reply.payloadInfo)
    }

    @Test
    fun contactsAreRepliedWithNamesPhonesAndEmails() {
        // Granted on the shadow application, so the module's permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)

        val reply = fetch()

        assertTrue(reply.getBoolean("isSuccess"))
        val contacts = JSONArray(reply.getString("result"))
        val names = (0 until contacts.length()).map { contacts.getJSONObject(it).getString("name") }
        // Twelve names in sorted order, so the two contacts with ids 1 and 2 come first.
        assertEquals((others + "Asha" + "Bela").sorted(), names)
        // Contact 3's number was stored without spaces and matches contact 2's spaced number after
        // it is normalized.
        assertEquals("9876543210", contacts.getJSONObject(names.indexOf("Kim")).getJSONArray("numbers").getJSONObject(0).getString("value"))
        val bela = contacts.getJSONObject(1)
        assertEquals("Bela", bela.getString("name"))
        // The stored 98 765 43210 comes back with its spaces removed.
        assertEquals("9876543210", bela.getJSONArray("numbers").getJSONObject(0).getString("value"))
        // TYPE_MOBILE is answered as the label Mobile.
        assertEquals("Mobile", bela.getJSONArray("numbers").getJSONObject(0).getString("type"))
        val asha = contacts.getJSONObject(0)
        assertEquals("Asha", asha.getString("name"))
        // FAMILY_NAME is answered as lastName.
        assertEquals("Rao", asha.getString("lastName"))
        assertEquals("asha@example.com", asha.getJSONArray("emails").getJSONObject(0).getString("value"))
    }

    @Test
    fun withoutThePermissionThePermissionErrorIsReplied() {
        // Nothing is granted here, and Robolectric denies READ_CONTACTS by default.
        val reply = fetch()

        assertFalse(reply.getBoolean("isSuccess"))
        assertEquals("PERMISSION_ERROR", reply.getString("errorCode"))
    }
}
