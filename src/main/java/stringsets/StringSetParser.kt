package stringsets

import org.json.JSONArray

/**
 * Reads the string set that a shared-preference request carries in its defaultvalue, written as a
 * JSON array of strings; a blank text is the empty set.
 */
object StringSetParser {
    fun parse(text: String): Set<String> {
        if (text.isBlank()) return emptySet()
        val array = JSONArray(text)
        return (0 until array.length()).map { array.getString(it) }.toSet()
    }
}
