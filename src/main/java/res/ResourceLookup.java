/*
 * Forwards view and string id lookups straight to resource.Res, with no caching or checks added.
 */
package res;

import resource.Res;

/** View and string ids by name, the same ids as resource.Res gives. */
public final class ResourceLookup {
    public static int id(String name) {
        return Res.getId(name);
    }

    public static int stringId(String name) {
        return Res.getStringId(name);
    }
}
