/*
 * Runs batches of typed read, write and clear requests against Android SharedPreferences and
 * returns the outcome as one StorageResponsePayload. handleRequest goes through the request array
 * in order and picks a preference file for each request. It then dispatches on data type and
 * action to a typed set or get helper or to clear3, and adds each successful result to one
 * JSONObject keyed by the request key. The first failing request ends the batch and its failure
 * payload is returned unchanged, while any exception thrown becomes an UNKNOWN_ERROR payload. One
 * handler is shared through getInstance, and it keeps the application context used to open named
 * files.
 */
package com.bralanor.pgstorage.sharedpref

import android.content.Context
import android.content.SharedPreferences
import com.bralanor.pgstorage.communication.events.SharedPreferencePayload
import com.bralanor.pgstorage.communication.events.StorageResponsePayload
import com.bralanor.pgstorage.utils.StorageUtil
import org.json.JSONException
import org.json.JSONObject
import stringsets.StringSetParser

/**
 * The constructor is private, so instances come only from getInstance in the companion object.
 */
class PGSPHandler private constructor(private val context: Context) {

    /**
     * Fallback preference file named "pgsp", opened in private mode once per handler and used by
     * every request whose spName is null or blank.
     */
    private val defaultPreferences = context.getSharedPreferences("pgsp",Context.MODE_PRIVATE)

