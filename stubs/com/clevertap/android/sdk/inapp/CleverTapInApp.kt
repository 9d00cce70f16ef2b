// Stand-in for CleverTap's in-app model (com.clevertap.android.sdk.inapp): a notification read
// from its JSON.
package com.clevertap.android.sdk.inapp

import android.os.Parcel
import android.os.Parcelable
import com.clevertap.android.sdk.inapp.customtemplates.CustomTemplateInAppData
import org.json.JSONObject
import unnamed.InAppType

/**
 * An in-app notification: id [c], type name [x] ("custom-html" with a "position" for HTML ones),
 * type [d], the JSON [g], end of life [o] in epoch seconds, extras [A] and template [v].
 */
class CTInAppNotification(@JvmField val g: JSONObject) : Parcelable {
    @JvmField val c: String = g.optString("id")
    @JvmField val x: String = g.optString("type")
    @JvmField val d: InAppType = InAppType.of(x, g.optString("position"))
    @JvmField val o: Long = g.optLong("ttl", System.currentTimeMillis() / 1000L + 48 * 3600)
    @JvmField val A: JSONObject? = g.optJSONObject("extras")
    @JvmField val v: CustomTemplateInAppData? =
        g.optJSONObject("template")?.let { CustomTemplateInAppData(it.optString("name", null), it.optJSONObject("vars")) }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(g.toString())

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CTInAppNotification> {
            override fun createFromParcel(source: Parcel) = CTInAppNotification(JSONObject(source.readString()!!))

            override fun newArray(size: Int) = arrayOfNulls<CTInAppNotification>(size)
        }
    }
}
