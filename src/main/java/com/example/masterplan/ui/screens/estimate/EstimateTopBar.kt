/*
 * Builds the estimate screen's top bar: a title that depends on whether an estimate is shown, then
 * the action buttons and an overflow menu. One remembered Boolean holds the menu's open state and
 * is passed down, so the menu content and each entry in EstimateTopBarMenuItems read and clear the
 * same flag. Every menu entry closes the menu and then calls a callback passed into
 * EstimateTopBar, so saving, update checks and sign-out are handled outside this code.
 */
package com.example.masterplan.ui.screens.estimate

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.masterplan.ui.theme.textPrimary

/**
 * The app name on the start view; the estimate name while an estimate is shown, where a tap on it
 * calls onEditName. The actions are the add button and the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EstimateTopBar(
    isEstimateVisible: Boolean,
    currentEstimateName: String,
    hasItems: Boolean,
    onEditName: () -> Unit,
    onUpdateApp: () -> Unit,
    onSignOut: () -> Unit,
    onSaveEstimate: () -> Unit,
    onAddItem: () -> Unit
) {
    // Remembered for as long as the bar stays in the composition, so the menu starts closed and
    // keeps its state across recompositions.
    val showMenu = remember { mutableStateOf(false) }
    // The experimental opt-in above is required to use TopAppBar from Material 3.
    TopAppBar(
        title = {
            if (isEstimateVisible) {
                // Kept to one line, so a long name is clipped rather than making the bar taller.
                Text(currentEstimateName, modifier = Modifier.clickable(onClick = onEditName), maxLines = 1)
            } else {
                Text("MasterPlan")
            }
        },
        actions = {
            EstimateTopBarActions(isEstimateVisible = isEstimateVisible, onAddItemClick = onAddItem)
            EstimateTopBarMenuContent(
                showMenu = showMenu,
                isEstimateVisible = isEstimateVisible,
                hasItems = hasItems,
                onSaveClick = onSaveEstimate,
                onUpdateClick = onUpdateApp,
                onSignOutClick = onSignOut
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White, titleContentColor = textPrimary)
    )
}

/**
 * Save is offered only while an estimate with items is shown. Each item closes the menu before its
 * action runs.
 */
@Composable
internal fun EstimateTopBarMenuItems(
    isEstimateVisible: Boolean,
    hasItems: Boolean,
    onSaveClick: () -> Unit,
    onUpdateClick: () -> Unit,
    onSignOutClick: () -> Unit,
    showMenu: MutableState<Boolean>
) {
    // Both conditions are needed: on the start view, or with an estimate that has no rows, there
    // is nothing to save.
    if (isEstimateVisible && hasItems) {
        DropdownMenuItem(
            text = { Text("Сохранить смету") },
            onClick = { showMenu.value = false; onSaveClick() },
            leadingIcon = { Icon(Icons.Default.Save, contentDescription = null) }
        )
    }
    // Update check and sign-out are shown in every state.
    DropdownMenuItem(
        text = { Text("Проверить обновления") },
        onClick = { showMenu.value = false; onUpdateClick() },
        leadingIcon = { Icon(Icons.Default.SystemUpdate, contentDescription = null) }
    )
    DropdownMenuItem(
        text = { Text("Выйти") },
        onClick = { showMenu.value = false; onSignOutClick() },
        leadingIcon = { Icon(Icons.Default.ExitToApp, contentDescription = null) }
    )
}
