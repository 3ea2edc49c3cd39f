/*
 * Immutable request value holding an ads SDK name, which must not be null, and a flag for whether
 * the observation is recorded; equality and hashing use both fields.
 */
package topics;

import checks.Checks;

public final class TopicsRequest {
    public final String adsSdkName;
    public final boolean shouldRecordObservation;

    public static final class Companion {
    }

    public TopicsRequest() {
        // Delegates with an empty name and false.
        this("", false);
    }

    public TopicsRequest(String adsSdkName, boolean z) {
        Checks.notNullParameter(adsSdkName, "adsSdkName");
        this.adsSdkName = adsSdkName;
        this.shouldRecordObservation = z;
    }

    public final String getAdsSdkName() {
        return this.adsSdkName;
    }

    public final boolean getShouldRecordObservation() {
        return this.shouldRecordObservation;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TopicsRequest)) {
            return false;
        }
        TopicsRequest topicsRequest = (TopicsRequest) obj;
        return Checks.areEqual(this.adsSdkName, topicsRequest.adsSdkName) && this.shouldRecordObservation == topicsRequest.shouldRecordObservation;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // 31 times the name's hash, plus 1231 for true or 1237 for false, the same constants
        // Boolean.hashCode uses, so requests that are equal also hash equally.
        return (this.adsSdkName.hashCode() * 31) + (this.shouldRecordObservation ? 1231 : 1237);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The text starts with GetTopicsRequest, not with this class's own name.
        return "GetTopicsRequest: adsSdkName=" + this.adsSdkName + ", shouldRecordObservation=" + this.shouldRecordObservation;
    }
}
