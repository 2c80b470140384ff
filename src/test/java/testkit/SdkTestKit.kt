package testkit

import android.os.Looper
import columns.DataPointColumns
import core.CoreRepository
import model.SdkInstance
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import query.QueryParams
import storage.EntityMapper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Waits for the instance's queued tasks; tasks queue more tasks, so each round waits for what was queued before it. */
fun drain(sdk: SdkInstance, rounds: Int = 1) = repeat(rounds) {
    val latch = CountDownLatch(1)
    sdk.taskHandler.execute { latch.countDown() }
    assertTrue(latch.await(10, TimeUnit.SECONDS))
}

/** Runs the main looper until [read] gives a value. */
fun <T> waitFor(read: () -> T?): T {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        read()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** The events tracked on the instance, as the data points keep them. */
fun events(sdk: SdkInstance): List<JSONObject> {
    val app = RuntimeEnvironment.getApplication()
    val cursor = CoreRepository.getDataStore(app, sdk).dataAccessor.databaseAdapter()
        .query("DATAPOINTS", QueryParams(DataPointColumns.all(), null))!!
    val mapper = EntityMapper(app, sdk)
    return cursor.use { c -> generateSequence { if (c.moveToNext()) JSONObject(mapper.toDataPoint(c).details) else null }.toList() }
}
