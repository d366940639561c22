/*
 * Turns a user's subscription and trial end dates into a single status line on a clickable card
 * that leads to the subscription screen, with a close button at its end. The text is chosen by
 * comparing the dates with the current time, while the colour comes from UserProfile.hasAccess.
 * The widget keeps no state, so hiding it after onDismiss is left to the caller.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.masterplan.model.UserProfile
import com.example.masterplan.ui.theme.dividerGray
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A one-line access status. An active subscription wins over the trial; an end date counts only
 * while it is strictly after now, matching UserProfile.hasAccess.
 */
@Composable
fun SubscriptionStatusWidget(
    profile: UserProfile,
    onNavigateToSubscription: () -> Unit,
    onDismiss: () -> Unit
) {
    // now is taken on each recomposition, so the text changes to the expired message only when
    // something recomposes the widget after the end date has passed.
    val now = Date()
    val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    val subscriptionEnd = profile.subscriptionEndDate
    val trialEnd = profile.trialEndDate
    // The cases are checked in order. A subscription end and a trial end both in the future show
    // the subscription line. An expired subscription with a future trial falls through to the
    // trial line. A date exactly equal to now counts as ended, because after() is strict.
    val status = when {
        subscriptionEnd != null && subscriptionEnd.after(now) ->
            "Подписка до ${format.format(subscriptionEnd)}"
        trialEnd != null && trialEnd.after(now) ->
            "Пробный период до ${format.format(trialEnd)}"
        else -> "Доступ истёк"
    }
    // Blue whenever hasAccess is true, red otherwise.
    val statusColor = if (profile.hasAccess) primaryBlue else Color.Red

    Card(
        onClick = onNavigateToSubscription,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, dividerGray)
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = status,
                color = statusColor,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            // The close button has its own click handler inside the clickable card, so it takes
            // the tap and onNavigateToSubscription is not called.
            IconButton(onClick = onDismiss) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Закрыть",
                    tint = textSecondary
                )
            }
        }
    }
}
