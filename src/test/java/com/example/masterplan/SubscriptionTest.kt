/*
 * Robolectric UI tests of the subscription plans, where PaymentService's flag decides the payment:
 * an unpaid plan leaves subscriptionEndDate unset and shows a toast, and a paid one extends it by
 * the plan's months and opens home. The extension starts from now when nothing is active, else
 * from the current end.
 */
package com.example.masterplan

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.masterplan.billing.PaymentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest : AppTest() {

    /**
     * Adds calendar months, not fixed day counts: one month from 31 January gives 28 or 29
     * February at the same time of day.
     */
    private fun monthsFrom(start: Date, months: Int): Long =
        Calendar.getInstance().apply { time = start; add(Calendar.MONTH, months) }.timeInMillis

    @Test fun unpaidPlanGrantsNothing() {
        val uid = signInExpired()
        rule.onNodeWithText("3 месяца").performClick()
        rule.waitForIdle()
        assertEquals("Оплата не прошла", ShadowToast.getTextOfLatestToast())
        assertNull(profileRef(uid).get().result.getDate("subscriptionEndDate"))
        rule.onNodeWithText("Пробный период и подписка закончились").assertExists()
    }

    @Test fun paidPlanExtendsFromNowAndOpensHome() {
        val uid = signInExpired()
        // Must be set before the click, because purchase reads the flag at the moment it is
        // called.
        PaymentService.answerPaidForTest(true)
        val before = System.currentTimeMillis()
        rule.onNodeWithText("3 месяца").performClick()
        rule.onNodeWithText("Create").assertExists()
        val end = profileRef(uid).get().result.getDate("subscriptionEndDate")!!.time
        // Allows 60_000 ms, one minute, because the app takes its own "now" a little after before
        // was read.
        assertEquals(monthsFrom(Date(before), 3).toDouble(), end.toDouble(), 60_000.0)
    }

    @Test fun paidPlanExtendsActiveSubscriptionFromItsEnd() {
        val uid = signIn()
        val currentEnd = Date(monthsFrom(Date(), 2))
        profileRef(uid).update(mapOf("subscriptionEndDate" to currentEnd))
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Sign out").performClick()
        // Signing out and back in with the same email gives the same uid, which the uid's
        // derivation from the email ensures, so the app starts again from the updated profile.
        signIn(profileRef(uid).get().result.getString("email")!!)

        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Subscription").performClick()
        rule.onNodeWithContentDescription("Назад").assertExists()
        PaymentService.answerPaidForTest(true)
        rule.onNodeWithText("1 месяц").performClick()
        rule.onNodeWithText("Create").assertExists()
        // Exact equality holds because the new end is counted from the stored end, not the click
        // time: two months out plus one gives three.
        assertEquals(monthsFrom(currentEnd, 1), profileRef(uid).get().result.getDate("subscriptionEndDate")!!.time)
    }

    @Test fun subscriptionFromHomeMenuHasWayBack() {
        signIn()
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Subscription").performClick()
        // Matched as a substring because the trial end date follows this text.
        rule.onNodeWithText("Пробный период до", substring = true).assertExists()
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithText("Create").assertExists()
    }
}
