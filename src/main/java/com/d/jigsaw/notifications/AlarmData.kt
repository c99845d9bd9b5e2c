/*
 * Holds one daily reminder's time and enabled flag, stores both in JigsawApp.prefs, and schedules
 * or cancels the reminder with AlarmManager. The time is loaded from preferences at construction.
 * next works out the next time that hour and minute occurs, and set passes it to setAlarmClock
 * together with a broadcast PendingIntent aimed at AlarmReceiver. cancel rebuilds that same
 * broadcast through getIntent, so scheduling and cancelling match.
 */
package com.d.jigsaw.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.JigsawApp
import java.util.Calendar
import java.util.Date

class AlarmData {

    val days = BooleanArray(7)
    var time: Calendar = Calendar.getInstance()
    var isEnabled = true
        private set

    val next: Calendar?
        get() {
            if (!isEnabled)
                return null
            val now = Calendar.getInstance()
            // The reference point is 10 seconds ahead, so a time due within the next 10 seconds
            // moves to the next day instead of firing at once.
            now.timeInMillis = Date().time + 10000
            val next = Calendar.getInstance()
            // Today's date with the stored hour and minute, seconds at zero. Example: at 21:00
            // with a stored 20:30, next starts at today 20:30, which is before now, so one day is
            // added to give tomorrow 20:30.
            next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY))
            next.set(Calendar.MINUTE, time.get(Calendar.MINUTE))
            next.set(Calendar.SECOND, 0)
            // Move forward a day at a time until the alarm lies in the future
            while (now.after(next))
                next.add(Calendar.MINUTE, 1440)
            return next
        }

    init {
        time.timeInMillis = JigsawApp.prefs.alarmTime
        isEnabled = true
        for (i in 0..6) {
            this.days[i] = true
        }
    }

    /**
     * Only hour and minute change; the date part of time is kept, and next ignores it anyway.
     */
    fun setTime(hour: Int, minute: Int) {
        time.set(Calendar.HOUR_OF_DAY, hour)
        time.set(Calendar.MINUTE, minute)
        JigsawApp.prefs.alarmTime = time.timeInMillis
    }

    /**
     * The pending broadcast is cancelled before the stored alarm is removed from preferences.
     */
    fun onRemoved(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        cancel(context, alarmManager)
        JigsawApp.prefs.removeAlarm()
    }

    /**
     * The flag is saved first; when enabling, set schedules the next occurrence, and otherwise the
     * pending broadcast is cancelled.
     */
    fun setEnabled(context: Context, alarmManager: AlarmManager, isEnabled: Boolean) {
        this.isEnabled = isEnabled
        JigsawApp.prefs.isAlarmEnabled = isEnabled
        if (isEnabled) {
            set(context, alarmManager)
        } else {
            cancel(context, alarmManager)
        }
    }

    fun set(context: Context, alarmManager: AlarmManager) {
        // next is null only when the alarm is disabled, and then nothing is scheduled.
        val next = this.next ?: return
        setAlarm(context, alarmManager, next)
    }

    private fun setAlarm(context: Context, alarmManager: AlarmManager, time: Calendar) {
        // setAlarmClock registers a user-visible alarm clock. Its show intent opens MainActivity,
        // while getIntent supplies the broadcast sent at the alarm time.
        alarmManager.setAlarmClock(
            AlarmManager.AlarmClockInfo(
                time.timeInMillis,
                PendingIntent.getActivity(
                    context,
                    132,
                    Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE
                )
            ),
            getIntent(context)
        )
    }

    fun cancel(context: Context, alarmManager: AlarmManager) {
        alarmManager.cancel(getIntent(context))
    }

    private fun getIntent(context: Context): PendingIntent {
        // Request code 131 and the same explicit AlarmReceiver intent are used on every call, so
        // the PendingIntent given to cancel matches the one that was scheduled.
        return PendingIntent.getBroadcast(
            context,
            131,
            Intent(context, AlarmReceiver::class.java),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun isOutsideTimeWindow(startHour: Int, startMinute: Int,
                                    endHour: Int, endMinute: Int,
                                    nextAlertHour: Int, nextAlertMinute: Int): Boolean {
        return nextAlertHour == startHour && nextAlertMinute < startMinute ||
            nextAlertHour == endHour && nextAlertMinute > endMinute ||
            nextAlertHour > endHour ||
            nextAlertHour < startHour
    }
}
