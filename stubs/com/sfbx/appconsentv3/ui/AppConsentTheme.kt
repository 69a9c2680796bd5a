// Stand-in for the consent SDK (not in the repo): the theme keeps the context that the notice shows on.
package com.sfbx.appconsentv3.ui

import android.content.Context

class AppConsentTheme private constructor(val context: Context) {
    class Builder(private val context: Context) {
        fun build() = AppConsentTheme(context)
    }
}
