package syvodex.lib.math.equationsolver;

import java.io.Serializable;

/**
 * You use the <I>EquationSolver</I> class to find roots of a function of one variable
 * by means of iterative numerical methods: bisection, secant, regula falsi, Ridders,
 * Brent, Newton-Raphson and a bracketed (fail-safe) Newton-Raphson.
 * <P>
 * The function is supplied as a {@link Function}; the Newton-Raphson methods require it
 * to implement {@link Derivative} as well.
 * <P>
 * This demo version of the class allows a limited number of method invocations per
 * Virtual Machine instance.
 *
 * @see syvodex.lib.math.equationsolver.Function
 * @see syvodex.lib.math.equationsolver.Derivative
 * @see syvodex.lib.math.equationsolver.EquationSolverException
 */

public class EquationSolver implements Serializable {
	
	/**
	 * Every public method takes one demo credit, then delegates to this implementation.
	 */
	private EquationSolverImplementation reference = null;
	
	public EquationSolver() {
		reference = new EquationSolverImplementation();
	}

	/**
	 * Constructing, unlike setFunction, uses no demo credit.
	 */
	public EquationSolver( Function function ) {
		reference = new EquationSolverImplementation( function );
	}
	
	
/*  | | | | | | | | | | |  */
/*  |PUBLIC methods  */
/*  | | | | | | | | | | |  */

	public void setFunction( Function function ) throws EquationSolverDemoException {
		// Even setting the function costs one demo credit.
		payUp();
		reference.setFunction( function );
	}
	
	/**
	 * Overloads taking only a tolerance search for a bracket around 0 themselves and return NaN
	 * when none is found.
	 */
	public double bisection( double tolerance ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		// The credit is taken before solving, so a call that then fails still counts.
		payUp();
		return reference.bisection ( tolerance );
	}
	public double bisection( double a, double b, double tolerance, long nmax ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.bisection ( a, b, tolerance, nmax );
	}
	public double secant( double tolerance ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.secant( tolerance );
	}
	public double secant( double a, double b, double tolerance, long nmax ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.secant( a, b, tolerance, nmax );
	}
	public double brent( double tolerance ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.brent ( tolerance );
	}
	public double brent( double a, double b, double tolerance, long nmax ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.brent ( a, b, tolerance, nmax );
	}
	public double regulaFalsi( double tolerance ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.regulaFalsi ( tolerance );
	}
	public double regulaFalsi( double a, double b, double tolerance, long nmax ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.regulaFalsi ( a, b, tolerance, nmax );
	}
	public double ridders( double tolerance ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.ridders ( tolerance );
	}
	public double ridders( double a, double b, double tolerance, long nmax ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.ridders ( a, b, tolerance, nmax );
	}
	public double newtonRaphson( double tolerance ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.newtonRaphson ( tolerance );
	}
	/**
	 * Starts from a and needs the function to implement Derivative; no bracket is checked.
	 */
	public double newtonRaphson( double a, double tolerance, long nmax ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.newtonRaphson ( a, tolerance, nmax );
	}
	public double newtonRaphsonFailSafe( double tolerance ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.newtonRaphsonFailSafe ( tolerance );
	}
	public double newtonRaphsonFailSafe( double a, double b, double tolerance, long nmax ) 
		throws EquationSolverException, EquationSolverDemoException 
	{
		payUp();
		return reference.newtonRaphsonFailSafe ( a, b, tolerance, nmax );
	}


/*  | | | | | | | | | | |  */
/*  |IMPLEMENTATION class	*/
/*  | | | | | | | | | | |  */

