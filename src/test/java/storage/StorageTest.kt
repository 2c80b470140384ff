/*
 * Checks the SDK's per-instance storage under Robolectric, with a fake Android keystore installed
 * before each test. SdkInitialiser.initialise builds an instance from an id and an encryption
 * flag, and SharedPrefStorageProvider hands back that instance's preferences, key-value store and
 * database adapter. Initialising the same id again with the flag flipped moves the data between
 * the plain and encrypted stores, as the first test asserts in both directions. The other tests
 * cover moving older encrypted preferences to the current store, key-value updates, the data key
 * round trip, and reading back stored state names and ordinals.
 */
package storage

import android.content.ContentValues
import android.content.Context
import app.pref.PrefStateRepository
import app.storage.EncryptedSharedPrefsFactory
import app.storage.SharedPrefStorageProvider
import app.storage.decryptData
import app.storage.encryptData
import app.storage.getEncryptedDatabaseName
import app.storage.getPlainDatabaseName
import app.storage.getSharedPrefName
import core.CoreInstanceProvider
import core.SdkInitialiser
import keystore.FakeAndroidKeyStore
import logmodel.LogData
import logmodel.LogEntry
import model.SdkInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import query.QueryParams
import state.SharedPrefState
import java.lang.IllegalArgumentException

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Installed before each test, so code asking for the Android keystore finds one under
     * Robolectric.
     */
    @Before
    fun installKeystore() = FakeAndroidKeyStore.install()

    /**
     * Reads one column of every row of table as strings straight from the database adapter,
     * without EntityMapper's decoding; column indexes into columns and defaults to 1.
     */
    private fun rows(instance: SdkInstance, table: String, columns: Array<String>, column: Int = 1): List<String> {
        val cursor = SharedPrefStorageProvider.getInstanceStorage(app, instance).databaseAdapter()
            .query(table, QueryParams(columns, null))!!
        // use closes the cursor afterwards; generateSequence stops at the first null, so reading
        // ends when moveToNext is false, and also at a row whose column is null.
        return cursor.use { c -> generateSequence { if (c.moveToNext()) c.getString(column) else null }.toList() }
    }

    @Test
    fun plainInstanceSwitchedToEncryptionMigratesPrefsAndEveryTable() {
        // The id "MIGRATE" is reused below, so the later initialise calls find the data written
        // here.
        val plain = SdkInitialiser.initialise(app, "MIGRATE", false)
        val storage = SharedPrefStorageProvider.getInstanceStorage(app, plain)
        storage.preferences().putString("user", "ana")
        storage.preferences().putInt("count", 7)
        storage.keyValueStore.put("token", "abc")
        val mapper = EntityMapper(app, plain)
        val db = storage.databaseAdapter()
        // One row goes into each table the migration should carry; CAMPAIGNLIST and
        // PUSH_REPOST_CAMPAIGNS are filled from raw ContentValues, since no mapper is used for
        // them here.
        db.insert("DATAPOINTS", mapper.dataPointToValues(entity.DataPointEntity(-1, 5, """{"e":"open"}""")))
        db.insert("BATCH_DATA", mapper.batchToValues(entity.BatchEntity(-1, org.json.JSONObject("""{"b":1}"""), 0, "[]")))
        db.insert("ATTRIBUTE_CACHE", mapper.attributeToValues(entity.AttributeEntity("city", "Oslo", 1, "string")))
        db.insert("USERATTRIBUTES", mapper.deviceAttributeToValues(model.DeviceAttribute("os", "android")))
        db.insert("MESSAGES", mapper.inboxToValues(entity.InboxEntity(-1, "hello", 1, 0, 9, "tag", "c1")))
        db.insert("CAMPAIGNLIST", ContentValues().apply { put("campaign_id", "p1"); put("ttl", 60L) })
        db.insert("PUSH_REPOST_CAMPAIGNS", ContentValues().apply {
            put("campaign_id", "r1"); put("campaign_payload", "{}"); put("expiry_time", 9L)
        })
        // The log entry lands in LOGS, which is counted with the other tables below.
        CoreInstanceProvider.getRepository(app, plain).saveLogs(listOf(LogEntry("info", "t", LogData("saved", emptyList(), ""))))

        // Same id with encryption now on: this call moves the plain data across.
        val encrypted = SdkInitialiser.initialise(app, "MIGRATE", true)
        val migrated = SharedPrefStorageProvider.getInstanceStorage(app, encrypted)
        assertEquals("ana", migrated.preferences().getString("user", null))
        assertEquals(7, migrated.preferences().getInt("count", 0))
        // The old plain preferences file has to be empty afterwards, not just copied.
        assertTrue(app.getSharedPreferences(getSharedPrefName(plain.instanceMeta), Context.MODE_PRIVATE).all.isEmpty())
        assertEquals("abc", migrated.keyValueStore["token"]?.value)
        val read = EntityMapper(app, encrypted)
        val dataPoints = migrated.databaseAdapter().query("DATAPOINTS", QueryParams(columns.DataPointColumns.all(), null))!!
        dataPoints.use { it.moveToFirst(); assertEquals("""{"e":"open"}""", read.toDataPoint(it).details) }
        // The raw details column differs from the JSON, so it is stored encrypted, while the
        // mapper above decodes it back.
        assertNotEquals("""{"e":"open"}""", rows(encrypted, "DATAPOINTS", columns.DataPointColumns.all(), 2)[0])
        for ((table, count) in listOf("BATCH_DATA" to 1, "ATTRIBUTE_CACHE" to 1, "USERATTRIBUTES" to 1, "MESSAGES" to 1,
            "CAMPAIGNLIST" to 1, "PUSH_REPOST_CAMPAIGNS" to 1, "LOGS" to 1)) {
            // Only _id is read, so this counts rows; the table name is the assertion's message.
            assertEquals(table, count, rows(encrypted, table, arrayOf("_id")  , 0).size)
        }
        // The plain database file is gone and an encrypted one exists, both named from the same
        // instance meta.
        assertFalse(app.getDatabasePath(getPlainDatabaseName(plain.instanceMeta)).exists())
        assertTrue(app.getDatabasePath(getEncryptedDatabaseName(plain.instanceMeta)).exists())

        // switched off again: the encrypted store is cleared
        SdkInitialiser.initialise(app, "MIGRATE", false)
        // Turning encryption off again deletes the encrypted database file.
        assertFalse(app.getDatabasePath(getEncryptedDatabaseName(plain.instanceMeta)).exists())
    }

    @Test
    fun appStartsTheDefaultInstanceAndOlderEncryptedPrefsMoveToTheCurrentStore() {
        // The app's own start has already created the default instance with this id.
        assertEquals("SHOPAPP01", core.SdkRegistry.getDefaultSdkInstance()?.instanceMeta?.instanceId)
        // V1 is a default instance too: it would take over the app instance's plain preferences (same file)
        app.getSharedPreferences("pref_moe", Context.MODE_PRIVATE).edit().clear().commit()
        // V1 is created encrypted, written through the older factory and then marked ENCRYPTED_V1,
        // so the next initialise finds preferences in the older format.
        val first = SdkInitialiser.initialise(app, "V1", true)
        EncryptedSharedPrefsFactory.create(app, first.instanceMeta).edit().putString("user", "old").commit()
        PrefStateRepository().setPrefState(app, "V1", SharedPrefState.ENCRYPTED_V1)
        // Initialising again reads that state and moves "user" into the current encrypted
        // preferences.
        val current = SdkInitialiser.initialise(app, "V1", true)
        assertEquals("old", SharedPrefStorageProvider.getInstanceStorage(app, current).preferences().getString("user", null))
    }

    @Test
    fun keyValueStorePutGetUpdateRemove() {
        // Runs once plain and once encrypted, under distinct ids (KVfalse and KVtrue) so the two
        // runs share no data.
        for (encrypt in listOf(false, true)) {
            val instance = SdkInitialiser.initialise(app, "KV$encrypt", encrypt)
            val store = SharedPrefStorageProvider.getInstanceStorage(app, instance).keyValueStore
            store.put("k", 1)
            // Values come back as strings: the Int 1 reads as "1".
            assertEquals("1", store["k"]?.value)
            val id = store["k"]!!.id
            store.put("k", "two")
            assertEquals("two", store["k"]?.value)
            // An update keeps the entry's id instead of adding a second entry.
            assertEquals(id, store["k"]!!.id)
            store.remove("k")
            assertNull(store["k"])
        }
    }

    @Test
    fun encryptDecryptRoundTripWithStoredDataKey() {
        val instance = SdkInitialiser.initialise(app, "CRYPTO", true)
        val secret = encryptData(app, instance, "secret text")
        assertNotEquals("secret text", secret)
        assertEquals("secret text", decryptData(app, instance, secret))
        // The data key is kept in the instance's preferences under "data_encryption"; only its
        // length is checked.
        val key = SharedPrefStorageProvider.getSharedPrefStorage(app, instance).getString("data_encryption", null)
        assertEquals(32, key!!.length)
        // a new manager reads the same stored key
        assertEquals("secret text", decryptData(app, SdkInitialiser.initialise(app, "CRYPTO", true), secret))
    }

    @Test
    fun unknownStoredStateNameOrOrdinalThrows() {
        val common = SharedPrefStorageProvider.getCommonStorage(app)
        // A state name with no matching constant, plus an ordinal that the test below expects to
        // be out of range, both stored under the id "OLD".
        common.putString("core_moengage_pref_stateOLD", "ENCRYPTED_V9")
        common.putInt("is_storage_encryption_enabledOLD", 5)
        val repository = PrefStateRepository()
        // An unknown name surfaces as IllegalArgumentException and an out-of-range ordinal as
        // ArrayIndexOutOfBoundsException, not as a default state.
        assertThrows<IllegalArgumentException> { repository.getPrefState(app, "OLD") }
        assertThrows<ArrayIndexOutOfBoundsException> { repository.getStorageEncryptionState(app, "OLD") }
        // An id with nothing stored gives null instead of throwing.
        assertNull(repository.getPrefState(app, "NONE"))
    }

    /**
     * reified T lets the is-check test the expected type at run time; a throwable of another type
     * fails with its own toString as message. The return inside catch skips the final
     * AssertionError, which is raised only when block completes.
     */
    private inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            assertTrue("$t", t is T)
            return
        }
        throw AssertionError("nothing thrown")
    }
}
