package app.migration

import android.content.Context
import app.storage.decryptIfEnabled
import database.DatabaseAdapter
import entity.InboxEntity
import model.SdkInstance
import storage.EntityMapper
import storage.migrateTable

/** Migrates the user's inbox messages (MESSAGES). */
object UserMigrationHelper {
    fun migrate(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DatabaseAdapter,
        encryptedDbAdapter: DatabaseAdapter
    ) {
        val columns = arrayOf("_id", "msg", "gtime", "msgclicked", "msgttl", "msg_tag", "campaign_id")
        val mapper = EntityMapper(context, encryptedSdkInstance)
        migrateTable("MESSAGES", columns, unencryptedDbAdapter, encryptedDbAdapter, encryptedSdkInstance) {
            val msg = decryptIfEnabled(context, unencryptedSdkInstance, it.getString(1))
            mapper.inboxToValues(InboxEntity(it.getLong(0), msg, it.getLong(2), it.getInt(3), it.getLong(4), it.getString(5), it.getString(6)))
        }
    }
}
