// Stand-in for the consent SDK (not in the repo): the consentable types.
package com.sfbx.appconsentv3.ui.model

enum class ACConsentableType {
    PURPOSE,
    FEATURE,
    SPECIAL_FEATURE,
    SPECIAL_PURPOSE,
    STACK,
    EXTRA_PURPOSE,
    EXTRA_FEATURE,
    EXTRA_SPECIAL_PURPOSE,
    EXTRA_SPECIAL_FEATURE,
    UNKNOWN
}
