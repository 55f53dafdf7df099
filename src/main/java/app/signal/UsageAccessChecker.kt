/*
 * Checks for usage stats access by querying aggregated usage over the past month and reporting
 * whether any entries came back.
 */
package app.signal

import android.app.usage.UsageStatsManager
import android.content.Context
import java.util.Calendar

class UsageAccessChecker {

    private val hubTag = "DATAHUB"

    fun hasUsageStats(context: Context): Boolean {

        val usageStatsManager = context.applicationContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val calendar = Calendar.getInstance()
        // When access is granted but nothing was used in this month, the result is still false.
        calendar.add(Calendar.MONTH, -1)
        // Without usage access the query gives no stats.
        return usageStatsManager.queryAndAggregateUsageStats(calendar.timeInMillis, System.currentTimeMillis())
            .isNotEmpty()
    }
}
