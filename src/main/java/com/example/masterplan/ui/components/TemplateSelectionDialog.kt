/*
 * Offers two ways to start an estimate: a blank one, or one built from a template picked from a
 * list narrowed by category. On every recomposition, TemplateSelectionDialog derives the category
 * list and the filtered templates from templates. It passes them to TemplateSelectionDialogContent
 * together with the filter and dropdown state. TemplateCard draws one entry and shows a delete
 * action only to admins. Every action leaves through a callback, so creating, deleting and closing
 * are handled by the caller.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.masterplan.model.EstimateTemplate
import com.example.masterplan.ui.theme.dividerGray
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary

/**
 * Label of the first entry in the category list; while it is selected, no filtering is applied.
 */
private const val ALL_CATEGORIES = "Все категории"

/**
 * Dialog for creating an estimate, either blank or from a template. The body is
 * TemplateSelectionDialogContent; this function owns the category filter state it reads and writes.
 */
@Composable
fun TemplateSelectionDialog(
    isAdmin: Boolean,
    templates: List<EstimateTemplate>,
    onDismiss: () -> Unit,
    onCreateEmpty: () -> Unit,
    onCreateFromTemplate: (EstimateTemplate) -> Unit,
    onDeleteTemplate: (EstimateTemplate) -> Unit
) {
    // Both values are passed on as MutableState objects so the content can change them. remember
    // keeps the chosen category and the dropdown's open state across recompositions while the
    // dialog stays composed.
    val selectedCategory = remember { mutableStateOf(ALL_CATEGORIES) }
    val expanded = remember { mutableStateOf(false) }

    // Blank categories are dropped and duplicates removed, keeping first-seen order. For example,
    // categories "Ванная", "", "Кухня", "Ванная" give [Все категории, Ванная, Кухня].
    val categories = listOf(ALL_CATEGORIES) +
        templates.map { it.category }.filter { it.isNotBlank() }.distinct()
    // The match is exact and case-sensitive. Templates with a blank category appear only under Все
    // категории, because no blank entry is offered in the list.
    val filteredTemplates = if (selectedCategory.value == ALL_CATEGORIES) {
        templates
    } else {
        templates.filter { it.category == selectedCategory.value }
    }

    // Dialog, unlike AlertDialog, gives an empty window; the Surface supplies the rounded white
    // background.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = Color.White
        ) {
            TemplateSelectionDialogContent(
                onSelectBlank = onCreateEmpty,
                filteredTemplates = filteredTemplates,
                onSelectTemplate = onCreateFromTemplate,
                isAdmin = isAdmin,
                onDeleteTemplate = onDeleteTemplate,
                onDismiss = onDismiss,
                selectedCategory = selectedCategory,
                expanded = expanded,
                categories = categories
            )()
        }
    }
}

// One template in the selection list; the delete button is shown to admins only.
@Composable
fun TemplateCard(
    template: EstimateTemplate,
    onClick: () -> Unit,
    isAdmin: Boolean,
    onDelete: () -> Unit
) {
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
                .padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = template.name,
                    color = textPrimary,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // A blank category is left out entirely rather than shown as an empty line.
                if (template.category.isNotBlank()) {
                    Text(
                        text = template.category,
                        color = primaryBlue,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Text(
                    text = "Позиций: ${template.items.size}",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Non-admins get no button at all, so the weighted name column takes the freed width.
            if (isAdmin) {
                IconButton(
                    onClick = onDelete,
                    content = TemplateSelectionDialogParts.deleteTemplateIcon
                )
            }
        }
    }
}
