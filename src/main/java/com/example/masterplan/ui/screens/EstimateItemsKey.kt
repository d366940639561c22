/*
 * Adapts a per-estimate key function to a per-index one via items[index]; an out-of-range index
 * throws.
 */
package com.example.masterplan.ui.screens

import com.example.masterplan.model.SavedEstimate

class EstimateItemsKey(
    private val key: (SavedEstimate) -> Any,
    private val items: List<SavedEstimate>
) : (Int) -> Any {

    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }

}
