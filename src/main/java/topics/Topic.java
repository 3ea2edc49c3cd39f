/*
 * Immutable value naming a topic by taxonomy version, model version and topic id. equals and
 * hashCode both use all three fields, so instances work as hash keys and set members.
 */
package topics;

public final class Topic {
    public final long taxonomyVersion;
    public final long modelVersion;
    public final int topicId;

    public Topic(long taxonomyVersion, long modelVersion, int topicId) {
        this.taxonomyVersion = taxonomyVersion;
        this.modelVersion = modelVersion;
        this.topicId = topicId;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof Topic)) {
            return false;
        }
        Topic topic = (Topic) obj;
        return this.taxonomyVersion == topic.taxonomyVersion && this.modelVersion == topic.modelVersion && this.topicId == topic.topicId;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // 961 is 31 squared, so this is the usual 31-based combination of the three fields; for
        // Topic(1, 2, 3) it gives 1 * 961 + 2 * 31 + 3 = 1026.
        return Long.hashCode(this.taxonomyVersion) * 961 + Long.hashCode(this.modelVersion) * 31 + this.topicId;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Topic(taxonomyVersion=" + this.taxonomyVersion + ", modelVersion=" + this.modelVersion + ", topicId=" + this.topicId + ")";
    }
}
