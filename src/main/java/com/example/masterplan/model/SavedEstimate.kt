/*
 * A stored estimate whose id comes from its Firestore document; totalAmount is kept separately,
 * not derived from items.
 */
package com.example.masterplan.model

import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties
import java.util.Date

@IgnoreExtraProperties
data class SavedEstimate(
    @DocumentId val id: String = "",
    val name: String = "",
    val date: Date = Date(),
    val totalAmount: Double = 0.0,
    val items: List<EstimateItem> = emptyList()
)
