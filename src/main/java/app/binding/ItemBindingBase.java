/*
 * Abstract binding for a list row that holds a title, subtitle and action text inside a
 * RelativeLayout, plus the ItemViewModel a subclass shows in them.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.app.ui.item.ItemViewModel;

public abstract class ItemBindingBase extends ViewDataBinding {
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView actionView;
    /**
     * Stays null until a subclass's setItem stores a model; ItemTextBinding reads it on rebind and
     * on click.
     */
    protected ItemViewModel item;

    protected ItemBindingBase(Object bindingComponent, View root, int localFieldCount, RelativeLayout rootLayout, TextView titleView, TextView subtitleView, TextView actionView) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.actionView = actionView;
    }

    /**
     * ItemTextBinding's version stores the model, sets its dirty bit and requests a rebind.
     */
    public abstract void setItem(ItemViewModel item);
}
