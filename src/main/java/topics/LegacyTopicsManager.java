/*
 * Hands the platform TopicsManager system service to BaseTopicsManager and adds no behaviour of
 * its own.
 */
package topics;

import android.adservices.topics.TopicsManager;
import android.content.Context;

public final class LegacyTopicsManager extends BaseTopicsManager {
    public LegacyTopicsManager(Context context) {
        super(context.getSystemService(TopicsManager.class));
    }
}
