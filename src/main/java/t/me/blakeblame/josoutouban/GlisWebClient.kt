/*
 * A WebViewClient that prints load errors, HTTP errors and safe-browsing hits to standard output.
 * It also implements GlisInterface callbacks that take an InvocationHandler. It returns false for
 * URL overrides and WebAuthn intents. Only the SafeBrowsingResponse overload calls super; every
 * other override replaces the base behaviour entirely.
 */
package t.me.blakeblame.josoutouban

import android.app.PendingIntent
import android.webkit.SafeBrowsingResponse
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.lang.reflect.InvocationHandler

open class GlisWebClient : WebViewClient(), GlisInterface {
	override fun onReceivedError(
		view: WebView,
		request: WebResourceRequest,
		handler: InvocationHandler
	) {
		// The handler is only printed through its toString and is never invoked.
		println("Error: " + request.url + " : " + handler)
	}


	override fun onReceivedError(
		webView: WebView,
		webResourceRequest: WebResourceRequest,
		webResourceError: WebResourceError
	) {
		println("Error: " + webResourceRequest.url + " : " + webResourceError)
	}

	override fun onReceivedHttpError(
		webView: WebView,
		webResourceRequest: WebResourceRequest,
		webResourceResponse: WebResourceResponse
	) {
		// Only logs; string concatenation prints the response object's toString, not its status or
		// body.
		println("Error: " + webResourceRequest.url + " : " + webResourceResponse)
	}

	override fun onSafeBrowsingHit(
		view: WebView,
		request: WebResourceRequest,
		threatType: Int,
		handler: InvocationHandler
	) {
		// The threat type is printed and the handler is never invoked, so no response is given
		// through it.
		println("handlerSafeBrowsingHit: $threatType")
	}

	override fun onPageCommitVisible(view: WebView, url: String) {}
	override fun onWebAuthnIntent(
		view: WebView,
		intent: PendingIntent,
		callback: InvocationHandler
	): Boolean {
		return false
	}

	override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
		// Returning false lets the WebView load each requested URL itself.
		return false
	}

	override fun onSafeBrowsingHit(
		view: WebView,
		request: WebResourceRequest,
		threatType: Int,
		response: SafeBrowsingResponse
	) {
		// Logged, then the WebView's default warning page is shown.
		println("responseSafeBrowsingHit: $threatType")
		super.onSafeBrowsingHit(view, request, threatType, response)
	}
}
