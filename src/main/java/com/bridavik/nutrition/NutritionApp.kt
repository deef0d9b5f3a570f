/*
 * Sets up process-wide services once at application start, before any activity runs. Settings come
 * first, then date-time zone data, then the social login, Firebase and ads SDKs.
 */
package com.bridavik.nutrition

import android.app.Application

import com.bridavik.nutrition.utils.PrefManager
import com.facebook.FacebookSdk
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen

/**
 * Starts what the screens expect to be ready: the settings, and the SDKs that would otherwise be
 * set up by their own content providers. An SDK keeps its state for the life of the process, so
 * one that is already set up is left as it is.
 */
class NutritionApp : Application() {
    /**
     * The suppression covers FacebookSdk.sdkInitialize, which that SDK marks deprecated.
     */
    @Suppress("DEPRECATION")
    override fun onCreate() {
        super.onCreate()
        PrefManager.init(this)
        // Loads ThreeTenABP's time zone data, which later org.threeten date code needs.
        AndroidThreeTen.init(this)
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(this)
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        MobileAds.initialize(this)
    }
}
