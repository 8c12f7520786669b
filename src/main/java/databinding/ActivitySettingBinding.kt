/*
 * Hand-written binding that inflates activity_setting without a parent and finds three views by
 * id, failing fast through !! if any is missing.
 */
package databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tallalix.lockscreen.levect.R

/** View binding of R.layout.activity_setting, written by hand. */
class ActivitySettingBinding(
    val root: FrameLayout,
    val rootContainer: LinearLayout,
    val toolbar: Toolbar,
    val versionText: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySettingBinding {
            // The root must be a FrameLayout or the cast throws, and because no parent is given,
            // layout params from the root tag apply only once a caller attaches it.
            val root = inflater.inflate(R.layout.activity_setting, null, false) as FrameLayout
            return ActivitySettingBinding(
                root, root.findViewById(R.id.root_container)!!, root.findViewById(R.id.toolbar)!!,
                root.findViewById(R.id.version_text)!!
            )
        }
    }
}
