/*
 * These tests drive StorageCommunicationManager through the bus with three events: spevent for
 * shared preferences, lsevent for files under filesDir, and dbevent for SQLite. They then check
 * the reply and, where possible, the stored data itself. Replies are synchronous: post() expects
 * exactly one storageResult reply as soon as postEvent returns. setUp clears the three handler
 * singletons before building the manager, so each test binds them to its own application.
 */
package com.bralanor.pgstorage

import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgstorage.communication.StorageCommunicationManager
import com.bralanor.pgstorage.db.PGDBHandler
import com.bralanor.pgstorage.sharedpref.PGSPHandler
import com.bralanor.pgstorage.storage.LocalStorageHandler
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PGStorageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    private lateinit var caller: CallerModule

    /** The handlers are process-wide singletons: each test's application gets its own. */
    @Before
    fun setUp() {
        // Each handler's static INSTANCE field is set to null, so the next use creates it again
        // for this test's application.
        listOf(PGSPHandler::class.java, LocalStorageHandler::class.java, PGDBHandler::class.java).forEach {
            it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        // No reference is kept; the manager is reached only through the bus it registers on.
        StorageCommunicationManager(app, bus)
        caller = CallerModule().also { bus.register(it) }
    }

    @After
    fun tearDown() = bus.unregisterAllModules()

    private fun post(name: String, payload: JSONObject): JSONObject {
        bus.postEvent(PGEvent(EventInfo(name, "storage"), payload.toString(), EventInfo("storageResult", "caller")))
        // removeAt(0) throws if postEvent returned without a reply, and the emptiness check below
        // also fails on a second reply.
        val reply = caller.replies.removeAt(0)
        assertEquals("storageResult", reply.eventData.name)
        assertTrue(caller.replies.isEmpty())
        return JSONObject(reply.payloadInfo)
    }

    /**
     * Each list is read by position as spName, dataType, action, key and defaultvalue. Several
     * lists are sent together as one requestArray.
     */
    private fun sp(vararg requests: List<String>) = post("spevent", JSONObject().put("requestArray", JSONArray(requests.map {
        JSONObject().put("spName", it[0]).put("dataType", it[1]).put("action", it[2]).put("key", it[3]).put("defaultvalue", it[4])
    })))

    /**
     * Files live under filesDir/notes. A null fileName or content leaves that key out, because
     * JSONObject.put with null removes it.
     */
    private fun ls(action: String, fileName: String?, content: String? = null) =
        post("lsevent", JSONObject().put("action", action).put("filePath", "notes").put("fileName", fileName).put("content", content))

    /**
     * Every call targets the database file scores.db; tableName is only sent when it is given.
     */
    private fun db(action: String, query: String?, tableName: String? = null) =
        post("dbevent", JSONObject().put("dbName", "scores.db").put("action", action).put("query", query).put("tableName", tableName))

    /**
     * The full reply is used as the assertion message.
     */
    private fun assertError(code: String, reply: JSONObject) {
        assertFalse(reply.toString(), reply.getBoolean("isSuccess"))
        assertEquals(code, reply.getString("errorCode"))
    }

    @Test
    fun valuesAreStoredAndReadBackInEachStore() {
        // Values are sent as strings; an "int" entry sent as "7" is read back as the number 7.
        assertTrue(sp(listOf("profile", "string", "set", "name", "Asha"), listOf("profile", "int", "set", "level", "7")).getBoolean("isSuccess"))
        val spRead = sp(listOf("profile", "string", "get", "name", ""), listOf("profile", "int", "get", "level", "0"))
        assertEquals("Asha", JSONObject(spRead.getString("result")).getString("name"))
        assertEquals(7, JSONObject(spRead.getString("result")).getInt("level"))
        // Reading the preferences file directly shows that the value went to SharedPreferences
        // named "profile".
        assertEquals("Asha", app.getSharedPreferences("profile", 0).getString("name", null))

        assertTrue(ls("write", "a.txt", "hello").getBoolean("isSuccess"))
        assertEquals("hello", ls("read", "a.txt").getString("result"))
        assertEquals("hello", app.filesDir.resolve("notes/a.txt").readText())

        assertTrue(db("create", "CREATE TABLE score (player TEXT, points INTEGER)").getBoolean("isSuccess"))
        assertTrue(db("insert", "INSERT INTO score VALUES ('Asha', 40)").getBoolean("isSuccess"))
        assertTrue(db("update", "UPDATE score SET points = 42").getBoolean("isSuccess"))
        // Each row is returned as one string of comma-separated values in braces, so the row
        // ('Asha', 42) becomes "{ Asha, 42}".
        assertEquals("[\"{ Asha, 42}\"]", db("read", "SELECT player, points FROM score").getJSONArray("result").toString())
    }

    @Test
    fun clearingAndDeletingEmptyTheStores() {
        sp(listOf("profile", "string", "set", "name", "Asha"))
        sp(listOf("profile", "string", "clear", "name", ""))
        assertEquals("none", JSONObject(sp(listOf("profile", "string", "get", "name", "none")).getString("result")).getString("name"))

        db("create", "CREATE TABLE score (player TEXT)")
        db("insert", "INSERT INTO score VALUES ('Asha')")
        // After one inserted row, deletetable answers "1", and the table still exists: the read
        // below returns an empty array rather than an error.
        assertEquals("1", db("deletetable", null, "score").getString("result"))
        assertEquals(0, db("read", "SELECT * FROM score").getJSONArray("result").length())
        assertEquals("true", db("deletedb", null).getString("result"))
        // deletedb answers "true" and removes the database file itself.
        assertFalse(app.getDatabasePath("scores.db").exists())
    }

    @Test
    fun unknownActionsAndTypesAreRefused() {
        assertError("STORAGE_INVALIDACTION_ERROR", sp(listOf("profile", "string", "pick", "name", "")))
        // An unknown data type gets its own error code, separate from an unknown action.
        assertError("STORAGE_INVALIDDATATYPE_ERROR", sp(listOf("profile", "double", "get", "name", "")))
        assertError("STORAGE_INVALIDACTION_ERROR", ls("pick", "a.txt"))
        assertError("STORAGE_INVALIDACTION_ERROR", db("pick", "SELECT 1"))
    }

    @Test
    fun missingNamesContentAndBadQueriesAreRefused() {
        assertError("STORAGE_SPNAME_ERROR", sp(listOf("", "string", "clear", "name", "")))
        // A missing fileName and empty content are refused with different codes.
        assertError("STORAGE_FILENAME_ERROR", ls("write", null, "hello"))
        assertError("STORAGE_NULLCONTENT_ERROR", ls("write", "a.txt", ""))
        assertError("STORAGE_FILENOTEXISTS_ERROR", ls("read", "missing.txt"))
        // A query made only of whitespace counts as empty for both read and delete.
        assertError("STORAGE_EMPTYQUERY_ERROR", db("read", " "))
        assertError("STORAGE_EMPTYQUERY_ERROR", db("delete", " "))
        // SQL that fails to run, here an insert into a table that doesn't exist, is reported as
        // STORAGE_SQL_ERROR.
        assertError("STORAGE_SQL_ERROR", db("insert", "INSERT INTO nowhere VALUES (1)"))
    }
}
