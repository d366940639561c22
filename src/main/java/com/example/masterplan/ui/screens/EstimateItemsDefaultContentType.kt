/*
 * Content-type function that returns null for every estimate, ignoring its argument.
 */
package com.example.masterplan.ui.screens

import com.example.masterplan.model.SavedEstimate

class EstimateItemsDefaultContentType : (SavedEstimate) -> Any? {

    override operator fun invoke(item: SavedEstimate): Any? = null
}
