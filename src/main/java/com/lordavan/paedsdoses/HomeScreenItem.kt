/*
 * Draws one home-grid cell from the category at index, with its entry count taken from
 * Repository.inCategory.
 */
package com.lordavan.paedsdoses

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class HomeScreenItem(
    private val items: List<String>,
    private val onCategory: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val category = items[index]
        val count = Repository.inCategory(category).size
        // Keyed on both values, so the same lambda is reused until the callback or the category
        // changes.
        val onClick = remember(onCategory, category) { { onCategory(category) } }
        CategoryCard(category, count, onClick)
    }
}
