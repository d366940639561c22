/*
 * Draws a full-size column with a new-estimate button, a heading and a lazy list that has one text
 * line per saved estimate. The list is passed in and only read. The button's tap goes straight to
 * the caller's callback, and the rows have no click action.
 */
package com.example.masterplan.ui.screens.estimate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.masterplan.model.SavedEstimate
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary
import com.example.masterplan.utils.formatMoneyFull

// Start view of EstimateScreen: a button that starts a new estimate, and the saved estimates.
@Composable
fun EmptyStateContent(
    savedEstimates: List<SavedEstimate>,
    onStartNewEstimate: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Button(
            onClick = onStartNewEstimate,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
        ) {
            Text("Новая смета")
        }
        Text("Сохранённые сметы", color = textSecondary, style = MaterialTheme.typography.titleMedium)
        // With an empty list only the button and the heading remain. The lazy list lays out rows
        // only as they come into view.
        LazyColumn(contentPadding = PaddingValues(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys tie each row to its estimate's id, so ids must be distinct, because Compose
            // rejects a repeated key. A row reads as the name, a dash and the total; a total of
            // 1234.5 gives "… — 1 234,50 ₽".
            items(savedEstimates, key = { it.id }) { estimate ->
                Text("${estimate.name} — ${formatMoneyFull(estimate.totalAmount)}", color = textPrimary)
            }
        }
    }
}
