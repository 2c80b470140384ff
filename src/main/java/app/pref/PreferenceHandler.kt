package app.pref

/** Install and version tracking state is kept in the instance's data store. */
typealias PreferenceHandler = core.CoreRepository
