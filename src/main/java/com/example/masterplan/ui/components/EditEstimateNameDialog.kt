/*
 * Shows a near full-width dialog for renaming an estimate. It has a single-line field that starts
 * empty, with the current name shown in its label, and a save button that stays disabled until the
 * field holds non-blank text. Saving passes the trimmed text to onSave, while Cancel, a back press
 * or an outside tap calls onDismiss. The only state kept is the typed text, and the caller decides
 * when to stop composing the dialog.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textSecondary

@Composable
fun EditEstimateNameDialog(
    initialName: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit
) {
    // Starts empty rather than at initialName, so the old name appears only in the label and Save
    // starts disabled. remember keeps the typed text across recompositions, but the text is lost
    // once the dialog leaves composition.
    var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    // Shared by the field's focusRequester modifier and the LaunchedEffect below, so the field
    // takes focus when the dialog appears.
    val focusRequester = remember { FocusRequester() }

    // Turning off the platform default width lets the modifier's fillMaxWidth(0.95f) below set the
    // dialog's width instead of the system's default cap.
    val dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )

    // The confirm lambda is remembered per onSave but reads textFieldValue through its state
    // delegate at click time, so it sends the current text: typing "  Plan A " saves "Plan A".
    // Because Save is enabled only when the text isNotBlank, the trimmed string is never empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = null,
        text = {
            OutlinedTextField(
                value = textFieldValue,
                onValueChange = {
                    textFieldValue = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = primaryBlue,
                    focusedBorderColor = primaryBlue,
                    unfocusedBorderColor = Color.Gray.copy(alpha = 0.5f),
                    focusedLabelColor = primaryBlue,
                    unfocusedLabelColor = textSecondary
                ),
                label = {
                    Text(
                        text = "Название: $initialName",
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            )
            // Keyed on Unit, so focus is requested once when the field enters the dialog's composition,
            // not on every keystroke; requested from outside the dialog it ran before the field existed.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
        },
        confirmButton = {
            val saveAction = remember(onSave) {
                { onSave(textFieldValue.text.trim()) }
            }
            Button(
                onClick = saveAction,
                modifier = Modifier.fillMaxWidth(),
                enabled = textFieldValue.text.isNotBlank(),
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
                colors = ButtonDefaults.textButtonColors(
                    contentColor = textSecondary
                )
            ) {
                // Cancel calls the same onDismiss as an outside tap or back press, so the caller
                // handles both the same way.
                Text("Отмена", style = MaterialTheme.typography.bodyMedium)
            }
        },
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        properties = dialogProperties,
        containerColor = Color.White
    )
}
