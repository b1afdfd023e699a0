// Stand-in for the Yandex AppMetrica analytics service (see README): it takes what it is given,
// logs it, and sends nothing anywhere.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activated for " + context.getPackageName());
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "activity tracking on");
    }
}