    /**
     * Returns success with the JSON text of all collected results, or the first failure. Writes
     * and clears from earlier requests in the same batch are already committed when a later one
     * fails, so a failed batch can leave part of its changes on disk. An empty request array
     * returns success with "{}".
     */
    fun handleRequest(requestPayload : SharedPreferencePayload): StorageResponsePayload {
        try {
            val resultObj = JSONObject()

            // Reassigned at the start of every iteration, so one request's file choice never
            // carries over to the next.
            var spPreference = defaultPreferences

            // All results share one JSONObject, so two requests with the same key leave only the
            // later value; for example, a set and then a get on key "a" reports the get result,
            // not "SUCCESS".
            for(req in requestPayload.requestArray){
                val spName = req.spName
                val dataType = req.dataType
                val action = req.action
                val key = req.key
                // defaultValue has two roles: it is the value written for "set" and the fallback
                // returned for "get" when the key is absent.
                val defaultValue = req.defaultvalue

                // Null, empty and whitespace-only names all count as default; for example, "  "
                // selects "pgsp" rather than a file whose name is spaces.
                val isDefault : Boolean = spName.isNullOrBlank()

                spPreference = when(isDefault){
                    true -> defaultPreferences
                    else -> context.getSharedPreferences(spName,Context.MODE_PRIVATE)
                }

                // Data types and actions are matched case-sensitively against lowercase literals,
                // so "String" or "SET" falls to the invalid-datatype or invalid-action branch.
                when(dataType){
                    "string" -> when(action){
                        "set" -> {
                            val respPayload = setString(key,defaultValue,spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        "get" -> {
                            val respPayload = getString(key,defaultValue,spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        "clear" ->{
                            // Clearing is only allowed on an explicitly named preference file
                            when(spName.isNullOrBlank()){
                                // Returned before any preference call, so a clear without spName
                                // leaves the default "pgsp" file untouched.
                                true -> return StorageUtil.getResponseObject(false, "FAILED","STORAGE_SPNAME_ERROR","SharedPreference Name Not Provided/Invalid")
                                false ->{
                                    // Removes every key in the named file, not only key; key just
                                    // labels the "SUCCESS" result in the response.
                                    val resultPayload = clear3(spPreference)
                                    when(resultPayload.isSuccess){
                                        true -> putResult(key, resultPayload.result, resultObj )
                                        else -> return resultPayload
                                    }
                                }
                            }


                        }
                        else -> {
                            return StorageUtil.getResponseObject( false,
                                "FAILED",
                                "STORAGE_INVALIDACTION_ERROR",
                                "Invalid Action")
                        }
                    }
                    "int" -> when(action){
                        "set" -> {
                            // toInt throws NumberFormatException for text such as "12.5" or "",
                            // and the outer catch reports that as UNKNOWN_ERROR rather than a
                            // typed error.
                            val respPayload = setInt(key,defaultValue.toInt(),spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        "get" -> {
                            val respPayload = getInt(key,defaultValue.toInt(),spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        else -> {
                            // Only the string type accepts "clear"; here and for long, float,
                            // boolean and stringset it is an invalid action that ends the batch.
                            return StorageUtil.getResponseObject( false,
                                "FAILED",
                                "STORAGE_INVALIDACTION_ERROR",
                                "Invalid Action")
                        }
                    }
                    "long" -> when(action){
                        "set" -> {
                            // Same parsing rule as the int branch, but with a wider range:
                            // "9999999999" parses here, while toInt in the int branch throws on
                            // it.
                            val respPayload = setLong(key,defaultValue.toLong(),spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        "get" -> {
                            val respPayload = getLong(key,defaultValue.toLong(),spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        else -> {
                            return StorageUtil.getResponseObject( false,
                                "FAILED",
                                "STORAGE_INVALIDACTION_ERROR",
                                "Invalid Action")
                        }
                    }
                    "float" -> when(action){
                        "set" -> {
                            // The text is parsed as a Double and narrowed to Float inside
                            // setFloat, so extra precision is lost; for example,
                            // "3.14159265358979" is stored as about 3.1415927.
                            val respPayload = setFloat(key,defaultValue.toDouble(),spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        "get" -> {
                            val respPayload = getFloat(key,defaultValue.toDouble(),spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        else -> {
                            return StorageUtil.getResponseObject( false,
                                "FAILED",
                                "STORAGE_INVALIDACTION_ERROR",
                                "Invalid Action")
                        }
                    }
                    "boolean" -> when(action){
                        "set" -> {
                            // Kotlin's toBoolean gives true only for "true" in any letter case;
                            // any other text, including "1" or "yes", becomes false without an
                            // error.
                            val respPayload = setBoolean(key,defaultValue.toBoolean(),spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        "get" -> {
                            val respPayload = getBoolean(key,defaultValue.toBoolean(),spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        else -> {
                            return StorageUtil.getResponseObject( false,
                                "FAILED",
                                "STORAGE_INVALIDACTION_ERROR",
                                "Invalid Action")
                        }
                    }
                    "stringset" -> when(action){
                        "set" -> {
                            // The same text is parsed into a set both for writing and as the
                            // fallback for reading.
                            val default : Set<String> = StringSetParser.parse(defaultValue)
                            val respPayload = setStringSet(key,default,spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        "get" -> {
                            val default : Set<String> = StringSetParser.parse(defaultValue)
                            val respPayload = getStringSet(key,default,spPreference)
                            when(respPayload.isSuccess){
                                true -> {
                                    putResult(key, respPayload.result, resultObj )
                                }
                                else -> return respPayload
                            }
                        }
                        else -> {
                            return StorageUtil.getResponseObject( false,
                                "FAILED",
                                "STORAGE_INVALIDACTION_ERROR",
                                "Invalid Action")
                        }
                    }
                    else -> {
                        // An unknown data type ends the whole batch, even when earlier requests
                        // succeeded.
                        return StorageUtil.getResponseObject( false,
                            "FAILED",
                            "STORAGE_INVALIDDATATYPE_ERROR",
                            "Invalid Datatype")
                    }
                }
            }

            // Results from every request in the batch are serialized into one JSON string.
            return StorageUtil.getResponseObject( true, resultObj.toString() )

        }catch ( e : Exception ){
            // Reached by number-parsing failures from the default-value conversions, by a
            // JSONException from putResult and by any other exception from the preference or
            // parser calls; e.message may be null.
            e.printStackTrace()
            return StorageUtil.getResponseObject( false,
                "FAILED",
                "UNKNOWN_ERROR",
                e.message)
        }

    }

    /**
     * Each setter writes through its own editor and commit(), which persists synchronously before
     * returning, and then returns a success payload whose result is "SUCCESS".
     */
    fun setBoolean(key : String,value: Boolean,sharedPreferences: SharedPreferences  ) : StorageResponsePayload{
        sharedPreferences.edit().putBoolean(key,value).commit()
        return StorageUtil.getResponseObject( true, "SUCCESS" )
    }

    fun setString(key: String,value: String,sharedPreferences: SharedPreferences ) : StorageResponsePayload{
        sharedPreferences.edit().putString(key,value).commit()
        return StorageUtil.getResponseObject( true, "SUCCESS" )
    }

    fun setInt(key: String,value: Int,sharedPreferences: SharedPreferences ) : StorageResponsePayload{
        sharedPreferences.edit().putInt(key,value).commit()
        return StorageUtil.getResponseObject( true, "SUCCESS" )
    }

    fun setLong(key : String,value: Long,sharedPreferences: SharedPreferences ) : StorageResponsePayload{
        sharedPreferences.edit().putLong(key,value).commit()
        return StorageUtil.getResponseObject( true, "SUCCESS" )
    }

    /**
     * Takes a Double to match the parsed request text and narrows it with toFloat, because
     * SharedPreferences stores floats as 32-bit values.
     */
    fun setFloat(key : String,value: Double,sharedPreferences: SharedPreferences ) : StorageResponsePayload{
        sharedPreferences.edit().putFloat(key,value.toFloat()).commit()
        return StorageUtil.getResponseObject( true, "SUCCESS" )
    }

    fun setStringSet(key: String,value: Set<String>,sharedPreferences: SharedPreferences ) : StorageResponsePayload{
        sharedPreferences.edit().putStringSet(key,value).commit()
        return StorageUtil.getResponseObject( true, "SUCCESS" )
    }

    /**
     * Each getter returns the stored value, or defaultValue when the key is absent. A
     * ClassCastException, raised when the key holds a value of another type (for example getInt on
     * a key written by setString), becomes STORAGE_CLASSCAST_ERROR.
     */
    fun getBoolean(key : String,defaultValue : Boolean,sharedPreferences: SharedPreferences ) : StorageResponsePayload{
        try{
            return StorageUtil.getResponseObject( true, sharedPreferences.getBoolean(key,defaultValue) )

        }catch(e : ClassCastException){
            e.printStackTrace()
            return StorageUtil.getResponseObject( false, "FAILED", "STORAGE_CLASSCAST_ERROR", e.message )
        }
    }

    fun getString(key: String,defaultValue: String, sharedPreferences: SharedPreferences  ) : StorageResponsePayload{
        try {
            // The string template always passes a non-null String on to the response, and a null
            // lookup result would appear as the text "null".
            return StorageUtil.getResponseObject(true, "${sharedPreferences.getString(key, defaultValue)}")
        }catch(e : ClassCastException){
            e.printStackTrace()
            return StorageUtil.getResponseObject( false, "FAILED", "STORAGE_CLASSCAST_ERROR", e.message )
        }

    }

    fun getInt(key: String, defaultValue: Int, sharedPreferences: SharedPreferences): StorageResponsePayload {
        try{
            return StorageUtil.getResponseObject( true, sharedPreferences.getInt(key,defaultValue) )

        }catch(e : ClassCastException){
            e.printStackTrace()
            return StorageUtil.getResponseObject( false, "FAILED", "STORAGE_CLASSCAST_ERROR", e.message )
        }
    }

    fun getLong(key: String, defaultValue: Long, sharedPreferences: SharedPreferences): StorageResponsePayload {
        try{
            return StorageUtil.getResponseObject( true, sharedPreferences.getLong(key,defaultValue) )

        }catch(e : ClassCastException){
            e.printStackTrace()
            return StorageUtil.getResponseObject( false, "FAILED", "STORAGE_CLASSCAST_ERROR", e.message )
        }
    }

    /**
     * The default is narrowed to Float before the lookup, and the Float read back is passed on as
     * is.
     */
    fun getFloat(key: String, defaultValue: Double, sharedPreferences: SharedPreferences): StorageResponsePayload {
        try{
            val value =  sharedPreferences.getFloat(key,defaultValue.toFloat())
            return StorageUtil.getResponseObject( true,  value)

        }catch(e : ClassCastException){
            e.printStackTrace()
            return StorageUtil.getResponseObject( false, "FAILED", "STORAGE_CLASSCAST_ERROR", e.message )
        }
    }

    fun getStringSet(key : String,defaultValue: Set<String>,sharedPreferences: SharedPreferences ) : StorageResponsePayload{
        try{
            // Gives the stored set, or defaultValue when the key is absent.
            return StorageUtil.getResponseObject( true, sharedPreferences.getStringSet(key,defaultValue) as Set<String> )

        }catch(e : ClassCastException){
            e.printStackTrace()
            return StorageUtil.getResponseObject( false, "FAILED", "STORAGE_CLASSCAST_ERROR", e.message )
        }
    }

    /**
     * Removes all entries of the given file in one synchronous commit and returns "SUCCESS";
     * handleRequest calls it only for explicitly named files.
     */
    fun clear3(sharedPreferences: SharedPreferences ): StorageResponsePayload {
        sharedPreferences.edit().clear().commit()
        return StorageUtil.getResponseObject(true, "SUCCESS")
    }


    /**
     * put replaces any earlier value under the same key, and a JSONException from it goes up to
     * handleRequest's catch.
     */
    @Throws(JSONException::class)
    private fun putResult(key : String,value : Any?,resultObj: JSONObject) {
        resultObj.put(key,value)
    }

    companion object{

        @Volatile
        private var INSTANCE: PGSPHandler? = null

        fun getInstance(context: Context):PGSPHandler {
            // Fast path: once the handler exists, callers return it without taking the lock.
            INSTANCE?.let {
                return it

            }
            synchronized(this) {
                // Checked again under the lock so two racing callers cannot create two handlers.
                // Only the first caller's application context is kept, and contexts passed later
                // are ignored.
                val instance = INSTANCE ?: PGSPHandler(context.applicationContext ?: context).also { INSTANCE = it }
                return instance
            }
        }
    }
}
