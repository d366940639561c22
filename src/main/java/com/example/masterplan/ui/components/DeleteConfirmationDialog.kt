/*
 * Shows a modal yes/no prompt before something is deleted. The caller supplies the wording through
 * title and message, which default to Russian text about removing a position. The outcome reaches
 * the caller only through the two callbacks, because no state is kept here.
 */
package com.example.masterplan.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary

/**
 * Asks before deleting. "Удалить" calls onConfirm; "Отмена", tapping outside and back call
 * onDismiss. The dialog does not close itself: the caller hides it from either callback.
 */
@Composable
fun DeleteConfirmationDialog(
    title: String = "Удаление позиции",
    message: String = "Вы действительно хотите удалить эту позицию?",
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // onDismissRequest and the cancel button share onDismiss, so the caller cannot tell a tap
    // outside from an explicit cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(title, color = textPrimary, fontWeight = FontWeight.Bold)
        },
        text = {
            Text(message, color = textSecondary, style = MaterialTheme.typography.bodyMedium)
        },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                colors = ButtonDefaults.textButtonColors(contentColor = Color.Red)
            ) {
                // Red text marks this as the destructive choice, and this button is the only path
                // to onConfirm.
                Text("Удалить", fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(contentColor = textSecondary)
            ) {
                Text("Отмена")
            }
        },
        containerColor = Color.White
    )
}
