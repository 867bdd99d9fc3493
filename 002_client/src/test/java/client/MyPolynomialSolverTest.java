/*
 * Checks EquationSolver's root finders on MyPolynomial, with a fresh solver given the function
 * through setFunction before each test. Bracketed calls have to reach the root 1 inside [0, 1.5],
 * while tolerance-only calls only have to land within 1e-3 of some root in ROOTS. Two further
 * tests cover a bracket without a sign change and Newton-Raphson on a function that has no
 * derivative.
 */
package client;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import syvodex.lib.math.equationsolver.EquationSolver;
import syvodex.lib.math.equationsolver.EquationSolverException;
import syvodex.lib.math.equationsolver.Function;

public class MyPolynomialSolverTest {

	/**
	 * The same roots that FunctionsQuestionAnswer's setFunction comment lists.
	 */
	private static final double[] ROOTS = { -50, 1, 2, 9, 11, 100, 1000 };

	private EquationSolver solver;

	@Before
	public void setUp() throws Exception {
		solver = new EquationSolver();
		solver.setFunction( new MyPolynomial() );
	}

	/**
	 * A linear scan; the 1e-3 margin is much wider than the 1e-6 tolerance the calls are given.
	 */
	private static void assertNearRoot( double x ) {
		for ( int i = 0; i < ROOTS.length; i++ )
			if ( Math.abs( x - ROOTS[i] ) < 1e-3 ) return;
		fail( x + " is no root of MyPolynomial" );
	}

	@Test
	public void everyMethodFindsTheRootInABracket() throws Exception {
		assertEquals( 1, solver.bisection( 0, 1.5, 1e-6, 100 ), 1e-5 );
		assertEquals( 1, solver.secant( 0, 1.5, 1e-6, 100 ), 1e-5 );
		assertEquals( 1, solver.regulaFalsi( 0, 1.5, 1e-6, 100 ), 1e-5 );
		assertEquals( 1, solver.ridders( 0, 1.5, 1e-6, 100 ), 1e-5 );
		assertEquals( 1, solver.brent( 0, 1.5, 1e-6, 100 ), 1e-5 );
		// newtonRaphson takes one starting point, not a bracket.
		assertEquals( 1, solver.newtonRaphson( 0, 1e-6, 100 ), 1e-5 );
		assertEquals( 1, solver.newtonRaphsonFailSafe( 0, 1.5, 1e-6, 100 ), 1e-5 );
	}

	@Test
	public void everyToleranceOnlyMethodFindsARoot() throws Exception {
		assertNearRoot( solver.bisection( 1e-6 ) );
		assertNearRoot( solver.secant( 1e-6 ) );
		assertNearRoot( solver.regulaFalsi( 1e-6 ) );
		assertNearRoot( solver.ridders( 1e-6 ) );
		assertNearRoot( solver.brent( 1e-6 ) );
		assertNearRoot( solver.newtonRaphson( 1e-6 ) );
		assertNearRoot( solver.newtonRaphsonFailSafe( 1e-6 ) );
	}

	@Test
	public void aBracketWithoutASignChangeIsRefused() throws Exception {
		try {
			// No root in ROOTS lies in [3, 8], which sits between the roots 2 and 9; the exact
			// message is asserted.
			solver.brent( 3, 8, 1e-6, 100 );
			fail();
		} catch ( EquationSolverException e ) {
			assertEquals( "Invalid bracketing interval", e.getMessage() );
		}
	}

	@Test
	public void newtonNeedsADerivative() throws Exception {
		// The lambda implements only Function, so brent still finds the square root of 2 in [0,
		// 2], while Newton-Raphson has to fail with a message naming Derivative.
		solver.setFunction( (Function) x -> x * x - 2 );
		assertEquals( Math.sqrt( 2 ), solver.brent( 0, 2, 1e-9, 100 ), 1e-8 );
		try {
			solver.newtonRaphson( 1, 1e-6, 100 );
			fail();
		} catch ( EquationSolverException e ) {
			assertTrue( e.getMessage().contains( "Derivative" ) );
		}
	}
}
