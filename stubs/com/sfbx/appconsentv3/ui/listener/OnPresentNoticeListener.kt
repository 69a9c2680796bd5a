// Stand-in for the consent SDK (not in the repo): the notice listener.
package com.sfbx.appconsentv3.ui.listener

interface OnPresentNoticeListener {
    fun presentConsentError(error: Throwable)
    fun presentConsentGiven()
}
