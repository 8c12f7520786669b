/*
 * Wraps the privacy dialog's views as named properties: the agree checkbox, two titles, the scroll
 * view, the permission list, the content text and the agree and disagree texts. The root stays a
 * plain View, so any root type of the layout works.
 */
package databinding

import android.view.View
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallalix.lockscreen.levect.R

/** View binding of R.layout.privacy_dialog_privacy, written by hand. */
class PrivacyDialogBinding(
    val root: View,
    val cbAgree: CheckBox,
    val tvTitle: TextView,
    val tvSecondTitle: TextView,
    val sv: ScrollView,
    val rvPermissionInfos: RecyclerView,
    val tvContent: TextView,
    val tvAgree: TextView,
    val tvDisagree: TextView,
) {
    companion object {
        /**
         * Each !! turns a missing ID into a NullPointerException when bind runs, before a binding
         * exists. The arguments are evaluated in order, so cb_agree is checked first.
         */
        fun bind(view: View) = PrivacyDialogBinding(
            view, view.findViewById(R.id.cb_agree)!!, view.findViewById(R.id.tv_title)!!,
            view.findViewById(R.id.tv_second_title)!!, view.findViewById(R.id.sv)!!,
            view.findViewById(R.id.rv_permission_infos)!!, view.findViewById(R.id.tv_content)!!,
            view.findViewById(R.id.tv_agree)!!, view.findViewById(R.id.tv_disagree)!!
        )
    }
}
