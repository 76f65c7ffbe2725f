/*
 * Maps a throwable to a TaskResult: cancellation or interruption gives cancelled, anything else
 * gives failed.
 */
package app.cache

import app.cache.DownloadTask.TaskResult

// 辅助扩展：把 Throwable 转为 TaskResult
internal fun Throwable.toTaskResult(): TaskResult {
    return when (this) {
        is java.util.concurrent.CancellationException,
        is InterruptedException -> TaskResult.CancelledResult
        else -> TaskResult.FailedResult(this)
    }
}
