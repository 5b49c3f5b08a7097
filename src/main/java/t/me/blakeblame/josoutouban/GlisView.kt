/*
 * A WebView that configures itself when constructed. It sets a transparent background, enables
 * JavaScript with automatic window opening, DOM and database storage, and uncached loading. It
 * exposes a JSI bridge as appJsInterface and installs its own view and chrome clients. scrollTo
 * and computeScroll are emptied, and overScrollBy skips the base handling.
 */
package t.me.blakeblame.josoutouban

import android.content.Context
import android.graphics.Color
import android.webkit.WebSettings
import android.webkit.WebView

class GlisView(context: Context) : WebView(context) {
	init {
		init()
	}

	private fun init() {
		setBackgroundColor(Color.TRANSPARENT)
		enableJavascript()
		settings.apply {
			layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
			databaseEnabled = true
			domStorageEnabled = true
			setSupportMultipleWindows(true)
			mediaPlaybackRequiresUserGesture = false
			userAgentString =
				"Mozilla/5.0 (Linux; Android; Inglis) AppleWebKit/537.36 Chrome"
			// LOAD_NO_CACHE loads every resource from the network instead of the HTTP cache.
			cacheMode = WebSettings.LOAD_NO_CACHE
			addJavascriptInterface(JSI(context), "appJsInterface")
			webViewClient = WebCli(context)
			webChromeClient = WebChr()
		}
	}
	private fun enableJavascript() {
		settings.javaScriptCanOpenWindowsAutomatically = true
		settings.javaScriptEnabled = true
	}

	override fun computeScroll() {
	}
	override fun overScrollBy(
		deltaX: Int, deltaY: Int, scrollX: Int,
		scrollY: Int, scrollRangeX: Int, scrollRangeY: Int,
		maxOverScrollX: Int, maxOverScrollY: Int,
		isTouchEvent: Boolean
	): Boolean {
		// Returning false without calling super bypasses the base over-scroll handling.
		return false
	}

	override fun scrollTo(x: Int, y: Int) {
	}
}
