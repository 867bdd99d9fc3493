/*
 * Extends Function with a slope at x, which the Newton-Raphson solvers need.
 */
package syvodex.lib.math.equationsolver;

public interface Derivative extends Function {
  double getDerivativeAt( double x ) throws Exception;
}
