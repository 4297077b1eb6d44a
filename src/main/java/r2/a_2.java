package r2;

/**
 * Zero-argument callable; the result is returned as a plain Object, so callers cast it themselves.
 */
public interface a_2 extends kotlin.Function {
    Object invoke();
}
