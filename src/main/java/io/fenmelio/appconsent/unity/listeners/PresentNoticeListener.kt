/*
 * Callback for the consent notice: consent given, or the error raised.
 */
package io.fenmelio.appconsent.unity.listeners

interface PresentNoticeListener {
    fun presentConsentError(error: Throwable)
    fun presentConsentGiven()
}
