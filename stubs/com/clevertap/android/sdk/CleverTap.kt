// Stand-in for the CleverTap SDK (com.clevertap.android.sdk): the activity that shows in-app
// notifications.
package com.clevertap.android.sdk

import android.app.Activity

/** Shows one in-app notification, handed in its intent's "inApp" extra. */
class InAppNotificationActivity : Activity()
