/*
 * Runs the whole flow once without assertions: setup with forceApplyGDPR on, the notice, an accept
 * click, every query, an update check, then a cleared choice. A single listener object acts as
 * ready, notice and update listener for the entire run.
 */
package io.fenmelio.appconsent.unity

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper

import io.fenmelio.appconsent.unity.listeners.CheckForUpdateListener
import io.fenmelio.appconsent.unity.listeners.PresentNoticeListener
import io.fenmelio.appconsent.unity.listeners.SDKOnReadyListener

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

// Plays the Unity game's part: its activity, the bridge and its listeners; prints what each call gives.
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    @Test
    fun run() = with(AppConsentAndroidUnityBridge()) {
        val unity = object : SDKOnReadyListener, PresentNoticeListener, CheckForUpdateListener {
            // Registers itself as the notice listener only once ready arrives. The bridge test
            // expects that callback by the time setup returns, so the listener is in place before
            // presentNotice.
            override fun onReadyOnSuccess() = println("onReadyOnSuccess").also { setPresentNoticeListener(this) }
            override fun onReadyOnError(throwable: Throwable) = println("onReadyOnError: $throwable")
            override fun presentConsentError(error: Throwable) = println("presentConsentError: $error")
            override fun presentConsentGiven() = println("presentConsentGiven")
            override fun onCheckForUpdateResult(isNeedToUpdate: Boolean) = println("checkForUpdate: $isNeedToUpdate")
            override fun onCheckForUpdateError(throwable: Throwable) = println("checkForUpdate error: $throwable")
        }
        setSDKOnReadyListener(unity)
        // Passing forceApplyGDPR as true makes isSubjectToGDPR print true.
        setup(Robolectric.buildActivity(Activity::class.java).setup().get(), "unity-app-key", true)
        println("isSdkInitialized: ${isSdkInitialized()}\nisSubjectToGDPR: ${isSubjectToGDPR()}")
        println("presentNotice: ${presentNotice()}")

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Drains the main looper so that the click's work has run before the queries print.
        shadowOf(Looper.getMainLooper()).idle()
        println("consentGiven: ${consentGiven()}\nuserAcceptAll: ${userAcceptAll()}")
        println("allConsentablesAllowed: ${allConsentablesAllowed()}")
        println("extraVendorAllowed(vendor-1): ${extraVendorAllowed("vendor-1")}")
        println("consentableAllowed(1, 0): ${consentableAllowed(1, 0)}")
        // Prints false, since a choice is now stored.
        checkForUpdate(unity)

        clearConsents()
        // Both values are read after clearing, so consentGiven prints false and presentNotice
        // opens a new notice and prints true.
        println("after clearConsents, consentGiven: ${consentGiven()}, presentNotice: ${presentNotice()}")
    }
}
