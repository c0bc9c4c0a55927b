/*
 * Promotes a started service to the foreground with a notification whose text comes from the start
 * intent's "text" extra; tapping the notification opens MainKotlinActivity. Binding is refused,
 * and because onStartCommand returns START_NOT_STICKY the system does not recreate the service if
 * it is killed.
 */
package com.pririvo.physicstoolboxsuite

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat

class ForegroundService : Service() {



    override fun onCreate() {
        super.onCreate()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        val text = intent.getStringExtra("text")

        val pendingIntent =
            PendingIntent.getActivity(this, 0,
                Intent(this, MainKotlinActivity::class.java), 0)

        val notification: Notification = NotificationCompat.Builder(this, "5000")
            .setContentTitle("ForegroundService Example")
            .setContentText(text)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .build()

        // With a fixed id of 1, each new start updates the same notification.
        startForeground(1, notification)

        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
