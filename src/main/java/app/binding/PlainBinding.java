/*
 * Holds the shared bookkeeping for the expression-free bindings. The constructor clears the root's
 * layout tag, registers the binding on the root with setRootTag and marks it dirty, so
 * hasPendingBindings is true until the first executeBindings.
 */
package app.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the bindings for layouts with no expressions and no variables: they only expose their
 * views, so executeBindings has nothing to update beyond clearing the flag.
 */
public abstract class PlainBinding extends ViewDataBinding {
    /**
     * Starts non-zero; invalidateAll in the constructor replaces it with 1.
     */
    private long mDirtyFlags = -1;

    protected PlainBinding(DataBindingComponent bindingComponent, View root, Object rootLayout) {
        // Zero observed fields, so onFieldChange is never called.
        super(bindingComponent, root, 0);
        ((View) rootLayout).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false tells generic callers that no variable was taken.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }
}
