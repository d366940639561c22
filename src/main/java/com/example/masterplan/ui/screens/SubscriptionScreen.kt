/*
 * Shows the signed-in user's trial and subscription end dates, one purchase button per plan and a
 * sign-out button. The profile is collected from the view model as Compose state, so the dates
 * redraw whenever a new profile is emitted. A tap hands the plan's month count to
 * PaymentService.purchase. Its callback either passes the same count to the view model or shows a
 * toast. The expired flag only changes what is drawn: the back icon and a red notice.
 */
package com.example.masterplan.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.masterplan.billing.PaymentService
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary
import com.example.masterplan.viewmodel.EstimatesViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Plans offered, by months of subscription.
private val PLANS = listOf(1 to "1 месяц", 3 to "3 месяца", 12 to "12 месяцев")

/**
 * The profile's end dates and the plans. isExpired is true when access is not confirmed: then there is
 * no way back, only paying or signing out. Only a paid answer of the payment service extends the
 * subscription, after which onBack returns to the app.
 */
@Composable
fun SubscriptionScreen(
    viewModel: EstimatesViewModel,
    isExpired: Boolean,
    onBack: () -> Unit,
    onLogout: () -> Unit
) {
    val profile by viewModel.userProfile.collectAsState()
    val context = LocalContext.current
    // Day.month.year with two-digit day and month. It is built again on each recomposition, so no
    // formatter instance is shared between compositions.
    val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale("ru"))
    // A profile that is not loaded yet, or an end date that is null, shows a dash instead of a
    // date.
    fun format(date: Date?) = date?.let { dateFormat.format(it) } ?: "—"

    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (!isExpired) {
                IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = "Назад") }
            }
            Text("Подписка", color = textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        // The red notice and the missing back icon follow the same flag, so they always appear
        // together.
        if (isExpired) {
            Text("Пробный период и подписка закончились", color = Color(0xFFDC2626), fontWeight = FontWeight.SemiBold)
        }
        Text("Пробный период до: ${format(profile?.trialEndDate)}", color = textSecondary)
        Text("Подписка до: ${format(profile?.subscriptionEndDate)}", color = textSecondary)
        // Three buttons in list order. The pair's number goes to payment and its text to the
        // label, so tapping the second button buys 3 months.
        for ((months, label) in PLANS) {
            Button(
                onClick = {
                    PaymentService.purchase(months) { paid ->
                        if (paid) {
                            // onBack is handed over here, not called, so whether and when the
                            // screen closes is left to processSubscriptionPurchase.
                            viewModel.processSubscriptionPurchase(months, onBack)
                        } else {
                            // The toast uses the context captured at composition. The screen stays
                            // open and any plan can be tried again.
                            Toast.makeText(context, "Оплата не прошла", Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
            ) {
                Text(label)
            }
        }
        // Not tied to the expired flag, so a user who does not pay can always leave this screen.
        TextButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
            Text("Выйти", color = textSecondary)
        }
    }
}
