/*
 * Draws the sign-in screen: the app name, a one-line tagline and one Google sign-in button on a
 * white background, centred vertically. It holds no state and does no authentication itself; its
 * only output is the onGoogleSignIn callback.
 */
package com.example.masterplan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.masterplan.R
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary

// Shown while nobody is signed in; the button starts Google sign-in in MainActivity.
@Composable
fun SignInScreen(onGoogleSignIn: () -> Unit) {
    // fillMaxSize with Arrangement.Center keeps the block centred on any screen height. The 32 dp
    // padding also sets the side margins of the full-width button.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title comes from the app_name string resource, so it follows the app's own name as
        // resolved for the current resources.
        Text(stringResource(R.string.app_name), color = textPrimary, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        Text("Сметы для строительства и ремонта", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(48.dp))
        // Each tap calls onGoogleSignIn directly; the button has no enabled state of its own.
        Button(
            onClick = onGoogleSignIn,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
        ) {
            Text("Войти через Google", fontWeight = FontWeight.SemiBold)
        }
    }
}
