// Stand-in for Play Asset Delivery's AssetPackLocation (not served here), under the name the app's
// code calls: a() is the path of the pack's assets folder.
package app.viewutil

class a_2(private val assetsPath: String?) {
    fun a(): String? = assetsPath
}
