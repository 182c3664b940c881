/*
 * Applies a ToolbarItem's title, colors and four show flags to a toolbar row of four round buttons
 * with tinted icons, and sends clicks on the buttons or the title to a BaseViewModel. setProduct,
 * setItem and markDirty each set a bit in mDirtyFlags under the object lock and call
 * requestRebind. executeBindings takes and clears the bits, then reads the product and writes the
 * views only when the product bit or the full-rebind bit is set. Five listeners are created once
 * and attached on a full rebind; each ends in handleClick, which looks up the item at click time.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.adapter.BindingAdapters;
import com.garnotra.ec.pluseoliveyoung.app.callback.ClickHandlerHolder;
import app.ui.base.BaseViewModel;
import model.ToolbarItem;

/**
 * Binds one ToolbarItem to a title and four icon buttons. Only a product change or a full rebind
 * updates the views. An item change only stores the view model that clicks are sent to.
 */
public class ProductItemBinding extends ProductItemBindingBase implements ClickHandlerHolder.ClickHandler {
    /**
     * Left null: mapBindings gets no id-to-slot table for this layout.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * These two icons take the second and the fourth button's color and visibility in
     * executeBindings.
     */
    @NonNull
    private final ImageView mboundView6;
    @NonNull
    private final ImageView mboundView9;
    /**
     * Each listener is built with its own id from 1 to 5; executeBindings gives 1 to 4 to the
     * buttons in order and 5 to the title.
     */
    private final View.OnClickListener mClickListener4;
    private final View.OnClickListener mClickListener2;
    private final View.OnClickListener mClickListener5;
    private final View.OnClickListener mClickListener3;
    private final View.OnClickListener mClickListener1;
    // 1: product changed, 4: item changed, 8: full rebind
    private long mDirtyFlags;

