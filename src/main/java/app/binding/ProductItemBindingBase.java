/*
 * Declares the toolbar binding's shared surface. The constructor stores the eight views a subclass
 * has already located, in the order given, and the abstract setters let callers hand over the
 * three values the subclass binds. The subclass's setters fill these protected fields, and its
 * binding code reads them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;

import app.ui.base.BaseViewModel;
import model.ToolbarItem;

/**
 * Exposes the toolbar's views and holds the three values it binds. Subclasses implement the
 * setters and the binding itself.
 */
public abstract class ProductItemBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView firstIcon;
    @NonNull
    public final ImageView thirdIcon;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final View firstButton;
    @NonNull
    public final View secondButton;
    @NonNull
    public final View thirdButton;
    @NonNull
    public final View fourthButton;
    /**
     * Protected so the concrete binding can store and read these values.
     */
    protected ToolbarItem product;
    protected BaseViewModel item;
    protected OliveYoungGlobalApplication app;

    /**
     * Views are positional, and the four buttons share a type: passing them in another order
     * still compiles but binds the wrong views.
     */
    protected ProductItemBindingBase(Object bindingComponent, View root, int localFieldCount, ImageView firstIcon, ImageView thirdIcon, RelativeLayout rootLayout, TextView titleView, View firstButton, View secondButton, View thirdButton, View fourthButton) {
        // localFieldCount is the number of observable objects the subclass will watch through
        // onFieldChange.
        super(bindingComponent, root, localFieldCount);
        this.firstIcon = firstIcon;
        this.thirdIcon = thirdIcon;
        this.rootLayout = rootLayout;
        this.titleView = titleView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
    }

    /**
     * Abstract, so how a change is marked dirty and rebound is left to the subclass.
     */
    public abstract void setProduct(ToolbarItem product);

    /**
     * The view model every click goes to.
     */
    public abstract void setItem(BaseViewModel item);

    public abstract void setApp(OliveYoungGlobalApplication app);
}
