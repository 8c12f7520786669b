package privacydialog

/** A row of the privacy dialog's permission list; tint colours the icon with the theme's privacy_bg_agree. */
data class PermissionItem(val tint: Boolean, val icon: Int, val title: CharSequence, val desc: CharSequence)
