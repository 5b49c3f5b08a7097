/*
 * Adapts a Window's system-bar controls to the Controller properties through a
 * WindowInsetsControllerCompat built once at construction. When the window is null, every setter
 * does nothing and the getters return false or 0.
 */
package t.me.blakeblame.josoutouban

import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class UiController(private val view: View, window: Window?) : Controller {
    private val windowInsetsController = window?.run {
        // Lets content draw behind the system bars instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(this, false)
        WindowCompat.getInsetsController(this, view).apply {
            // Hidden bars come back for a moment when the user swipes in from a screen edge.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    override var systemBarsDarkContentEnabled: Boolean
        get() = super.systemBarsDarkContentEnabled
        set(value) {
            super.systemBarsDarkContentEnabled = value
        }

    override var systemBarsBehavior: Int
        get() = windowInsetsController?.systemBarsBehavior ?: 0
        set(value) {
            windowInsetsController?.systemBarsBehavior = value
        }

    override var hideUI: Boolean
        get() = false
        set(value) {
            // Hides or shows the status and navigation bars together.
            if (value) {
                windowInsetsController?.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                windowInsetsController?.show(WindowInsetsCompat.Type.systemBars())
            }
        }

    override var statusBarDarkContentEnabled: Boolean
        get() = windowInsetsController?.isAppearanceLightStatusBars ?: false
        set(value) {
            // A light status-bar appearance gives dark foreground icons, so this flag maps
            // directly onto the dark-content property.
            windowInsetsController?.isAppearanceLightStatusBars = value
        }

    override var navigationBarDarkContentEnabled: Boolean
        get() = windowInsetsController?.isAppearanceLightNavigationBars ?: false
        set(value) {
            windowInsetsController?.isAppearanceLightNavigationBars = value
        }
}
