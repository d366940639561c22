/*
 * One estimate line with Firestore-safe defaults; unknown stored fields are ignored.
 */
package com.example.masterplan.model

import com.google.firebase.firestore.IgnoreExtraProperties

@IgnoreExtraProperties
data class EstimateItem(
    val id: String = "",
    val name: String = "",
    val unit: String = "",
    val quantity: Double = 0.0,
    val price: Double = 0.0
) {
    /**
     * Recomputed on each read, e.g. 2.5 × 40.0 = 100.0.
     */
    val total: Double
        get() = quantity * price
}
