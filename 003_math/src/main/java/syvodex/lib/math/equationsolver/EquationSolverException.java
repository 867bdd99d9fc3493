/*
 * Checked exception with a message for bracketing, derivative or evaluation failures in the
 * solvers.
 */
package syvodex.lib.math.equationsolver;

public class EquationSolverException extends java.lang.Exception 
{
	public EquationSolverException( String msg ) {
		super( msg );
	}
}
