/*
 * Checks the pure rules with plain JUnit and no activity: Russian number formatting and when a
 * profile grants access.
 */
package com.example.masterplan

import com.example.masterplan.model.UserProfile
import com.example.masterplan.utils.formatMoneyFull
import com.example.masterplan.utils.formatMoneySimple
import com.example.masterplan.utils.formatQuantity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class RulesTest {
    @Test fun russianNumberStyle() {
        assertEquals("1 234 567,50 ₽", formatMoneyFull(1234567.5))
        assertEquals("0,00", formatMoneySimple(0.0))
        assertEquals("999,99", formatMoneySimple(999.99))
        assertEquals("12", formatQuantity(12.0))
        assertEquals("2,5", formatQuantity(2.5))
        // Quantities group thousands too, and whole numbers drop the decimals.
        assertEquals("1 000", formatQuantity(1000.0))
    }

    @Test fun accessNeedsAnEndDateStillAhead() {
        val past = Date(System.currentTimeMillis() - 60_000)
        val future = Date(System.currentTimeMillis() + 60_000)
        // One end date still ahead is enough, so a past trial does not cancel an active
        // subscription.
        assertTrue(UserProfile(trialEndDate = past, subscriptionEndDate = future).hasAccess)
        assertTrue(UserProfile(trialEndDate = future).hasAccess)
        assertFalse(UserProfile(trialEndDate = past, subscriptionEndDate = past).hasAccess)
        // A profile with no dates has no access.
        assertFalse(UserProfile().hasAccess)
    }
}
