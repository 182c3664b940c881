/*
 * Binding for a loading screen whose layout has no variables: it only holds the two frames and the
 * loading image, text and LinearLayout for other code to show or hide. markDirty sets a single
 * dirty bit and requests a rebind. executeBindings only clears that bit, so hasPendingBindings
 * turns false with no view changed.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.R;

public class LoadingBinding extends FrameLayoutBindingBase {
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the root ConstraintLayout.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mRootLayout;
    private long mDirtyFlags;

    public LoadingBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private LoadingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 and 2 are frameTop and frameBody, passed here in the reverse order of their
        // slots.
        super(bindingComponent, root, 0, (FrameLayout) bindings[2], (FrameLayout) bindings[1], (ImageView) bindings[4], (LinearLayout) bindings[3], (TextView) bindings[5]);
        this.mDirtyFlags = -1;
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to write to the views; clearing the flag makes hasPendingBindings
        // return false.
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

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.frameTop, 1);
        sViewsWithIds.put(R.id.frameBody, 2);
        sViewsWithIds.put(R.id.pb, 3);
        sViewsWithIds.put(R.id.ivLoading, 4);
        sViewsWithIds.put(R.id.tvLoading, 5);
    }
}
