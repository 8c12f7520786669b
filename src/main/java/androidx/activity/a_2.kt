package androidx.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.constraintlayout.helper.widget.Carousel
import androidx.core.app.ActivityCompat
import androidx.room.AutoCloser
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.RoomTrackingLiveData
import app.permission.PermissionFragment
import com.google.android.material.sidesheet.SideSheetBehavior
import com.zm.lockscreen.ui.MagazineUpdateHelper

/**
 * Runs one action picked by kind, and target must have the type that kind casts to, or run throws
 * ClassCastException. Every kind outside 0 to 7 goes to the MagazineUpdateHelper branch.
 */
class a_2(private val target: Any, private val kind: Int): Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as ComponentActivity).invalidateMenu()
            1 -> Carousel.a(target as Carousel)
            2 -> ActivityCompat.a(target as Activity)
            3 -> AutoCloser.b(target as AutoCloser)
            4 -> MultiInstanceInvalidationClient.a(target as MultiInstanceInvalidationClient)
            5 -> RoomTrackingLiveData.a(target as RoomTrackingLiveData)
            6 -> {
                val tracker = target as SideSheetBehavior.b_2
                tracker.b = false
                val behavior = tracker.`this$0`
                val dragHelper = behavior.i
                // Keep settling while the drag helper is still moving, else finish the state change
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    tracker.a(tracker.a)
                } else if (behavior.h == 2) {
                    behavior.b(tracker.a)
                }
            }
            7 -> {
                val fragment = target as PermissionFragment
                // Opens this app's page in system settings as a "package:<name>" URI, launched
                // through settingsLauncher so the result returns to the fragment.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.data = Uri.fromParts("package", fragment.requireContext().packageName, null)
                fragment.settingsLauncher.launch(intent)
            }
            else -> {
                val helper = (target as MagazineUpdateHelper)
                helper.magazineAdapter.notifyDataSetChanged()
                // The adapter is refreshed at once with its current data, while updateMagazines
                // waits until the lifecycle reaches at least STARTED.
                helper.lifecycleScope.launchWhenStarted {
                    helper.updateMagazines()
                }
            }
        }
    }
}
