package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.R;

/**
 * Binding for splash_permission_dlg, a layout with no expressions: only its button is used.
 */
public class PermissionBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final Button confirmButton;
    @NonNull
    private final LinearLayout mRootLayout;
    private long mDirtyFlags;

    public PermissionBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root (0, by its layout tag) and the button (1, by id).
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private PermissionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.confirmButton = (Button) bindings[1];
        this.mDirtyFlags = -1;
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag((Object) null);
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
        // The layout has no variables.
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

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.confirm_button, 1);
    }
}
