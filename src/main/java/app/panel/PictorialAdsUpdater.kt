/*
 * Pushes the magazines' pictorial ads into the helper's state flow.
 */
package app.panel

import com.zm.lockscreen.Magazines
import com.zm.lockscreen.ui.MagazineUpdateHelper

internal fun MagazineUpdateHelper.updatePictorialAds(data: Magazines) {
    stateFlow.value = data.pictorialAds
}