	private static class EquationSolverImplementation implements Serializable {
		/**
		 * Cap on expansion steps, and the fixed iteration limit for Ridders and Brent.
		 */
		private static final long ENTRIES				= 1000;
		/**
		 * Each expansion moves one end out by 1.6 widths, so the width grows 2.6 times: width 1
		 * becomes 2.6.
		 */
		private static final double FACTOR				= 1.6;
		/**
		 * Expansion is limited so the interval width stays near this size.
		 */
		private static final double MAX					= 1.E12;
		private static final long NEWTON_ENTRIES		= 1000;
		private static final long SHRINK_RATIO			= 100;
		private Function f								= null;
		private static final long ITMAX					= 1000;
		/**
		 * Relative part of Brent's tolerance, scaled by |b|.
		 */
		private static final double EPS					= 3.e-8;
		private static final double CON					= 1.4;
		private static final double CON2				= CON * CON;
		private static final double BIG					= 1.e30;
		private static final int NTAB					= 10;
		private static final double SAFE				= 2.0;

		public EquationSolverImplementation() { f = null; }

		public EquationSolverImplementation( Object function ) {
			f = retrieveDeliveryAsFunction( function );
		}

		public void setFunction( Object function ) {
			f = retrieveDeliveryAsFunction( function );
		}

		/**
		 * A plain cast; whether it is also a Derivative is checked only by the Newton methods.
		 */
		private Function retrieveDeliveryAsFunction( Object function ) {
			return (Function) function;
		}
		
		/**
		 * f(a) and f(b) must not share a strict sign; a zero at either end passes. Returns the
		 * last midpoint, or 0 when nmax is 0.
		 */
		public double bisection( double a, double b, double tolerance, long nmax )
				throws EquationSolverException {
			long n;
			double fa = 0;
			double fb = 0;
			double mid = 0;
			double fmid;
			double dx = Math.abs( b - a );

			// in:  a, b endpoints of interval containing root
			// 		tolerance value for convergence test
			// 		nmax solver must finish in nmax iterations
			// out:  value of x at which f(x) appears to be zero, or error message

			try {
				fa = f.getValueAt(a);
				fb = f.getValueAt(b);
			} catch (Exception e) {
				throwFunctionException(e);
			}

			if ( ( fa > 0. && fb > 0. ) || ( fa < 0. && fb < 0. ) ) {
				throw new EquationSolverException("Invalid bracketing interval");
			}
			
			n = 0;
			try {
				while ( true ) {
					// Running out of steps returns the latest midpoint, not an error.
					if ( n++ >= nmax ) return(mid);	/* exceeded max number of solver steps */
					mid = (a+b)/2;
					fmid = f.getValueAt(mid);
					dx *= 0.5;	// halve the interval width
					// fa < fb means f rises from a to b; the half holding the sign change is kept.
					if ( fa < fb) {				/* adjust bounds */
						if ( fmid > 0.) {			/* f is increasing */
							b = mid;
							fb = fmid;
						} else {
							a = mid;
							fa = fmid;
						}
					} else {
						if ( fmid < 0.) {			/* f is decreasing */
							b = mid;
							fb = fmid;
						} else {
							a = mid;
							fa = fmid;
						}
					}
					// dx tracks the bracket width, so this stops once the width falls below
					// tolerance.
					if ( dx < tolerance ) return(mid);
			}
			} catch (Exception e) {
				throwGenericException(e);
			}

			return(mid);
		}

		/**
		 * Starts from [-tolerance/2, tolerance/2], widens it until the sign changes, and returns
		 * NaN when that fails.
		 */
		public double bisection( double tolerance )
				throws EquationSolverException {
			long nmax;
			double tol = tolerance / 2.;
			double bounds[] = { -tol, tol };

			// in:  tolerance value for convergence test
			// out:  value of x at which f(x) appears to be zero, or error message

			if ( expandInterval ( bounds ) ) {
				// Halvings needed to shrink the found width to tolerance: width 1.5e-3 and
				// tolerance 1e-6 give log2(1500) ≈ 10.55, cut to 10.
				nmax = (int) ( Math.log ( Math.abs ( bounds[1] - bounds[0] ) / tolerance ) / Math.log( 2. ) );
				return bisection ( bounds[0], bounds[1], tolerance, nmax );
			} else
				return Double.NaN;
		}

