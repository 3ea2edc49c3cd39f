/*
 * Checks both topics managers' request building, Topics equality and null checks under
 * Robolectric, feeding the same TopicsRequest to each so the difference between them shows.
 */
package topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.adservices.topics.GetTopicsRequest;
import android.content.Context;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
    @Test
    public void requestIsBuiltWithBothFlags() {
        Context context = RuntimeEnvironment.getApplication();
        // TopicsManagerImpl carries the request's false flag into shouldRecordObservation.
        GetTopicsRequest request = new TopicsManagerImpl(context).buildRequest(new TopicsRequest("sdk.example", false));
        assertEquals("sdk.example", request.getAdsSdkName());
        assertFalse(request.shouldRecordObservation());
        // LegacyTopicsManager records the observation even though false was asked.
        GetTopicsRequest legacy = new LegacyTopicsManager(context).buildRequest(new TopicsRequest("sdk.example", false));
        assertEquals("sdk.example", legacy.getAdsSdkName());
        assertTrue(legacy.shouldRecordObservation());
    }

    @Test
    public void topicsAreEqualRegardlessOfOrder() {
        Topic first = new Topic(2, 5, 10);
        Topic second = new Topic(2, 5, 11);
        Topics topics = new Topics(Arrays.asList(first, second));
        // The same topics in the other order: equality and hashCode must not depend on list order.
        Topics reversed = new Topics(Arrays.asList(new Topic(2, 5, 11), new Topic(2, 5, 10)));
        assertEquals(topics, reversed);
        assertEquals(topics.hashCode(), reversed.hashCode());
        // Same size, but a duplicate in place of the second topic must differ, so contents are
        // compared, not just size.
        assertNotEquals(topics, new Topics(Arrays.asList(first, first)));
    }

    @Test
    public void nullsAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        assertThrows(NullPointerException.class, () -> new TopicsRequest(null, true));
        assertThrows(NullPointerException.class, () -> new Topics(null));
        // A null request must fail inside buildRequest itself.
        assertThrows(NullPointerException.class, () -> new TopicsManagerImpl(context).buildRequest(null));
    }
}
