/*
 * Serves packaged assets from a local origin and redirects the page's Web Storage to the app.
 * Requests go through shouldInterceptRequest to the asset loader. On each page start, a storage
 * script is injected before the base handler runs.
 */
package t.me.blakeblame.josoutouban

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader

internal class WebCli(context: Context) : GlisWebClient() {
    // Serves the bundled assets under /app/ on the local domain
    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/app/", PackedAssetHandler(context))
        .setDomain("127.0.0.1:4404")
        .setHttpAllowed(true)
        .build()

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ) = assetLoader.shouldInterceptRequest(request.url)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Route Web Storage calls through the app's JS interface
        view?.evaluateJavascript("Storage.prototype.setItem=function(t,e){appJsInterface.setStorage(t,e)},Storage.prototype.getItem=function(t){return appJsInterface.getStorage(t)},Storage.prototype.removeItem=function(t){appJsInterface.removeItem(t)};", null)
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

}
