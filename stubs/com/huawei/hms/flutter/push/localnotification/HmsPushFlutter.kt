// Stand-in for the HMS Push Flutter plugin's local notifications
// (com.huawei.hms.flutter.push.localnotification): it posts through Android's NotificationManager.
package com.huawei.hms.flutter.push.localnotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import unnamed.PictureLoadResult

/** Loads the pictures of a local notification. */
class HmsLocalNotificationPicturesLoader {
    interface Callback {
        fun call(bitmap: Bitmap?, bitmap2: Bitmap?, result: PictureLoadResult?)
    }
}

/** Posts local notifications built from a bundle of title, message, id and channelId. */
class HmsLocalNotificationController(private val context: Context) {
    private fun show(bundle: Bundle, largeIcon: Bitmap?, bigPicture: Bitmap?, result: PictureLoadResult?) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val channelId = bundle.getString("channelId") ?: "hms_push_local"
        manager.createNotificationChannel(NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT))
        val builder = Notification.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(bundle.getString("title"))
            .setContentText(bundle.getString("message"))
        if (largeIcon != null) builder.setLargeIcon(largeIcon)
        if (bigPicture != null) builder.setStyle(Notification.BigPictureStyle().bigPicture(bigPicture))
        val id = bundle.getInt("id")
        manager.notify(id, builder.build())
        result?.success(id)
    }

    companion object {
        /** Posts the notification of [bundle] with its loaded pictures and reports to [result]. */
        @JvmStatic
        fun notifyWithPictures(controller: HmsLocalNotificationController?, bundle: Bundle?, bitmap: Bitmap?, bitmap2: Bitmap?, result: PictureLoadResult?) {
            controller!!.show(bundle ?: Bundle(), bitmap, bitmap2, result)
        }
    }
}
