/*
 * Checks the daily reminder. Application startup arms an AlarmManager alarm for the next 10:00
 * aimed at AlarmReceiver. Receiving it posts the reminder notification on its own channel and arms
 * the following 10:00. A second test moves the alarm's time around the current minute to check
 * that a time already past today moves to tomorrow.
 */
package com.d.jigsaw

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.notifications.AlarmData
import com.d.jigsaw.notifications.AlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    /**
     * The application Robolectric created for the test, which has already run its startup.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /** The next 10:00:00 from now, in milliseconds. */
    private fun nextTenOClock(): Long {
        val now = System.currentTimeMillis()
        val ten = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 10)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // When 10:00 today has gone by, the same time tomorrow is used; at 15:00, for example,
        // this gives 10:00 the next day.
        if (ten.timeInMillis < now) ten.add(Calendar.DAY_OF_MONTH, 1)
        return ten.timeInMillis
    }

    @Test
    fun theStartArmsTenOClockAndTheAlarmPostsTheReminder() {
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Nothing in the test arms an alarm, so this one comes from application startup.
        val armed = alarms.nextScheduledAlarm!!
        // Compared within 1 s, since the alarm and this helper read the clock at slightly
        // different moments.
        assertEquals(nextTenOClock().toDouble(), armed.triggerAtTime.toDouble(), 1000.0)
        assertEquals(AlarmReceiver::class.java.name, shadowOf(armed.operation).savedIntent.component?.className)

        // An empty intent is enough for the receiver to post and re-arm.
        AlarmReceiver().onReceive(context, Intent())
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Time for a puzzle", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("A new picture is waiting to be put together.", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("Reminders", manager.getNotificationChannel("reminders").name)
        // peek reads the re-armed alarm without removing it; it must again be the next 10:00.
        assertEquals(nextTenOClock().toDouble(), alarms.peekNextScheduledAlarm()!!.triggerAtTime.toDouble(), 1000.0)
    }

    @Test
    fun aTimeAlreadyPastTodayMovesToTomorrow() {
        val alarm = JigsawApp.notifAlarmManger.alarm
        // Sets the alarm to now plus the given minutes, as hour and minute, and returns how many
        // minutes away alarm.next is. Seconds are dropped, hence the one-minute tolerance. +2
        // stays today, about 2 minutes away; -2 has passed, so it moves to tomorrow, 24 × 60 − 2 =
        // 1438 minutes.
        val inMinutes = { minutes: Int ->
            val at = Calendar.getInstance().apply { add(Calendar.MINUTE, minutes) }
            alarm.setTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
            (alarm.next!!.timeInMillis - System.currentTimeMillis()) / 60_000.0
        }
        assertEquals(2.0, inMinutes(2), 1.0)
        assertEquals(24 * 60 - 2.0, inMinutes(-2), 1.0)
    }
}
