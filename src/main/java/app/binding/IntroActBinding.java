/*
 * Gives the intro screen typed access to its splash image. The public constructor has mapBindings
 * fill a two-slot array from the view tree, and the private one casts the slots into fields, while
 * PlainBinding handles the root tag and rebind flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.R;

/**
 * Binding for intro_act, a layout with no expressions: it only exposes the splash image.
 */
public class IntroActBinding extends PlainBinding {
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView introImage;

    public IntroActBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root (0, by its layout tag) and the image (1, by id).
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private IntroActBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, bindings[0]);
        this.introImage = (ImageView) bindings[1];
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // The value is the slot index; it must match the one cast in the private constructor.
        sViewsWithIds.put(R.id.intro_image, 1);
    }
}
