package androidx.databinding;

/**
 * What the data-binding compiler generates for an app: one getter per instance binding adapter.
 * This app's adapters are all static, so it has none.
 */
public interface DataBindingComponent {
}
