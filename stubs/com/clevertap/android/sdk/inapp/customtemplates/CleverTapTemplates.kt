// Stand-in for CleverTap's custom templates (com.clevertap.android.sdk.inapp.customtemplates).
package com.clevertap.android.sdk.inapp.customtemplates

import org.json.JSONObject

/** The custom template an in-app notification runs: its name and its arguments. */
class CustomTemplateInAppData(@JvmField val templateName: String?, @JvmField val args: JSONObject?)
