/*
 * Renders the body of a dialog for starting an estimate: a title, a blank-estimate button, a
 * category picker and a list of template cards, followed by a cancel button. Each action is handed
 * straight to a constructor callback; the class keeps no state of its own. The open flag and the
 * chosen category are MutableState objects owned by the caller, so writes made here recompose any
 * composable that reads them. Picking a category only writes selectedCategory; the list always
 * shows filteredTemplates exactly as passed in, so the caller must derive that list from the
 * category.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.masterplan.model.EstimateTemplate
import com.example.masterplan.ui.theme.dividerGray
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary

// Body of the template selection dialog: blank estimate button, category filter and the template list.
internal class TemplateSelectionDialogContent(
    private val onSelectBlank: () -> Unit,
    private val filteredTemplates: List<EstimateTemplate>,
    private val onSelectTemplate: (EstimateTemplate) -> Unit,
    private val isAdmin: Boolean,
    private val onDeleteTemplate: (EstimateTemplate) -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedCategory: MutableState<String>,
    private val expanded: MutableState<Boolean>,
    private val categories: List<String>
) {
    /**
     * Invoked as content(), so the holder can be passed around and called like a composable
     * function; every call reads the current values of both MutableState fields.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .padding(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The column aligns children to the start, so the title fills the width to let
            // TextAlign.Center actually center it.
            Text(
                text = "Создание сметы",
                style = MaterialTheme.typography.titleLarge,
                color = textPrimary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottom = 20.dp
                    ),
                textAlign = TextAlign.Center
            )
            // Only forwards to onSelectBlank; closing the dialog afterwards is left to the caller,
            // since onDismiss is not called here.
            Button(
                onClick = onSelectBlank,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
            ) {
                Text("Пустая смета")
            }
            HorizontalDivider(
                modifier = Modifier
                    .padding(vertical = 16.dp),
                color = dividerGray
            )
            Text(
                text = "Типовые сметы:",
                style = MaterialTheme.typography.bodyMedium,
                color = textSecondary,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .padding(bottom = 8.dp)
            )
            // The Box takes the size of the text field, so the matchParentSize overlay below
            // covers exactly the field's bounds, and the dropdown menu anchors to this Box.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Read-only field; the overlay box below catches clicks and opens the menu
                OutlinedTextField(
                    value = selectedCategory.value,
                    onValueChange = {
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Sets the same flag as the overlay's click handler, so both routes
                            // open the same menu.
                            expanded.value = true
                        },
                    trailingIcon = {
                        Icon(
                            imageVector = Icons.Default.ArrowDropDown,
                            contentDescription = null
                        )
                    },
                    enabled = false,
                    textStyle = MaterialTheme.typography.bodyLarge,
                    colors = OutlinedTextFieldDefaults.colors(
                        disabledTextColor = textPrimary,
                        disabledContainerColor = Color.Transparent,
                        disabledBorderColor = dividerGray,
                        disabledTrailingIconColor = textSecondary,
                        disabledLabelColor = textPrimary
                    ),
                    shape = RoundedCornerShape(12.dp),
                    readOnly = true
                )
                // Declared after the field, so it is drawn on top and receives taps over the
                // disabled field's whole area.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable {
                            expanded.value = true
                        }
                )
                // Visibility follows the shared expanded flag; a dismiss request, such as a tap
                // outside the menu, clears it.
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false },
                    modifier = Modifier
                        .background(Color.White)
                        .border(
                            width = 1.dp,
                            color = dividerGray,
                            shape = RoundedCornerShape(12.dp)
                        )
                ) {
                    // Adds one item per entry in categories, in list order; with an empty list the
                    // menu opens with no items.
                    for (category in categories) {
                        // A click stores the category and closes the menu in one step; choosing
                        // the already selected category writes the same value again.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    category,
                                    color = textPrimary,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            },
                            onClick = {
                                selectedCategory.value = category
                                expanded.value = false
                            },
                            modifier = Modifier
                                .background(Color.White)
                        )
                    }
                }
            }
            // An empty filteredTemplates list, for example when no template matches the chosen
            // category, shows the message branch instead of the list.
            if (filteredTemplates.isNotEmpty()) {
                // weight(1f, fill = false) lets the list take only the height it needs, capped at
                // the space the other children leave, so a long list scrolls while the cancel
                // button stays on screen.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier
                        .weight(1.0f, false)
                ) {
                    // Each card gets lambdas that capture its own template, so TemplateCard can
                    // call them without knowing which entry it shows.
                    items(filteredTemplates) { template ->
                        TemplateCard(
                            template, {
                                onSelectTemplate(template)
                            }, isAdmin, {
                                // isAdmin is passed through unchanged; whether a delete action
                                // appears is decided inside TemplateCard.
                                onDeleteTemplate(template)
                            }
                        )
                    }
                }
            } else {
                // Keeps a gap above the message in place of the space the list would have filled.
                Spacer(
                    modifier = Modifier.height(24.dp)
                )
                Text(
                    text = "Типовые сметы не найдены",
                    style = MaterialTheme.typography.bodyLarge,
                    color = textSecondary,
                    modifier = Modifier
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
            // Always present, so the cancel button keeps the same spacing whether the list or the
            // message is shown.
            Spacer(
                modifier = Modifier.height(24.dp)
            )
            // Calls only onDismiss; selectedCategory and expanded are left as they are, so any
            // reset belongs to the caller.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .align(
                        Alignment.CenterHorizontally
                    ),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("Отмена")
            }
        }
    }
}
