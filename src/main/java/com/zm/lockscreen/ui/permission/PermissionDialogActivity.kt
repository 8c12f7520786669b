/*
 * Shows a permission dialog as an activity that can appear above the lock screen. It fills
 * dialog_permission from the AppPermissionsInfo list passed under "permission_data" through
 * PermissionViewHelper, which reports back through a Boolean callback.
 */
package com.zm.lockscreen.ui.permission

import android.os.Build
import android.os.Bundle
import com.zm.lockscreen.model.response.pictorials.ads.AppPermissionsInfo
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.ui.PermissionViewHelper
import databinding.PermissionDialogBinding

class PermissionDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From Q the activity method is used; earlier releases set the equivalent window flag
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }

        // lay the window out behind the navigation bar
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)

        val binding = PermissionDialogBinding.bind(
            layoutInflater.inflate(R.layout.dialog_permission, null, false))
        setContentView(binding.root)

        // Without this extra the helper is never created, so the unfilled layout stays on screen.
        intent.getParcelableArrayListExtra<AppPermissionsInfo>("permission_data")?.let {
            PermissionViewHelper(binding) {
                // Here it is the callback's Boolean, which shadows the list; only a false result
                // closes the activity.
                if (!it) {
                    finish()
                }
            }.show(it)
        }
    }
}
