/*
 * Typed wrapper around one private SharedPreferences file, exposing settings, puzzle progress,
 * coins, notification time and purchase flags as properties. Every put helper writes synchronously
 * with commit; removeAlarm alone uses apply. Getters supply defaults, so absent keys read as
 * sounds on, consent given, images locked except index 0, 20 coins and notifications at 10:00.
 * Purchase state uses the product id itself as the key. Infinite lives override the stored coin
 * count.
 */
package com.d.jigsaw.app

import android.content.Context
import android.content.SharedPreferences
import com.d.jigsaw.R
import java.util.Calendar

class Prefs(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    private fun putBoolean(key: String, bool: Boolean) {
        // commit blocks the calling thread until the write finishes, and its success result is
        // ignored.
        prefs.edit().putBoolean(key, bool).commit()
    }

    private fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    private fun putLong(key: String, longVal: Long) {
        prefs.edit().putLong(key, longVal).commit()
    }

    private fun getLong(key: String, defValue: Long = 0): Long {
        return prefs.getLong(key, defValue)
    }

    private fun putFloat(key: String, value: Float) {
        prefs.edit().putFloat(key, value).commit()
    }

    private fun getFloat(key: String, defValue: Float = 0f): Float {
        return prefs.getFloat(key, defValue)
    }

    private fun getInt(key: String, defValue: Int = 0): Int {
        return prefs.getInt(key, defValue)
    }

    private fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).commit()
    }

    private fun getString(key: String, defValue: String = ""): String {
        // The elvis operator guards the platform-typed result, so callers always get a non-null
        // String.
        return prefs.getString(key, defValue) ?: ""
    }

    private fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }

    companion object {
        private const val PREFS_FILENAME = "shared_prefs"

        private const val ARE_ADS_OFF = "ads_off"

        private const val KEY_ADS_CONSENTED = "ads_consent_given"

        private const val ARE_INFINITE_LIVES = "ads_infinite_lives"

        private const val KEY_SOUNDS_ON = "sounds_on"

        /**
         * This is a prefix: a permission name or an image index is appended, so image 3 uses
         * "image_locked_3".
         */
        private const val KEY_NEVER_SHOW_AGAIN = "never_show_again_"

        private const val KEY_IMAGE_LOCKED = "image_locked_"

        private const val KEY_IMAGE_SOLVED = "image_solved_"

        private const val KEY_DIFFICULTY = "difficulty"

        private const val KEY_SOLVED_COUNT = "solved_count"

        private const val KEY_COINS = "coins"

        private const val KEY_NOTIFICATIONS_ON = "KEY_NOTIFICATIONS_ON"
        private const val KEY_NOTIFICATIONS_HOUR = "KEY_NOTIFICATIONS_HOUR"
        private const val KEY_NOTIFICATIONS_MINUTE = "KEY_NOTIFICATIONS_MINUTE"

        /**
         * It is public because JigsawApp passes it when scheduling the alarm.
         */
        const val NOTIFICATIONS_DEFAULT_HOUR = 10

        private const val KEY_CLICKS = "clicks"

        private const val ALARM_TIME = "ALARM_TIME_"
        private const val ALARM_ENABLED = "ALARM_ENABLED_"

        /**
         * These are date patterns: "h:mm a" gives 12-hour time with AM/PM, and "kk:mm" gives
         * 24-hour time with hours 1–24.
         */
        const val M12 = "h:mm a"
        const val M24 = "kk:mm"

        const val MINUTE_MS = 60 * 1000L
        const val HOUR_MS = 3600 * 1000L
        /**
         * 24 × 3,600,000 = 86,400,000 ms.
         */
        const val DAY_MS = 24 * HOUR_MS

        private const val DELIMITER = ", "

        /**
         * This is the starting balance returned before any coins value has been written.
         */
        private const val DEFAULT_COINS = 20
    }

    val areAdsOff: Boolean
        get() = isBought(NO_ADS_PRODUCT_ID)

    val areInfiniteLives: Boolean
        get() = isBought(INFINITE_LIVES_PRODUCT_ID)

    var areSoundsOn: Boolean
        get() = getBoolean(KEY_SOUNDS_ON, true)
        set(soundState) = putBoolean(KEY_SOUNDS_ON, soundState)

    var adsConsentGiven: Boolean
        get() = getBoolean(KEY_ADS_CONSENTED, true)
        set(value) = putBoolean(KEY_ADS_CONSENTED, value)

    val adsConsentAsked: Boolean
        get() = prefs.contains(KEY_ADS_CONSENTED)

    fun setIsPermissionDeniedForever(permission: String, value: Boolean) {
        putBoolean(KEY_NEVER_SHOW_AGAIN + permission, value)
    }

    fun isPermissionDeniedForever(permission: String): Boolean {
        return getBoolean(KEY_NEVER_SHOW_AGAIN + permission, false)
    }

    fun isImageLocked(index: Int): Boolean {
        // Index 0 is open whatever is stored; any other index reads as locked until set otherwise.
        return when (index) {
            0 -> false //first one is always open
            else -> getBoolean(getImageLockedKey(index), true)
        }
    }

    fun setImageLocked(index: Int, locked: Boolean) {
        putBoolean(getImageLockedKey(index), locked)
    }

    private fun getImageLockedKey(index: Int) = KEY_IMAGE_LOCKED + index

    fun areAllImagesSolved(count: Int): Boolean {
        // Index 0 is skipped, so a count of 0 or 1 leaves the loop empty and returns true.
        for (i in 1 until count) { //"1" because first one is always open
            if (!isImageSolved(i)) {
                return false
            }
        }
        return true
    }

    fun isImageSolved(index: Int): Boolean {
        return getBoolean(getImageSolvedKey(index))
    }

    fun setImageSolved(index: Int, solved: Boolean) {
        putBoolean(getImageSolvedKey(index), solved)
    }

    private fun getImageSolvedKey(index: Int) = KEY_IMAGE_SOLVED + index

    var difficulty: Difficulty
        get() = Difficulty.valueOf(getString(KEY_DIFFICULTY, Difficulty.Auto.toString()))
        set(value) = putString(KEY_DIFFICULTY, value.name)

    var solvedCount: Int
        get() = getInt(KEY_SOLVED_COUNT)
        set(value) = putInt(KEY_SOLVED_COUNT, value)

    var coins: Int
        get() = if (areInfiniteLives) Int.MAX_VALUE else getInt(KEY_COINS, DEFAULT_COINS)
        set(value) = putInt(KEY_COINS, value)

    fun getCoinsText(context: Context): String {
        return if (areInfiniteLives) context.getString(R.string.infinite_coins) else coins.toString()
    }

    fun getAutoDifficulty(): Difficulty {
        // Each level covers two solved puzzles: for example, 5 solved gives Level3, and 12 or
        // more, or any negative count, falls to Level7.
        return when (solvedCount) {
            0, 1 -> Difficulty.Level1
            2, 3 -> Difficulty.Level2
            4, 5 -> Difficulty.Level3
            6, 7 -> Difficulty.Level4
            8, 9 -> Difficulty.Level5
            10, 11 -> Difficulty.Level6
            else -> Difficulty.Level7 //12++
        }
    }

    var areNotificationsOn: Boolean
        get() = getBoolean(KEY_NOTIFICATIONS_ON, true)
        set(value) = putBoolean(KEY_NOTIFICATIONS_ON, value)

    var notificationsHour: Int
        get() = getInt(KEY_NOTIFICATIONS_HOUR, NOTIFICATIONS_DEFAULT_HOUR)
        set(value) = putInt(KEY_NOTIFICATIONS_HOUR, value)

    var notificationsMinute: Int
        get() = getInt(KEY_NOTIFICATIONS_MINUTE, 0)
        set(value) = putInt(KEY_NOTIFICATIONS_MINUTE, value)

    var clicks: Int
        get() = getInt(KEY_CLICKS, 0)
        set(value) = putInt(KEY_CLICKS, value)

    var alarmTime: Long
        get() {
            // With nothing stored, the default is today at 10:00:00.000 local time, recomputed on
            // each read, so it moves forward day by day.
            val defaultValueCal = Calendar.getInstance()
            defaultValueCal.set(Calendar.HOUR_OF_DAY, NOTIFICATIONS_DEFAULT_HOUR)
            defaultValueCal.set(Calendar.MINUTE, 0)
            defaultValueCal.set(Calendar.SECOND, 0)
            defaultValueCal.set(Calendar.MILLISECOND, 0)
            val defaultValue = defaultValueCal.timeInMillis
            return getLong(ALARM_TIME, defaultValue)
        }
        set(value) = putLong(ALARM_TIME, value)

    var isAlarmEnabled: Boolean
        get() = getBoolean(ALARM_ENABLED, true)
        set(value) = putBoolean(ALARM_ENABLED, value)

    fun removeAlarm() {
        val editor = prefs.edit()
        // This clears the alarm time, the enabled flag and seven per-day keys "alarm_forDay_0" to
        // "alarm_forDay_6", written asynchronously by apply.
        editor.remove(ALARM_TIME).remove(ALARM_ENABLED)
        for (i in 0 until 7) {
            editor.remove("alarm_forDay_$i")
        }
        editor.apply()
    }

    fun isBought(productId: String): Boolean {
        // This reads false for any product with no stored flag.
        return getBoolean(productId)
    }

    fun setIsBought(productId: String, isBought: Boolean = true) {
        putBoolean(productId, isBought)
    }
}
