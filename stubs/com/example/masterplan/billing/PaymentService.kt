/*
 * Every purchase is answered with the one shared paid flag; months is ignored, so any plan gets
 * the same answer.
 */
package com.example.masterplan.billing

import androidx.annotation.VisibleForTesting

/**
 * Stand-in for the payment (billing) service, which cannot be had here. It answers unpaid: no plan is
 * ever paid for, whatever is asked. Only a test's own call to answerPaidForTest makes it answer paid.
 */
object PaymentService {
    private var paid = false

    /** Asks to pay for [months] months of subscription; onResult gets true only when paid. */
    fun purchase(months: Int, onResult: (Boolean) -> Unit) = onResult(paid)

    @VisibleForTesting
    fun answerPaidForTest(paid: Boolean) {
        this.paid = paid
    }
}
