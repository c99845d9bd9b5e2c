/* Stand-in for Yandex AppMetrica (not served by any registry here): logs each reported event with android.util.Log. */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import java.util.Map;

public final class YandexMetrica {
    private static final String TAG = "AppMetrica";

    private YandexMetrica() {}

    public static void activate(Context context, YandexMetricaConfig config) {}

    public static void enableActivityAutoTracking(Application application) {}

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        // Only logged here; the real SDK sends the event.
        Log.i(TAG, eventName + " " + attributes);
    }
}
