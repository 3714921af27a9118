// Stands in for AndroidX data binding's runtime (androidx.databinding:databinding-runtime), which no registry serves.
package androidx.databinding;

/**
 * The component that supplies instance binding adapters. The app's layouts use only static
 * adapters, so it declares no getters; the default component is null.
 */
public interface DataBindingComponent {
}
