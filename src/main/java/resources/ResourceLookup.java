/*
 * A second forwarder to resource.Res that also allows lookup by any type; it has the same need as
 * Res for a running RankActivity.
 */
package resources;

import resource.Res;

/** Resource ids by name and type, the same ids as resource.Res gives. */
public final class ResourceLookup {
    public static int getResource(String name, String type) {
        return Res.getIdentifier(name, type);
    }

    public static int getId(String name) {
        return Res.getId(name);
    }
}
