package nelo.sdk.core.flush

import android.content.Context
import android.os.Looper
import nelo.sdk.core.NeloClient
import nelo.sdk.core.config.LogConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlushReceiverTest {

    @Test
    fun flushBroadcastsReachTheSyncProcessorWhenDue() {
        NeloClient.context = RuntimeEnvironment.getApplication()
        FlushReceiver.start()
        // targetSdk 34 refuses a run-time receiver without an export flag
        val registered = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.single { it.broadcastReceiver === FlushReceiver }.flags)
        val forced = SyncProcessor.forcedSyncCount
        val retried = SyncProcessor.retriedSyncCount

        FlushReceiver.sendFlush()
        FlushReceiver.flushIfDue() // a flush was just sent: not due yet
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(forced + 1, SyncProcessor.forcedSyncCount)
        assertEquals(retried, SyncProcessor.retriedSyncCount)

        val interval = LogConfig.flushInterval
        LogConfig.flushInterval = 0
        try {
            FlushReceiver.flushIfDue()
        } finally {
            LogConfig.flushInterval = interval
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(retried + 1, SyncProcessor.retriedSyncCount)
    }
}
