/*
 * Holds a name and description pair that Moshi and kotlinx.serialization can map to JSON and that
 * Android can pass in a Parcel. The Parcel constructor must read the two strings in the same order
 * that writeToParcel writes them. The companion acts as the required CREATOR and also holds a
 * DiffUtil callback for list adapters.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.recyclerview.widget.DiffUtil
import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Keep
@Serializable
data class AppPermissionsInfo(
    val name: String,
    val description: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AppPermissionsInfo> {
        
        override fun createFromParcel(parcel: Parcel): AppPermissionsInfo {
            return AppPermissionsInfo(parcel)
        }
        
        override fun newArray(size: Int): Array<AppPermissionsInfo?> {
            return arrayOfNulls(size)
        }
        
        
        @JvmField
        val diff = object : DiffUtil.ItemCallback<AppPermissionsInfo>() {
            override fun areContentsTheSame(
                oldItem: AppPermissionsInfo,
                newItem: AppPermissionsInfo
            ): Boolean {
                // Both checks use data class equality on name and description, so an edited
                // description makes the item count as a different item rather than a changed one.
                return oldItem == newItem
            }
            
            override fun areItemsTheSame(
                oldItem: AppPermissionsInfo,
                newItem: AppPermissionsInfo
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
    
    
    /**
     * A null string in the parcel throws NullPointerException through !!.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)
    
    override fun describeContents(): Int {
        // Returns 0 because only two strings are written and no file descriptors.
        return 0
    }
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(description)
    }
}
