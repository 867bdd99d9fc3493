/*
 * Signals that the solver's demo call credits ran out; the constructor taking an Exception keeps
 * only the cause's text.
 */
package syvodex.lib.math.equationsolver;

public class EquationSolverDemoException extends java.lang.Exception 
{
	public EquationSolverDemoException() {
		super();
	}
	public EquationSolverDemoException( String msg ) {
		super( msg );
	}
	public EquationSolverDemoException( Exception m ) {
		super( m.toString() );
	}
}
