/*
 * Pairs a URL with additional HTTP headers, which default to an empty map.
 */
package t.me.blakeblame.josoutouban

data class WebContent(
	val url: String,
	val additionalHttpHeaders: Map<String, String> = emptyMap()
)
