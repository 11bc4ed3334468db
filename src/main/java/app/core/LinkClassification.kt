/*
 * Holds a nullable detail and an applink flag; toString gives "Applink" or "Unclassified",
 * followed, when detail is set, by the detail closed with ')'.
 */
package app.core

class LinkClassification(@JvmField val detail: String?, @JvmField val applink: Boolean) {

    override fun toString(): String {
        val str: String = if (applink) "Applink" else "Unclassified"
        return if (detail != null) TextCaseUtil.appendAndGet(
            MessageFormatter.builderOf(
                str, '('
            ), detail, ')'
        ) else str
    }
}
