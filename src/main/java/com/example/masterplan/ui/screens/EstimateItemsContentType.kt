/*
 * Adapts a per-estimate content-type function to a per-index one by looking up items[index] first.
 */
package com.example.masterplan.ui.screens

import com.example.masterplan.model.SavedEstimate

class EstimateItemsContentType(
    private val contentType: (SavedEstimate) -> Any?,
    private val items: List<SavedEstimate>
) : (Int) -> Any? {

    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
