/*
 * Covers the estimate table through MainActivity: opening blank and template estimates, editing
 * cells with validation, totals, units, row deletion, renaming and saving. Each test signs in its
 * own user. Templates are written straight to the shared collection. The two helpers assume that
 * only one editor dialog is open at a time.
 */
package com.example.masterplan

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EstimateTableTest : AppTest() {

    private fun openBlankEstimate() {
        rule.onNodeWithText("Create").performClick()
        rule.onNodeWithText("Пустая смета").performClick()
    }

    /**
     * onNode fails when more than one node matches, so exactly one editable field may be on
     * screen.
     */
    private fun enter(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithText("Сохранить").performClick()
    }

    @Test fun createButtonOpensBlankEstimate() {
        signIn()
        openBlankEstimate()
        rule.onNodeWithText("Новая смета").assertExists()
        rule.onAllNodesWithText("Новая позиция").assertCountEquals(1)
        rule.onNodeWithText("Наименование").assertExists()
        rule.onNodeWithText("Ед. изм.").assertExists()
    }

    @Test fun templatesAreListedFilteredAndOpenInOrder() {
        signIn()
        rule.onNodeWithText("Create").performClick()
        rule.onNodeWithText("Типовые сметы не найдены").assertExists()
        rule.onNodeWithText("Отмена").performClick()
        // Quantities 10, 11 and 12 at a price of 100. The index makes each row distinct.
        val items = listOf("Демонтаж", "Стяжка", "Ламинат").mapIndexed { i, name ->
            mapOf("id" to "", "name" to name, "unit" to "м²", "quantity" to 10.0 + i, "price" to 100.0)
        }
        db.collection("templates").add(mapOf("name" to "Пол под ключ", "category" to "Полы", "items" to items))
        // A second category, used to check that the filter hides it.
        db.collection("templates").add(mapOf("name" to "Кровля", "category" to "Крыша", "items" to items.take(1)))

        rule.onNodeWithText("Create").performClick()
        rule.onNodeWithText("Кровля").assertExists()
        rule.onNodeWithText("Все категории").performClick()
        // The category name appears more than once, and the last match is the one tapped.
        rule.onAllNodesWithText("Полы").onLast().performClick()
        rule.onNodeWithText("Кровля").assertDoesNotExist()
        rule.onNodeWithText("Пол под ключ").performClick()

        rule.onNodeWithText("Пол под ключ").assertExists()
        // The row tops, taken in template order, must already be ascending, so the rows keep their
        // stored order.
        val tops = listOf("Демонтаж", "Стяжка", "Ламинат").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
    }

    @Test fun editRowsTotalsDeleteAndRename() {
        signIn()
        openBlankEstimate()
        // A blank row's quantity 0 is printed as "0". Tapping it opens the quantity editor.
        rule.onNodeWithText("0").performClick()
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        // Text that is not a number leaves saving disabled, just as an empty field does.
        rule.onNode(hasSetTextAction()).performTextInput("abc")
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        rule.onNodeWithText("Отмена").performClick()

        rule.onNodeWithText("0").performClick()
        // A comma decimal is accepted, which matches how quantities are printed.
        enter("2,5")
        // Price and row total both read 0,00. The first match is taken as the price cell.
        rule.onAllNodesWithText("0,00")[0].performClick()
        enter("100")
        // 2.5 × 100 = 250, shown both as the row total and as the grand total with the ruble sign.
        rule.onNodeWithText("250,00").assertExists()
        rule.onNodeWithText("250,00 ₽").assertExists()

        rule.onNodeWithText("Новая позиция").performClick()
        enter("Штукатурка")
        rule.onNodeWithText("шт").performClick()
        rule.onNodeWithText("м²").performClick()
        rule.onNodeWithText("Штукатурка").assertExists()
        rule.onNodeWithText("м²").assertExists()

        rule.onNodeWithContentDescription("Добавить позицию").performClick()
        rule.onNodeWithText("Новая позиция").assertExists()
        // Index 1 is the newly added second row. The deletion needs a confirmation tap.
        rule.onAllNodesWithContentDescription("Удалить строку")[1].performClick()
        rule.onNodeWithText("Удалить").performClick()
        rule.onNodeWithText("Новая позиция").assertDoesNotExist()

        rule.onNodeWithText("Новая смета").performClick()
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        // A name made only of spaces counts as empty.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        enter("Ремонт ванной")
        rule.onNodeWithText("Ремонт ванной").assertExists()

        // Back leaves the estimate and returns to the home screen.
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithText("Create").assertExists()
    }

    @Test fun saveListsEstimateOnHomeAndSavingAgainUpdatesIt() {
        signIn()
        openBlankEstimate()
        rule.onNodeWithText("0").performClick()
        enter("4")
        rule.onNodeWithContentDescription("Сохранить").performClick()
        rule.waitForIdle()
        assertEquals("Смета сохранена", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Новая смета").performClick()
        // Tapping the saved estimate on home opens its options, and editing reopens it.
        rule.onNodeWithText("Редактировать").performClick()
        rule.onNodeWithText("4").performClick()
        // The later total of 50,00 ₽ = 5 × 10 shows that the typed 5 replaced the 4 rather than
        // forming 45.
        rule.onNode(hasSetTextAction()).performTextInput("5")
        rule.onNodeWithText("Сохранить").performClick()
        rule.onAllNodesWithText("0,00")[0].performClick()
        enter("10")
        rule.onNodeWithContentDescription("Сохранить").performClick()
        rule.onAllNodesWithText("Новая смета").assertCountEquals(1)
        rule.onNodeWithText("50,00 ₽").assertExists()
    }

    @Test fun openingSavedEstimateShowsItsNameAndRows() {
        val uid = signIn()
        saveEstimate(uid, "Баня", Date(), Triple("Брус", 12.0, 900.0), Triple("Утеплитель", 3.0, 450.0))
        rule.onNodeWithText("Баня").performClick()
        rule.onNodeWithText("Редактировать").performClick()
        rule.onNodeWithText("Баня").assertExists()
        rule.onNodeWithText("Брус").assertExists()
        rule.onNodeWithText("Утеплитель").assertExists()
        // 12 × 900 + 3 × 450 = 10 800 + 1 350 = 12 150, printed with a space between the
        // thousands.
        rule.onNodeWithText("12 150,00 ₽").assertExists()
    }
}
