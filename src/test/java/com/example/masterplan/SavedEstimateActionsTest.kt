/*
 * Exercises the options shown after tapping a saved estimate on home. These are sharing as PDF or
 * PNG through a chooser, deleting with confirmation, editing, and the template actions shown only
 * to the admin. Shared files are checked by reading what the content URI points at in the app's
 * cache. The last test shadows WriteBatch so that every commit fails, then checks that the home
 * screen stays usable without an uncaught exception.
 */
package com.example.masterplan

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.WriteBatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SavedEstimateActionsTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Each call signs in a new user and writes one estimate with two rows (3 × 5200 + 120 × 65 =
     * 23 400). It then taps the estimate's name, which leaves its options open.
     */
    private fun openOptions(name: String = "Гараж") {
        val uid = signIn()
        saveEstimate(uid, name, Date(), Triple("Бетон", 3.0, 5200.0), Triple("Арматура", 120.0, 65.0))
        rule.onNodeWithText(name).performClick()
    }

    /** The chooser's ACTION_SEND of [type], and the shared file behind its content URI. */
    private fun sharedFile(type: String): File {
        // Robolectric records every started activity. The next one has to be the chooser, or the
        // test fails here before any file is read.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(type, send.type)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.example.masterplan.provider", uri.authority)
        // The URI's last segment is taken as the file name under cacheDir, so the file must sit
        // directly in that folder.
        return File(app.cacheDir, uri.lastPathSegment!!)
    }

    @Test fun shareAsPdf() {
        openOptions()
        rule.onNodeWithText("Поделиться как PDF").performClick()
        val file = sharedFile("application/pdf")
        // Every PDF file starts with these five bytes.
        assertTrue(file.readBytes().decodeToString(endIndex = 5) == "%PDF-")
    }

    @Test fun shareAsImage() {
        openOptions()
        rule.onNodeWithText("Поделиться как изображение").performClick()
        val bytes = sharedFile("image/png").readBytes()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The rendered image must be exactly 1240 pixels wide.
        assertEquals(1240, bitmap.width)
    }

    @Test fun deleteAsksFirstThenRemoves() {
        openOptions("Сарай")
        // The first tap picks the option. The confirmation dialog quotes the name, and its own
        // button, which has the same text, does the deleting.
        rule.onNodeWithText("Удалить").performClick()
        rule.onNodeWithText("Вы действительно хотите удалить смету \"Сарай\"?").assertExists()
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForIdle()
        assertEquals("Смета удалена", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Сарай").assertDoesNotExist()
    }

    @Test fun adminSavesAndDeletesTemplate() {
        // The admin address comes from the app's string resource, so the admin actions follow
        // whatever that value is.
        val uid = signIn(app.getString(R.string.admin_email))
        saveEstimate(uid, "Фундамент", Date(), Triple("Бетон", 3.0, 5200.0))
        rule.onNodeWithText("Фундамент").performClick()
        rule.onNodeWithText("Добавить в шаблоны").performClick()
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        // Two fields may be open. The one whose text is the category label is targeted, and saving
        // stays disabled until it has text.
        rule.onNode(hasSetTextAction() and hasText("Категория")).performTextInput("Основание")
        rule.onNodeWithText("Сохранить").performClick()
        rule.waitForIdle()
        assertEquals("Шаблон сохранен в Основание", ShadowToast.getTextOfLatestToast())

        rule.onNodeWithText("Create").performClick()
        rule.onNodeWithText("Все категории").performClick()
        rule.onAllNodesWithText("Основание").onLast().performClick()
        // The template keeps its single row, which shows in this count.
        rule.onNodeWithText("Позиций: 1").assertExists()
        rule.onNodeWithContentDescription("Удалить типовую смету").performClick()
        rule.onNodeWithText("Типовые сметы не найдены").assertExists()
    }

    @Test fun nonAdminSeesNoTemplateActions() {
        // Written before sign-in, so a template exists for a non-admin user to see.
        db.collection("templates").add(mapOf("name" to "Забор", "category" to "Участок", "items" to emptyList<Any>()))
        openOptions()
        rule.onNodeWithText("Редактировать").assertExists()
        rule.onNodeWithText("Добавить в шаблоны").assertDoesNotExist()
        rule.onNodeWithText("Редактировать").performClick()
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithText("Create").performClick()
        rule.onNodeWithText("Забор").assertExists()
        rule.onNodeWithContentDescription("Удалить типовую смету").assertDoesNotExist()
    }

    /**
     * The firestore package must be instrumented for the WriteBatch shadow to replace commit.
     */
    @Config(instrumentedPackages = ["com.google.firebase.firestore"], shadows = [RefusedWriteBatch::class])
    @Test fun refusedWritesLeaveHomeOpen() {
        // On a device an exception that escapes to the main thread ends the app; here it would only be printed.
        val crashes = mutableListOf<Throwable>()
        // Installed on the UI thread, so any exception that escapes there is collected instead of
        // printed.
        rule.runOnUiThread { Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e } }
        openOptions()
        rule.onNodeWithText("Редактировать").performClick()
        rule.onNodeWithText("Create").performClick()
        rule.onNodeWithText("Пустая смета").performClick()
        // With the write refused, no blank estimate opens.
        rule.onNodeWithText("Новая позиция").assertDoesNotExist()
        rule.onNodeWithText("Гараж").assertExists()
        assertEquals(emptyList<Throwable>(), crashes)
    }
}

/** The server refuses every batch (offline, or its rules), as Firestore can. */
@Implements(WriteBatch::class)
class RefusedWriteBatch {
    /**
     * Returns a Task that has already failed, so its listeners get the failure at once without any
     * network.
     */
    @Implementation fun commit(): Task<Void> = Tasks.forException(FirebaseFirestoreException("UNAVAILABLE"))
}
