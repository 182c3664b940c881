/*
 * Gives the permission dialog typed access to its confirm button. mapBindings fills a two-slot
 * array from the view tree by the id map, the private constructor casts slot 1, and PlainBinding
 * handles the root tag and rebind flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.R;

/**
 * Binding for splash_permission_dlg, a layout with no expressions: only its button is used.
 */
public class PermissionBinding extends PlainBinding {
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final Button confirmButton;

    public PermissionBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root (0, by its layout tag) and the button (1, by id).
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private PermissionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, bindings[0]);
        this.confirmButton = (Button) bindings[1];
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is the one read in the private constructor.
        sViewsWithIds.put(R.id.confirm_button, 1);
    }
}
