package syvodex.lib.math.equationsolver;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Spends all demo credits: Surefire gives this class a virtual machine of its own.
 */
public class EquationSolverDemoLimitTest {

	@Test
	public void the1501stCallFails() throws Exception {
		EquationSolver solver = new EquationSolver( (Function) x -> x - 1 );
		for ( int i = 0; i < 1500; i++ )
			assertEquals( 1, solver.brent( 0, 2, 1e-9, 100 ), 1e-8 );
		try {
			solver.brent( 0, 2, 1e-9, 100 );
			fail();
		} catch ( EquationSolverDemoException e ) {
			assertTrue( e.getMessage().contains( "1500" ) );
		}
	}
}
