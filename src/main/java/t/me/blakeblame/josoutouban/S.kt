package t.me.blakeblame.josoutouban

/**
 * Pairs a URL with extra HTTP headers, which are empty by default.
 */
data class S(
	val url: String,
	val additionalHttpHeaders: Map<String, String> = emptyMap()
)
