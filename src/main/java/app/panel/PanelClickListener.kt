/*
 * Click listener that asks the adapter to refresh its ads; index 0, index 1 and every other value
 * make the same call.
 */
package app.panel

import android.view.View
import com.zm.lockscreen.ui.PictorialAdapter

class PanelClickListener(private val host: PictorialAdapter, private val index: Int) : View.OnClickListener{
    override fun onClick(v: View) {
        when(index){
            0 -> {
                host.refreshAds()
            }
            1 -> {
                host.refreshAds()
            }
            else -> {
                host.refreshAds()
            }
        }
    }
}
