/*
 * Draws one centered screen with a heading and a download button, reading a single string extra
 * from the intent that started it. Nothing here checks versions. The caller decides when to start
 * it and supplies the link.
 */
package com.example.masterplan.update

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.masterplan.ui.theme.MasterPlanTheme
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary

// Says that an update is available; its button opens the "download_url" extra in a browser.
class UpdateRequiredActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once in onCreate. An absent extra becomes an empty string, so Uri.parse always gets
        // a String.
        val downloadUrl = intent.getStringExtra("download_url").orEmpty()
        setContent {
            // The theme wraps the content so that MaterialTheme.typography below resolves to the
            // app's styles.
            MasterPlanTheme {
                Column(
                    modifier = Modifier.fillMaxSize().background(Color.White).padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Доступно обновление", color = textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(24.dp))
                    // Hands the link to whatever activity handles ACTION_VIEW for it. This
                    // activity is not finished, so it is still there when the user comes back.
                    Button(
                        onClick = { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) },
                        colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
                    ) {
                        Text("Скачать обновление")
                    }
                }
            }
        }
    }
}
