/*
 * Renders an estimate as a table: a fixed header above a lazily composed, scrolling list with one
 * row per item. Each row's cell callbacks pass that row's item to the caller's handlers, so the
 * caller decides how to edit or delete it.
 */
package com.example.masterplan.ui.screens.estimate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.example.masterplan.model.EstimateItem
import com.example.masterplan.ui.components.TableHeader
import com.example.masterplan.ui.components.TableRow

@Composable
fun EstimateListContent(
    items: List<EstimateItem>,
    modifier: Modifier = Modifier,
    onNameClick: (EstimateItem) -> Unit,
    onUnitClick: (EstimateItem) -> Unit,
    onQuantityClick: (EstimateItem) -> Unit,
    onPriceClick: (EstimateItem) -> Unit,
    onDeleteClick: (EstimateItem) -> Unit
) {
    // Основной контейнер списка
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        TableHeader()

        // weight(1f) gives the list the height left below the header, so only the rows scroll
        // while the header stays in place.
        LazyColumn(modifier = Modifier.weight(1f))       {
            // Keying by item.id keeps row state tied to its item across deletions. Ids must be
            // unique, because duplicate keys throw at runtime. The index is positional and shifts
            // after a deletion.
            itemsIndexed(items, key = { _, item -> item.id }) { index, item ->
                TableRow(
                    item = item,
                    index = index,
                    onNameClick = { onNameClick(item) },
                    onUnitClick = { onUnitClick(item) },
                    onQuantityClick = { onQuantityClick(item) },
                    onPriceClick = { onPriceClick(item) },
                    onDeleteClick = { onDeleteClick(item) }
                )
            }
        }
    }
}
