/*
 * Settings screen that can show over the lock screen. It wires a toolbar with up navigation, shows
 * a formatted version label and hosts SettingsFragment in R.id.settings. When launched with the
 * "checkPermission" extra it requests internet and storage permissions, with results passed to
 * FinishOnResultListener.
 */
package com.zm.lockscreen.ui.permission.market

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.tallalix.lockscreen.levect.R
import databinding.ActivitySettingBinding
import listeners.NavigationClickListener
import permission.PermissionRequester
import settings.FinishOnResultListener
import settings.SettingsFragment

class ActivitySetting2 : AppCompatActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        // Called during onCreate so the right-to-left animation applies to this activity's
        // entrance.
        overridePendingTransition(R.anim.activity_in_right2left,R.anim.activity_out_right2left)

        val binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener(NavigationClickListener(this, 5))
        var versionName = resources.getString(R.string.current_version_name, "15.1.13_2")
        binding.versionText.text = versionName

        // Posted so it runs after layout, once versionText has a measured height; that height is
        // reserved as bottom padding on rootContainer.
        binding.rootContainer.post { binding.rootContainer.setPadding(0, 0, 0, binding.versionText.height) }
        // On recreation the fragment manager restores SettingsFragment itself, and replacing it
        // again would discard the restored instance and its state.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }

        supportActionBar?.let { actionbar ->
            actionbar.setDisplayHomeAsUpEnabled(true)
        }

        // 用户授权
        if (intent.getBooleanExtra("checkPermission", false)) {
            val permissions = arrayOf(
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // The spread passes both permissions in one request; hint is assigned before request
            // is called so it is in place when the request starts.
            val requester = PermissionRequester(
                this,
                null,
                *permissions
            )
            requester.hint = getString(R.string.magazine_permission_hint)
            requester.request(FinishOnResultListener(false, this))
        }

    }
}
