/*
 * Collects a name and a category for turning an estimate into a template, and hands both to the
 * caller only when both are filled in. The two fields are local state: the name starts from
 * estimateName and the category starts empty, so the save button is disabled until a category is
 * typed. Trimming happens only when the user confirms; the fields themselves keep any spaces the
 * user typed.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary

/**
 * Asks for a template name (prefilled with the estimate's name) and a category. "Сохранить" is
 * enabled only when both are non-blank and passes both trimmed to onConfirm(name, category).
 */
@Composable
fun SaveTemplateDialog(
    estimateName: String,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit
) {
    // remember reads estimateName only on first composition, so a later change to that argument
    // does not overwrite what the user has typed.
    var name by remember { mutableStateOf(estimateName) }
    // Whitespace counts as empty. For example, name "Ванная" with category "  " keeps Сохранить
    // disabled, while " Кухня " is accepted and confirmed as "Кухня".
    var category by remember { mutableStateOf("") }

    // The colours are read once here and shared by both fields, so they match the number dialogs'
    // fields.
    val fieldColors = dialogFieldColors()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text("Сохранить как шаблон", color = textPrimary, fontWeight = FontWeight.Bold)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // singleLine stops Enter from putting a line break into the template name; the
                // category field below does the same.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = fieldColors,
                    label = { Text("Название шаблона") }
                )
                OutlinedTextField(
                    value = category,
                    onValueChange = { category = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = fieldColors,
                    label = { Text("Категория") }
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(name.trim(), category.trim()) },
                enabled = name.isNotBlank() && category.isNotBlank(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
            ) {
                Text("Сохранить", style = MaterialTheme.typography.bodyMedium)
            }
        },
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
