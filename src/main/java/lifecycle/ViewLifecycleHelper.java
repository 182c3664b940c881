/*
 * Collects Disposables in one CompositeDisposable; release clears it, disposing each one, yet the
 * helper still accepts new ones afterwards.
 */
package lifecycle;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** Holds a screen's Rx subscriptions until release() disposes them. */
public class ViewLifecycleHelper {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void release() {
        disposables.clear();
    }
}
