/*
 * Gives the dialog code typed access to ok_dialog's title, message and confirm button. mapBindings
 * fills a four-slot array using the id map, the private constructor casts slots 1-3 into fields,
 * and PlainBinding handles the root tag and rebind flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.R;

/**
 * Binding for ok_dialog, a layout with no expressions: ConfirmDialog sets the texts itself.
 */
public class OkDialogBinding extends PlainBinding {
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final Button confirmButton;

    public OkDialogBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: index 0 is the root, and 1-3 come from the id map below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private OkDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, bindings[0]);
        this.titleText = (TextView) bindings[1];
        this.messageText = (TextView) bindings[2];
        // Must be a Button in the layout; the cast throws otherwise.
        this.confirmButton = (Button) bindings[3];
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Values are array slots; changing one requires changing the matching cast in the private
        // constructor too.
        sViewsWithIds.put(R.id.title_text, 1);
        sViewsWithIds.put(R.id.message_text, 2);
        sViewsWithIds.put(R.id.confirm_button, 3);
    }
}
