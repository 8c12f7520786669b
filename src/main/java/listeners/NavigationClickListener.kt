/*
 * Finishes the given activity on every click, whichever view was clicked, including when v is
 * null.
 */
package listeners

import android.app.Activity
import android.view.View

/** The toolbar's back: closes the activity. type is the merged listener's kind (5 for ActivitySetting2). */
class NavigationClickListener(private val activity: Activity, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
