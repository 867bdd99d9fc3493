/*
 * Exercises Interpolation on small tables whose exact answers are known: a cubic through four
 * points, x squared with its true end slopes, a plane on a 4 x 3 grid, x times y on the unit cell,
 * and short ascending and descending tables. Each test compares results with the exact function to
 * within 1e-9, then passes inputs that have to be refused with an InterpolationException whose
 * message contains a given phrase.
 */
package syvodex.lib.math.interpolation;

import static org.junit.Assert.*;

import org.junit.Test;

public class InterpolationTest {

	private final Interpolation interpolation = new Interpolation();

	// y = x^3 on four points, and z = x + 10 y on a 4 x 3 grid
	private static final double[] X = { 1, 2, 4, 5 };
	private static final double[] CUBE = { 1, 8, 64, 125 };
	private static final double[] GRID1 = { 0, 1, 2, 3 };
	private static final double[] GRID2 = { 0, 1, 2 };
	/**
	 * PLANE[i][j] is GRID1[i] + 10 GRID2[j], one row per first-variable value: PLANE[3][2] is 3 +
	 * 20 = 23.
	 */
	private static final double[][] PLANE = { { 0, 10, 20 }, { 1, 11, 21 }, { 2, 12, 22 }, { 3, 13, 23 } };

	/**
	 * The callers catch Exception, so an exception of the wrong type still reaches the instanceof
	 * check and fails there.
	 */
	private static void assertRefused( String message, Exception e ) {
		assertTrue( e instanceof InterpolationException );
		assertTrue( e.getMessage(), e.getMessage().contains( message ) );
	}

	@Test
	public void polynomialInterpolationAndCoefficients() throws Exception {
		// Element 0 is the interpolated value, 3 cubed = 27. The coefficients of x cubed come
		// lowest power first as 0, 0, 0, 1.
		assertEquals( 27, interpolation.interpolateExtrapolatePolynomial( X, CUBE, 3 )[0], 1e-9 );
		assertArrayEquals( new double[] { 0, 0, 0, 1 }, interpolation.coefficientsInterpolatingPolynomial( X, CUBE ), 1e-9 );
		assertArrayEquals( new double[] { 0, 0, 0, 1 }, interpolation.coefficientsInterpolatingPolynomialStable( X, CUBE ), 1e-9 );
		try {
			// Two equal abscissas cannot be interpolated.
			interpolation.interpolateExtrapolatePolynomial( new double[] { 1, 1 }, new double[] { 2, 3 }, 0 );
			fail();
		} catch ( Exception e ) {
			assertRefused( "have the same value", e );
		}
		try {
			interpolation.coefficientsInterpolatingPolynomialStable( null, CUBE );
			fail();
		} catch ( Exception e ) {
			assertRefused( "Null", e );
		}
	}

	@Test
	public void rationalInterpolation() throws Exception {
		double[] values = new double[ X.length ];
		for ( int i = 0; i < X.length; i++ )
			values[i] = 1 / ( X[i] + 1 );
		assertEquals( 0.25, interpolation.rationalInterpolationExtrapolation( X, values, 3 )[0], 1e-9 );
		// x (x - 1) / (x + 1) has two adjacent zeros in its table, but no pole between them
		double[] grid = { 0, 1, 2, 3, 4 };
		double[] zeros = new double[ grid.length ];
		for ( int i = 0; i < grid.length; i++ )
			zeros[i] = grid[i] * ( grid[i] - 1 ) / ( grid[i] + 1 );
		// At 0.5: 0.5 times -0.5, divided by 1.5, is -0.25 / 1.5 = -1/6.
		assertEquals( -1. / 6, interpolation.rationalInterpolationExtrapolation( grid, zeros, 0.5 )[0], 1e-9 );
		try {
			interpolation.rationalInterpolationExtrapolation( new double[ 0 ], values, 3 );
			fail();
		} catch ( Exception e ) {
			assertRefused( "at least one element", e );
		}
	}

