// Stand-in for CleverTap's in-app model (com.clevertap.android.sdk.inapp): a notification read
// from its JSON.
package com.clevertap.android.sdk.inapp

import android.os.Parcel
import android.os.Parcelable
import com.clevertap.android.sdk.inapp.customtemplates.CustomTemplateInAppData
import org.json.JSONObject
import unnamed.InAppType

/**
 * An in-app notification read from its JSON: the type name is "custom-html" with a "position" for
 * HTML ones, and the time to live is the end of life in epoch seconds.
 */
class CTInAppNotification(@JvmField val jsonDescription: JSONObject) : Parcelable {
    @JvmField val id: String = jsonDescription.optString("id")
    @JvmField val type: String = jsonDescription.optString("type")
    @JvmField val inAppType: InAppType = InAppType.of(type, jsonDescription.optString("position"))
    @JvmField val timeToLive: Long = jsonDescription.optLong("ttl", System.currentTimeMillis() / 1000L + 48 * 3600)
    @JvmField val customExtras: JSONObject? = jsonDescription.optJSONObject("extras")
    @JvmField val customTemplateData: CustomTemplateInAppData? =
        jsonDescription.optJSONObject("template")?.let { CustomTemplateInAppData(it.optString("name", null), it.optJSONObject("vars")) }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(jsonDescription.toString())

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CTInAppNotification> {
            override fun createFromParcel(source: Parcel) = CTInAppNotification(JSONObject(source.readString()!!))

            override fun newArray(size: Int) = arrayOfNulls<CTInAppNotification>(size)
        }
    }
}
