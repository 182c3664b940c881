/*
 * Binds the web fragment's views and routes the move button's clicks to a MainWebController. The
 * controller can be set at any time through setController or setVariable; both mark the binding
 * dirty and request a rebind, after which executeBindings runs. Only a full rebind does work: it
 * attaches the one click listener. That listener looks up the controller when clicked, so a later
 * controller change needs no view update of its own.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.callback.ClickHandlerHolder;
import com.garnotra.ec.pluseoliveyoung.app.main.MainWebController;

/**
 * Binding for main_body_frag: the web view under the developer URL bar. The bar's move button
 * sends its clicks to the controller.
 */
public class MainBodyFragBinding extends ViewDataBinding implements ClickHandlerHolder.ClickHandler {
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final WebView webView;
    @NonNull
    public final LinearLayout loadingLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final EditText urlInput;
    @NonNull
    private final Button mainUrlMove;
    @NonNull
    private final LinearLayout mRootLayout;
    /**
     * Built once and kept, so every rebind attaches the same listener instance.
     */
    private final View.OnClickListener mClickListener1;
    private MainWebController mController;
    // 1: controller changed, 2: full rebind
    private long mDirtyFlags;

    public MainBodyFragBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: index 0 is the root, and 1-5 come from the id map below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private MainBodyFragBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields: the layout watches no observable objects, so onFieldChange is
        // never consulted.
        super(bindingComponent, root, 0);
        this.webView = (WebView) bindings[1];
        this.loadingLayout = (LinearLayout) bindings[2];
        this.titleText = (TextView) bindings[3];
        this.urlInput = (EditText) bindings[4];
        this.mainUrlMove = (Button) bindings[5];
        this.mDirtyFlags = -1;
        this.mRootLayout = (LinearLayout) bindings[0];
        // The root's layout tag has served its lookup and is cleared. setRootTag then tags the
        // root with this binding so DataBindingUtil.getBinding can find it.
        this.mRootLayout.setTag((Object) null);
        setRootTag(root);
        // The 1 is handed back to handleClick as its id; with only one listener the id is not
        // checked.
        this.mClickListener1 = new ClickHandlerHolder(this, 1);
        // Sets the full-rebind bit, replacing the -1 above, so the first executeBindings attaches
        // the listener.
        invalidateAll();
    }

    public void setController(@Nullable MainWebController controller) {
        this.mController = controller;
        // Bits are ORed under the lock, so a change made while executeBindings is clearing the
        // flags is not lost.
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        // Tells observers of this binding that the variable with id 2 changed, before the rebind
        // is queued.
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: a full rebind covers every pending change.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 2 is the controller's id in DataBinderMapperImpl's BR table.
        if (variableId == 2) {
            setController((MainWebController) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void handleClick(int id, View view) {
        // The controller is read at click time; with none set the click is dropped.
        MainWebController controller = this.mController;
        if (controller != null) {
            controller.onClick(view);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            // Read and cleared together under the lock; a change that arrives after this sets bits
            // again and schedules another pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // The listener reads the controller when clicked, so it is attached once per full rebind.
        if ((dirtyFlags & 2L) != 0L) {
            this.mainUrlMove.setOnClickListener(this.mClickListener1);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and again after any setter.
            return this.mDirtyFlags != 0L;
        }
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_webview, 1);
        sViewsWithIds.put(R.id.loading_layout, 2);
        sViewsWithIds.put(R.id.title_text, 3);
        sViewsWithIds.put(R.id.url_input, 4);
        sViewsWithIds.put(R.id.main_url_move, 5);
    }
}
