// Stand-in for the consent SDK (not in the repo): checks the app key and hands over an AppConsent.
package com.sfbx.appconsentv3.ui

import com.sfbx.appconsentv3.AppConsent
import com.sfbx.appconsentv3.ui.model.ACConfiguration

object AppConsentSDK {
    var isSdkInitialized = false
        private set

    fun initialize(appKey: String, configuration: ACConfiguration, onReady: (AppConsent) -> Unit) {
        require(appKey.isNotBlank()) { "The app key must not be blank" }
        val appConsent = AppConsent(configuration)
        isSdkInitialized = true
        onReady(appConsent)
    }
}
