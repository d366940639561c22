/*
 * Robolectric UI tests of Google sign-in, driven through the AppTest base's rule and sign-in
 * helpers. Each test acts on visible texts, then checks the screen together with the stored
 * profile or Firebase.auth.currentUser. Home is recognised by its Create button and the sign-in
 * screen by its Google button.
 */
package com.example.masterplan

import android.app.Activity
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {

    @Test fun firstSignInStoresSevenDayTrialAndOpensHome() {
        val uid = signIn()
        rule.onNodeWithText("Create").assertExists()
        val profile = profileRef(uid).get().result
        assertTrue(profile.exists())
        // Whole days left on the trial, as a fraction: an end 604_800_000 ms ahead gives 7.0, and
        // the 0.01 tolerance allows about 14 minutes of drift.
        val days = (profile.getDate("trialEndDate")!!.time - System.currentTimeMillis()) / TimeUnit.DAYS.toMillis(1).toDouble()
        assertEquals(7.0, days, 0.01)
        assertEquals(true, profile.get("isTrialUsed"))
    }

    @Test fun cancelledPickShowsErrorAndStaysOnSignIn() {
        rule.onNodeWithText("Войти через Google").performClick()
        val shadow = shadowOf(rule.activity)
        // Hands the sign-in intent back as cancelled with null data, as when the account picker is
        // closed without a choice.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        rule.waitForIdle()
        // Only the prefix is fixed; the rest of the toast is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка Google входа"))
        assertNull(Firebase.auth.currentUser)
        rule.onNodeWithText("Войти через Google").assertExists()
    }

    @Test fun endedTrialGetsExpiredSubscriptionScreenAndNoHome() {
        signInExpired()
        rule.onNodeWithText("Пробный период и подписка закончились").assertExists()
        // No back arrow: with the trial over, this screen offers no way to home.
        rule.onNodeWithContentDescription("Назад").assertDoesNotExist()
        rule.onNodeWithText("Create").assertDoesNotExist()
    }

    @Test fun signOutFromHomeAndSubscriptionThenNextUserHasOwnData() {
        val first = signIn()
        saveEstimate(first, "Смета первого", Date())
        rule.onNodeWithText("Смета первого").assertExists()
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Sign out").performClick()
        rule.onNodeWithText("Войти через Google").assertExists()

        // A bare signIn() must bring another account here, or the first account's estimate would
        // still be listed.
        signIn()
        rule.onNodeWithText("Create").assertExists()
        rule.onNodeWithText("Смета первого").assertDoesNotExist()
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Subscription").performClick()
        rule.onNodeWithText("Выйти").performClick()
        rule.onNodeWithText("Войти через Google").assertExists()
        assertNull(Firebase.auth.currentUser)
    }
}
