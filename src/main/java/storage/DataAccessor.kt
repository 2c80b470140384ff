package storage

import app.storage.SharedStorage
import database.DatabaseAdapter

/** One instance's storage: its preferences, its database and the key-value store over it. */
class DataAccessor(
    private val sharedPrefStorage: SharedStorage,
    private val dbAdapter: DatabaseAdapter,
    val keyValueStore: KeyValueStore
) {
    fun preferences(): SharedStorage = sharedPrefStorage

    fun databaseAdapter(): DatabaseAdapter = dbAdapter
}
