/*
 * One-variable function the solvers evaluate; getValueAt may throw, and the solvers rewrap that as
 * EquationSolverException.
 */
package syvodex.lib.math.equationsolver;

import java.io.Serializable;

public interface Function extends Serializable {
  double getValueAt( double x ) throws Exception;
}
