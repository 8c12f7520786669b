/*
 * A shared function object that accepts any string and ignores it.
 */
package app.lockscreen.tool

object ToolStringSink : (String) -> Unit {
    override fun invoke(text: String) { /* no-op */ }
}
