package analytics

/** The app's analytics calls are the SDK's ([app.analytics.AnalyticsHelper]). */
typealias AnalyticsTracker = app.analytics.AnalyticsHelper
