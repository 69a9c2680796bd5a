// Stand-in for the consent SDK (not in the repo): the notice, the user's choice kept in SharedPreferences, the queries.
package com.sfbx.appconsentv3

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener
import com.sfbx.appconsentv3.ui.model.ACConfiguration
import com.sfbx.appconsentv3.ui.model.ACConsentableType

private const val ACCEPT_ALL = "acceptAll"

class AppConsent internal constructor(private val configuration: ACConfiguration) {
    private val context = configuration.theme.context
    private val preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE)
    private var onPresentNoticeListener: OnPresentNoticeListener? = null

    fun setOnPresentNoticeListener(onPresentNoticeListener: OnPresentNoticeListener?) {
        this.onPresentNoticeListener = onPresentNoticeListener
    }

    fun tryToDisplayNotice(force: Boolean): Boolean {
        if (!force && consentGiven()) return false
        val activity = context as? Activity ?: run {
            onPresentNoticeListener?.presentConsentError(IllegalStateException("The notice needs an Activity"))
            return false
        }
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("We use your data for ads and content.")
                .setCancelable(false)
                .setPositiveButton("Accept all") { _, _ -> choose(true) }
                .setNegativeButton("Refuse all") { _, _ -> choose(false) }
                .show()
        }
        return true
    }

    private fun choose(acceptAll: Boolean) {
        preferences.edit().putBoolean(ACCEPT_ALL, acceptAll).apply()
        onPresentNoticeListener?.presentConsentGiven()
    }

    fun clearConsent() = preferences.edit().remove(ACCEPT_ALL).apply()

    fun consentGiven() = preferences.contains(ACCEPT_ALL)

    fun isSubjectToGDPR() = configuration.forceApplyGDPR

    fun userAcceptAll() = preferences.getBoolean(ACCEPT_ALL, false)

    fun allConsentablesAllowed() = userAcceptAll()

    /**
     * Ignores the vendor id and answers from the accept-all flag; the real SDK looks up that
     * vendor's own choice.
     */
    fun extraVendorAllowed(extraVendorId: String) = userAcceptAll()

    fun consentableAllowed(iabId: Int, type: ACConsentableType) = type != ACConsentableType.UNKNOWN && userAcceptAll()

    fun checkForUpdate(onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) = onResult(!consentGiven())
}
