/*
 * Renders one saved estimate as a clickable, bordered card for the home list. The date is
 * formatted as day.month.year and the total through formatMoneyFull. The card reads only name,
 * date and totalAmount from SavedEstimate, keeps no state, and forwards taps to onClick.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.masterplan.model.SavedEstimate
import com.example.masterplan.ui.theme.dividerGray
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary
import com.example.masterplan.utils.formatMoneyFull
import java.text.SimpleDateFormat
import java.util.Locale

// One saved estimate in the home list: name and date on the left, total on the right.
@Composable
fun SavedEstimateCard(estimate: SavedEstimate, onClick: () -> Unit) {
    // A new formatter is built on every composition. The pattern fixes the order and the two-digit
    // day and month whatever the locale.
    val date = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(estimate.date)
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, dividerGray)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the left column all the width the total does not take, so a long
            // name is truncated with an ellipsis instead of pushing the amount off the card.
            Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                Text(
                    text = estimate.name,
                    color = textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(text = date, color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            // In a Row, unweighted children are measured before weighted ones, so the total always
            // gets its full natural width and the name column is the one that shrinks.
            Text(
                text = formatMoneyFull(estimate.totalAmount),
                color = primaryBlue,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
