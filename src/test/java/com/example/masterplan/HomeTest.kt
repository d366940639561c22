/*
 * Checks the home screen through MainActivity. It covers the saved-estimates list and its order,
 * the trial widget and the subscription screen behind it. It also covers the update offer driven
 * by published config, down to the activity that opens the download link.
 */
package com.example.masterplan

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.masterplan.update.UpdateRequiredActivity
import com.google.firebase.remoteconfig.RemoteConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    @Test fun listsSavedEstimatesNewestFirstWithDateAndTotal() {
        val uid = signIn()
        rule.onNodeWithText("Создайте свой первый Soft Mastera").assertExists()
        // Milliseconds in a day: 24 × 3600 × 1000 = 86 400 000.
        val day = 24L * 3600 * 1000
        saveEstimate(uid, "Старая смета", Date(System.currentTimeMillis() - 2 * day), Triple("Кирпич", 10.0, 5.0))
        // 2 × 1500 = 3000, which is the total expected below as "3 000,00 ₽".
        saveEstimate(uid, "Новая кухня", Date(System.currentTimeMillis() - day), Triple("Плитка", 2.0, 1500.0))
        // Any saved estimate replaces the empty-list prompt.
        rule.onNodeWithText("Создайте свой первый Soft Mastera").assertDoesNotExist()
        rule.onNodeWithText("3 000,00 ₽").assertExists()
        rule.onNodeWithText(SimpleDateFormat("dd.MM.yyyy", Locale("ru")).format(Date(System.currentTimeMillis() - day))).assertExists()
        val newest = rule.onNodeWithText("Новая кухня").fetchSemanticsNode().boundsInRoot.top
        val oldest = rule.onNodeWithText("Старая смета").fetchSemanticsNode().boundsInRoot.top
        // A smaller top is higher on screen, so the newer date is listed first.
        assertTrue(newest < oldest)
    }

    @Test fun subscriptionWidgetOpensSubscriptionAndCloses() {
        val uid = signIn()
        // The trial end is the one written to the profile at sign-in. The widget's text is rebuilt
        // from it in the app's date format.
        val trialEnd = profileRef(uid).get().result.getDate("trialEndDate")!!
        val widgetText = "Пробный период до ${SimpleDateFormat("dd.MM.yyyy", Locale("ru")).format(trialEnd)}"
        rule.onNodeWithText(widgetText).performClick()
        // Back closes the subscription screen, and the close icon then hides the widget itself.
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithContentDescription("Закрыть").performClick()
        rule.onNodeWithText(widgetText).assertDoesNotExist()
    }

    @Test fun nothingPublishedMeansNoUpdateButtonAndUpToDateMenu() {
        signIn()
        rule.onNodeWithText("Update").assertDoesNotExist()
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("App is up to date").assertExists()
    }

    @Test fun publishedNewerVersionOffersUpdateThatOpensDownloadLink() {
        // Published before sign-in, so whatever the home screen reads after sign-in already
        // includes it.
        RemoteConfigServer.publish(mapOf("latest_version_code" to 209, "update_url" to "https://example.com/masterplan.apk"))
        signIn()
        rule.onNodeWithText("Update").performClick()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Robolectric records started activities, and they are read here from the application's
        // shadow.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(UpdateRequiredActivity::class.java.name, started.component?.className)
        assertEquals("https://example.com/masterplan.apk", started.getStringExtra("download_url"))
        rule.onNodeWithContentDescription("Menu").performClick()
        // With an update offered, the menu no longer reports that the app is up to date.
        rule.onAllNodesWithText("App is up to date").assertCountEquals(0)

        // The recorded intent is used to launch the activity, so the extra arrives exactly as the
        // app sent it.
        Robolectric.buildActivity(UpdateRequiredActivity::class.java, started).setup()
        rule.onNodeWithText("Скачать обновление").performClick()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.com/masterplan.apk"), view.data)
    }
}
