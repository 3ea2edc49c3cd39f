/*
 * A single-constant enum used as the non-null result of a call that only reports completion.
 */
package outcome;

/** The value of a call that only reports completion. */
public enum Done {
    INSTANCE
}
