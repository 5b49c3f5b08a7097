/*
 * Bridge methods that page JavaScript can call. Except clear and stopMovie, which do nothing, each
 * one casts the context to Inglis and forwards to it, so any other context throws
 * ClassCastException.
 */
package t.me.blakeblame.josoutouban

import android.content.Context
import android.webkit.JavascriptInterface
import java.io.IOException

internal class JSI(private var context: Context) {
	@JavascriptInterface
	fun setStorage(key: String?, value: String?) {
		// A null key or value is dropped silently, but an empty key is still forwarded.
		if (key == null || value == null) return
		(context as (Inglis)).setStorage(key, value)
	}

	@JavascriptInterface
	@Throws(IOException::class)
	fun getStorage(key: String?): String {
		// A null or empty key returns an empty string without reaching Inglis.
		return if (key.isNullOrEmpty())
			""
		else
			(context as (Inglis)).getStorage(key)
	}

	@JavascriptInterface
	fun removeItem(key: String?) {
		if (key.isNullOrEmpty()) return
		(context as (Inglis)).removeItem(key)
	}

	@JavascriptInterface
	fun clear() {
	}

	@JavascriptInterface
	fun stopMovie() {
	}

	@JavascriptInterface
	fun close() {
		(context as (Inglis)).finishGame()
	}

	@JavascriptInterface
	fun openUrl(url: String?) {
		(context as (Inglis)).openUrl(url ?: "")
	}

	@JavascriptInterface
	fun finishGame() {
		(context as (Inglis)).fin()
	}
}