		public double secant( double tolerance )
				throws EquationSolverException {
			long nmax;
			double tol = tolerance / 2.;
			double bounds[] = { -tol, tol };

			// in:  tolerance value for convergence test
			// out:  value of x at which f(x) appears to be zero, or error message

			if ( expandInterval ( bounds ) ) {
				nmax = (int) ( Math.log ( Math.abs ( bounds[1] - bounds[0] ) / tolerance ) / Math.log( 2. ) );
				return secant ( bounds[0], bounds[1], tolerance, nmax );
			} else
				return Double.NaN;
		}

		public double regulaFalsi( double tolerance )
				throws EquationSolverException {
			long nmax;
			double tol = tolerance / 2.;
			double bounds[] = { -tol, tol };

			// in:  tolerance value for convergence test
			// out:  value of x at which f(x) appears to be zero, or error message

			if ( expandInterval ( bounds ) ) {
				nmax = (int) ( Math.log ( Math.abs ( bounds[1] - bounds[0] ) / tolerance ) / Math.log( 2. ) );
				return regulaFalsi ( bounds[0], bounds[1], tolerance, nmax );
			} else
				return Double.NaN;
		}

		public double ridders( double tolerance )
				throws EquationSolverException {
			long nmax;
			double tol = tolerance / 2.;
			double bounds[] = { -tol, tol };

			// in:  tolerance value for convergence test
			// out:  value of x at which f(x) appears to be zero, or error message

			if ( expandInterval ( bounds ) ) {
				// Ridders and Brent get the fixed limit ENTRIES instead of a width-based count.
				nmax = ENTRIES;		// ...use a default (fixed limit) value here
				return ridders ( bounds[0], bounds[1], tolerance, nmax );
			} else
				return Double.NaN;
		}

		public double brent( double tolerance )
				throws EquationSolverException {
			long nmax;
			double tol = tolerance / 2.;
			double bounds[] = { -tol, tol };

			// in:  tolerance value for convergence test
			// out:  value of x at which f(x) appears to be zero, or error message

			if ( expandInterval ( bounds ) ) {
				nmax = ENTRIES;		// ...use a default (fixed limit) value here
				return brent ( bounds[0], bounds[1], tolerance, nmax );
			} else
				return Double.NaN;
		}

		public double newtonRaphson ( double tolerance )
				throws EquationSolverException {
			// Starts at x = 0 with NEWTON_ENTRIES steps; no bracket search is done.
			return newtonRaphson ( 0., tolerance, NEWTON_ENTRIES );
		}

		public double newtonRaphsonFailSafe( double tolerance )
				throws EquationSolverException {
			long nmax;
			double tol = tolerance / 2.;
			double bounds[] = { -tol, tol };

			// in:  tolerance value for convergence test
			// out:  value of x at which f(x) appears to be zero, or error message

			if ( expandInterval ( bounds ) ) {
				nmax = (int) ( Math.log ( Math.abs ( bounds[1] - bounds[0] ) / tolerance ) / Math.log( 2. ) );
				return newtonRaphsonFailSafe ( bounds[0], bounds[1], tolerance, nmax );
			} else
				return Double.NaN;
		}

