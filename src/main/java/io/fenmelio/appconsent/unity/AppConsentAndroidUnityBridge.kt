/*
 * Wraps the AppConsent SDK in plain methods and callback interfaces for an outside caller. setup
 * starts initialisation and hands appConsentReady to the SDK as its callback, which stores the
 * instance and notifies the ready listener. The same listener receives any failure thrown during
 * setup. Every query and display call goes through the stored instance, so until that callback has
 * run they log an error and return false or do nothing. Listeners are plain fields and are not
 * replayed, so each must be registered before its event.
 */
package io.fenmelio.appconsent.unity

import android.content.Context
import android.util.Log

import com.sfbx.appconsentv3.AppConsent
import com.sfbx.appconsentv3.ui.AppConsentSDK
import com.sfbx.appconsentv3.ui.AppConsentTheme
import com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener
import com.sfbx.appconsentv3.ui.model.ACConfiguration
import com.sfbx.appconsentv3.ui.model.ACConsentableType

import io.fenmelio.appconsent.unity.listeners.CheckForUpdateListener
import io.fenmelio.appconsent.unity.listeners.PresentNoticeListener
import io.fenmelio.appconsent.unity.listeners.SDKOnReadyListener

class AppConsentAndroidUnityBridge {
    /**
     * Null until appConsentReady runs, and this null check is the only readiness gate the query
     * methods use.
     */
    private var appConsent: AppConsent? = null

    /**
     * Receives both the success from appConsentReady and the synchronous failure caught in setup,
     * so it must be set before calling setup.
     */
    private var sdkOnReadyListener: SDKOnReadyListener? = null

    /**
     * The SDK-side forwarder reads this field on each event, so clearing it silences callbacks
     * even while the SDK still holds the forwarder.
     */
    internal var onPresentNoticeListener: PresentNoticeListener? = null

    /**
     * Passed to AppConsentSDK.initialize as the ready callback; the instance is stored first so
     * the listener can query it from onReadyOnSuccess.
     */
    internal fun appConsentReady(appConsent: AppConsent) {
        this.appConsent = appConsent
        this.sdkOnReadyListener?.onReadyOnSuccess()

        if(this.sdkOnReadyListener == null) {
            Log.w(tag, "AppConsent is ready for use, but you have not defined a callback to receive the information")
        }
    }

    fun setSDKOnReadyListener(sdkOnReadyListener: SDKOnReadyListener) {
        this.sdkOnReadyListener = sdkOnReadyListener
    }

    fun setPresentNoticeListener(onPresentNoticeListener: PresentNoticeListener) {
        // Drops any earlier listener and detaches the SDK-side forwarder first, so at most one
        // forwarder is attached.
        removePresentNoticeListener()
        this.onPresentNoticeListener = onPresentNoticeListener
        // The forwarder is attached to the SDK only here, and the safe call skips it when the SDK
        // is not ready, so this must be called after onReadyOnSuccess.
        this.appConsent?.setOnPresentNoticeListener(object: OnPresentNoticeListener {
            override fun presentConsentError(error: Throwable) {
                this@AppConsentAndroidUnityBridge.onPresentNoticeListener?.presentConsentError(error)
            }

            override fun presentConsentGiven() {
                this@AppConsentAndroidUnityBridge.onPresentNoticeListener?.presentConsentGiven()
            }

        })
        if(this.appConsent == null) {
            Log.w(tag, "Unable to define callback, AppConsent not yet initialized")
        }
    }

    fun removePresentNoticeListener() {
        this.onPresentNoticeListener = null
        this.appConsent?.setOnPresentNoticeListener(null)
    }

    /**
     * Only exceptions thrown synchronously by initialize reach the catch, while success arrives
     * later through appConsentReady.
     */
    fun setup(context: Context, appKey: String, forceApplyGDPR: Boolean) {
        val theme = AppConsentTheme.Builder(context).build()
        try {
            AppConsentSDK.initialize(
                appKey,
                ACConfiguration.Builder()
                    .defineAppConsentTheme(theme)
                    .setForceApplyGDPR(forceApplyGDPR)
                    .build(),
                this::appConsentReady
            )
        } catch (error: Throwable) {
            this.sdkOnReadyListener?.onReadyOnError(error)
            Log.e(tag, "An error as occurred during initialisation...", error)
            if(this.sdkOnReadyListener == null) {
                Log.w(tag, "A problem has occurred but you have not defined a callback to send you the error.")
            }
        }
    }

    fun isSdkInitialized(): Boolean {
        return AppConsentSDK.isSdkInitialized
    }

    fun presentNotice(): Boolean {
        // The elvis branch runs only when the SDK is not ready; the two display methods differ
        // only in the flag passed to tryToDisplayNotice.
        return appConsent?.tryToDisplayNotice(false) ?: run { logError(); false }
    }

    fun presentSettings(): Boolean {
        return appConsent?.tryToDisplayNotice(true) ?: run { logError(); false }
    }

    fun clearConsents() {
        appConsent?.let {
            it.clearConsent()
        } ?: run { logError() }
    }

    fun consentGiven(): Boolean {
        return appConsent?.consentGiven() ?: run { logError(); false }
    }

    fun isSubjectToGDPR(): Boolean {
        return appConsent?.isSubjectToGDPR() ?: run { logError(); false }
    }

    fun userAcceptAll(): Boolean {
        return appConsent?.userAcceptAll() ?: run { logError(); false }
    }

    fun allConsentablesAllowed(): Boolean {
        return appConsent?.allConsentablesAllowed() ?: run { logError(); false }
    }

    fun extraVendorAllowed(extraVendorId: String): Boolean {
        return appConsent?.extraVendorAllowed(extraVendorId) ?: run { logError(); false }
    }

    fun consentableAllowed(iabId: Int, consentableType: Int): Boolean {
        // Maps the caller's integer code to a type: 0 gives PURPOSE, 8 gives
        // EXTRA_SPECIAL_FEATURE, and any other value, such as 9 or -1, gives UNKNOWN.
        val type = when (consentableType) {
            0 -> ACConsentableType.PURPOSE
            1 -> ACConsentableType.FEATURE
            2 -> ACConsentableType.SPECIAL_FEATURE
            3 -> ACConsentableType.SPECIAL_PURPOSE
            4 -> ACConsentableType.STACK
            5 -> ACConsentableType.EXTRA_PURPOSE
            6 -> ACConsentableType.EXTRA_FEATURE
            7 -> ACConsentableType.EXTRA_SPECIAL_PURPOSE
            8 -> ACConsentableType.EXTRA_SPECIAL_FEATURE
            else -> ACConsentableType.UNKNOWN
        }
        return appConsent?.consentableAllowed(iabId, type) ?: run { logError(); false }
    }
    fun checkForUpdate(checkForUpdateListener: CheckForUpdateListener) {
        // With an instance present the call yields Unit and the elvis branch is skipped, and the
        // outcome arrives later through the listener.
        appConsent?.checkForUpdate(onResult = {
            checkForUpdateListener.onCheckForUpdateResult(it)
        }, onError = {
            checkForUpdateListener.onCheckForUpdateError(it)
        }) ?: run { logError() }
    }

    private fun logError() {
        Log.e(tag, "The CMP has didn't been initialized yet. Please try to call CMP after onReadySuccess has been called.")
    }

    companion object {
        /**
         * Log tag shared by every message in this class.
         */
        private val tag = "AppConsentAndroidUnityBridge"
    }
}
