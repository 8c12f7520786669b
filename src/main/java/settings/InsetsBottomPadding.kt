/*
 * Keeps the main activity's bottom panel clear of the system bars by setting its bottom padding
 * from the inset plus a fixed offset, while its other padding stays as it is.
 */
package settings

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.bytedance.msdk.base.a_2
import com.zm.lockscreen.ui.permission.market.MainActivity2

class InsetsBottomPadding(private val bottomOffset: Int, private val mainActivity: MainActivity2) :
    OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val sysWindow = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        a_2.E("sysWindow.bottom :${sysWindow.bottom} $bottomOffset")
        mainActivity.pageHelper.binding.ctBottomPanel.apply {
            // For example, a system-bar bottom inset of 48 with bottomOffset 16 gives a bottom
            // padding of 64.
            val bottom = sysWindow.bottom + bottomOffset
            setPadding(paddingLeft, paddingTop, paddingRight, bottom)
        }
        // The insets are returned unchanged and are not consumed.
        return insets
    }
}
