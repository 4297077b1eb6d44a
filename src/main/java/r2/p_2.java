package r2;

/**
 * Two-argument callable; both arguments and the result are untyped Objects.
 */
public interface p_2 extends kotlin.Function {
    Object invoke(Object first, Object second);
}
