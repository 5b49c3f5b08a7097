package t.me.blakeblame.josoutouban

/**
 * MIME types of the files a web game is made of, chosen by file extension.
 */
object MimeUtil {
	private val types = mapOf(
		"html" to "text/html", "htm" to "text/html", "js" to "text/javascript",
		"mjs" to "text/javascript", "css" to "text/css", "json" to "application/json",
		"xml" to "text/xml", "txt" to "text/plain", "wasm" to "application/wasm",
		"png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif",
		"webp" to "image/webp", "svg" to "image/svg+xml", "ico" to "image/x-icon",
		"mp3" to "audio/mpeg", "ogg" to "audio/ogg", "wav" to "audio/wav", "m4a" to "audio/mp4",
		"mp4" to "video/mp4", "webm" to "video/webm", "ttf" to "font/ttf", "otf" to "font/otf",
		"woff" to "font/woff", "woff2" to "font/woff2"
	)

	/** Null when the extension is not known. */
	fun getMimeFromFileName(fileName: String): String? =
		types[fileName.substringAfterLast('.', "").lowercase()]
}
