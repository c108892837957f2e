/*
 * Looks up Android resource ids by name at runtime, using the context held by UniSDK, so code can
 * reach resources without compile-time R references. Most getters pass a resource type string to
 * getResourcesIdByName, which calls Resources.getIdentifier and logs when nothing matches.
 * Styleable entries, which may be single ints or int arrays, go through getResourceId instead,
 * which uses reflection on the package's R class and its nested classes. UniSDK must already hold
 * a context before any getter runs.
 */
package com.dorvafen.unisdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class UniR {

    private static final String LAYOUT = "layout";
    private static final String DRAWABLE = "drawable";
    private static final String STRING = "string";
    private static final String STYLE = "style";
    private static final String ATTR = "attr";
    private static final String COLOR = "color";
    private static final String STYLEABLE = "styleable";
    private static final String ID = "id";
    private static final String DIMEN = "dimen";
    private static final String RAW = "raw";

    /**
     * A missing resource gives 0 rather than an exception, so a wrong name shows up only as the
     * logged error and as an invalid id later on.
     */
    private static int getResourcesIdByName(String type, String resId) {
        Context context = UniSDK.getInstance().getContext();
        int id = context.getResources().getIdentifier(resId, type, context.getPackageName());
        if (id == 0) {
            Log.e("UniSDK", "找不到" + type + "." + resId);
        }
        return id;
    }

    public static int getAttrId(String resourceName) {
        return getResourcesIdByName(ATTR, resourceName);
    }

    public static int getColorId(String resourceName) {
        return getResourcesIdByName(COLOR, resourceName);
    }

    public static int getDimenId(String resourceName) {
        return getResourcesIdByName(DIMEN, resourceName);
    }

    public static int getDrawableId(String resourceName) {
        return getResourcesIdByName(DRAWABLE, resourceName);
    }

    public static int getLayoutId(String resourceName) {
        return getResourcesIdByName(LAYOUT, resourceName);
    }

    public static int getRawId(String resourceName) {
        return getResourcesIdByName(RAW, resourceName);
    }

    public static int getStringId(String resourceName) {
        return getResourcesIdByName(STRING, resourceName);
    }

    public static int getViewID(String resourceName) {
        return getResourcesIdByName(ID, resourceName);
    }

    public static int getStyleId(String resourceName) {
        return getResourcesIdByName(STYLE, resourceName);
    }

    /**
     * The lookup searches the nested R class named styleable and returns 0 when no field
     * matches.
     */
    public static int getStyleableId(String resourceName) {
        Object result = getResourceId(UniSDK.getInstance().getContext(), resourceName, STYLEABLE);
        // A field that holds an int array would make this cast throw ClassCastException, so array
        // entries go through getStyleableArray.
        return result == null ? 0 : (Integer)result;
    }

    public static int[] getStyleableArray(String resourceName) {
        Object result = getResourceId(UniSDK.getInstance().getContext(), resourceName, STYLEABLE);
        // When no field matches, the result is an empty array rather than null, so callers can
        // still read its length.
        return result == null ? new int[0] : (int[])result;
    }

    public static int[] getResouceArray(String name, String clazz) {
        Activity activity = UniSDK.getInstance().getContext();
        // The name is accepted only when it has at least three dot-separated parts. The limit of 3
        // keeps everything after the second dot as the last part, so "R.styleable.Foo" looks up
        // field Foo in the class named by clazz, and "a.b" returns an empty array. The middle part
        // is ignored.
        if (name.split("\\.", 3).length == 3) {
            Object result = getResourceId(activity, name.split("\\.", 3)[2], clazz);
            return result == null ? new int[0] : (int[])result;
        }
        return new int[0];
    }

    private static Object getResourceId(Context context, String name, String clazz) {
        // The R class is looked up under the context's package name.
        String activityRClassName = context.getPackageName()+".R";
        try {
            Class<?> cls = Class.forName(activityRClassName);
            Class<?> innerClasses[] = cls.getClasses();
            for(Class<?> inner : innerClasses){
                String className = inner.getSimpleName();
                // Nested classes are matched by simple name, for example "styleable" for
                // R.styleable.
                if(className.equals(clazz)){
                    Field[] items = inner.getFields();
                    for(Field item : items){
                        if(item.getName().equals(name)){
                            // The R fields are static, so get is called with a null receiver.
                            return item.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and then returns the same null result as a missing
        // field.
        return null;
    }
}
