package com.tallalix.lockscreen.ui.tool

import android.os.Parcel
import android.os.Parcelable

/**
 * One tool as the edit screen lists it: its key in ToolOrder, title, icon, and whether it is among the tools
 * shown. Handed from the panel to ToolEditActivity in the "editTools" list.
 */
class ToolItemDisplay(
    val key: String,
    val title: String,
    val icon: Int,
    var shown: Boolean
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(title)
        dest.writeInt(icon)
        dest.writeInt(if (shown) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ToolItemDisplay> {
        override fun createFromParcel(source: Parcel): ToolItemDisplay =
            ToolItemDisplay(source.readString() ?: "", source.readString() ?: "", source.readInt(), source.readInt() != 0)

        override fun newArray(size: Int): Array<ToolItemDisplay?> = arrayOfNulls(size)
    }
}