		/**
		 * The bracket is checked only at the start; the oldest point is always dropped, so later
		 * iterates may leave it.
		 */
		public double secant( double a, double b, double tolerance, long nmax )
				throws EquationSolverException {
			long n;

			// in:  a, b endpoints of interval containing root
			// 		tolerance value for convergence test
			// 		nmax solver must finish in nmax iterations
			// out:  value of x at which f(x) appears to be zero, or error message

			double fa = 0;
			double fb = 0;
			double c = 0;
			double fc;

			try {
				fa = f.getValueAt(a);
				fb = f.getValueAt(b);
			} catch (Exception e) {
				throwFunctionException(e);
			}

			if ( ( fa > 0. && fb > 0. ) || ( fa < 0. && fb < 0. ) ) {
				throw new EquationSolverException( "Invalid bracketing interval" );
			}

			n = 0;

			try {
				while ( true ) {
					// Out of steps: returns the latest estimate, or 0 if nmax is 0.
					if ( n++ >= nmax) return(c);
					c = b - fb * (b - a) / (fb - fa);
					fc = f.getValueAt(c);
					// tolerance condition for two consecutive approximations
					if (-tolerance < c - b && c - b < tolerance) {
						return c;
					//Otherwise set a,b,fa,fb for next iteration
					} else {
						a = b;
						fa = fb;
						b = c;
						fb = fc;
					}
				}
			} catch (Exception e) {
				throwGenericException(e);
			}
			return c;
		}

		/**
		 * Unlike secant, keeps a sign change between a and b by replacing the endpoint whose sign
		 * matches f(c).
		 */
		public double regulaFalsi( double a, double b, double tolerance, long nmax )
				throws EquationSolverException {
			long n;

			// in:  a, b approximate endpoints of interval containing root
			// 		tolerance value for convergence test
			// 		nmax solver must finish in nmax iterations
			// out:  value of x at which f(x) appears to be zero, or error message

			double c = 0;
			double fa = 0;
			double fb = 0;
			double fc = 0;
			double y;

			try {
				fa = f.getValueAt(a);
				fb = f.getValueAt(b);
			} catch (Exception e) {
				throwFunctionException(e);
			}

			if ( ( fa > 0. && fb > 0. ) || ( fa < 0. && fb < 0. ) ) {
				throw new EquationSolverException( "Invalid bracketing interval" );
			}
			n = 0;
			try {
				while (true) {
					if (n++ >= nmax) return(c);
					c = b - fb * (b - a) / (fb - fa);
					fc = f.getValueAt(c);
					// replace the endpoint whose value has the same sign as f(c)
					if (( fa < 0. && fc < 0. ) || ( fa > 0. && fc > 0. )) {
						y = c - a;
						a = c;
						fa = fc;	
					} else {
						y = c - b;
						b = c;
						fb = fc;
					}
					// y is how far the replaced endpoint moved; a small move ends the search.
					if ( Math.abs(y) < tolerance) break;
				}
			} catch (Exception e) {
				throwGenericException(e);
			}

			return c;
		}

		/**
		 * Needs f to implement Derivative; the cast below throws ClassCastException otherwise.
		 */
		public double newtonRaphson ( double a, double tolerance, long nmax )
						throws EquationSolverException {
			long n = 0;
			double c = 0;
			Derivative g = null;

			// in: the class has to implement a derivative method
			// out: a root of the function

			try {
				g = (Derivative) f;
			} catch (ClassCastException ke) {
				throw new EquationSolverException("Function does not implement the Derivative interface.");
			}
			try {
				while (true) {
					if (n++ >= nmax) return(c);
					double da = g.getDerivativeAt(a);
					if (da == 0.) {
						// Caught just below and rethrown by throwGenericException, so callers see
						// the wrapped message.
						throw new EquationSolverException( "Derivative is zero when x is " + a);
					}
					c = a - f.getValueAt(a) / da;
					// Stops when one step moves less than tolerance; c, the newer point, is
					// returned.
					if (-tolerance < c - a && c - a < tolerance) break;
					a = c;		// new a is old c
				}
			} catch (Exception e) {
				throwGenericException(e);
			}
			return(c);
		}

