// Stand-in for Play Asset Delivery's AssetPackManagerFactory (not served here), under the name the
// app's code uses: b_6() gives the one asset pack manager.
package app.viewutil

class c_2 {
    private val manager by lazy { b_2() }

    fun b_6(): b_2 = manager
}
