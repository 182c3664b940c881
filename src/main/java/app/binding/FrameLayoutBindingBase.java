/*
 * Abstract view binding for a layout with two frame containers and a loading indicator made of an
 * image, a text and a LinearLayout; subclasses locate the views and pass them in once.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FrameLayoutBindingBase extends ViewDataBinding {
    @NonNull
    public final FrameLayout frameBody;
    @NonNull
    public final FrameLayout frameTop;
    @NonNull
    public final ImageView ivLoading;
    @NonNull
    public final LinearLayout pb;
    @NonNull
    public final TextView tvLoading;

    /**
     * Each view is assigned once and stays fixed; callers must pass non-null views in this
     * positional order.
     */
    protected FrameLayoutBindingBase(Object bindingComponent, View root, int localFieldCount, FrameLayout frameBody, FrameLayout frameTop, ImageView ivLoading, LinearLayout pb, TextView tvLoading) {
        super(bindingComponent, root, localFieldCount);
        this.frameBody = frameBody;
        this.frameTop = frameTop;
        this.ivLoading = ivLoading;
        this.pb = pb;
        this.tvLoading = tvLoading;
    }
}