		/**
		 * Newton steps kept inside a bracket: f < 0 at xl and f > 0 at xh, with an exact zero
		 * assigned to xh.
		 */
		public double newtonRaphsonFailSafe( double x1, double x2, double xacc, long nmax )
				throws EquationSolverException {
			long n = 0;
			double df = 0, dx, dxold;
			double fval = 0, fh = 0, fl = 0;
			double temp, xh, xl, rts=0.;
			Derivative g = null;

			double factor =  2;

			try {
				g = (Derivative) f;
			} catch (ClassCastException ke) {
				throw new EquationSolverException("Function does not implement the Derivative interface.");
			}

			// in:  x1, x2 endpoints of interval containing root (must bracket)
			// 		xacc value for convergence test
			// 		nmax solver must finish in nmax iterations
			// out:  value of x at which f(x) appears to be zero, or error message

			try {
				fl = f.getValueAt(x1);
				fh = f.getValueAt(x2);
			} catch (Exception e) {
				throwFunctionException(e);
			}

			if ( ( fl > 0. && fh > 0. ) || ( fl < 0. && fh < 0. ) ) {
				throw new EquationSolverException( "Invalid bracketing interval" );
			}
			// An exact zero at an end is returned at once, so the rest sees strictly opposite
			// signs.
			if ( fl == 0. ) return(x1);
			if ( fh == 0. ) return(x2);
			if ( fl < 0. ) {
				xl = x1;
				xh = x2;
			} else {
				xh = x1;
				xl = x2;
			}
			rts = 0.5 * ( x1 + x2 );
			dxold = Math.abs ( x2 - x1 );
			dx = dxold;
			try {
				fval = f.getValueAt(rts);
				df = g.getDerivativeAt(rts);
			} catch (Exception e) {
				throwFunctionException(e);
			}
			try {
				while ( true ) {
					// Out of steps: the current estimate is returned without error.
					if ( n++ >= nmax ) return(rts);
					// Bisect when the Newton step would leave (xl, xh) or would not be under half
					// the step before last (factor 2).
					if ( ( ( ( rts - xh ) * df - fval ) * ( ( rts - xl ) * df - fval ) > 0. )
						|| ( Math.abs ( factor * fval ) > Math.abs ( dxold * df ) ) ) {
						// Bisection step
						dxold = dx;
						dx = 0.5 * ( xh - xl );
						rts = xl + dx;
						// Change in root is negligible
						if (xl == rts) return(rts);
					} else {
						// Newton-Raphson step
						dxold = dx;
						dx = fval / df;
						temp = rts;
						rts -= dx;
						// Change in root is negligible
						if (temp == rts) return(rts);
					}
					// Test for convergence
					if ( Math.abs ( dx ) < xacc ) return(rts);
					fval = f.getValueAt(rts);
					df = g.getDerivativeAt(rts);
					// Keep the root bracketed
					if ( fval < 0. )
						xl = rts;
					else
						xh = rts;
				}
			} catch (Exception e) {
				throwGenericException(e);
			}
			return(rts);
		}

