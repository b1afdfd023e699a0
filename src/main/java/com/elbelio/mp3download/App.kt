/*
 * Application subclass that, when the process starts, publishes itself as a global context and
 * then sets up debug logging and AppMetrica analytics with activity auto-tracking.
 */
package com.elbelio.mp3download

import android.app.Application
import android.content.Context
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import timber.log.Timber

class App : Application() {
    companion object {
        /**
         * Assigned only in onCreate, so reading it before then throws
         * UninitializedPropertyAccessException.
         */
        @Volatile
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()

        // Set up Timber for logging
        appContext = this
        setupTimber()
        // Initialize AppMetrica
        setupYandexMetrica()
    }



    private fun setupTimber() {
        Timber.plant(Timber.DebugTree())
    }

    private fun setupYandexMetrica() {
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
