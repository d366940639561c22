/*
 * Renders an overflow icon button that opens a white, bordered dropdown menu filled by
 * EstimateTopBarMenuItems. Whether the menu is open is held in the caller-owned showMenu: the
 * button sets it true, dismissal sets it false, and the same state goes to the items so they can
 * close the menu.
 */
package com.example.masterplan.ui.screens.estimate

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.masterplan.ui.theme.dividerGray

@Composable
internal fun EstimateTopBarMenuContent(
    showMenu: MutableState<Boolean>,
    isEstimateVisible: Boolean,
    hasItems: Boolean,
    onSaveClick: () -> Unit,
    onUpdateClick: () -> Unit,
    onSignOutClick: () -> Unit,
) {
    Box {
        IconButton(onClick = { showMenu.value = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = "More options")
        }

        // Expansion reads showMenu.value, so any writer of that state, here or in the caller,
        // opens or closes the menu.
        DropdownMenu(
            expanded = showMenu.value,
            onDismissRequest = { showMenu.value = false },
            modifier = Modifier
                .background(Color.White)
                .border(1.dp, dividerGray, RoundedCornerShape(8.dp))
        ) {
            // Flags and callbacks pass through unchanged; this composable does not itself filter
            // entries by isEstimateVisible or hasItems.
            EstimateTopBarMenuItems(
                isEstimateVisible = isEstimateVisible,
                hasItems = hasItems,
                onSaveClick = onSaveClick,
                onUpdateClick = onUpdateClick,
                onSignOutClick = onSignOutClick,
                showMenu = showMenu
            )
        }
    }
}
