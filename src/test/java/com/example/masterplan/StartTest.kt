/*
 * Confirms that a fresh launch shows the sign-in screen, then draws the whole window into a bitmap
 * and saves it; the file's non-zero size is the only check on the picture.
 */
package com.example.masterplan

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The start command: launches MainActivity as Android does and writes what it shows to target/screenshot.png. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnSignInScreen() {
        rule.onNodeWithText("MasterPlan").assertExists()
        rule.onNodeWithText("Войти через Google").assertExists()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test's working directory, and FileOutputStream throws if the
        // target folder is missing.
        val out = File("target/screenshot.png")
        // PNG ignores the quality 100.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
    }
}
