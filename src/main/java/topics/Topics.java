/*
 * Holds a list of Topic values whose equality and hash ignore order.
 */
package topics;

import checks.Checks;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class Topics {
    public final List<Topic> topics;

    public Topics(List<Topic> list) {
        Checks.notNullParameter(list, "topics");
        this.topics = list;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Topics)) {
            return false;
        }
        Topics topics = (Topics) obj;
        if (this.topics.size() != topics.topics.size()) {
            return false;
        }
        // Sizes are compared first and then the contents as sets, so [a, b] equals [b, a], and [a,
        // a, b] also equals [a, b, b], since both have size 3 and the set {a, b}.
        return Checks.areEqual(new HashSet<>(this.topics), new HashSet<>(topics.topics));
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashing the same set that equals compares keeps the hash codes of equal objects equal.
        return Objects.hash(new HashSet<>(this.topics));
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Topics=" + this.topics;
    }
}
