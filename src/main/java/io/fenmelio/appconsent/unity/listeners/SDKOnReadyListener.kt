/*
 * Callback for SDK setup: ready for use, or the failure.
 */
package io.fenmelio.appconsent.unity.listeners

interface SDKOnReadyListener {
    fun onReadyOnSuccess()
    fun onReadyOnError(throwable: Throwable)
}
