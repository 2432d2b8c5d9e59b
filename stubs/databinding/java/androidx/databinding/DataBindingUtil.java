// STAND-IN for androidx.databinding.DataBindingUtil (data binding runtime), which no registry serves.
// Binds a layout through <package>.databinding.<LayoutName>Binding.bind(View), written by
// stubs/databinding/gen_bindings.py; the class is found by the layout's resource name.
package androidx.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.InvocationTargetException;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(activity, content.getChildAt(0), layoutId);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            // Only the parent's last child is bound, so a merge layout that adds several roots
            // gets one binding root; the library binds every view the inflation added.
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(inflater.getContext(), view, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(Context context, View root, int layoutId) {
        String name = context.getResources().getResourceEntryName(layoutId);
        StringBuilder cls = new StringBuilder(context.getPackageName()).append(".databinding.");
        for (String part : name.split("_")) {
            if (!part.isEmpty()) {
                cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        try {
            return (T) Class.forName(cls + "Binding").getMethod("bind", View.class).invoke(null, root);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("binding " + cls + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no binding class " + cls + "Binding for layout " + name, e);
        }
    }
}
