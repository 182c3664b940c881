/*
 * Maps data-binding layouts to the binding classes that wrap their inflated views, and maps tags
 * and variable ids back to layout ids and names. A layout resource id is first turned into a small
 * local key by INTERNAL_LAYOUT_ID_LOOKUP, and the single-view getDataBinder then checks the root
 * view's tag string before building the matching binding. getLayoutId runs the other way, from a
 * tag string to a resource id, through InnerLayoutIdLookup. convertBrIdToString resolves a
 * variable id to its name through InnerBrLookup. All tables are static and filled once when their
 * class loads; nothing is written to them afterwards.
 */
package com.garnotra.ec.pluseoliveyoung;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.binding.IntroActBinding;
import app.binding.LoadingBinding;
import app.binding.MainActBinding;
import app.binding.MainBodyFragBinding;
import app.binding.OkDialogBinding;
import app.binding.PermissionBinding;
import app.binding.ProductItemBinding;
import app.binding.SettingsFragBinding;
import app.binding.YnDialogBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Holds keys 1 to 9 so that 0 stays free: SparseIntArray.get returns 0 for an absent key, and
   * getDataBinder reads 0 as a layout this mapper does not handle.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.intro_act, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_act, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_body_frag, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigator_frag, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ok_dialog, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_act, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_frag, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.splash_permission_dlg, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yn_dialog, 9);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists one extra mapper, from the androidx base adapters library, as a dependency of this
    // one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For example, R.layout.ok_dialog gives 5 and leads to case 5, while an id missing from the
    // table gives 0, skips the switch and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is required because it names which layout file the view came from, and each case
      // below compares it with the expected string.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts one exact tag of the form "layout/<name>_0". Any other non-null tag
      // throws IllegalArgumentException naming the layout and the tag that was received, so a view
      // is never silently bound with the wrong class.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/intro_act_0".equals(tag)) {
            return new IntroActBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for intro_act is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/main_act_0".equals(tag)) {
            return new MainActBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for main_act is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/main_body_frag_0".equals(tag)) {
            return new MainBodyFragBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for main_body_frag is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/navigator_frag_0".equals(tag)) {
            return new ProductItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for navigator_frag is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/ok_dialog_0".equals(tag)) {
            return new OkDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ok_dialog is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/settings_act_0".equals(tag)) {
            return new LoadingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for settings_act is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/settings_frag_0".equals(tag)) {
            return new SettingsFragBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for settings_frag is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/splash_permission_dlg_0".equals(tag)) {
            return new PermissionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for splash_permission_dlg is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/yn_dialog_0".equals(tag)) {
            return new YnDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for yn_dialog is invalid. Received: " + tag);
        }
        default:
          break;
      }
    }
    // Null is returned only when the layout id is not in the lookup table, because every matched
    // case either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives the same 0 result as an unknown tag, so callers need only one "not found"
    // check.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/yn_dialog_0" gives R.layout.yn_dialog, while a tag missing from the map
    // gives null here and 0 on the next line.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so 3 yields "product" but 8 yields
    // null.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * The variable ids the bindings use in setVariable and notifyPropertyChanged.
   */
  private static class InnerBrLookup {
    /**
     * Ids run from 0 to 7, and 0 is "_all".
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "app");
      sKeys.put(2, "controller");
      sKeys.put(3, "product");
      sKeys.put(4, "item");
      sKeys.put(5, "settings");
      sKeys.put(6, "user");
      sKeys.put(7, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder checks, so a tag accepted there
     * resolves here to the layout id that selected its case.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/intro_act_0", R.layout.intro_act);
      sKeys.put("layout/main_act_0", R.layout.main_act);
      sKeys.put("layout/main_body_frag_0", R.layout.main_body_frag);
      sKeys.put("layout/navigator_frag_0", R.layout.navigator_frag);
      sKeys.put("layout/ok_dialog_0", R.layout.ok_dialog);
      sKeys.put("layout/settings_act_0", R.layout.settings_act);
      sKeys.put("layout/settings_frag_0", R.layout.settings_frag);
      sKeys.put("layout/splash_permission_dlg_0", R.layout.splash_permission_dlg);
      sKeys.put("layout/yn_dialog_0", R.layout.yn_dialog);
    }
  }
}
