/*
 * Gives BaseTopicsManager the platform TopicsManager and turns this package's TopicsRequest into
 * the platform GetTopicsRequest.
 */
package topics;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;
import android.content.Context;

import checks.Checks;

public final class TopicsManagerImpl extends BaseTopicsManager {
    public TopicsManagerImpl(Context context) {
        super(context.getSystemService(TopicsManager.class));
    }

    @Override // topics.BaseTopicsManager
    public final GetTopicsRequest buildRequest(TopicsRequest request) {
        Checks.notNullParameter(request, "request");
        GetTopicsRequest build = new GetTopicsRequest.Builder().setAdsSdkName(request.getAdsSdkName()).setShouldRecordObservation(request.getShouldRecordObservation()).build();
        Checks.notNullValue(build, "Builder()\n            .s…ion)\n            .build()");
        return build;
    }
}
