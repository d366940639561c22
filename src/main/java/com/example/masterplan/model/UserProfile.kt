/*
 * A user's trial and subscription dates, from which access is computed.
 */
package com.example.masterplan.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

data class UserProfile(
    val id: String = "",
    val email: String = "",
    @ServerTimestamp
    val registrationDate: Date? = null,
    val trialEndDate: Date? = null,
    val subscriptionEndDate: Date? = null,
    val isTrialUsed: Boolean = false
) {
    val hasAccess: Boolean
        get() {
            val now = Date()
            // Access needs either end date after now; a null date counts as expired.
            return (trialEndDate?.after(now) == true) ||
                    (subscriptionEndDate?.after(now) == true)
        }
}
