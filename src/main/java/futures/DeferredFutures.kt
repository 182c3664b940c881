package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import futures2.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred

/**
 * Expose this deferred as a future.
 *
 * @param tag An object handed back to [CallbackToFutureAdapter] as the debug tag
 * of the returned future.
 * Often you'll want a string description for debugging purposes.
 */
@Suppress("unused")
fun <T> Deferred<T>.asFuture(tag: Any? = "Deferred.asListenableFuture"): ListenableFuture<T> =
  CallbackToFutureAdapter.getFuture {
    // The returned tag becomes the debug tag of the future.
    bindCompleter(tag, it)
  }

private fun <T> Deferred<T>.bindCompleter(
  tag: Any?,
  completer: CallbackToFutureAdapter.Completer<T>
): Any? {
  invokeOnCompletion {
    // In here 'this' is the deferred
    if (it != null) {
      // A cancelled deferred cancels the future rather than failing it.
      if (it is CancellationException) {
        completer.setCancelled()
      } else {
        completer.setException(it)
      }
    } else {
      // Only reached when the deferred finished without a throwable, so getCompleted returns the
      // result instead of throwing.
      completer.set(getCompleted())
    }
  }
  return tag
}
