/*
 * Supplies the current Pictorial (null when there is none), a Context, and whether magazine mode
 * is on.
 */
package source

import android.content.Context
import com.zm.lockscreen.model.response.pictorials.Pictorial

interface PictorialInfoProvider {
    fun currentPictorial(): Pictorial?
    fun getContext(): Context
    fun isMagazineMode(): Boolean
}
