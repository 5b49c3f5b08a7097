/*
 * Supplies a blank video poster and passes window-close events on to page script.
 */
package t.me.blakeblame.josoutouban

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class WebChr : WebChromeClient() {
    /**
     * A newly created ARGB_8888 bitmap is fully transparent, so videos show no default poster
     * image.
     */
    private val poster: Bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)

    override fun getDefaultVideoPoster(): Bitmap {
        return poster
    }

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)
        window?.evaluateJavascript("appJsInterface.close();", null)
    }
}
