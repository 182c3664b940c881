/*
 * Gives the main activity typed access to its fragment container and loading overlay. The public
 * constructor has mapBindings walk the view tree into a five-slot array, using the static id map
 * to place each view. The private constructor then casts the slots into final fields, and
 * PlainBinding clears the root's tag and keeps the rebind flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.R;

/**
 * Binding for main_act, a layout with no expressions: the fragment container and the loading
 * overlay with its image and text.
 */
public class MainActBinding extends PlainBinding {
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout mainContainer;
    @NonNull
    public final LinearLayout loadingLayout;
    @NonNull
    public final ImageView loadingImage;
    @NonNull
    public final TextView loadingText;

    public MainActBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: index 0 is the root, and 1-4 come from the id map below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private MainActBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, bindings[0]);
        // Each cast must match the view's type in main_act; a mismatch throws ClassCastException
        // when the binding is built.
        this.mainContainer = (FrameLayout) bindings[1];
        this.loadingLayout = (LinearLayout) bindings[2];
        this.loadingImage = (ImageView) bindings[3];
        this.loadingText = (TextView) bindings[4];
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Reordering these slots means moving the casts to the same indices.
        sViewsWithIds.put(R.id.main_container, 1);
        sViewsWithIds.put(R.id.loading_layout, 2);
        sViewsWithIds.put(R.id.loading_image, 3);
        sViewsWithIds.put(R.id.loading_text, 4);
    }
}