    public ProductItemBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private ProductItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[5], (ImageView) bindings[8], (RelativeLayout) bindings[0], (TextView) bindings[7], (View) bindings[1], (View) bindings[2], (View) bindings[3], (View) bindings[4]);
        this.mDirtyFlags = -1;
        // mapBindings finds these views by their tags; each tag is cleared once the view is held
        // in a field.
        this.firstIcon.setTag(null);
        this.thirdIcon.setTag(null);
        this.mboundView6 = (ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView9 = (ImageView) bindings[9];
        this.mboundView9.setTag(null);
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.thirdButton.setTag(null);
        this.fourthButton.setTag(null);
        setRootTag(root);
        this.mClickListener4 = new ClickHandlerHolder(this, 4);
        this.mClickListener2 = new ClickHandlerHolder(this, 2);
        this.mClickListener5 = new ClickHandlerHolder(this, 5);
        this.mClickListener3 = new ClickHandlerHolder(this, 3);
        this.mClickListener1 = new ClickHandlerHolder(this, 1);
        // Replaces the initial -1 with just the full-rebind bit before the first executeBindings.
        markDirty();
    }

    @Override
    public void setProduct(ToolbarItem product) {
        this.product = product;
        synchronized(this) {
            // OR keeps any bits not yet consumed, so a product change that follows markDirty still
            // yields a full rebind.
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setItem(BaseViewModel item) {
        this.item = item;
        synchronized(this) {
            // Bit 4 triggers no view update in executeBindings; requestRebind still runs, but the
            // pass finds nothing to write unless bit 1 or 8 is also set.
            this.mDirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void markDirty() {
        synchronized(this) {
            // Assigns rather than ORs: pending bits are replaced, yet bit 8 alone already
            // refreshes everything bits 1 and 4 would.
            this.mDirtyFlags = 8L;
        }

        this.requestRebind();
    }

    @Override
    public void setApp(OliveYoungGlobalApplication app) {
        // Only stores the value; it sets no dirty bit, requests no rebind, and executeBindings
        // never reads it.
        this.app = app;
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The ids are those of DataBinderMapperImpl's BR table: 1 app, 3 product, 4 item.
        if (variableId == 1) {
            // A value of another type fails this cast, and the ones below, with
            // ClassCastException.
            setApp((OliveYoungGlobalApplication) variable);
        } else if (variableId == 3) {
            setProduct((ToolbarItem) variable);
        } else if (variableId == 4) {
            setItem((BaseViewModel) variable);
        } else {
            // Unknown ids store nothing and report false.
            return false;
        }
        return true;
    }

    /**
     * No observable fields are registered (localFieldCount is 0), so field changes never mark this
     * binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void handleClick(int id, View image) {
        BaseViewModel viewModelItem;
        // All five ids take the same path: the clicked view goes to the current item's onClick and
        // the id is dropped, so the item tells the buttons and the title apart by the view alone.
        // A null item swallows the click.
        switch (id) {
            case 1:
                viewModelItem = this.item;
                if (viewModelItem != null) {
                    viewModelItem.onClick(image);
                }
                break;
            case 2:
                viewModelItem = this.item;
                if (viewModelItem != null) {
                    viewModelItem.onClick(image);
                }
                break;
            case 3:
                viewModelItem = this.item;
                if (viewModelItem != null) {
                    viewModelItem.onClick(image);
                }
                break;
            case 4:
                viewModelItem = this.item;
                if (viewModelItem != null) {
                    viewModelItem.onClick(image);
                }
                break;
            case 5:
                viewModelItem = this.item;
                if (viewModelItem != null) {
                    viewModelItem.onClick(image);
                }

        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        // Taking and clearing the bits under one lock means a setter that runs during the pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // Read once into a local, so the whole pass uses one product even if setProduct runs
        // meanwhile.
        ToolbarItem product = this.product;
        String title = null;
        int fourthColor = 0;
        int rootColor = 0;
        int secondColor = 0;
        int thirdColor = 0;
        int firstColor = 0;
        boolean showFirst = false;
        boolean transparent = false;
        boolean showFourth = false;
        boolean showSecond = false;
        boolean showThird = false;
        int firstVisibility = 0;
        int thirdVisibility = 0;
        int secondVisibility = 0;
        int fourthVisibility = 0;
        Drawable firstBackground = null;
        Drawable secondBackground = null;
        Drawable thirdBackground = null;
        Drawable fourthBackground = null;
        // Bit 1 or bit 8 triggers the update. With a null product the defaults stand: a null
        // title, zero tints, every button and icon INVISIBLE, and the opaque white look, since
        // transparent stays false.
        if ((dirtyFlags & 9L) != 0L) {
            if (product != null) {
                title = product.title;
                showFirst = product.showFirst;
                firstColor = product.firstColor;
                secondColor = product.secondColor;
                thirdColor = product.thirdColor;
                fourthColor = product.fourthColor;
                transparent = product.transparent;
                showThird = product.showThird;
                showSecond = product.showSecond;
                showFourth = product.showFourth;
            }

            if ((dirtyFlags & 9L) != 0L) {
                dirtyFlags |= showFirst ? 128L : 64L;
            }
            if ((dirtyFlags & 9L) != 0L) {
                dirtyFlags |= transparent ? 512L | 0x2000L | 0x8000L | 0x20000L | 2097152L : 256L | 0x1000L | 0x4000L | 0x10000L | 1048576L;
            }
            if ((dirtyFlags & 9L) != 0L) {
                dirtyFlags |= showThird ? 32L : 16L;
            }

            if ((dirtyFlags & 9L) != 0L) {
                dirtyFlags |= showSecond ? 524288L : 262144L;
            }

            if ((dirtyFlags & 9L) != 0L) {
                dirtyFlags |= showFourth ? 2048L : 1024L;
            }
            // Hidden buttons are INVISIBLE, so they keep their space and the other buttons do not shift.
            firstVisibility = showFirst ? View.VISIBLE : View.INVISIBLE;
            // transparent picks the almost-transparent ripple for all four buttons and a
            // transparent root color; otherwise each button gets the white ripple and the root
            // gets primary_white. Drawables are fetched anew from each button's own context on
            // every pass.
            if (transparent) {
                thirdBackground = AppCompatResources.getDrawable(this.thirdButton.getContext(), R.drawable.round_transparent_ripple_almost_trans);
            } else {
                thirdBackground = AppCompatResources.getDrawable(this.thirdButton.getContext(), R.drawable.round_white_ripple);
            }

            if (transparent) {
                secondBackground = AppCompatResources.getDrawable(this.secondButton.getContext(), R.drawable.round_transparent_ripple_almost_trans);
            } else {
                secondBackground = AppCompatResources.getDrawable(this.secondButton.getContext(), R.drawable.round_white_ripple);
            }

            if (transparent) {
                firstBackground = AppCompatResources.getDrawable(this.firstButton.getContext(), R.drawable.round_transparent_ripple_almost_trans);
            } else {
                firstBackground = AppCompatResources.getDrawable(this.firstButton.getContext(), R.drawable.round_white_ripple);
            }

            // getColorFromResource turns the color resource into a color int using the root
            // layout's context.
            rootColor = ViewDataBinding.getColorFromResource(this.rootLayout, transparent ? R.color.transparent : R.color.primary_white);
            fourthBackground = AppCompatResources.getDrawable(this.fourthButton.getContext(),
                    transparent ? R.drawable.round_transparent_ripple_almost_trans : R.drawable.round_white_ripple);

            if (showThird) {
                thirdVisibility = View.VISIBLE;
            } else {
                thirdVisibility = View.INVISIBLE;
            }

            if (showSecond) {
                secondVisibility = View.VISIBLE;
            } else {
                secondVisibility = View.INVISIBLE;
            }

            fourthVisibility = showFourth ? View.VISIBLE : View.INVISIBLE;
        }

        // Each icon shares its button's visibility, so a hidden button never shows its icon; for
        // example, showSecond false makes both secondButton and mboundView6 INVISIBLE.
        if ((dirtyFlags & 9L) != 0L) {
            this.firstIcon.setVisibility(firstVisibility);
            BindingAdapters.setTintColor(this.firstIcon, firstColor);
            this.thirdIcon.setVisibility(thirdVisibility);
            BindingAdapters.setTintColor(this.thirdIcon, thirdColor);
            this.mboundView6.setVisibility(secondVisibility);
            BindingAdapters.setTintColor(this.mboundView6, secondColor);
            this.mboundView9.setVisibility(fourthVisibility);
            BindingAdapters.setTintColor(this.mboundView9, fourthColor);
            ViewBindingAdapter.setBackground(this.rootLayout, BindingAdapters.resolveColor(rootColor));
            TextViewBindingAdapter.setText(this.titleView, title);
            ViewBindingAdapter.setBackground(this.firstButton, firstBackground);
            this.firstButton.setVisibility(firstVisibility);
            ViewBindingAdapter.setBackground(this.secondButton, secondBackground);
            this.secondButton.setVisibility(secondVisibility);
            ViewBindingAdapter.setBackground(this.thirdButton, thirdBackground);
            this.thirdButton.setVisibility(thirdVisibility);
            ViewBindingAdapter.setBackground(this.fourthButton, fourthBackground);
            this.fourthButton.setVisibility(fourthVisibility);
        }

        // Listeners are set only on a full rebind (construction, markDirty or invalidateAll); they
        // read item at click time, so setItem needs no rebinding of them.
        if ((dirtyFlags & 8L) != 0L) {
            this.titleView.setOnClickListener(this.mClickListener5);
            this.firstButton.setOnClickListener(this.mClickListener1);
            this.secondButton.setOnClickListener(this.mClickListener2);
            this.thirdButton.setOnClickListener(this.mClickListener3);
            this.fourthButton.setOnClickListener(this.mClickListener4);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    static {
        sViewsWithIds = null;
    }
}
