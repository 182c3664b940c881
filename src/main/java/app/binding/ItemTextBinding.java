/*
 * Fills a row's title, subtitle and action text from an ItemViewModel and sends subtitle clicks
 * back to it. setItem and markDirty record what changed as bits in mDirtyFlags under the object
 * lock and call requestRebind. executeBindings later takes and clears those bits in one step and
 * updates only the views they cover. The click listener holds this binding, so a click reaches
 * whatever item is current at that moment.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.appsflyer.R;
import com.garnotra.ec.pluseoliveyoung.app.callback.ClickHandlerHolder;
import com.garnotra.ec.pluseoliveyoung.app.ui.item.ItemViewModel;

public class ItemTextBinding extends ItemBindingBase implements ClickHandlerHolder.ClickHandler {
    /**
     * Maps the top view id to slot 4, which the constructor casts to rootLayout.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout mRootContainer;
    private final View.OnClickListener mClickListener;
    // 1: item changed, 2: full rebind
    private long mDirtyFlags;

    public ItemTextBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ItemTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root container and slots 1 to 3 are action, title and subtitle, so the
        // argument order here differs from the slot numbers.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[4], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[1]);
        this.mDirtyFlags = -1;
        this.mRootContainer = (RelativeLayout) bindings[0];
        this.mRootContainer.setTag((Object) null);
        this.titleView.setTag((Object) null);
        this.subtitleView.setTag((Object) null);
        this.actionView.setTag((Object) null);
        setRootTag(root);
        // handleClick ignores the id, so the 1 given here has no effect on dispatch.
        this.mClickListener = new ClickHandlerHolder(this, 1);
        markDirty();
    }

    @Override
    public void setItem(ItemViewModel item) {
        this.item = item;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void markDirty() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public final void handleClick(int id, View image) {
        ItemViewModel viewModelItem = this.item;
        if (viewModelItem != null) {
            viewModelItem.onClick(image);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ItemViewModel viewModelItem = this.item;
        String subtitle = null;
        String action = null;
        String title = null;
        // Bit 1 or bit 2 refreshes the texts. Example: after setItem alone the flags are 1, so 1 &
        // 3 is nonzero and the texts change, while 1 & 2 is zero and the listener is not set
        // again. A null item leaves all three texts null.
        if ((dirtyFlags & 3L) != 0L) {
            if (viewModelItem != null) {
                subtitle = viewModelItem.getSubtitle();
                action = viewModelItem.getAction();
                title = viewModelItem.getTitle();
            }
        }

        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, title);
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
            TextViewBindingAdapter.setText(this.actionView, action);
        }

        // The listener is attached only on a full rebind; it need not change with the item, since
        // handleClick looks the item up when clicked.
        if ((dirtyFlags & 2L) != 0L) {
            this.subtitleView.setOnClickListener(this.mClickListener);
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
        sViewsWithIds.put(R.id.top, 4);
    }
}
