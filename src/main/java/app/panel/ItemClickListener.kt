/*
 * Click listener for an AdBViewHolder: kind 0 shows its ad through the adapter, and any other kind
 * opens a privacy prompt for its policy URL.
 */
package app.panel

import android.view.View
import com.zm.lockscreen.ui.PictorialAdapter

class ItemClickListener(private val host: PictorialAdapter, private val item: PictorialAdapter.AdBViewHolder, private val kind: Int):View.OnClickListener{
    override fun onClick(view: View?) {
        when(kind){
            0 -> {
                host.showAd(item.ad)
            }
            else -> {
                host.showPrivacyPrompt(item.ad.policyUrl)
            }
        }
    }
}
