/*
 * Adds an add-item icon button to a top-bar row, but only while the estimate is visible; a tap
 * calls the caller's callback.
 */
package com.example.masterplan.ui.screens.estimate

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.EstimateTopBarActions(
    isEstimateVisible: Boolean,
    onAddItemClick: () -> Unit
) {
    // When this is false nothing is emitted, so the row keeps no slot for the button.
    if (isEstimateVisible) {
        IconButton(onClick = onAddItemClick) {
            Icon(Icons.Default.AddCircleOutline, contentDescription = "Add item")
        }
    }
}