		/**
		 * Returns recent, which starts as x1 and is also the answer when no valid step is
		 * possible.
		 */
		public double ridders( double x1, double x2, double xacc, long nmax )
				throws EquationSolverException {
			long n;
			double fl = 0;
			double fh = 0;
			double a = 0;
			double b = 0;
			double c = 0;
			double d = 0;
			double fc, fd = 0;
			double xnew = 0;
			double fnew;
			double recent = x1;

			// in x1,x2 endpoints of interval containing root (must bracket)
			//    xacc value for convergence test
			//    nmax solver must finish in nmax iterations
			// out:  the root, or error message

			try {
				fl = f.getValueAt(x1);
				fh = f.getValueAt(x2);
			} catch (Exception e) {
				throwFunctionException(e);
			}

			if ( ( fl > 0. && fh > 0. ) || ( fl < 0. && fh < 0. ) ) {
				throw new EquationSolverException( "Invalid bracketing interval" );
			}
			// Here at least one end value is zero or NaN; a zero end is returned directly,
			// otherwise x1.
			if (!( ( fl > 0. && fh < 0. ) || ( fl < 0. && fh > 0. ) )) {
				if (fl == 0.)
					return x1;
				else
				if (fh == 0.)
					return x2;
				else
					return recent;
			}

			a = x1;	b = x2;	n = 0;

			two_bracket_solver_steps:	try {
			do {
				n++;
				// The labeled break leaves the try, so running out of steps returns recent without
				// error.
				if (n > nmax) break two_bracket_solver_steps;

				c = 0.5 * (a + b);
				fc = f.getValueAt(c);
				// With fl*fh < 0, d is at least |fc|, so fd lies in [-1, 1].
				d = Math.sqrt(fc * fc - fl * fh);
				fd = fc / d;

				if (d == 0.) return recent;
				// Ridders' step from the midpoint c, oriented by which end has the larger value.
				xnew = c + (c - a) * (((fl >= fh) ? 1.0 : -1.0) * fd);
				// Consecutive estimates within xacc: the previous one is returned.
				if (Math.abs(xnew - recent) <= xacc) return recent;
				recent = xnew;
				fnew = f.getValueAt(recent);
				if (fnew == 0.) return recent;

				// Keep a sign change: (c, new point) when possible, otherwise move one end to the
				// new point.
				if (fc * fnew <= 0.) {
					a = c; fl = fc;
					b = recent; fh = fnew;
				} else if (fl * fnew <= 0.) {
					b = recent; fh = fnew;
				} else if (fh * fnew <= 0.) {
					a = recent; fl = fnew;
				}

			} while (!(Math.abs(b - a) <= xacc));
			} catch (Exception e) {
				throwGenericException(e);
			}
			return(recent);
		}

		/**
		 * b is the best estimate, c the point where f has the opposite sign, a the previous b.
		 */
		public double brent( double a, double b, double tolerance, long nmax )
				throws EquationSolverException {
			long n;
			double c, fc;
			double d = 0;
			double e = 0;
			double tol1, xm, p, q, r, s;
			double fa = 0;
			double fb = 0;

			// root brent solver
			// in:  a, b approximate endpoints of interval containing root
			// 		tolerance value for convergence test
			// 		nmax solver must finish in nmax iterations
			// out:  value of x at which f(x) appears to be zero, or error message

			c = b;	n = 0;

			try {
				fa = f.getValueAt(a);
				fb = f.getValueAt(b);
			} catch (Exception e1) {
				throwFunctionException(e1);
			}

			if ( ( fa > 0. && fb > 0. ) || ( fa < 0. && fb < 0. ) ) {
				throw new EquationSolverException("Invalid bracketing interval");
			}

			fc = fb;
			try {
				while( true ) {
					// Out of steps: returns the current best b.
					if (n++ >= nmax) return(b);
					// f(b) and f(c) share a sign: restore the bracket from a and reset both step
					// memories.
					if (( fb > 0. && fc > 0. ) || ( fb < 0. && fc < 0. )) {
						c = a;
						fc = fa;
						e = b - a;
						d = e;
					}
					// Swap so b has the smallest |f|; c keeps the opposite sign.
					if (Math.abs( fc ) < Math.abs( fb )) {
						a = b;
						b = c;
						c = a;
						fa = fb;
						fb = fc;
						fc = fa;
					}
					// E.g. b = 1, tolerance 1e-6: 2*3e-8*1 + 5e-7 = 5.6e-7.
					tol1 = 2. * EPS * Math.abs( b ) + 0.5 * tolerance;
					xm = 0.5 * (c - b);
					if (Math.abs(xm) <= tol1 || fb == 0.)
						return(b);
					// Interpolate only if the step before last was large enough and |f| is
					// shrinking.
					if (Math.abs( e ) >= tol1 && Math.abs( fa ) > Math.abs( fb )) {
						s = fb / fa;
						if ( a == c ) {
							// linear interpolation
							p = 2. * xm * s;
							q = 1. - s;
						} else {
							// Inverse quadratic interpolation
							q = fa / fc;
							r = fb / fc;
							p = s * (2. * xm * q * (q - r) - (b - a) * (r - 1.));
							q = (q - 1.) * (r - 1.) * (s - 1.);
						}
						if ( p > 0. ) q = -q;
						p = Math.abs( p );
						double min1 = 3. * xm * q - Math.abs( tol1 * q );
						double min2 = Math.abs( e * q );
						// Accept only if the step stays inside the bracket and is under half the
						// step before last.
						if ( (2. * p) < (min1 < min2 ? min1 : min2) ) {

							// accept interpolation
							e = d;
							d = p / q;
						} else {

							// use bisection
							d = xm;
							e = d;
						}
					} else {
						// bounds decreasing too slowly, use bisection
						d = xm;
						e = d;
					}
					// Move last best guess to a
					a = b;
					fa = fb;
					if (Math.abs( d ) > tol1)
						// Evaluate new trial root
						b += d;
					else
						b += SIGN( tol1, xm );
					fb = f.getValueAt(b);
				}
			} catch (Exception e1) {
				throwGenericException(e1);
			}
			return(b);
		}


