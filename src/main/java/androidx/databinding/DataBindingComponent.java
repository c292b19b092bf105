package androidx.databinding;

/**
 * What the data-binding compiler generates beside the app (the build has no such compiler): the
 * component that binding adapters would come from; this app has none.
 */
public interface DataBindingComponent {
}
