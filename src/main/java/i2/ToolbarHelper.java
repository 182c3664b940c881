/*
 * Ties one ToolbarItem and one ToolbarCallback to a toolbar fragment. getView builds a
 * ToolbarFragment and gives it this helper, and the fragment's createView binds navigator_frag to
 * the item, the helper and the application. onClick turns the id of a pressed view into one
 * callback call carrying the item. getView has to set the helper before the fragment creates its
 * view, as the helper is read only there.
 */
package i2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;

import app.binding.ProductItemBinding;
import app.ui.base.BaseFragment;
import app.ui.base.BaseViewModel;
import model.ToolbarItem;

/**
 * A screen's toolbar: getView makes its fragment, and clicks on its buttons reach the callback.
 */
public class ToolbarHelper extends BaseViewModel {
    private final ToolbarItem toolbarItem;
    private final ToolbarCallback callback;

    public ToolbarHelper(@NonNull Activity activity, ToolbarItem toolbarItem, ToolbarCallback callback) {
        super(activity);
        this.toolbarItem = toolbarItem;
        this.callback = callback;
    }

    /**
     * Makes the toolbar's fragment, for the caller to attach.
     */
    @NonNull
    public BaseFragment getView() {
        ToolbarFragment toolbar = new ToolbarFragment();
        toolbar.helper = this;
        // Each call builds a new fragment and stores it in the inherited fragment field, replacing
        // any earlier one.
        fragment = toolbar;
        return toolbar;
    }

    /**
     * The first button closes; the other three and the title are actions 1 to 4.
     */
    @Override
    public void onClick(@NonNull View view) {
        super.onClick(view);
        int id = view.getId();
        // Each known id calls one callback method with the helper's item; any other id calls none.
        if (id == R.id.first_button) {
            callback.onClose(toolbarItem);
        } else if (id == R.id.second_button) {
            callback.onAction1(toolbarItem);
        } else if (id == R.id.third_button) {
            callback.onAction2(toolbarItem);
        } else if (id == R.id.fourth_button) {
            callback.onAction3(toolbarItem);
        } else if (id == R.id.title_view) {
            callback.onAction4(toolbarItem);
        }
    }

    public interface ToolbarCallback {
        void onClose(ToolbarItem item);

        void onAction1(ToolbarItem item);

        void onAction2(ToolbarItem item);

        void onAction3(ToolbarItem item);

        void onAction4(ToolbarItem item);
    }

    /**
     * Shows navigator_frag bound to the helper's item, with the helper taking the clicks. Made by
     * getView; one the system recreates has no helper and shows an empty toolbar.
     */
    public static class ToolbarFragment extends BaseFragment {
        /**
         * Written by the outer getView, which can reach this private field because the class is
         * nested.
         */
        private ToolbarHelper helper;

        @NonNull
        @Override
        public View createView(@NonNull LayoutInflater inflater, ViewGroup container) {
            // attachToRoot is false because the fragment system adds the returned view to the
            // container itself.
            ProductItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.navigator_frag, container, false);
            if (helper != null) {
                binding.setProduct(helper.toolbarItem);
                binding.setItem(helper);
                binding.setApp(OliveYoungGlobalApplication.Companion.getInstance());
            }
            return binding.getRoot();
        }
    }
}
