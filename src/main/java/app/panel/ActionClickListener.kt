/*
 * Routes a click by kind: 0 shows the holder's ad, 1 opens a prompt for its policy URL, anything
 * else resets a splash item.
 */
package app.panel

import android.view.View
import com.zm.lockscreen.PictorialSplashAd
import com.zm.lockscreen.ui.PictorialAdapter
import databinding.ItemMagazineBinding

class ActionClickListener(private val owner: Any,private val payload: Any,private val kind: Int):View.OnClickListener{
    override fun onClick(view: View) {
        when(kind){
            0 -> {
                (owner as PictorialAdapter).showAd((payload as PictorialAdapter.AdAViewHolder).ad)
            }
            1 -> {
                (owner as PictorialAdapter).showPrivacyPrompt((payload as PictorialAdapter.AdAViewHolder).ad.policyUrl)
            }
            else -> {
                // Roles swap here: payload must be the binding and owner the view holder, or the
                // cast throws.
                PictorialAdapter.resetSplash((payload as ItemMagazineBinding),(owner as PictorialAdapter.MagazineViewHolder).item  as PictorialSplashAd,true)
            }
        }
    }
}
