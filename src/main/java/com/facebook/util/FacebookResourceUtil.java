/*
 * Resolves resource ids by name within the context's package. Most methods call
 * Resources.getIdentifier with a fixed type such as "layout" or "color", which returns 0 when
 * nothing matches. The two styleable methods instead go through getResourceId, which reads fields
 * of the package's generated R class by reflection, because styleable entries exist there as
 * fields rather than as identifiers.
 */
package com.facebook.util;

import android.content.Context;

import java.lang.reflect.Field;

public class FacebookResourceUtil {

    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout",
                context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string",
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable",
                context.getPackageName());
    }

    public static int getDimenId(Context context, String dimenName) {
        return context.getResources().getIdentifier(dimenName, "dimen",
                context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style",
                context.getPackageName());
    }

    /**
     * Returns the static value of the styleable field named styleName. A missing field gives null,
     * and a field holding an int rather than an int[] makes the cast throw ClassCastException.
     */
    public static int[] getStyleAbleArray(Context context, String styleName) {
        return (int[]) getResourceId(context, styleName, "styleable");
    }

    /**
     * Uses the same reflective lookup but expects an Integer field, an attribute index. A failed
     * lookup's null becomes 0, the same as getIdentifier's not-found value.
     */
    public static int getStyleAbleId(Context context, String styleName) {
        Object id = getResourceId(context, styleName, "styleable");
        return id == null ? 0 : (Integer) id;
    }

    public static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id",
                context.getPackageName());
    }

    public static int getColorId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color",
                context.getPackageName());
    }

    public static int getArrayId(Context context, String arrayName) {
        return context.getResources().getIdentifier(arrayName, "array",
                context.getPackageName());
    }

    // Looks up a field of the app's generated R class by reflection.
    private static Object getResourceId(Context context, String name, String type) {
        // Builds "<package>.R", scans its nested classes for the one whose simple name equals
        // type, such as "styleable", then scans that class's public fields for name. The match is
        // read with get(null) because R fields are static, and its name is printed to standard
        // output.
        String className = context.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(className);
            Class<?>[] classes = cls.getClasses();
            for (Class<?> clz : classes) {
                String simple = clz.getSimpleName();
                if (simple.equals(type)) {
                    for (Field field : clz.getFields()) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            System.out.println(fieldName);
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when nothing matched and after a caught exception, so callers cannot tell
        // the two apart.
        return null;
    }

}
