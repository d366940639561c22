/*
 * A named, categorized set of estimate items, its id taken from the Firestore document id.
 */
package com.example.masterplan.model

import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties

@IgnoreExtraProperties
data class EstimateTemplate(
    @DocumentId val id: String = "",
    val name: String = "",
    val category: String = "",
    val items: List<EstimateItem> = emptyList()
)
