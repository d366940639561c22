/*
 * Holds the small edit dialogs for a single estimate item. Each takes the current EstimateItem,
 * lets the user change one field, and passes back a copy with only that field replaced; storing it
 * is the caller's job. The name dialog reuses EditEstimateNameDialog. The quantity and price
 * dialogs share EditNumberDialog, whose only validation is parseDecimal. The unit dialog confirms
 * straight from a tap on one of the UNITS rows. The number and unit dialogs never hide themselves,
 * so the caller must remove them from composition in onConfirm or onDismiss.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.example.masterplan.model.EstimateItem
import com.example.masterplan.ui.theme.dividerGray
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary
import com.example.masterplan.utils.formatMoneySimple
import com.example.masterplan.utils.formatQuantity

// Units offered by SelectUnitDialog, in display order.
private val UNITS = listOf("шт", "м", "м²", "м³", "п.м.", "кг", "т", "л", "компл")

// Accepts both "1,5" and "1.5"; null for anything that is not a number, including "".
private fun parseDecimal(text: String): Double? = text.replace(',', '.').toDoubleOrNull()

/**
 * Only name changes; every other field of item is carried over unchanged by copy.
 */
@Composable
fun EditNameDialog(
    item: EstimateItem,
    onDismiss: () -> Unit,
    onConfirm: (EstimateItem) -> Unit
) {
    // Same dialog as the estimate name: blank cannot be saved, and the text comes back trimmed.
    EditEstimateNameDialog(initialName = item.name, onDismiss = onDismiss, onSave = { onConfirm(item.copy(name = it)) })
}

/**
 * Replaces quantity with the decimal the user types; for example, typing "2,5" confirms
 * item.copy(quantity = 2.5). The old value appears only in the label.
 */
@Composable
fun EditQuantityDialog(
    item: EstimateItem,
    onDismiss: () -> Unit,
    onConfirm: (EstimateItem) -> Unit
) {
    // formatQuantity puts the current amount into the label, because the text field itself starts
    // empty.
    EditNumberDialog(
        label = "Количество: ${formatQuantity(item.quantity)}",
        onDismiss = onDismiss,
        onSave = { onConfirm(item.copy(quantity = it)) }
    )
}

/**
 * Same flow as EditQuantityDialog, but it writes price instead, and the label shows the current
 * price through formatMoneySimple.
 */
@Composable
fun EditPriceDialog(
    item: EstimateItem,
    onDismiss: () -> Unit,
    onConfirm: (EstimateItem) -> Unit
) {
    EditNumberDialog(
        label = "Цена: ${formatMoneySimple(item.price)}",
        onDismiss = onDismiss,
        onSave = { onConfirm(item.copy(price = it)) }
    )
}

/**
 * Lists UNITS; a tap on a row confirms the item with that unit. "Отмена", tapping outside and
 * back call onDismiss.
 */
@Composable
fun SelectUnitDialog(
    item: EstimateItem,
    onDismiss: () -> Unit,
    onConfirm: (EstimateItem) -> Unit
) {
    // confirmButton is left as an empty slot, so the only way to confirm is a tap on a unit row.
    // Tapping the row that is already highlighted still calls onConfirm, with a copy whose unit is
    // unchanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text("Единица измерения", color = textPrimary, style = MaterialTheme.typography.titleMedium)
        },
        text = {
            Column {
                // A divider is drawn before every row except the first, so the nine units get
                // eight dividers between them.
                UNITS.forEachIndexed { index, unit ->
                    if (index > 0) HorizontalDivider(color = dividerGray)
                    // The item's current unit is drawn in primaryBlue. If item.unit is not one of
                    // UNITS, no row is highlighted, but any row can still be chosen.
                    Text(
                        text = unit,
                        color = if (unit == item.unit) primaryBlue else textPrimary,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onConfirm(item.copy(unit = unit)) }
                            .padding(vertical = 12.dp, horizontal = 8.dp)
                    )
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(contentColor = textSecondary)
            ) {
                Text("Отмена", style = MaterialTheme.typography.bodyMedium)
            }
        },
        shape = RoundedCornerShape(16.dp),
        containerColor = Color.White
    )
}

// Field colours of the dialogs, as in EditEstimateNameDialog.
@Composable
internal fun dialogFieldColors() = OutlinedTextFieldDefaults.colors(
    cursorColor = primaryBlue,
    focusedBorderColor = primaryBlue,
    unfocusedBorderColor = Color.Gray.copy(alpha = 0.5f),
    focusedLabelColor = primaryBlue,
    unfocusedLabelColor = textSecondary
)

/**
 * Shared body of the quantity and price dialogs, laid out like EditEstimateNameDialog: the field starts
 * empty, the current value is shown in the label, and "Сохранить" is enabled only while the text is a
 * number, so onSave only ever receives a number.
 */
@Composable
private fun EditNumberDialog(
    label: String,
    onDismiss: () -> Unit,
    onSave: (Double) -> Unit
) {
    // The field starts blank rather than holding the current value. remember keeps the typed text
    // only while the dialog stays in composition, so a reopened dialog starts blank again.
    var text by remember { mutableStateOf("") }

    // usePlatformDefaultWidth = false, together with fillMaxWidth(0.95f), lets the dialog span
    // nearly the whole screen width instead of the platform's narrower default.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = null,
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                shape = RoundedCornerShape(12.dp),
                colors = dialogFieldColors(),
                label = {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            )
        },
        confirmButton = {
            Button(
                onClick = { parseDecimal(text)?.let(onSave) },
                modifier = Modifier.fillMaxWidth(),
                enabled = parseDecimal(text) != null,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
            ) {
                Text("Сохранить", style = MaterialTheme.typography.bodyMedium)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.textButtonColors(contentColor = textSecondary)
            ) {
                Text("Отмена", style = MaterialTheme.typography.bodyMedium)
            }
        },
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        containerColor = Color.White
    )
}
