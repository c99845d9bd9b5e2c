package com.d.jigsaw.notifications

import android.app.AlarmManager
import android.content.Context
import com.d.jigsaw.app.JigsawApp

/**
 * Holds the daily reminder; AlarmReceiver re-arms the same alarm for the next day.
 */
class NotifAlarmManger {

    val alarm = AlarmData()

    /**
     * Only stores the time; setAlarm() must be called to schedule it.
     */
    fun setAlarmTime(hour: Int, minute: Int) {
        alarm.setTime(hour, minute)
    }

    fun setAlarm() {
        val context = JigsawApp.app
        // The application context, so the alarm holds no activity.
        alarm.set(context, context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    }
}
