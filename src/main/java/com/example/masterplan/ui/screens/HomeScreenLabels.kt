/*
 * Provides the contents of two HomeScreen buttons, each an icon, an 8 dp gap and a bold label. The
 * labels emit their children directly, so the button's content slot decides how they are laid out.
 */
package com.example.masterplan.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Content of HomeScreen's button that opens the template selection dialog.
@Composable
fun CreateEstimateButtonLabel() {
    Icon(Icons.Filled.Add, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text("Create", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
}

// Content of HomeScreen's button that opens UpdateRequiredActivity while an update is available.
@Composable
fun UpdateButtonLabel() {
    Icon(Icons.Filled.SystemUpdate, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    // Unlike the create label, this text sets no typography style, so it keeps the enclosing
    // button's default text style.
    Text("Update", fontWeight = FontWeight.SemiBold)
}
