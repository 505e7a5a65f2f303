/*
 * Resolves resources by name at run time in the context's own package, so layouts, views and
 * styles need no generated R constants.
 */
package com.galneza.utils;

import android.content.Context;

/** Looks resources up by name in the app's package. */
public class ResourceUtil {
    public static int getIdentifier(Context ctx, String name, String type) {
        // Android returns 0 when no resource matches.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getLayoutId(Context ctx, String name) {
        return getIdentifier(ctx, name, "layout");
    }

    public static int getViewId(Context ctx, String name) {
        return getIdentifier(ctx, name, "id");
    }
}
