package r2;

/**
 * One-argument callable taking and returning Object; implementations cast the argument to the type
 * they expect.
 */
public interface l_2 extends kotlin.Function {
    Object invoke(Object arg);
}
