/*
 * Draws a centered white top app bar titled "MasterPlan" whose navigation slot holds a menu button
 * and its dropdown. The open/closed flag is a MutableState passed in: the button sets it true, the
 * dropdown reads it to decide whether it is expanded, and dismissal or any item click sets it back
 * to false. The updateAvailable state is read only inside the menu content, where it decides
 * whether a status row is added. Each navigation or sign-out callback runs only after the flag has
 * been cleared.
 */
package com.example.masterplan.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.masterplan.ui.theme.dividerGray
import com.example.masterplan.ui.theme.textPrimary

/**
 * Both states come from the caller, so the menu flag lives wherever it was created and can be read
 * or reset there too; this class writes showMenu but only reads updateAvailable.
 */
internal class HomeScreenTopBar(
    private val showMenu: MutableState<Boolean>,
    private val updateAvailable: State<Boolean>,
    private val onNavigateToSubscription: () -> Unit,
    private val onSignOut: () -> Unit
) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // No actions slot is supplied, so the right side of the bar stays empty; the colors below
        // give a white container with textPrimary for both title and menu icon.
        CenterAlignedTopAppBar(
            title = { Text("MasterPlan") },
            navigationIcon = {
                Box {
                    // Keeping the button and the DropdownMenu inside the same Box lets the menu
                    // anchor to this box and so open at the button. The fixed 48 dp size gives the
                    // icon a full-size touch target regardless of the icon's own size.
                    IconButton(
                        onClick = { showMenu.value = true },
                        modifier = Modifier.size(48.dp),
                        content = { Icon(Icons.Default.Menu, contentDescription = "Menu") }
                    )
                    // Reading showMenu here, during composition, makes this Box recompose whenever
                    // the flag changes. The dismiss request runs on an outside tap or back press;
                    // without clearing the flag the menu would stay expanded.
                    // Background comes before border, so the 1 dp outline is drawn over the white
                    // fill. Each item clears the flag before its callback runs, so the menu is
                    // already closed if the callback leaves the screen.
                    DropdownMenu(showMenu.value, { showMenu.value = false }, Modifier.background(Color.White).border(BorderStroke(1.dp, dividerGray), RoundedCornerShape(12.dp)), content = {
                        DropdownMenuItem(
                            text = { Text("Subscription") },
                            onClick = {
                                showMenu.value = false
                                onNavigateToSubscription()
                            },
                            leadingIcon = { Icon(Icons.Default.Star, contentDescription = null) }
                        )
                        DropdownMenuItem(
                            text = { Text("Sign out") },
                            onClick = {
                                showMenu.value = false
                                onSignOut()
                            },
                            leadingIcon = { Icon(Icons.Default.ExitToApp, contentDescription = null) }
                        )
                        // Informational entry, only shown while no update is pending
                        if (!updateAvailable.value) {
                            // The divider sits inside the same condition as the status row, so
                            // both appear and disappear together and no stray divider is left when
                            // an update is pending.
                            HorizontalDivider(
                                color = dividerGray
                            )
                            // Clicking this row only closes the menu; it triggers no callback. The
                            // text lambda is passed positionally as the first parameter.
                            DropdownMenuItem(
                                { Text("App is up to date") },
                                onClick = {
                                    showMenu.value = false
                                },
                                leadingIcon = { Icon(Icons.Default.CheckCircle, contentDescription = null) }
                            )
                        }
                    })
                }
            },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.White,
                navigationIconContentColor = textPrimary,
                titleContentColor = textPrimary
            )
        )
    }
}
