package t.me.blakeblame.josoutouban

/**
 * One packed entry: off and sz give its slice of the data bytes in PackedAssetHandler.
 */
data class PackedEntry(val name: String, val off: Int, val sz: Int)
