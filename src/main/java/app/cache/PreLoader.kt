/*
 * Runs DownloadTask jobs on a fixed pool of maxDownload threads fed by a PriorityBlockingQueue,
 * and tracks each submitted task first as pending, then as active while a worker runs it. submit
 * records a task as pending before handing it to execute; beforeExecute moves it to active and
 * afterExecute drops it. Both lists are guarded by taskLock, and every mutating path first
 * releases the caller's read holds, takes the write lock, then restores them. Cancelling by id
 * searches queued and pending tasks before active ones. Pausing or resuming also pauses or resumes
 * the shared segmentDownloadExecutor.
 */
package app.cache

import app.cache.DownloadTask.TaskResult
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock

class PreLoader(
    private val maxDownload: Int = 2
) : DownloadExecutor(
    maxDownload,
    maxDownload,
    0L,
    TimeUnit.SECONDS,
    PriorityBlockingQueue<Runnable>()
) {

    /**
     * Guards pendingTasks and activeTasks only; the executor's queue is a concurrent queue and is
     * read and cleared outside this lock.
     */
    private val taskLock = ReentrantReadWriteLock()
    /**
     * A task can be here and in queue at the same time, which is why removal and lookup check
     * both.
     */
    private val pendingTasks: MutableList<DownloadTask> = mutableListOf()
    private val activeTasks: MutableList<DownloadTask> = mutableListOf()

    companion object {
        private val TAG = "PreLoader.${PreLoader::class.java.simpleName}"
        private const val SEGMENT_DOWNLOAD_THREAD_POOL_SIZE = 5
        private const val DEBUG = false
        // Created on first use and shared by every PreLoader instance: five fixed threads with an
        // unbounded FIFO queue.
        internal val segmentDownloadExecutor by lazy {
            DownloadExecutor(
                SEGMENT_DOWNLOAD_THREAD_POOL_SIZE,
                SEGMENT_DOWNLOAD_THREAD_POOL_SIZE,
                0L,
                TimeUnit.MILLISECONDS,
                LinkedBlockingQueue()
            )
        }
    }

    private fun toDownloadTask(r: Runnable): DownloadTask {
        // Any other Runnable throws IllegalArgumentException, so execute and both hooks accept
        // only DownloadTask.
        require(r is DownloadTask) { "'Runnable' other than 'DownloadTask' cannot be executed." }
        return r
    }

    private fun find(id: String): DownloadTask? {
        // 在等待队列和待处理列表中找到任务
        return queue.find {
            // The safe cast yields null for a non-match, so the search falls back to pendingTasks.
            it is DownloadTask && it.id == id
        } as? DownloadTask ?: pendingTasks.find { it.id == id }
    }

    private fun findActive(id: String): DownloadTask? {
        // 在激活中的队列中找到任务
        return activeTasks.find { it.id == id }
    }

    private fun removeActive(task: DownloadTask): Boolean {
        return activeTasks.remove(task)
    }

    private fun removePending(task: DownloadTask): Boolean {
        // 两处都要移除，不能短路
        return queue.remove(task) or pendingTasks.remove(task)
    }

    override fun pause() {
        super.pause()
        segmentDownloadExecutor.pause()
    }

    override fun resume() {
        super.resume()
        segmentDownloadExecutor.resume()
    }

    override fun afterExecute(r: Runnable, t: Throwable?) {
        val task = toDownloadTask(r)
        super.afterExecute(task, t)

        // 先释放当前线程持有的读锁，才能获取写锁
        val readLock = taskLock.readLock()
        // A read hold cannot be upgraded, so taking the write lock while holding reads would block
        // forever. If the thread already owns the write lock, reentry is allowed and nothing is
        // released. A thread with two read holds unlocks twice here and relocks twice below.
        val count = if (taskLock.writeHoldCount == 0) {
            taskLock.readHoldCount
        } else {
            0
        }
        for (i in 0 until count)
            readLock.unlock()

        val writeLock = taskLock.writeLock()
        writeLock.lock()
        try {
            activeTasks.remove(task)
        } finally {
            for (i in 0 until count)
                // Reacquiring reads while still holding the write lock is a permitted downgrade,
                // so the caller gets its read holds back before any other writer can enter.
                readLock.lock()
            writeLock.unlock()
        }
    }

    override fun beforeExecute(t: Thread, r: Runnable) {
        val task = toDownloadTask(r)
        super.beforeExecute(t, task)

        // 先释放当前线程持有的读锁，才能获取写锁
        val readLock = taskLock.readLock()
        val count = if (taskLock.writeHoldCount == 0) {
            taskLock.readHoldCount
        } else {
            0
        }
        for (i in 0 until count)
            readLock.unlock()

        val writeLock = taskLock.writeLock()
        writeLock.lock()
        try {
            // A task already done, for example cancelled while queued, is not recorded as active.
            if (!task.isDone) {
                activeTasks.add(task)
            }
            pendingTasks.remove(task)
        } finally {
            for (i in 0 until count)
                readLock.lock()
            writeLock.unlock()
        }
    }

    fun cancelTask(id: String): Boolean {
        // 先释放当前线程持有的读锁，才能获取写锁
        val readLock = taskLock.readLock()
        val count = if (taskLock.writeHoldCount == 0) {
            taskLock.readHoldCount
        } else {
            0
        }
        for (i in 0 until count)
            readLock.unlock()

        val writeLock = taskLock.writeLock()
        writeLock.lock()
        try {
            var task = find(id)
            // Cancels only if the task was really removed from the queue or the pending list;
            // otherwise the active list is searched next.
            if (task != null && removePending(task)) {
                task.cancel(true)
                return true
            }
            task = findActive(id)
            if (task != null) {
                removeActive(task)
                return task.cancel(true)
            }
            return false
        } finally {
            for (i in 0 until count)
                readLock.lock()
            writeLock.unlock()
        }
    }

    override fun execute(command: Runnable) {
        super.execute(toDownloadTask(command))
    }

    fun cancelAll() {
        // Runs before the lock is taken; queued tasks that are also pending are still cancelled
        // below.
        queue.clear()

        // 先释放当前线程持有的读锁，才能获取写锁
        val readLock = taskLock.readLock()
        val count = if (taskLock.writeHoldCount == 0) {
            taskLock.readHoldCount
        } else {
            0
        }
        for (i in 0 until count)
            readLock.unlock()

        val writeLock = taskLock.writeLock()
        writeLock.lock()
        try {
            pendingTasks.forEach { it.cancel(true) }
            activeTasks.forEach { it.cancel(true) }
            pendingTasks.clear()
            activeTasks.clear()
        } finally {
            for (i in 0 until count)
                readLock.lock()
            writeLock.unlock()
        }
    }


    fun hasTask(id: String): Boolean {
        val readLock = taskLock.readLock()
        readLock.lock()
        try {
            return !(find(id) == null && findActive(id) == null)
        } finally {
            readLock.unlock()
        }
    }

    internal fun submitSource(source: DownloadSource): Future<TaskResult>? {
        // When create returns null, nothing is submitted and null is returned.
        val task = DownloadTask.create(source)
        return task?.let { submit(it) }
    }

    fun submit(task: DownloadTask): Future<TaskResult> {
        // 先释放当前线程持有的读锁，才能获取写锁
        val readLock = taskLock.readLock()
        val count = if (taskLock.writeHoldCount == 0) {
            taskLock.readHoldCount
        } else {
            0
        }
        for (i in 0 until count)
            readLock.unlock()

        val writeLock = taskLock.writeLock()
        writeLock.lock()
        try {
            // Recorded before execute so that hasTask and cancelTask can find the task before a
            // worker takes it.
            pendingTasks.add(task)
        } finally {
            for (i in 0 until count)
                readLock.lock()
            writeLock.unlock()
        }
        execute(task)
        // The task is returned as its own Future.
        return task
    }

}
