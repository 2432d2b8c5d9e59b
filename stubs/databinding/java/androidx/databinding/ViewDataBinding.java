// STAND-IN for androidx.databinding.ViewDataBinding (data binding runtime), which no registry serves.
// The generated <Layout>Binding classes (stubs/databinding/gen_bindings.py) extend it.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
