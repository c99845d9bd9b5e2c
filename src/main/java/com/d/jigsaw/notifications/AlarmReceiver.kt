/*
 * Handles the scheduled broadcast by first scheduling the next daily alarm and then posting a
 * reminder notification. setAlarmClock alarms fire once, so the call to set here is what makes the
 * reminder repeat. On Android O and later it creates the reminders channel at high importance
 * before building the notification. The notification opens MainActivity when tapped and goes away
 * after the tap.
 */
package com.d.jigsaw.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.core.app.NotificationCompat
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.JigsawApp

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Set the Next Alarm
        val alarm = JigsawApp.notifAlarmManger.alarm
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm fires at hh:mm:00, and next compares against a point 10 seconds later, so the
        // new alarm lands on the following day rather than the same minute.
        alarm.set(context, alarmManager)
        val notificationManger =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title = context.getString(R.string.notification_title)
        val content = context.getString(R.string.notification_content)

        // Calling this on every alarm reuses any existing channel with the same ID; the system
        // then updates only its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = context.getString(R.string.channel_description)
            channel.enableLights(true)
            channel.lightColor = Color.BLUE
            notificationManger.createNotificationChannel(channel)
        }

        // Defaults and priority apply on devices below O; on newer devices the channel's
        // importance decides.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentTitle(title)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentText(content)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_notification)
        builder.setLargeIcon((context.resources.getDrawable(R.mipmap.ic_launcher) as BitmapDrawable).bitmap)

        val notifyIntent = Intent(context, MainActivity::class.java)
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already on top and sends it the
        // intent, instead of stacking a new instance.
        notifyIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val contentIntent = PendingIntent.getActivity(
            context, NOTIFY_ID, notifyIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(contentIntent)
        val notification = builder.build()

        // Because NOTIFICATION_ID is fixed, each reminder replaces the previous one instead of
        // adding another.
        notificationManger.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val NOTIFICATION_ID = 1
        private const val NOTIFY_ID = 2
        private const val CHANNEL_ID = "reminders"
    }
}
