/*
 * Holds the current web content and its view in Compose state, so composables that read either
 * property recompose when it is reassigned.
 */
package t.me.blakeblame.josoutouban

import androidx.compose.runtime.mutableStateOf

class WebState(webContent: WebContent) {
    private val contentState = mutableStateOf(webContent)
    /**
     * Null until a view is attached.
     */
    private val webState = mutableStateOf<GlisView?>(null)

    var content: WebContent
        get() = contentState.value
        set(value) {
            contentState.value = value
        }

    internal var web: GlisView?
        get() = webState.value
        set(value) {
            webState.value = value
        }
}
