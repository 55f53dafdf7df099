package app.signal

import android.appwidget.AppWidgetProvider

/**
 * The home-screen widget; ForegroundService fills every instance with the live data.
 */
class WidgetProvider : AppWidgetProvider()
