/*
 * Signs a user in, replaces MainActivity's content with EstimateScreen and walks through one
 * session. It starts an estimate, adds and renames a row, saves it, checks for updates and signs
 * out.
 */
package com.example.masterplan

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import com.example.masterplan.ui.screens.estimate.EstimateScreen
import com.example.masterplan.ui.theme.MasterPlanTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** EstimateScreen is not opened by MainActivity: the test hosts it in the activity, as a caller would. */
@RunWith(RobolectricTestRunner::class)
class EstimateScreenTest : AppTest() {

    @Test fun startEstimateAddEditSaveAndSignOut() {
        val uid = signIn()
        var signedOut = false
        // setContent must run on the main thread. The onSignOut lambda only records that it was
        // called.
        rule.runOnUiThread { rule.activity.setContent { MasterPlanTheme { EstimateScreen(onSignOut = { signedOut = true }) } } }
        rule.onNodeWithText("Новая смета").performClick()
        rule.onAllNodesWithText("Новая позиция").assertCountEquals(1)
        rule.onNodeWithContentDescription("Add item").performClick()
        // The add action appends a second default row, so the default name now matches twice.
        rule.onAllNodesWithText("Новая позиция").assertCountEquals(2)
        rule.onAllNodesWithText("Новая позиция")[0].performClick()
        // With the name editor open, its text field is the only editable node.
        rule.onNode(hasSetTextAction()).performTextInput("Грунтовка")
        rule.onNodeWithText("Сохранить").performClick()
        rule.onNodeWithText("Грунтовка").assertExists()

        rule.onNodeWithContentDescription("More options").performClick()
        // Save appears in the menu only because an estimate with rows is shown.
        rule.onNodeWithText("Сохранить смету").performClick()
        rule.waitForIdle()
        assertEquals("Смета сохранена", ShadowToast.getTextOfLatestToast())
        // The estimate is stored under the signed-in user's uid, one document for one save.
        assertEquals(1, db.collection("users").document(uid).collection("saved_estimates").get().result.documents.size)

        rule.onNodeWithContentDescription("More options").performClick()
        rule.onNodeWithText("Проверить обновления").performClick()
        rule.waitForIdle()
        // Nothing is published, because the reset clears config, so the check reports the
        // installed version as the latest.
        assertEquals("У вас установлена последняя версия", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithContentDescription("More options").performClick()
        rule.onNodeWithText("Выйти").performClick()
        assertTrue(signedOut)
    }
}