		/**
		 * Returns a when b > 0, -a when b < 0, and 0 when b is 0.
		 */
		private double SIGN( double a, double b ) {
			if ( b < 0 )
				return -a;
			else
				if ( b > 0 )
					return a;
				else return 0;
		}

/*  | | | | | | | | | | |  */
/*  |PRIVATE methods		*/
/*  | | | | | | | | | | |  */

		private double derivative (double x) throws EquationSolverException {
			// Ridders' extrapolation of central differences
			double h;
			double [][] wk = new double [11][11];

			// out:  derivative at a point x

			h=100;
			if (h==0) return Double.NaN;

			int i,j;
			double err;
			double fac, errt;
			double ans = Double.NaN;

			try {
				wk[1][1] = (f.getValueAt(x + h) - f.getValueAt(x - h)) / (2. * h);
				err=BIG;
				// Successive columns in the Neville tableau will go over smaller differntial scales.
				for (i=2; i<=NTAB; i++) {
					h /= CON;

					wk[1][i] = (f.getValueAt(x + h) - f.getValueAt(x - h)) / (2. * h);

					// Compute next higher order result
					fac=CON2;
					for (j=2; j<=i; j++) {
						wk[j][i] = ( wk[j-1][i] * fac - wk[j-1][i-1] ) / ( fac - 1. );
						fac = CON2 * fac;
						errt = Math.max(Math.abs(wk[j][i]-wk[j-1][i]),Math.abs(wk[j][i]-wk[j-1][i-1]));
						// The error strategy is to compare each new extrapolation to one
						// order lower, both at the present stepsize and the previous one.
						if (errt <= err)  {
							err=errt;
							ans=wk[j][i];
						}
					}
					if (Math.abs(wk[i][i]-wk[i-1][i-1]) >= SAFE*err) break;
				}
			} catch (Exception e) {
				throwGenericException(e);
			}
			return ans;
		}

		private double inefficientDerivative( double x ) throws EquationSolverException {
			// out: derivative at x from one-sided difference quotients,
			// halving the step until left and right quotients agree

			long max_entries		= 100;
			double imp_error		= 0.0001;
			double a,b,c,h;
			double fa,fb;
			long n;

			n = 0;
			h = 0.1;							// initial value for step h
			a = x - h;
			b = x + h;
			double result = 0;
			double dL,dR;
			double dLa,dRa;

			try {
				c = f.getValueAt(x);
				do {
					if (n++ >= max_entries) return result;
					fa = f.getValueAt(a);
					fb = f.getValueAt(b);
					dR = (fb - c) / (b - x);
					dL = (c - fa) / (x - a);
					result = dR;
					if (dR>0) dRa=dR;else dRa=-dR;
					if (dL>0) dLa=dL;else dLa=-dL;
					if (-imp_error < dRa - dLa && dRa - dLa < imp_error) break;

					// halve the interval
					a=(x+a)/2;
					b=(x+b)/2;
				} while(true);
			} catch (Exception e) {
				throwGenericException(e);
			}
			return(result);
		}

