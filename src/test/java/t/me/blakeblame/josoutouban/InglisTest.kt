/*
 * Tests Inglis under Robolectric by launching it as the launcher does, finding its GlisView in the
 * view tree and reading its loaded URL, JavaScript interface and clients through shadows. The
 * tests cover the start page, error logging, serving packed game files, stream copying, persistent
 * storage, closing and external links.
 */
package t.me.blakeblame.josoutouban

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.SafeBrowsingResponse
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebViewClient
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.io.SequenceInputStream

internal const val START = "http://127.0.0.1:4404/app/index.html"

/**
 * Depth-first search that returns this view if it is a GlisView, or else the first match among a
 * ViewGroup's children in order, or null for any other leaf.
 */
internal fun View.glis(): GlisView? =
	this as? GlisView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.glis() }

internal fun Activity.glis(): GlisView = window.decorView.glis()!!

/**
 * Minimal main-frame GET request with no headers, enough to call the WebViewClient callbacks and
 * request interception directly.
 */
private fun request(url: String) = object : WebResourceRequest {
	override fun getUrl(): Uri = Uri.parse(url)
	override fun isForMainFrame() = true
	override fun isRedirect() = false
	override fun hasGesture() = false
	override fun getMethod() = "GET"
	override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(AndroidJUnit4::class)
class InglisTest {
	/** Launches Inglis as the launcher does and runs [block] on it with its GlisView. */
	private fun inglis(block: (Inglis, GlisView) -> Unit) {
		val context = ApplicationProvider.getApplicationContext<Context>()
		val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
		// use closes the scenario after block returns, so each call is a fresh launch.
		ActivityScenario.launch<Inglis>(launch).use { it.onActivity { app -> block(app, app.glis()) } }
	}

	/**
	 * The cast fails the test if appJsInterface is not a JSI.
	 */
	private fun page(block: (Inglis, JSI) -> Unit) =
		inglis { app, web -> block(app, shadowOf(web).getJavascriptInterface("appJsInterface") as JSI) }

	@Test
	fun start() = inglis { app, web ->
		assertEquals(START, shadowOf(web).lastLoadedUrl)
		assertTrue(shadowOf(web).getJavascriptInterface("appJsInterface") is JSI)
		assertTrue(web.webViewClient is WebCli)
		assertTrue(web.webChromeClient is WebChr)
		// Zero means the system bars are not among the requested visible types, so they start
		// hidden.
		assertEquals(0, app.window.insetsController!!.requestedVisibleTypes and WindowInsets.Type.systemBars())
	}

	@Test
	fun loadErrorsAreLogged() = inglis { _, web ->
		val error = object : WebResourceError() {
			override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
			override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
		}
		val response = WebResourceResponse("text/html", null, 404, "Not Found", null, null)
		val out = ByteArrayOutputStream()
		val console = System.out
		// Standard output is redirected to a buffer to capture the log lines, and finally restores
		// it even if a callback throws.
		System.setOut(PrintStream(out, true))
		try {
			web.webViewClient.onReceivedError(web, request(START), error)
			web.webViewClient.onReceivedHttpError(web, request(START), response)
		} finally {
			System.setOut(console)
		}
		assertEquals("Error: $START : $error\nError: $START : $response\n", out.toString())
		var warned = false
		// Only showInterstitial sets the flag, so the hit must show the warning page.
		web.webViewClient.onSafeBrowsingHit(web, request(START), WebViewClient.SAFE_BROWSING_THREAT_PHISHING, object : SafeBrowsingResponse() {
			override fun showInterstitial(allowReporting: Boolean) { warned = true }
			override fun proceed(report: Boolean) {}
			override fun backToSafety(report: Boolean) {}
		})
		assertTrue(warned)
	}

	@Test
	fun gameFilesAreServedFromThePackedAsset() = inglis { _, web ->
		val page = web.webViewClient.shouldInterceptRequest(web, request(START))!!
		assertEquals("text/html", page.mimeType)
		assertTrue(page.data.readBytes().decodeToString().startsWith("<!DOCTYPE html>"))
	}

	@Test
	fun packedBytesAreReadWholeAndNoFurther() {
		// A read from a SequenceInputStream stops at the end of the current inner stream, so
		// copyByte(4) must keep reading to get all four bytes.
		val split = SequenceInputStream(ByteArrayInputStream("ab".toByteArray()), ByteArrayInputStream("cd".toByteArray()))
		assertEquals("abcd", split.copyByte(4).decodeToString())
		// The result holds 10 bytes, not the stream's 20000.
		assertEquals(10, ByteArrayInputStream(ByteArray(20000)).getByte(5, 10).size)
	}

	@Test
	fun lookupFallsBackToTheLowerCasedFileName() = inglis { _, web ->
		val serve = { path: String -> web.webViewClient.shouldInterceptRequest(web, request("http://127.0.0.1:4404/app/$path")) }
		// No entry sits at this path, so lookup falls back to the lowercased name index.html and
		// must give the same bytes as the direct path.
		val byName = serve("sub/Index.html")!!
		assertEquals("text/html", byName.mimeType)
		assertArrayEquals(serve("index.html")!!.data.readBytes(), byName.data.readBytes())
		assertNull(serve("nowhere.js"))
		// rpgsave is not in MimeUtil's table, so the text/plain default applies.
		assertEquals("text/plain", PackedAssetHandler.guessMimeType("save.rpgsave"))
	}

	@Test
	fun savesOutliveARestart() {
		// Values are written in one launch and read in a second, so they must outlive the
		// activity.
		page { _, jsi -> jsi.setStorage("slot1", "one"); jsi.setStorage("slot2", "two") }
		page { _, jsi ->
			assertEquals("one", jsi.getStorage("slot1"))
			assertEquals("two", jsi.getStorage("slot2"))
			jsi.removeItem("slot1")
			assertEquals("", jsi.getStorage("slot1"))
		}
	}

	@Test
	fun storageDropsNullsAndEmptyKeys() = page { _, jsi ->
		jsi.setStorage("slot", "kept")
		// Neither a null value nor a null key may change the stored data.
		jsi.setStorage("slot", null)
		jsi.setStorage(null, "x")
		jsi.removeItem("")
		assertEquals("kept", jsi.getStorage("slot"))
		assertEquals("", jsi.getStorage(""))
		assertEquals("", jsi.getStorage(null))
	}

	@Test
	fun thePageEndsTheGame() {
		page { app, jsi ->
			val web = app.glis()
			// Closing the window runs appJsInterface.close() in the page, and calling close as
			// that script would then finishes the activity.
			web.webChromeClient!!.onCloseWindow(web)
			assertEquals("appJsInterface.close();", shadowOf(web).lastEvaluatedJavascript)
			jsi.close()
			assertTrue(app.isFinishing)
		}
		page { app, jsi -> jsi.finishGame(); assertTrue(app.isFinishing) }
	}

	@Test
	fun linksOpenOutsideTheGame() = page { app, jsi ->
		jsi.openUrl("https://example.org/page")
		val started = shadowOf(app).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, started.action)
		assertEquals(Uri.parse("https://example.org/page"), started.data)
	}
}
