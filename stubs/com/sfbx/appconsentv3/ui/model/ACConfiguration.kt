// Stand-in for the consent SDK (not in the repo): the theme and forceApplyGDPR.
package com.sfbx.appconsentv3.ui.model

import com.sfbx.appconsentv3.ui.AppConsentTheme

class ACConfiguration private constructor(val theme: AppConsentTheme, val forceApplyGDPR: Boolean) {
    class Builder {
        private lateinit var theme: AppConsentTheme
        private var forceApplyGDPR = false

        fun defineAppConsentTheme(theme: AppConsentTheme) = apply { this.theme = theme }

        fun setForceApplyGDPR(forceApplyGDPR: Boolean) = apply { this.forceApplyGDPR = forceApplyGDPR }

        fun build() = ACConfiguration(theme, forceApplyGDPR)
    }
}
