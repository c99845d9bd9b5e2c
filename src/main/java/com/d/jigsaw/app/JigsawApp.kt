/*
 * Application entry point that activates AppMetrica analytics in every process. Only in the main
 * process does it set up ads, prefs, sounds, the notification alarm, app-open ads, the consent
 * manager and the billing lifecycle observer. The companion lateinit fields give global access to
 * these objects. They stay unset in any other process, where reading them throws
 * UninitializedPropertyAccessException.
 */
package com.d.jigsaw.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.impl.background.greedy.GreedyScheduler
import com.d.jigsaw.R
import com.d.jigsaw.ads.AppOpenManager
import com.d.jigsaw.ads.ConsentManager
import com.d.jigsaw.billing.BillingClientLifecycle
import com.d.jigsaw.notifications.NotifAlarmManger
import com.d.jigsaw.util.SoundPoolManager
import com.google.android.gms.ads.MobileAds
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class JigsawApp : Application() {

    companion object {
        /**
         * Other classes, such as RewardedAdManager building its ad request, read this statically,
         * so onCreate must already have run in the main process.
         */
        lateinit var prefs: Prefs
        lateinit var notifAlarmManger: NotifAlarmManger

        lateinit var consentManager: ConsentManager
        lateinit var app: JigsawApp
    }

    lateinit var sounds: SoundPoolManager
    lateinit var appOpenManager: AppOpenManager

    /**
     * This is resolved through getInstance on every access rather than stored.
     */
    val billingClientLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this)

    override fun onCreate() {
        super.onCreate()
        // Creating an extended library configuration.
        val config = YandexMetricaConfig.newConfigBuilder(
                getString(R.string.yandex_metrika_api_key)
        ).build()
// Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
// Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)

        if (isMainProcess()) {
            initAds(this)
            app = this
            prefs = Prefs(this)
            sounds = SoundPoolManager(this)
            notifAlarmManger = NotifAlarmManger()
            appOpenManager = AppOpenManager(this)

            // Difficulty is reset to Auto on every launch, so a level chosen earlier does not
            // survive a restart.
            prefs.difficulty = Difficulty.Auto
            // The alarm is set to the default hour, minute 0, each time the process starts.
            notifAlarmManger.setAlarmTime(Prefs.NOTIFICATIONS_DEFAULT_HOUR, 0)
            notifAlarmManger.setAlarm()

            consentManager = ConsentManager()
            //IAP
            ProcessLifecycleOwner.get().lifecycle.addObserver(billingClientLifecycle)
        }
    }

    private fun initAds(context: Context) {
        MobileAds.initialize(context)
    }

    private fun isMainProcess(): Boolean {
        // The main process is named after the package by default, so a null or different name
        // skips all setup.
        return packageName == retrieveProcessName()
    }

    private fun retrieveProcessName(): String? {
        // API 28 and later expose the name publicly through Application.getProcessName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getProcessName()
        }
        var processName: String? = null
        try {
            // On older versions, reflection calls ActivityThread.currentProcessName, and any
            // failure is swallowed so that the fallback below runs.
            val clazz = Class.forName("android.app.ActivityThread", false, GreedyScheduler::class.java.classLoader)
            val method = clazz.getDeclaredMethod("currentProcessName")
            method.setAccessible(true)
            val result = method.invoke(null)
            if (result is String) {
                processName = result
            }
        } catch (ignore: Throwable) {
        }
        // The fallback scans the running app processes for the entry whose pid matches this
        // process.
        if (processName == null) {
            val pid = android.os.Process.myPid()
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager?
            if (manager != null) {
                val processes = manager.runningAppProcesses
                if (processes != null && !processes.isEmpty()) {
                    for (process in processes) {
                        if (process.pid == pid) {
                            processName = process.processName
                            break
                        }
                    }
                }
            }
        }
        // Null here makes isMainProcess false.
        return processName
    }
}
