/*
 * Turns resource names into ids with Resources.getIdentifier, looking in the app's own package
 * under the type layout, id, drawable or string.
 */
package com.oblalio.core.res;

import android.content.Context;

/**
 * Looks resources up by name in the app's package; 0 (or "" for strings) when missing.
 */
public class UIManager {

    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        int id = get(context, name, "string");
        // Guards against id 0: an unknown name yields "" instead of the exception getString would
        // throw.
        return id == 0 ? "" : context.getString(id);
    }
}
