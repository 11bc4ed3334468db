/*
 * Groups string case helpers with several single-method callback implementations. convertCase maps
 * a case mode to upper case, lower case or per-word capitalization in the default locale, and
 * caseName gives each mode its label. readFileEntry reads a JSON object with a filename and Base64
 * contents into a FileEntry, and fails when either is absent. The remaining overrides delegate.
 * apply forwards an ApiResult to a payment lambda, getInterceptors returns one DefaultInterceptor,
 * configure hands a shared extraction callback to the scope, and dispatch ignores its events. The
 * class has no fields, so no state is shared between members.
 */
package app.core

import android.net.Uri
import android.util.Base64
import android.util.JsonReader
import com.bralanor.pgnetwork.model.ApiResult
import com.bralanor.pgpayment.network.PaymentApiImpl
import defaults.DefaultInterceptor
import extraction.ExtractionCallback
import files.FileEntry
import hooks.Hook
import interceptor.Interceptor
import interceptor.InterceptorFactory
import io.sentry.e_2
import java.text.BreakIterator
import java.util.Locale
import json.JsonAdapter
import listeners.EventFlags
import listeners.ListenerGroup
import mapping.Mapper

class TextCaseUtil : Mapper, ListenerGroup.IterationCallback, InterceptorFactory, JsonAdapter.ObjectReader, Hook {

    companion object {
        // Case modes: 1 none, 2 upper, 3 lower, 4 capitalize, 5 unset.
        @JvmStatic
        fun convertCase(str: String?, i2: Int): String? {
            // A null input returns null before the mode is checked, so even mode 0 yields null
            // here.
            val str = str ?: return null
            when (i2) {
                // Mode 0 has no label in caseName and is rejected here by throwing.
                0 -> throw NullPointerException()

                2 -> {
                    // The default locale is used, so results can differ by device locale, for
                    // example the Turkish dotted and dotless i.
                    return str.uppercase(Locale.getDefault())
                }

                3 -> {
                    return str.lowercase(Locale.getDefault())
                }

                4 -> {
                    // Word boundaries split the text into words and separators. Each segment that
                    // starts with a letter or digit gets an upper-case first character and a
                    // lower-cased rest; other segments are copied as they are. For example,
                    // "hELLO, wORLD" becomes "Hello, World".
                    val iterator = BreakIterator.getWordInstance()
                    iterator.setText(str)
                    var begin = iterator.first()
                    val builder = StringBuilder(str.length)
                    while (true) {
                        val start = begin
                        begin = iterator.next()
                        // next() returns DONE (-1) after the last boundary. For an empty string,
                        // first() is 0 and next() is -1, so the result is "".
                        if (begin == -1) {
                            return builder.toString()
                        }
                        val substring = str.substring(start, begin)
                        // Consecutive boundaries are distinct, so each segment has at least one
                        // character.
                        if (Character.isLetterOrDigit(substring[0])) {
                            builder.append(Character.toUpperCase(substring[0]))
                            builder.append(substring.substring(1).lowercase(Locale.getDefault()))
                        } else {
                            builder.append(substring)
                        }
                    }
                }

                else -> return str
            }
        }

        @JvmStatic
        fun appendAndGet(stringBuilder: StringBuilder, str: String, c: Char): String {
            // This mutates the caller's builder and returns all of its contents, including what it
            // held before.
            stringBuilder.append(str).append(c)
            return stringBuilder.toString()
        }

        @JvmStatic
        fun caseName(i2: Int): String {
            // Any mode outside 1..5, including 0, yields the text "null" rather than a null
            // reference.
            return when (i2) {
                1 -> {
                    "NONE"
                }

                2 -> {
                    "UPPERCASE"
                }

                3 -> {
                    "LOWERCASE"
                }

                4 -> {
                    "CAPITALIZE"
                }

                5 -> {
                    "UNSET"
                }

                else -> {
                    "null"
                }
            }
        }
    }

    override fun readFileEntry(jsonReader: JsonReader): Any? {
        // Fields may come in any order, and unknown names are skipped. A repeated name keeps its
        // last value.
        jsonReader.beginObject()
        var filename: String? = null
        var contents: ByteArray? = null
        while (jsonReader.hasNext()) {
            val name = jsonReader.nextName()
            if (name != "filename") {
                if (name != "contents") {
                    jsonReader.skipValue()
                    continue
                }
                // Malformed Base64 makes Base64.decode throw IllegalArgumentException before the
                // null check.
                contents = Base64.decode(jsonReader.nextString(), Base64.NO_WRAP)
                if (contents == null) {
                    throw NullPointerException("Null contents")
                }
                continue
            }
            filename = jsonReader.nextString()
            if (filename == null) {
                throw NullPointerException("Null filename")
            }
        }
        jsonReader.endObject()
        // Both absent names are collected, so the single exception reports every missing field at
        // once.
        var missing = if (filename == null) " filename" else ""
        if (contents == null) {
            missing = MessageFormatter.concat(missing, " contents")
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException(MessageFormatter.concat("Missing required properties:", missing))
        }
        return FileEntry(filename, contents)
    }

    override fun apply(obj: Any?): Any? {
        // Any argument that is not an ApiResult fails the cast with ClassCastException.
        return PaymentApiImpl.`initPayRP$lambda_1`(obj as ApiResult)
    }

    override fun dispatch(obj: Any?, flags: EventFlags) {
        // Intentionally does nothing.
    }

    override fun getInterceptors(uri: Uri?, map: MutableMap<*, *>): Array<Interceptor?> {
        // The uri and map are ignored, and each call builds a fresh one-element array.
        return createInterceptors()
    }

    override fun configure(scope: e_2) {
        scope.d(ExtractionCallback.callback)
    }

    fun createInterceptors(): Array<Interceptor?> {
        return arrayOf<Interceptor?>(DefaultInterceptor())
    }
}
