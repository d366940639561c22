/*
 * Holds the app-wide text styles and shapes as top-level values.
 */
package com.example.masterplan.ui.theme

import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography

// Material 3 defaults, passed to MaterialTheme by MasterPlanTheme.
val Typography = Typography()
val Shapes = Shapes()
