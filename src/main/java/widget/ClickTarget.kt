/*
 * Declares the single callback an object implements to react to a view click.
 */
package widget

/** A view-click receiver for ui.base.ClickListener type 3. */
interface ClickTarget {
    fun handleClick()
}
