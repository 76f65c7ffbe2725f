/*
 * A thread pool whose workers can be held before each task. pause sets a flag under pauseLock.
 * beforeExecute runs on the worker thread ahead of every task and waits on the unpaused condition
 * while the flag is set. resume clears the flag and wakes the waiting workers. Tasks already
 * running are not stopped, and queued tasks stay queued.
 */
package app.cache

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * A thread pool that can be paused: while paused, a worker holds its next task before running it
 * until [resume] is called.
 */
open class DownloadExecutor(
    corePoolSize: Int,
    maximumPoolSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    workQueue: BlockingQueue<Runnable>
) : ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue) {

    private val pauseLock = ReentrantLock()
    private val unpaused = pauseLock.newCondition()
    private var paused = false

    override fun beforeExecute(t: Thread, r: Runnable) {
        super.beforeExecute(t, r)
        pauseLock.lock()
        try {
            // The loop checks the flag again after every wakeup.
            while (paused) unpaused.await()
        } catch (e: InterruptedException) {
            // Restores the interrupt status; the task then runs even though the pool is still
            // paused.
            t.interrupt()
        } finally {
            pauseLock.unlock()
        }
    }

    open fun pause() {
        pauseLock.lock()
        try {
            paused = true
        } finally {
            pauseLock.unlock()
        }
    }

    open fun resume() {
        pauseLock.lock()
        try {
            paused = false
            unpaused.signalAll()
        } finally {
            pauseLock.unlock()
        }
    }
}