	@Test
	public void cubicSplines() throws Exception {
		double[] square = { 1, 4, 16, 25 };
		// clamped at the true slopes 2 and 10, a spline reproduces x^2 exactly
		double[] second = interpolation.cubicSpline2ndDifferential( X, square, 2, 10 );
		// The second derivative of x squared is 2 everywhere, and the clamped spline recovers it
		// at each of the four points; the spline then gives 9 at 3.
		assertArrayEquals( new double[] { 2, 2, 2, 2 }, second, 1e-9 );
		assertEquals( 9, interpolation.cubicSplinePointwisePreEvaluation( X, square, second, 3 ), 1e-9 );
		assertEquals( 9, interpolation.cubicSplinePointwise( X, square, 2, 10, 3 ), 1e-9 );
		try {
			// A single point is too few for a spline.
			interpolation.cubicSplinePointwise( new double[] { 1 }, new double[] { 1 }, 0, 0, 1 );
			fail();
		} catch ( Exception e ) {
			assertRefused( "at least 2 elements", e );
		}
	}

	@Test
	public void bicubicSplines() throws Exception {
		assertEquals( 7.5, interpolation.bicubicSplinePointwiseEvaluation( GRID1, GRID2, PLANE, 2.5, 0.5 ), 1e-9 );
		// One row of second derivatives along the second variable for each first-variable value,
		// so there are 4 rows.
		double[][] second = interpolation.interpolationFunction2ndDerivative( GRID2, PLANE );
		assertEquals( 4, second.length );
		// On the plane, z at (1.5, 1.5) is 1.5 + 15 = 16.5.
		assertEquals( 16.5, interpolation.bicubicSplinePointwiseEvaluationPreEvaluation( GRID1, GRID2, PLANE, second, 1.5, 1.5 ), 1e-9 );
		try {
			interpolation.interpolationFunction2ndDerivative( new double[] { 0 }, PLANE );
			fail();
		} catch ( Exception e ) {
			assertRefused( "at least 2 elements", e );
		}
	}

	@Test
	public void bicubicInterpolationOfACell() throws Exception {
		// f = x y on the unit cell: values and derivatives at ll, lr, ur, ul
		double[] f = { 0, 0, 1, 0 }, fx = { 0, 0, 1, 1 }, fy = { 0, 1, 1, 0 }, fxy = { 1, 1, 1, 1 };
		// At (0.5, 0.25) the value x y is 0.125, its x-derivative y is 0.25, and its y-derivative
		// x is 0.5.
		double[] expected = { 0.125, 0.25, 0.5 };
		assertArrayEquals( expected, interpolation.bicubicInterpolation( f, fx, fy, fxy, 0, 1, 0, 1, 0.5, 0.25 ), 1e-9 );
		double[][] c = interpolation.bicubicCoefficients( f, fx, fy, fxy, 1, 1 );
		assertArrayEquals( expected, interpolation.bicubicInterpolation( c, 0, 1, 0, 1, 0.5, 0.25 ), 1e-9 );
		try {
			// The x bounds 0 and 0 coincide.
			interpolation.bicubicInterpolation( f, fx, fy, fxy, 0, 0, 0, 1, 0, 0.25 );
			fail();
		} catch ( Exception e ) {
			assertRefused( "same coordinates", e );
		}
		try {
			// Three values where the cell needs four corners.
			interpolation.bicubicCoefficients( new double[ 3 ], fx, fy, fxy, 1, 1 );
			fail();
		} catch ( Exception e ) {
			assertRefused( "dataPoints", e );
		}
	}

	@Test
	public void locatingInATable() throws Exception {
		double[] descending = { 7, 6, 5, 4, 3, 2, 1, 0 };
		// 2.5 lies between entries 2 and 3 of 0, 1, 2, 3, giving 2; a value below the table gives
		// -1 and one above gives 3. In the descending table, 2.5 lies between indices 4 and 5,
		// giving 4, and 0, its last entry, gives 6.
		assertEquals( 2, interpolation.bisectionLocate( GRID1, 2.5 ) );
		assertEquals( -1, interpolation.bisectionLocate( GRID1, -1 ) );
		assertEquals( 3, interpolation.bisectionLocate( GRID1, 4 ) );
		assertEquals( 4, interpolation.huntBisectionLocate( descending, 2.5 ) );
		assertEquals( 6, interpolation.huntBisectionLocate( descending, 0 ) );
		try {
			// A null table is refused with "null" in the message.
			interpolation.huntBisectionLocate( null, 1 );
			fail();
		} catch ( Exception e ) {
			assertRefused( "null", e );
		}
	}
}
