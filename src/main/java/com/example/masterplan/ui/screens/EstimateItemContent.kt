/*
 * Renders one saved-estimate row by position: invoke looks up items[index], shows it as a
 * SavedEstimateCard, and a click writes that estimate into the shared selectedEstimate state.
 */
package com.example.masterplan.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.masterplan.model.SavedEstimate
import com.example.masterplan.ui.components.SavedEstimateCard

class EstimateItemContent(
    private val items: List<SavedEstimate>,
    private val selectedEstimate: MutableState<SavedEstimate?>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside the bounds of items throws here.
        val estimate = items[index]
        SavedEstimateCard(estimate) {
            selectedEstimate.value = estimate
        }
    }
}
