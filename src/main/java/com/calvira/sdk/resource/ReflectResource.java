package com.calvira.sdk.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Looks resources up by name in the app's package (context.getPackageName()). A name that is not
 * found gives 0 for an id and null for a view, drawable or string.
 */
public class ReflectResource {

    private final Context context;

    private ReflectResource(Context context) {
        this.context = context;
    }

    public static ReflectResource getInstance(Context context) {
        return new ReflectResource(context);
    }

    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    /**
     * Inflates the named layout without a parent.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getLayoutView(String name) {
        int id = getLayoutId(name);
        if (id == 0) {
            return null;
        }
        return (T) LayoutInflater.from(context).inflate(id, null);
    }

    public int getWidgetViewID(String name) {
        return getId(name, "id");
    }

    public <T extends View> T getWidgetView(View root, String name) {
        int id = getWidgetViewID(name);
        if (id == 0) {
            return null;
        }
        return root.findViewById(id);
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id, context.getTheme());
    }

    /**
     * With arguments, the string is used as a format, as Context.getString(int, Object...) does.
     */
    public String getString(String name, Object... args) {
        int id = getId(name, "string");
        if (id == 0) {
            return null;
        }
        return args.length == 0 ? context.getString(id) : context.getString(id, args);
    }

    public int getStyleId(String name) {
        return getId(name, "style");
    }

    /**
     * Sets every @Inject field of target, including fields declared in its own superclasses (the
     * walk stops at the platform's classes), to the view under root whose id has the annotation's
     * name. A field whose view is not found keeps its value.
     */
    public void inject(View root, Object target) {
        for (Class<?> type = target.getClass(); type != null && !isPlatformClass(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Inject inject = field.getAnnotation(Inject.class);
                if (inject == null) {
                    continue;
                }
                View view = getWidgetView(root, inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot inject view \"" + inject.value() + "\" into "
                            + type.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    private static boolean isPlatformClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("android.") || name.startsWith("androidx.");
    }
}
