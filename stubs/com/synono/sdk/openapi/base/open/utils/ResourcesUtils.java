/* Stand-in for the host SDK (which can't be had): looks a string resource up by its name. */
package com.synono.sdk.openapi.base.open.utils;

import android.app.Activity;

public class ResourcesUtils {
    /** The string named {@code name} in the app's resources, or "" when there is none. */
    public static String getStringFromResources(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return id == 0 ? "" : activity.getString(id);
    }
}
