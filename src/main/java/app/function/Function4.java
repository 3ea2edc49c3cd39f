package app.function;

/**
 * Function type with four parameter types and a result type.
 */
public interface Function4<P1, P2, P3, P4, R> {
}
