/*
 * Declares system-bar and UI-hiding state; the combined dark-content flag reads true only when
 * both bar flags are true, and setting it writes both.
 */
package t.me.blakeblame.josoutouban

interface Controller {
	var systemBarsDarkContentEnabled: Boolean
		get() = statusBarDarkContentEnabled && navigationBarDarkContentEnabled
		set(value) {
			statusBarDarkContentEnabled = value
			navigationBarDarkContentEnabled = value
		}
	var statusBarDarkContentEnabled: Boolean
	var navigationBarDarkContentEnabled: Boolean
	var systemBarsBehavior: Int
	var hideUI: Boolean
}
