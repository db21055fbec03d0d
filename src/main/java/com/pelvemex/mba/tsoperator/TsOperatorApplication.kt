package com.pelvemex.mba.tsoperator

import android.app.Application
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

/**
 * Opens the saved preferences before any screen reads them.
 */
class TsOperatorApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ModelPreferencesManager.init(this)
    }
}
