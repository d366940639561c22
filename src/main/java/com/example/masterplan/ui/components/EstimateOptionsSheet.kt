/*
 * Presents the actions for one saved estimate as a bottom sheet. The estimate's name heads the
 * sheet, followed by one tappable row per action, each wired straight to a caller-supplied
 * callback. OptionRow draws every row the same way and turns both the icon and the text red for
 * the destructive row. The sheet keeps no state, so what each action does, and whether the sheet
 * closes afterwards, is decided by the caller.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.masterplan.model.SavedEstimate
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary

/**
 * Actions for one saved estimate. Each row only calls its callback; closing the sheet is up to
 * the caller (swipe down and tapping outside call onDismiss).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EstimateOptionsSheet(
    estimate: SavedEstimate,
    isAdmin: Boolean,
    onEdit: () -> Unit,
    onShareAsImage: () -> Unit,
    onShareAsPdf: () -> Unit,
    onDelete: () -> Unit,
    onAddToTemplate: () -> Unit,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = Color.White
    ) {
        // The bottom padding keeps the last row clear of the sheet's lower edge.
        Column(modifier = Modifier.padding(bottom = 24.dp)) {
            // A long estimate name wraps to at most two lines and is then cut with an ellipsis.
            Text(
                text = estimate.name,
                color = textPrimary,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
            )
            OptionRow(Icons.Filled.Edit, "Редактировать", onEdit)
            OptionRow(Icons.Filled.Image, "Поделиться как изображение", onShareAsImage)
            OptionRow(Icons.Filled.PictureAsPdf, "Поделиться как PDF", onShareAsPdf)
            // The template row is composed only for admins; for everyone else, the list goes
            // straight from PDF sharing to delete.
            if (isAdmin) {
                OptionRow(Icons.Filled.LibraryAdd, "Добавить в шаблоны", onAddToTemplate)
            }
            // Delete is placed last and is the only row passed isDestructive = true.
            OptionRow(Icons.Filled.Delete, "Удалить", onDelete, isDestructive = true)
        }
    }
}

@Composable
private fun OptionRow(
    icon: ImageVector,
    text: String,
    onClick: () -> Unit,
    isDestructive: Boolean = false
) {
    // clickable comes before padding in the chain, so the whole padded row, not just the icon and
    // text, is the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no contentDescription, so the text inside the same clickable row is what
        // describes the action.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (isDestructive) Color.Red else primaryBlue
        )
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = text,
            color = if (isDestructive) Color.Red else textPrimary,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
