// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills @InjectId fields (of the target's class and its superclasses) with findViewById.
 */
public final class Injector {
    private Injector() {
    }

    /** Looks the views up in the activity's content. */
    public static void injecting(Activity activity) {
        inject(activity, activity, null);
    }

    /** Looks the views up under root. */
    public static void injecting(Object target, View root) {
        inject(target, null, root);
    }

    /**
     * A view that is not found leaves its field as it is; a view of the wrong type throws.
     */
    private static void inject(Object target, Activity activity, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                InjectId injectId = field.getAnnotation(InjectId.class);
                if (injectId == null) {
                    continue;
                }
                View view = activity != null ? activity.findViewById(injectId.id()) : root.findViewById(injectId.id());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("Can't inject " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }
}
