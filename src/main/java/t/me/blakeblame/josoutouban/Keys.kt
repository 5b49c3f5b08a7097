/*
 * Holds three strings, each built once by calling deku on a literal when the object is first
 * accessed.
 */
package t.me.blakeblame.josoutouban

internal object Keys {
	val first: String = "=UWbhxmQltWYsJ0Ll1mL09yL6MHc0RHa".deku()
	val second: String = "=UWbhxmQltWYsJ0Ll1mL09yL6MHc0RHagcL04CNI7CNsQ3L04C9sQjL0AGtvQDStQLY05CNsQfY0wCtuQHY0gAL0CGdgRnL0DG9uQDL02CtvQ/L0gwivQ3L0wCtsQ7L0AGNuQbY04CNhRjL00CtvQzL0g4L07C9iRHL0gUL04CdvQXL02CtvQvL04CNgR/J0gEStQjL09CNsQzL04CdvQLJ0".deku()
	val third: String = "==gLl1WYsJWZrFGbi5SZt5Cd".deku()
}
