package r2;

/**
 * Marker interface with no methods of its own; it only ties implementors to kotlin.Function.
 */
public interface q_2 extends kotlin.Function {
}