		/**
		 * Widens bounds in place, pushing out the end with smaller |f|; false when the ends
		 * coincide or no sign change appears within m steps.
		 */
		private boolean expandInterval ( double[] bounds )
								throws EquationSolverException {
			long m;
			double f1;
			double f2;

			// in bounds start interval to be expanded
			// out: bounds expanded interval containing the root

			try {
				f1 = f.getValueAt(bounds[0]);
				f2 = f.getValueAt(bounds[1]);
				// Limits steps so the width stays near MAX: width 1e-6 gives ln(1e18)/ln(2.6) ≈
				// 43.4, so m = 43.
				m=(long) (Math.min( ENTRIES, Math.log(MAX/Math.abs(bounds[0]-bounds[1])) / Math.log( 2.6 )));

				if (bounds[0] == bounds[1]) return(false);

				for (int j=0; j<m; j++) {
					// Strict test: an exact zero at an end does not count as a bracket.
					if ( f1 * f2 < 0.) return(true);
					if ( Math.abs( f1 ) < Math.abs( f2 ) ) {
						bounds[0] = bounds[0] + FACTOR * ( bounds[0] - bounds[1] );
						f1 = f.getValueAt(bounds[0]);
					} else {
						bounds[1] = bounds[1] + FACTOR * ( bounds[1] - bounds[0] );
						f2 = f.getValueAt(bounds[1]);
					}
				}
			} catch (Exception e) {
				throwGenericException(e);
			}
			return(false);
		}

		private boolean shrinkInterval( double[] bounds, long m )
								throws EquationSolverException {
			double h;
			double fh;
			double f1,f2;

			// scan the interval on a linear grid from left to right
			// for sign changes

			try {
				h = ( bounds[1] - bounds[0] ) / m;
				f2 = f.getValueAt(bounds[0]);
				for (int j=0; j<m; j++) {
					f1 = f2;
					bounds[1] = bounds[0] + h;
					fh = f.getValueAt(bounds[1]);
					if ( f1 * fh <= 0. ) {
						return(true);
					}
					bounds[0] = bounds[1];
					f2 = fh;
				}
			} catch (Exception e) {
				throwGenericException(e);
			}
			return(false);
		}

		/**
		 * Always throws, wrapping even an EquationSolverException under the "Unexpected exception"
		 * prefix.
		 */
		private void throwGenericException( Exception e ) throws EquationSolverException {
			throw new EquationSolverException("Unexpected exception while performing "
				+"calculations: "+e.toString());
		}

		/**
		 * Always throws; an EquationSolverException from the function passes through unchanged.
		 */
		private void throwFunctionException( Exception e ) throws EquationSolverException {
			if ( e instanceof EquationSolverException )
				throw (EquationSolverException) e;
			else
				throw new EquationSolverException("Exception caught while evaluating "
					+"the function: "+e.toString());
		}

	}	// bottom of private EquationSolverImplementation unit...


/**
 * Used to manage the number of demo method calls.
 */

	private static int creditsLeft = 1500;


/**
 * Used to take the credit from the remaining <I>creditsLeft</I>.
 */

	private void payUp() throws EquationSolverDemoException {
		// creditsLeft is static, so all instances in one VM share the 1500 calls; at zero every
		// public method fails.
		if ( creditsLeft == 0 )
			throw new EquationSolverDemoException("The demo version of the "
				+"`EquationSolver' class became unavailable after 1500 "
				+"method invocations. If you wish to pick up where you left off "
				+"please restart this Virtual Machine instance.");
		else
			creditsLeft -= 1;
	}

}	// bottom of EquationSolver wrapper unit...
