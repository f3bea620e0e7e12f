/*
 * Reports a purchase through a new AppEventsLogger on each call; BigDecimal.valueOf keeps 9.99 as
 * 9.99 rather than its binary expansion.
 */
package app.plugin

import android.content.Context

import com.facebook.appevents.AppEventsLogger

import java.math.BigDecimal
import java.util.Currency

object FacebookEventLogger {
    // Recharge amounts are in US dollars.
    fun logPurchase(context: Context, amount: Double) {
        AppEventsLogger.newLogger(context).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("USD"))
    }
}
