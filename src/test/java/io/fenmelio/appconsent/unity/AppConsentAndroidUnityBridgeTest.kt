/*
 * Drives the Unity bridge under Robolectric and checks both its return values and its callbacks.
 * Each callback adds "name event" to events, so a test can assert the order in which callbacks
 * arrived. A typical test calls ready, opens a dialog, answers it with tap, then queries the
 * stored choice.
 */
package io.fenmelio.appconsent.unity

import android.app.Activity
import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.content.Context
import android.os.Looper

import io.fenmelio.appconsent.unity.listeners.CheckForUpdateListener
import io.fenmelio.appconsent.unity.listeners.PresentNoticeListener
import io.fenmelio.appconsent.unity.listeners.SDKOnReadyListener

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AppConsentAndroidUnityBridgeTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    /**
     * One object implements all three listener interfaces, so one factory serves setup, notices
     * and update checks. The name prefix tells the callers apart in events.
     */
    private fun listener(name: String) = object : PresentNoticeListener, SDKOnReadyListener, CheckForUpdateListener {
        override fun presentConsentError(error: Throwable) { events += "$name error" }
        override fun presentConsentGiven() { events += "$name given" }
        override fun onReadyOnSuccess() { events += "$name ready" }
        override fun onReadyOnError(throwable: Throwable) { events += "$name ready error" }
        override fun onCheckForUpdateResult(isNeedToUpdate: Boolean) { events += "$name $isNeedToUpdate" }
        override fun onCheckForUpdateError(throwable: Throwable) { events += "$name update error" }
    }

    /**
     * No ready listener is set here, so setup adds nothing to events. The notice listener is
     * attached after setup.
     */
    private fun ready(context: Context = activity, forceApplyGDPR: Boolean = false) =
        AppConsentAndroidUnityBridge().apply {
            setup(context, "app-key", forceApplyGDPR)
            setPresentNoticeListener(listener("notice"))
        }

    /**
     * Clicks a button on the most recently shown dialog, then runs every pending main-looper task,
     * so work posted by the click finishes before the next assertion.
     */
    private fun tap(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The four consent queries in a fixed order: an accept gives four trues and a refusal four
     * falses.
     */
    private fun AppConsentAndroidUnityBridge.allowed() =
        listOf(userAcceptAll(), allConsentablesAllowed(), extraVendorAllowed("vendor-1"), consentableAllowed(1, 0))

    @Test
    fun setupReportsReadyOrErrorAndKeepsGdpr() {
        // The listener is set before setup so that the outcome reaches it. The blank key " "
        // reports a ready error, which with the name prefix becomes the entry with two spaces.
        for (key in listOf("app-key", " ")) {
            AppConsentAndroidUnityBridge().apply { setSDKOnReadyListener(listener(key)) }.setup(activity, key, false)
        }
        assertEquals(listOf("app-key ready", "  ready error"), events)
        // A bridge that was never set up still reports initialized, because the flag lives in the
        // SDK singleton and an earlier setup set it.
        assertTrue(AppConsentAndroidUnityBridge().isSdkInitialized())
        assertTrue(ready(forceApplyGDPR = true).isSubjectToGDPR())
        assertFalse(ready().isSubjectToGDPR())
    }

    @Test
    fun noticeStoresTheChoice() = with(ready()) {
        assertTrue(presentNotice())
        tap(BUTTON_POSITIVE)
        assertEquals(listOf("notice given"), events)
        assertTrue(consentGiven())
        assertEquals(List(4) { true }, allowed())
        // Eleven calls from -1 to 9, and only the two ends give false. ACConsentableType has ten
        // entries with UNKNOWN last at ordinal 9, which the stub never allows.
        assertEquals(listOf(false) + List(9) { true } + false, (-1..9).map { consentableAllowed(1, it) })
        // A stored choice stops the notice from showing again, while presentSettings still opens.
        assertFalse(presentNotice())
        assertTrue(presentSettings())
        tap(BUTTON_NEGATIVE)
        assertTrue(consentGiven())
        assertEquals(List(4) { false }, allowed())
    }

    @Test
    fun onlyTheCurrentNoticeListenerIsCalled() = with(ready()) {
        setPresentNoticeListener(listener("new"))
        presentSettings()
        tap(BUTTON_POSITIVE)
        removePresentNoticeListener()
        presentSettings()
        tap(BUTTON_POSITIVE)
        assertEquals(listOf("new given"), events)
    }

    @Test
    fun checkForUpdateFollowsTheStoredChoice() = with(ready()) {
        checkForUpdate(listener("update"))
        presentNotice()
        tap(BUTTON_NEGATIVE)
        checkForUpdate(listener("update"))
        clearConsents()
        assertFalse(consentGiven())
        checkForUpdate(listener("update"))
        // A refusal also reports "given", meaning a choice was made. The update check says true
        // while no choice is stored, including after clearConsents.
        assertEquals(listOf("update true", "notice given", "update false", "update true"), events)
    }

    @Test
    fun everyCallFailsBeforeReadyOrWithoutAnActivity() {
        with(AppConsentAndroidUnityBridge()) {
            assertEquals(List(4) { false }, allowed())
            assertFalse(consentGiven() || isSubjectToGDPR() || presentNotice() || presentSettings())
            checkForUpdate(listener("update"))
            assertEquals(emptyList<String>(), events)
        }
        // On the application context the notice cannot be shown. presentNotice returns false and
        // the error goes to the notice listener.
        assertFalse(ready(activity.applicationContext).presentNotice())
        assertEquals(listOf("notice error"), events)
    }
}
