/*
 * Holds the platform TopicsManager and converts the project's TopicsRequest into the platform's
 * GetTopicsRequest.
 */
package topics;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;

import checks.Checks;

public abstract class BaseTopicsManager {
    public final TopicsManager manager;

    protected BaseTopicsManager(TopicsManager manager) {
        this.manager = manager;
    }

    /**
     * Sets only the SDK name; the platform keeps its default for the observation flag.
     */
    public GetTopicsRequest buildRequest(TopicsRequest request) {
        // A null request fails with the message "Parameter request is null" before the builder is
        // touched.
        Checks.notNullParameter(request, "request");
        return new GetTopicsRequest.Builder().setAdsSdkName(request.getAdsSdkName()).build();
    }
}
