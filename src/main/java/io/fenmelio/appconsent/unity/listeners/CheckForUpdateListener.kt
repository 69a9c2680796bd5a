/*
 * Callback for an update check: whether an update is needed, or the failure.
 */
package io.fenmelio.appconsent.unity.listeners

interface CheckForUpdateListener {
    fun onCheckForUpdateResult(isNeedToUpdate : Boolean)
    fun onCheckForUpdateError(throwable: Throwable)
}
