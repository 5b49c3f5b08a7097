package t.me.blakeblame.josoutouban

import android.content.Context
import android.content.res.AssetManager
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap

/**
 * Serves files from a single packed asset "a", read once at construction, with an optional plain
 * "data" asset folder taking priority.
 */
class PackedAssetHandler(context: Context) : WebViewAssetLoader.PathHandler {
	private val assets: AssetManager = context.assets
	/**
	 * Kept open only until the header and data have been read; the bytes initializer below closes
	 * it.
	 */
	private val assetStream: InputStream = assets.open("a", AssetManager.ACCESS_RANDOM)
	private val hasDataDir: Boolean = assets.list("")?.contains("data") == true
	private val index: Map<String, PackedEntry>

	override fun handle(path: String): WebResourceResponse? =
		openAsset(path)?.let { WebResourceResponse(guessMimeType(path), null, it) }

	fun openAsset(path: String): InputStream? {
		// A lone "/" is left as is; only a longer path loses its first slash.
		val s = path.removeLeadingSlash()
		if (hasDataDir) {
			try {
				// On failure, lookup falls through to the packed index.
				return assets.open(s, AssetManager.ACCESS_BUFFER)
			} catch (_: IOException) {
			}
		}

		val entry = index[s] ?: run {
			// Fallback for unmatched paths: the first entry whose name equals the lowercased last
			// path segment wins, so duplicate names resolve in index order.
			val name = path.substringAfterLast("/").lowercase()
			index.values.firstOrNull { it.name == name }?.let {
				return ByteArrayInputStream(bytes, it.off, it.sz)
			}
			null
		} ?: return null

		return ByteArrayInputStream(bytes, entry.off, entry.sz)
	}

	/**
	 * Must run before the bytes initializer, because both read the same stream in declaration
	 * order: the header first, then the rest.
	 */
	init {
		val map = LinkedHashMap<String, PackedEntry>()
		// Header: a one-character length, then the length of the JSON index, then the index itself
		readString(readString(readString(1).toInt()).toInt())
			.let(::JSONObject)
			.also { json ->
				json.keys().forEach { key ->
					val array = json.getJSONArray(key)
					// Each value is [name, offset, size]; offset is counted from the first byte after
					// the index.
					map[key] = PackedEntry(array.getString(0), array.getInt(1), array.getInt(2))
				}
			}
		index = map
	}

	// Everything after the index is the packed file data
	private val bytes = assetStream.use { it.copyByte(it.available()) }

	private fun readString(count: Int) = assetStream.copyByte(count).decodeToString()
	private fun flatten(node: JSONObject, prefix: String, out: MutableMap<String, PackedEntry>) {
		val files = node.getJSONObject("f")
		files.keys().forEach { key ->
			val child = files.getJSONObject(key)
			if (child.has("f")) {
				flatten(child, "$prefix/$key", out)
			} else {
				val path = "$prefix/$key"
				out[path] = PackedEntry(key.lowercase(), child.getInt("o"), child.getInt("s"))
			}
		}
	}

	companion object {
		/**
		 * Extension functions used by openAsset.
		 */
		private fun String.removeLeadingSlash() =
			if (length > 1 && this[0] == '/') substring(1) else this

		private const val DEFAULT_MIME_TYPE = "text/plain"
		fun guessMimeType(filePath: String): String {
			return MimeUtil.getMimeFromFileName(filePath) ?: DEFAULT_MIME_TYPE
		}
	}
}
