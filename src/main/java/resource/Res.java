/*
 * Looks resource ids up by name and type through the application's Resources, using the package
 * name of the running app.
 */
package resource;

import android.content.Context;

import com.gh.jranking.RankActivity;

/**
 * The app's resource ids by name. The context is that of the running RankActivity, which sets
 * RankActivity.instance in onCreate before its first lookup.
 */
public final class Res {
    public static int getIdentifier(String name, String type) {
        // RankActivity.instance must already be set, or this line throws NullPointerException.
        Context context = RankActivity.instance.getApplicationContext();
        // getIdentifier returns 0 when no resource has that name and type, so a missing name gives
        // 0, not an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }
}
