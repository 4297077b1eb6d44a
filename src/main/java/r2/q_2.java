package r2;

/**
 * Marker interface with no methods of its own; it only ties implementors to h2.a_2.
 */
public interface q_2 extends h2.a_2 {
}
