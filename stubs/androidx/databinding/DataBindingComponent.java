// Stand-in for androidx.databinding's runtime, which the registry does not serve: only what the
// project's binding classes and activities call.
package androidx.databinding;

/** Holds binding adapters; the project's layouts use none. */
public interface DataBindingComponent {
}
