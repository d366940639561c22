/*
 * Renders an estimate table as a scrolling list, with one row per item followed by blank grid rows
 * so the table fills the visible height. Each row's handlers only store the tapped item in one of
 * five shared MutableState holders, and whatever reads those holders does the actual editing or
 * deleting.
 */
package com.example.masterplan.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import com.example.masterplan.model.EstimateItem
import com.example.masterplan.ui.components.EmptyGridRow
import com.example.masterplan.ui.components.ROW_HEIGHT
import com.example.masterplan.ui.components.TableRow

class EstimateTableBoxContent(private val density: Density, private val items: State<List<EstimateItem>>,
                              private val itemToEditName: MutableState<EstimateItem?>, private val itemToEditUnit: MutableState<EstimateItem?>,
                              private val itemToEditQty: MutableState<EstimateItem?>, private val itemToEditPrice: MutableState<EstimateItem?>,
                              private val itemToDelete: MutableState<EstimateItem?>) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Density turns both the Dp height and ROW_HEIGHT into pixels before they are divided.
        with(density) {
            // Number of empty rows needed so the grid fills the visible height (plus two spare rows)
            val minFullRows = maxOf(0, (scope.maxHeight.toPx() / ROW_HEIGHT.toPx()).toInt() + 2 - items.value.size)

            LazyColumn(Modifier.fillMaxSize()) {
                // remember(item) keeps each lambda as the same instance across recompositions
                // while the item is unchanged.
                itemsIndexed(items.value) { index, item ->
                    TableRow(
                        item, index,
                        remember(item) { { itemToEditName.value = item } },
                        remember(item) { { itemToEditUnit.value = item } },
                        remember(item) { { itemToEditQty.value = item } },
                        remember(item) { { itemToEditPrice.value = item } },
                        remember(item) { { itemToDelete.value = item } }
                    )
                }
                // For example, 600px height, 50px rows and 5 items give 12 + 2 − 5 = 9 blank rows,
                // and with 20 items maxOf clamps this to 0.
                items(minFullRows) {
                    // The index continues after the last real row.
                    EmptyGridRow(items.value.size + it)
                }
            }
        }
    }
}
