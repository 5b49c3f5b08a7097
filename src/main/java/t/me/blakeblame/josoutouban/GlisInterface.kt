package t.me.blakeblame.josoutouban

import android.app.PendingIntent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import java.lang.reflect.InvocationHandler

/**
 * The WebView callbacks that android.webkit.WebViewClient does not declare, with their error,
 * safe-browsing and WebAuthn arguments handed on as InvocationHandlers.
 */
interface GlisInterface {
	fun onReceivedError(view: WebView, request: WebResourceRequest, handler: InvocationHandler)

	fun onSafeBrowsingHit(
		view: WebView,
		request: WebResourceRequest,
		threatType: Int,
		handler: InvocationHandler
	)

	fun onWebAuthnIntent(view: WebView, intent: PendingIntent, callback: InvocationHandler): Boolean
}
