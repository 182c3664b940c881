package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.R;

/**
 * Binding for main_act, a layout with no expressions: the fragment container and the loading
 * overlay with its image and text.
 */
public class MainActBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout mainContainer;
    @NonNull
    public final LinearLayout loadingLayout;
    @NonNull
    public final ImageView loadingImage;
    @NonNull
    public final TextView loadingText;
    @NonNull
    private final FrameLayout mRootLayout;
    private long mDirtyFlags;

    public MainActBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: index 0 is the root, and 1-4 come from the id map below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private MainActBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mainContainer = (FrameLayout) bindings[1];
        this.loadingLayout = (LinearLayout) bindings[2];
        this.loadingImage = (ImageView) bindings[3];
        this.loadingText = (TextView) bindings[4];
        this.mDirtyFlags = -1;
        this.mRootLayout = (FrameLayout) bindings[0];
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
        sViewsWithIds.put(R.id.main_container, 1);
        sViewsWithIds.put(R.id.loading_layout, 2);
        sViewsWithIds.put(R.id.loading_image, 3);
        sViewsWithIds.put(R.id.loading_text, 4);
    }
}
