/*
 * Attaches success and failure callbacks to a ListenableFuture. addCallback registers a
 * CallbackRunner as a listener that runs on the given executor. When it runs, the runner reads the
 * finished future's outcome and calls exactly one of onSuccess or onFailure. getDone expects the
 * future to be complete before it reads the value.
 */
package futures2;

import base.MoreObjects;
import base.Preconditions;
import internal.AbstractFuture;
import internal.FutureState;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class Futures extends AbstractFutureBase
{
    private static final class CallbackRunner<V> implements Runnable
    {
        final Future<V> future;
        final FutureCallback<? super V> callback;

        CallbackRunner(Future<V> future, FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            // For an AbstractFuture, a recorded failure is taken directly from FutureState and
            // reported without going through getDone.
            if (this.future instanceof AbstractFuture) {
                Throwable failure = FutureState.getFailure((AbstractFuture) this.future);
                if (failure != null) {
                    this.callback.onFailure(failure);
                    return;
                }
            }

            Object result;
            try {
                result = Futures.getDone(this.future);
            } catch (ExecutionException e) {
                this.callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                this.callback.onFailure(e);
                return;
            }

            this.callback.onSuccess((V) result);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(this.callback).toString();
        }
    }
    public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        // A null callback is rejected here, before any listener is attached to the future.
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackRunner<>(future, callback), executor);
    }


    public static <V> V getDone(Future<V> future) throws ExecutionException {
        Preconditions.p(future.isDone(), "Future was expected to be done: %s", future);
        return FutureValues.get(future);
    }
}
