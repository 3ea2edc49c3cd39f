/*
 * Null checks that throw NullPointerException with a message naming the parameter or expression,
 * plus an equality test that tolerates null.
 */
package checks;

public final class Checks {
    public static void notNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " is null");
        }
    }

    public static void notNullValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal, and a null never equals a non-null value; for example,
        // areEqual(null, "a") is false without equals being called.
        return first == null ? second == null : first.equals(second);
    }
}
