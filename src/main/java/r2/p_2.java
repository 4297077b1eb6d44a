package r2;

/**
 * Two-argument callable; both arguments and the result are untyped Objects.
 */
public interface p_2 extends h2.a_2 {
    Object invoke(Object first, Object second);
}
