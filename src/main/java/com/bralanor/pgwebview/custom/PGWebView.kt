/*
 * WebView subclass that copies a WebViewConfiguration onto its settings and view flags, and adds a
 * fixed header map to every non-javascript url load. Each constructor runs configureWebView with
 * the default configuration, and setupWebviewConfiguration replaces that configuration and applies
 * it again. On attach it stores the parent ViewGroup, then in a posted task it may wire the
 * keyboard touch handler and watcher, which need that parent.
 */
package com.bralanor.pgwebview.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.bralanor.pgwebview.models.WebViewConfiguration

/**
 * WebView that applies a [WebViewConfiguration] to its settings and
 * sends default headers with every non-javascript url load.
 */
@SuppressLint("ClickableViewAccessibility", "HardwareIds")
open class PGWebView : WebView {
  /**
   * Replaced with a new map by setWebViewHeaders on every configureWebView call.
   */
  private var headers: MutableMap<String, String> = HashMap()
  var webviewConfiguration: WebViewConfiguration = WebViewConfiguration()
  /**
   * Null until onAttachedToWindow runs; addSoftKeyBoardWatcher needs it set.
   */
  private var webViewLayout: ViewGroup? = null

  private fun setHeaders(headers: MutableMap<String, String>) {
    this.headers = headers
  }

  constructor(context: Context, view: View?) : super(context) {
    Log.i("RCWebView", "constructor of RCWebView")
    configureWebView()
  }

  /**
   * The nullable context is forced with !!, so a null context throws before any configuration
   * runs.
   */
  constructor(
    ctx: Context?,
    attrs: AttributeSet?,
    defStyle: Int
  ) : super(ctx!!, attrs, defStyle) {
    configureWebView()
  }

  constructor(context: Context?) : super(context!!) {
    configureWebView()
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
    configureWebView()
  }

  /**
   * Tells the input method framework this view is not a text editor.
   */
  override fun onCheckIsTextEditor(): Boolean {
    return false
  }

  fun addSoftKeyBoardWatcher() {
    try {
      // If the view is not yet attached, webViewLayout!! throws and the catch below skips the
      // whole wiring.
      val pgSoftKeyboardStateHandler = PGSoftKeyboardStateHandler(this, webViewLayout!!)
      setOnTouchListener(pgSoftKeyboardStateHandler)
      val softKeyboardStateWatcher = SoftKeyboardStateWatcher(this)
      //             register keyboard state listener
      softKeyboardStateWatcher.addSoftKeyboardStateListener(pgSoftKeyboardStateHandler)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun handleSecurityVulnerability() {


  }

  @SuppressLint("SetJavaScriptEnabled")
  fun configureWebView() {
    // Runs from every constructor with the defaults, so a later setupWebviewConfiguration call
    // sets every value again.
    settings.userAgentString = webviewConfiguration.customUserAgent
    requestFocus(View.FOCUS_DOWN)
    settings.domStorageEnabled = webviewConfiguration.domStorageEnabled
    settings.javaScriptEnabled = webviewConfiguration.javaScriptEnabled
    settings.cacheMode = WebSettings.LOAD_DEFAULT
    settings.allowFileAccess = webviewConfiguration.allowFileAccess
    settings.builtInZoomControls = webviewConfiguration.builtInZoomControls
    settings.displayZoomControls = webviewConfiguration.displayZoomControls
    settings.mediaPlaybackRequiresUserGesture =
      webviewConfiguration.mediaPlaybackRequiresUserGesture
    isVerticalScrollBarEnabled = webviewConfiguration.isVerticalScrollBarEnabled
    isHorizontalScrollBarEnabled = webviewConfiguration.isHorizontalScrollBarEnabled
    isFocusable = webviewConfiguration.isFocusable
    isFocusableInTouchMode = webviewConfiguration.isFocusableInTouchMode
    //avoid blocking image loading
    settings.loadsImagesAutomatically = true
    settings.setSupportZoom(this.webviewConfiguration.setSupportZoom)
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    handleSecurityVulnerability()
    // Enabling debugging based on the configuration
    if (webviewConfiguration.isDebuggable) {
      // This call is static and affects every WebView in the process; a false flag leaves the
      // current state as it is.
      WebView.setWebContentsDebuggingEnabled(true)
    }
    setWebViewHeaders()
  }

  override fun loadUrl(url: String) {
    // A "javascript:" url runs script in the current page and is sent without headers; any other
    // url, such as an https page, carries cs_avail=0.
    if (url.startsWith("javascript:")) {
      super.loadUrl(url)
    } else {
      super.loadUrl(url, headers)
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // The cast is outside the try below, so a parent that is not a ViewGroup throws here.
    webViewLayout = parent as ViewGroup
    // Runs later on the view's message queue, after attaching has finished.
    post {
      try {
        if (webviewConfiguration.enableKeyboardTouchListener) {
          Log.i(TAG, "Adding keyboardListener")
          this.addSoftKeyBoardWatcher()
        } else {
          Log.i("PGWebview", "Not attaching Keyboard listener")
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  override fun performClick(): Boolean {
    return super.performClick()
  }

  /*
    this method sets the headers sent
    by the webview with every non-javascript url load
   */
  fun setWebViewHeaders() {
    // A fresh map each time means the headers hold exactly cs_avail=0 after every configuration.
    this.setHeaders(HashMap())
    this.headers["cs_avail"] = "0"
  }

  fun setupWebviewConfiguration(configuration: WebViewConfiguration) {
    Log.i(TAG, "Setting Webview configuration ")
    // Assigning first matters because configureWebView reads this field.
    this.webviewConfiguration = configuration
    configureWebView()
  }

  companion object {

    private const val TAG = "PGWebView"
  }
}
