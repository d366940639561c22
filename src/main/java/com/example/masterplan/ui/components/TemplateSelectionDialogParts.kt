/*
 * Defines reusable Compose content for a template-selection dialog: the insides of two buttons and
 * two icons. Each piece is a composable lambda stored in a val, so a caller passes it straight
 * into a slot such as a button's content or an icon parameter. The RowScope-typed pieces fit only
 * Row-based slots. No state is shared and call order does not matter.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.masterplan.ui.theme.textSecondary

/**
 * Because an object's vals are initialized once, every caller reuses the same lambda instances.
 */
internal object TemplateSelectionDialogParts {
  // Content of the "empty estimate" button
  internal val emptyEstimateButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Пустая смета", fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyLarge)
  }

  /**
   * A null contentDescription leaves this arrow out of accessibility announcements.
   */
  internal val categoryArrowIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ArrowDropDown,
        contentDescription = null,
        tint = textSecondary,
    )
  }

  /**
   * This is the only icon here with a contentDescription, so screen readers announce it. Its gray
   * tint is fixed rather than taken from the theme.
   */
  internal val deleteTemplateIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = "Удалить типовую смету",
        tint = Color.Gray,
    )
  }

  /**
   * The RowScope receiver, as in emptyEstimateButtonContent, means this runs only inside a
   * Row-based content slot.
   */
  internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Отмена", color = textSecondary,
        fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
  }
}
