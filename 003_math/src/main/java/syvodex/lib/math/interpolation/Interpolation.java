package syvodex.lib.math.interpolation;

import java.io.Serializable;

/**
 * Basic interpolation routines in 1 and 2 dimensions.
 */
public class Interpolation implements Serializable
{
    /**
     * InterpolationImplementation has no fields, and its methods work only on their arguments, so
     * one instance per Interpolation serves every call. It must be Serializable because it is a
     * non-transient field of a Serializable class.
     */
    private InterpolationImplementation reference;

    /**
      * Default constructor.
      */
    public Interpolation()
    {
        reference = new InterpolationImplementation();
    }


    /**
     * Computes the coefficients of the bicubic interpolation over a grid cell, following the algorithm
     * of Press et al., <I>Numerical Recipes in C: The Art of Scientific Computing</I>.
     *
     * The coeefficients of the bicubic interpolation are computed over the unit (0,1) x,y domain. This 
     * way the interpolated values can be called for by scaling the real x,y domain into the (0,1) one.
     * See {@link Interpolation#bicubicInterpolation(double[],double[], double[],double[], double,double, double,double, double,double) bicubicInterpolation} method 
     * for more.
     *
     * @param	dataPoints				the array with the data point values of the function: these are at
     *										the lower-left, lower-right, upper-right and upper-left points
     *										of the enclosing grid cell edges.
     * @param	derivatives1stDirection	the array with the first derivative values of the function (d[function]/dx):
     *										these are at the lower-left, lower-right, upper-right and upper-left points
     *										of the enclosing grid cell edges.
     * @param	derivatives2ndDirection	the array with the derivative values of the function in the second direction (d[function]/dy):
     *										these are at the lower-left, lower-right, upper-right and upper-left points
     *										of the enclosing grid cell edges.
     * @param crossDerivatives			the array with the second cross-derivative values of the function (d2[function]/dxdy):
     *										these are at the lower-left, lower-right, upper-right and upper-left points
     *										of the enclosing grid cell edges.
     * @param xScale						the width of the enclosing rectangle grid cell
     * @param yScale						the height of the enclosing rectangle grid cell
     * @return							the 4x4 matrix of coefficients; the first index is the power in x,
     *										the second the power in y.
     * @exception	InterpolationException	if any of the arrays is null or not 4 elements long.
     */
    public double[][] bicubicCoefficients(double[] dataPoints, double[] derivatives1stDirection, double[] derivatives2ndDirection,
            double[] crossDerivatives, double xScale, double yScale)
            throws InterpolationException, InterpolationDemoException
    {
        // The credit is taken before any argument is checked, so a call rejected with
        // InterpolationException still uses one of the 750. Calls the implementation makes to its
        // own methods go straight to reference and cost nothing extra. An example is
        // bicubicInterpolation computing its coefficients.
        payUp();

        return reference.bicubicCoefficients(dataPoints, derivatives1stDirection, derivatives2ndDirection, crossDerivatives,
                xScale, yScale);
    
    }


    /**
     * Bicubic interpolation within the grid cell at x,y, following the algorithm of 
     * Press et al., <I>Numerical Recipes in C: The Art of Scientific Computing</I>.
     *
     * If the involved derivatives are not known they can easily be estimated from the function values 
     * at points around the one of interest; e.g. use centered finite-differences for internal grid points 
     * and one-sided finite-differences for points lying at the boundaries.
     *
	 * <b>Note that for that method the x,y parameters should be within the limits bounded by x1..xSize
	 * and y1..ySize.</b>
     *
     * @param	dataPoints				the array with the data point values of the function: these are at
     *										the lower-left, lower-right, upper-right and upper-left points
     *										of the enclosing grid cell edges.
     * @param	derivatives1stDirection	the array with the first derivative values of the function (d[function]/dx):
     *										these are at the lower-left, lower-right, upper-right and upper-left points
     *										of the enclosing grid cell edges.
     * @param	derivatives2ndDirection	the array with the derivative values of the function in the second direction (d[function]/dy):
     *										these are at the lower-left, lower-right, upper-right and upper-left points
     *										of the enclosing grid cell edges.
     * @param crossDerivatives			the array with the second cross-derivative values of the function (d2[function]/dxdy):
     *										these are at the lower-left, lower-right, upper-right and upper-left points
     *										of the enclosing grid cell edges.
     * @param	x1						the x-coordinate of the lower limit grid point where the function is valued.
     * @param xSize						the x-coordinate of the upper limit grid point where the function is valued.
     * @param	y1						the y-coordinate of the lower limit grid point where the function is valued.
     * @param ySize						the y-coordinate of the upper limit grid point where the function is valued.
     * @param	x						the x-coordinate of the point where the function should be evaluated.
     * @param	y						the y-coordinate of the point where the function should be evaluated.
     * @return							an array with {value, 1st derivative in x, 1st derivative in y} interpolated 
     *										values of the function and its derivatives.
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */
    public double[] bicubicInterpolation(double[] dataPoints, double[] derivatives1stDirection, double[] derivatives2ndDirection,
            double[] crossDerivatives, double x1, double xSize, double y1, double ySize, double x, double y)
            throws InterpolationException, InterpolationDemoException
    {
        // This computes the cell coefficients afresh on every call. For many points in one cell,
        // bicubicCoefficients once plus the coefficient overload avoids that work.
        payUp();

        return reference.bicubicInterpolation(dataPoints, derivatives1stDirection, derivatives2ndDirection, crossDerivatives,
                x1, xSize, y1, ySize, x, y);
    
    }

    /**
     * Bicubic interpolation in the grid cell given by the x,y interpolation coefficients, following the
     * algorithm of Press et al., <I>Numerical Recipes in C: The Art of Scientific Computing</I>.
     *
     * If the involved derivatives are not known they can easily be estimated from the function values 
     * at points around the one of interest; e.g. use centered finite-differences for internal grid points 
     * and one-sided finite-differences for points lying at the boundaries.
     *
     * @param	coefficients			the coeefficients of the bicubic interpolation as returned by the {@link
     *									Interpolation#bicubicCoefficients(double[],double[],double[],double[],
     *									double,double) bicubicCoefficients} method.
     * @param	x1						the x-coordinate of the lower limit grid point where the function is valued.
     * @param xSize						the x-coordinate of the upper limit grid point where the function is valued.
     * @param	y1						the y-coordinate of the lower limit grid point where the function is valued.
     * @param ySize						the y-coordinate of the upper limit grid point where the function is valued.
     * @param	x						the x-coordinate of the point where the function should be evaluated.
     * @param	y						the y-coordinate of the point where the function should be evaluated.
     * @return							an array with {value, 1st derivative in x, 1st derivative in y} interpolated 
     *										values of the function and its derivatives.
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */
    public double[] bicubicInterpolation(double[][] coefficients, double x1, double xSize, double y1, double ySize, double x,
            double y) throws InterpolationException, InterpolationDemoException
    {
        payUp();
        
        // The coefficients must have been built with the same cell sizes as given here, or the
        // derivatives returned are scaled wrongly.
        return reference.bicubicInterpolation(coefficients, x1, xSize, y1, ySize, x, y);
    
    }
    
    /**
      * Method that given the arrays <CODE>tabulationPointsInX</CODE> and 
      * <CODE>polynomialValues<CODE> that tabulate a function, and also
      * a point <CODE>x</CODE>, fits a polynomial through the tabulated
      * values and returns its value at x together with an error estimate.
      *
      * The method performs a Neville algorithm polynomial interpolation 
      * and returns two values: the interpolated value and the last
      * correction applied to it, which serves as an estimate of its error.
      *
      * @param	tabulationPointsInX	the array with the values of the variable who defines 
      *									the interpolation function.
      * @param	polynomialValues		tabulated values in the tabulation points where the 
      *									interpolating function is defined.
      * @param	x						the point where the value of the interpolating polynom
      *									whould be obtained. 
      * @return							an array like {value, error estimate}.
      * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
      */                 
     public double[] interpolateExtrapolatePolynomial(double tabulationPointsInX[], double polynomialValues[], double x)
     	throws InterpolationException, InterpolationDemoException
     {
        payUp();

        // Only as many points as the shorter array holds are used.
        return reference.interpolateExtrapolatePolynomial(tabulationPointsInX, polynomialValues, x);
        
     }


    /**
     * Method that given the arrays <CODE>tabulationPoints</CODE> and 
     * <CODE>functionValues<CODE> that tabulate a function will return
     * the values of the coefficients of the interpolating function, 
     * starting from the term of order zero and going orderwise up.
     *
     * The coefficients are obtained one at a time: the tabulation is extrapolated
     * to x = 0 to get the next coefficient, then the point closest to zero is
     * dropped and the remaining values are reduced by that coefficient and
     * divided by their tabulation points before the next step.
     *
     * @param  tabulationPoints	the array with the values where the function was tabulated.
     * @param  functionValues 	tabulated values in the tabulation points where the 
     *									interpolating function is defined.
     * @return					the coefficients of the interpolating polynom, starting
     *									from the zero order term and going upwards.
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */                 
    public double[] coefficientsInterpolatingPolynomialStable(double[] tabulationPoints, double[] functionValues)
            throws InterpolationException, InterpolationDemoException
    {
        payUp();
          
        return reference.coefficientsInterpolatingPolynomialStable(tabulationPoints, functionValues);
    
    }


    /**
     * Method that given the arrays <CODE>tabulationPoints</CODE> and 
     * <CODE>functionValues<CODE> that tabulate a function will return
     * the values of the coefficients of the interpolating function, 
     * starting from the term of order zero and going orderwise up.
     *
     * This is an alternative method to obtain the coefficients of the
     * fitting polynomial that may proove numerically unstable.
     *
     * @param  tabulationPoints	the array with the values where the function was tabulated.
     * @param  functionValues 	tabulated values in the tabulation points where the 
     *									interpolating function is defined.
     * @return					the coefficients of the interpolating polynom, starting
     *									from the zero order term and going upwards.
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */                 
    public double[] coefficientsInterpolatingPolynomial(double[] tabulationPoints, double[] functionValues)
            throws InterpolationException, InterpolationDemoException
    {
        payUp();
        
        return reference.coefficientsInterpolatingPolynomial(tabulationPoints, functionValues);

    }


    /**
     * Method that returns the second derivatives of a tabulated 2-dimersional 
     * function in the direction of one of the 2 dimensions (here the 2nd one). 
     * This second derivative will allow for calculation of the values of the 
     * second dimension interpolated functions and it can be stored to be used
     * later from the {@link Interpolation#bicubicSplinePointwiseEvaluationPreEvaluation(double[],double[],double[][],double[][],double,double) bicubicSplinePointwiseEvaluationPreEvaluation} 
     * method for a faster  pointwise evaluation of the interpolated function.
     *
     * @param  tabulationPoints						the array with the values of the second variable where
     *													the dual-variable function was tabulated. 
     * @param  functionValues						the matrix of tabulated values in the tabulation points where the interpolating 
     *														function is defined; it should be <CODE>M</CODE>x<CODE>tabulationPoints</CODE>,
     *														where <CODE>M</CODE> is the number of instances along the first variable axis and also
     *														the length of the 1st dimension of the array returned.
     * @return						 				a matrix with the second derivatives of the interpolated function at every value of the
     *														<CODE>M</CODE> tabulations of the first variable.
     * @exception	InterpolationException			if the input parameters are invalid or unable to continue processing.
     */
    public double[][] interpolationFunction2ndDerivative(double[] tabulationPoints, double[][] functionValues)
            throws InterpolationException, InterpolationDemoException
    {
        payUp();
        
        return reference.interpolationFunction2ndDerivative(tabulationPoints, functionValues);
    
    }


    /**
     * Pointwise bicubic splines interpolation/extrapolation. 
     * 
     * This method allows for the case when the second derivatives of the function haven't 
     * been presaved - they are computed here from the tabulation and an interpolation is
     * performed at the point requested.
     *
     * If the function is to be valued at many points of the interpolational (dual) variables,
     * then it should make sense to go through the {@link Interpolation#interpolationFunction2ndDerivative(double[], double[][]) interpolationFunction2ndDerivative}
     * method first and later use the 2nd derivative (the return of that routine) 
     * to call the {@link Interpolation#bicubicSplinePointwiseEvaluationPreEvaluation(double[], double[], double[][], double[][], double, double) bicubicSplinePointwiseEvaluationPreEvaluation}
     * method.
     *
     * <B><I>Note</I></B>: natural boundary conditions are used for the splines in both variables.
     *
     * @param  tabulationPointsInFirstVariable  	the tabulation points of the first variable.
     * @param  tabulationPointsInSecondVariable		the tabulation points of the second variable.
     * @param  functionValues				    	the matrix of tabulated values in the tabulation points where the function was
     * 											    tabulated; it should be M x length(tabulationPointsInSecondVariable).
     * @param  x					       			the point in the first variable where the function is evaluated.
     * @param  y					       			the point in the second variable where the function is evaluated.
     * @return 							    		the interpolation function estimation in the requested point.
     * @exception	InterpolationException			if the input parameters are invalid or unable to continue processing.
     */
     public double bicubicSplinePointwiseEvaluation(double[] tabulationPointsInFirstVariable, double[] tabulationPointsInSecondVariable, 
            double[][] functionValues, double x, double y)
            throws InterpolationException, InterpolationDemoException
    {
       // This recomputes every row's second derivatives for each point.
       // interpolationFunction2ndDerivative once plus the pre-evaluated method avoids repeating
       // that work.
       payUp();

        return reference.bicubicSplinePointwiseEvaluation(tabulationPointsInFirstVariable, tabulationPointsInSecondVariable, functionValues, 
                x, y);
    
    }


    /**
     * Pointwise bicubic splines pre-evaluated interpolation/extrapolation.
     *
     * <B><I>Note</I></B>; See the annotation in the {@link Interpolation#bicubicSplinePointwiseEvaluation(double[], double[], double[][], double,double) bicubicSplinePointwiseEvaluation}
     * method for why this method exists when evaluating multiple values of the function.
     *
     * @param  tabulationPointsInFirstVariable		the tabulation points of the first variable.
     * @param  tabulationPointsInSecondVariable		the tabulation points of the second variable.
     * @param  functionValues						the matrix of tabulated values in the tabulation points where the function was
     *														tabulated; it should be M x length(tabulationPointsInSecondVariable).
     * @param secondDerivativeFunction				the (M x length(tabulationPointsInSecondVariable)) matrix of the second derivative
     *														of the function in each second variable tabulation point-given for each of the M set
     *														of tabulated function values along the second variable (see 
     *														{@link Interpolation#interpolationFunction2ndDerivative(double[],double[][]) interpolationFunction2ndDerivative}) method).
     * @param x										the point in the first variable where the function is evaluated.
     * @param y					       					the point in the second variable where the function is evaluated.
     * @return 										the interpolation function estimation in the requested point.
     * @exception	InterpolationException			if the input parameters are invalid or unable to continue processing.
     */
     public double bicubicSplinePointwiseEvaluationPreEvaluation(double[] tabulationPointsInFirstVariable, double[] tabulationPointsInSecondVariable, 
            double[][] functionValues, double[][] secondDerivativeFunction, double x, double y)
            throws InterpolationException, InterpolationDemoException
    {
       payUp();

        return reference.bicubicSplinePointwiseEvaluationPreEvaluation(tabulationPointsInFirstVariable, tabulationPointsInSecondVariable, functionValues,
                secondDerivativeFunction, x, y);
    
    }
    

    /**
     * Method that computes the values of 2nd differentials of a cubic splines 
     * interpolation of the values of function <CODE>functionValues[i]</CODE> in the points
     * <CODE>tabulationPointsInX[i]</CODE>. The first derivatives of the interpolating function
     * can be specified at the two ends of the set of tabulated points via the 
     * <CODE>firstDerivativeStart<CODE> and <CODE>firstDerivativeEnd<CODE> parameters.
     * If those are greater than 9.9E29 (e.g. 1E30) so called <I>natural</I> boundary
     * conditions (zero second derivative) are used at that end.
     *
     * @param  tabulationPointsInX	the array with the values of the interpolation (and independent)
     *									variables where the function was tabulated. 
     * @param  functionValues 				the array of tabulated values in the tabulation points.
     * @param  firstDerivativeStart 		the 1st derivative of the interpolating function at the 
     *											tabulationPointsInX[0] point. 
     * @param  firstDerivativeEnd 			the 1st derivative of the interpolating function at the 
     *											tabulationPointsInX[length(tabulationPointsInX)-1] point. 
     * @return								the 2nd derivatives of the tabulated function at 
     *											tabulationPointsInX[i],i=0,length(tabulationPointsInX)-1 
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */
    public double[] cubicSpline2ndDifferential(double[] tabulationPointsInX, double[] functionValues, double firstDerivativeStart,
            double firstDerivativeEnd)
            throws InterpolationException, InterpolationDemoException
     {
        payUp();
        
        return reference.cubicSpline2ndDifferential(tabulationPointsInX, functionValues, firstDerivativeStart, firstDerivativeEnd);
     
    }

    
    /**
     * Given the tabulated values of 2nd diiferentials of the interpolating function, as returned
     * by the {@link Interpolation#cubicSpline2ndDifferential(double[],double[],double,double) cubicSpline2ndDifferential} 
     * method, and the originally tabulated points, this function returns the corresponding point-wise function value.
     * The bracketing tabulation points are found by bisection, so the tabulation points should be in ascending order.
     *
     * @param  tabulationPointsInX  			the array with the values of the independent variable of the originally 
     *									interpolated function. 
     * @param  functionValues 	  			tabulated values in the tabulation points where the function was interpolated.
     * @param  secondDifferentials 			the 2nd differentials of the approximating interpolating function evaluated in the 
     *												tabulationPointsInX[i] points.
     * @param x 						the point where the interpolating function is to be evaluated. 
     * @return							the interpolating function estimation in the requested point.
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */
     public double cubicSplinePointwisePreEvaluation(double[] tabulationPointsInX, double[] functionValues, double[] secondDifferentials, 
            double x)
            throws InterpolationException, InterpolationDemoException
    {
        payUp();
        
        return reference.cubicSplinePointwisePreEvaluation(tabulationPointsInX, functionValues, secondDifferentials, x);
     
    }
     
     
    /**
     * Method that given the arrays <CODE>tabulationPointsInX</CODE> and 
     * <CODE>functionValues<CODE> that tabulate a function, and also
     * a point <CODE>x</CODE>, fits a cubic splines polynomial 
     * to the values and returns its value at x.
     *
     * The method computes the set of 2nd order differentials of the 
     * approximating splines at the given tabulation points and the 
     * value of the interpolation is computed after every new call.
     * If the spline is to be evaluated at many points it is cheaper to call
     * the cubicSpline2ndDifferential method once and then the
     * cubicSplinePointwisePreEvaluation method for every point.
     *
     * @param  tabulationPointsInX  	the array with the values where the function was tabulated. 
     * @param  functionValues 	  	tabulated values in the tabulation points where the 
     *				         				interpolating function is defined.
     * @param  firstDerivativeStart 	the 1st derivative of the interpolating function at the 
     *										tabulationPointsInX[0] point. 
     * @param  firstDerivativeEnd 		the 1st derivative of the interpolating function at the 
     *										tabulationPointsInX[length(tabulationPointsInX)-1] point. 
     * @param x 						the point where the interpolating function is to be evaluated. 
     * @return						interpolating function estimation in the requested point.
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */
    public double cubicSplinePointwise(double[] tabulationPointsInX, double[] functionValues, double firstDerivativeStart,
            double firstDerivativeEnd, double x)
            throws InterpolationException, InterpolationDemoException
    {
        payUp();
        
        // This solves the whole spline system for each point. cubicSpline2ndDifferential once plus
        // cubicSplinePointwisePreEvaluation avoids that.
        return reference.cubicSplinePointwise(tabulationPointsInX, functionValues, firstDerivativeStart, firstDerivativeEnd, 
                x);
    
    }

    
    /**
     * Method that given the arrays <CODE>tabulationPointsInX</CODE> and 
     * <CODE>functionValues<CODE> that tabulate a function, and also
     * a point <CODE>x</CODE>, fits a rational function 
     * to the values and returns its value at x together with an error estimate.
     *
     * @param  tabulationPointsInX  		the array with the values where the function was tabulated. 
     * @param  functionValues 		tabulated values in the tabulation points where the 
     *				         					interpolating function is defined.
     * @param  x 							the point where the interpolating function is to be evaluated. 
     * @return							an array like {value, error estimate}.
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */
    
    public double[] rationalInterpolationExtrapolation(double[] tabulationPointsInX, double[] functionValues, double x)
            throws InterpolationException, InterpolationDemoException
    {
        payUp();
        
        return reference.rationalInterpolationExtrapolation(tabulationPointsInX, functionValues, x);
    
    }

    
    /**
     * Method that given the monotone <CODE>tabulatedValues</CODE> array will return the index 
     * j such that x lies between the elements j and j + 1. The search used is by bissection.
     *
     * If x equals the first element 0 is returned, if it equals the last one length(tabulatedValues)-2.
     * If x lies outside the range of the array -1 or length(tabulatedValues)-1 is returned.
     *
     * @param tabulatedValues	the tabulated values of the independent variable.
     * @param	x 					the point to locate. 
     * @return						the index of the table so that x lies between element j and the
     *									one lying next to it.
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */    
    public int bisectionLocate(double[] tabulatedValues, double x)
            throws InterpolationException, InterpolationDemoException
    {
        payUp();

        return reference.bisectionLocate(tabulatedValues, x);
    
    }

    
    /**
     * Method that given the monotone <CODE>tabulatedValues</CODE> array will return the index 
     * j such that x lies between the elements j and j + 1. The search starts from the middle
     * of the array, hunts outwards with doubling steps until x is bracketed and then
     * finishes by bissection.
     *
     * If x equals the first element 0 is returned, if it equals the last one length(tabulatedValues)-2.
     * If x lies outside the range of the array -1 or length(tabulatedValues)-1 is returned.
     *
     * @param tabulatedValues	the tabulated values of the independent variable.
     * @param	x 					the point to locate.
     * @return						the index of the table so that x lies between element j and the
     *									one lying next to it.
     * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
     */    
    public int huntBisectionLocate(double[] tabulatedValues, double x)
            throws InterpolationException, InterpolationDemoException
    {
        payUp();
        
        // For a monotone table this returns the same index as bisectionLocate; only the search
        // order differs.
        return reference.huntBisectionLocate(tabulatedValues, x);

    }


    // does the actual work; reached only through the public methods above
    private static  class InterpolationImplementation implements Serializable
    {
        /**
         * Computes the coefficients of the bicubic interpolation over a grid cell, following the algorithm
         * of Press et al., <I>Numerical Recipes in C: The Art of Scientific Computing</I>.
         *
         * The coeefficients of the bicubic interpolation are computed over the unit (0,1) x,y domain. This 
         * way the interpolated values can be called for by scaling the real x,y domain into the (0,1) one.
         * See {@link Interpolation#bicubicInterpolation(double[],double[], double[],double[], double,double, double,double, double,double) bicubicInterpolation} method 
         * for more.
         *
         * @param	dataPoints				the array with the data point values of the function: these are at
         *										the lower-left, lower-right, upper-right and upper-left points
         *										of the enclosing grid cell edges.
         * @param	derivatives1stDirection	the array with the first derivative values of the function (d[function]/dx):
         *										these are at the lower-left, lower-right, upper-right and upper-left points
         *										of the enclosing grid cell edges.
         * @param	derivatives2ndDirection	the array with the derivative values of the function in the second direction (d[function]/dy):
         *										these are at the lower-left, lower-right, upper-right and upper-left points
         *										of the enclosing grid cell edges.
         * @param crossDerivatives			the array with the second cross-derivative values of the function (d2[function]/dxdy):
         *										these are at the lower-left, lower-right, upper-right and upper-left points
         *										of the enclosing grid cell edges.
         * @param xScale						the width of the enclosing rectangle grid cell
         * @param yScale						the height of the enclosing rectangle grid cell
         * @return							the 4x4 matrix of coefficients; the first index is the power in x,
         *										the second the power in y.
         * @exception	InterpolationException	if any of the arrays is null or not 4 elements long.
         */
        public double[][] bicubicCoefficients(double[] dataPoints, double[] derivatives1stDirection, double[] derivatives2ndDirection,
                double[] crossDerivatives, double xScale, double yScale)
                throws InterpolationException
        {
            // check the inputs
            if (dataPoints == null || dataPoints.length != 4)
            {
                // Each array must hold exactly four entries, one per corner. A longer array is
                // rejected as well as a shorter one.
                throw new InterpolationException("The `dataPoints' array should be at least 4 elements long.");
            }

            if (derivatives1stDirection == null || derivatives1stDirection.length != 4)
            {
                throw new InterpolationException("The `derivatives1stDirection' array should be at least 4 elements long.");
            }
    
            if (derivatives2ndDirection == null || derivatives2ndDirection.length != 4)
            {
                throw new InterpolationException("The `derivatives2ndDirection' array should be at least 4 elements long.");
            }
            
            if (crossDerivatives == null || crossDerivatives.length != 4)
            {
                throw new InterpolationException("The `crossDerivatives' array should be at least 4 elements long.");
            }
                
            // construct the abcd algebraic coefficients matrix
            double[][] coefficients = new double[4][4];

            // rows of the weighting matrix
            int coef0[] = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            int coef1[] = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 };
            int coef2[] = { -3, 0, 0, 3, 0, 0, 0, 0, -2, 0, 0, -1, 0, 0, 0, 0 };
            int coef3[] = { 2, 0, 0, -2, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0 };
            int coef4[] = { 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            int coef5[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0 };
            int coef6[] = { 0, 0, 0, 0, -3, 0, 0, 3, 0, 0, 0, 0, -2, 0, 0, -1 };
            int coef7[] = { 0, 0, 0, 0, 2, 0, 0, -2, 0, 0, 0, 0, 1, 0, 0, 1 };
            int coef8[] = { -3, 3, 0, 0, -2, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            int coef9[] = { 0, 0, 0, 0, 0, 0, 0, 0, -3, 3, 0, 0, -2, -1, 0, 0 };
            int coef10[] = { 9, -9, 9, -9, 6, 3, -3, -6, 6, -6, -3, 3, 4, 2, 1, 2 };
            int coef11[] = { -6, 6, -6, 6, -4, -2, 2, 4, -3, 3, 3, -3, -2, -1, -1, -2 };
            int coef12[] = { 2, -2, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            int coef13[] = { 0, 0, 0, 0, 0, 0, 0, 0, 2, -2, 0, 0, 1, 1, 0, 0 };
            int coef14[] = { -6, 6, -6, 6, -3, -3, 3, 3, -4, 4, 2, -2, -2, -2, -1, -1 };
            int coef15[] = { 4, -4, 4, -4, 2, 2, -2, -2, 2, -2, -2, 2, 1, 1, 1, 1 };

            int[][] cMatrix = { coef0, coef1, coef2, coef3, coef4, coef5, coef6, coef7, coef8,
                    coef9, coef10, coef11, coef12, coef13, coef14, coef15 };
    
            // and iterate a bit
            double xx[] = new double[16];
            double cl[] = new double[16];
            int k = 0;
    
            // scale the derivatives in the dx, dy directions to the unit cell
            double xySize = xScale * yScale;
            // xx holds the sixteen inputs in blocks of four, each in corner order lower-left,
            // lower-right, upper-right, upper-left. Values go in 0..3, x-derivatives in 4..7,
            // y-derivatives in 8..11 and cross derivatives in 12..15. The columns of cMatrix
            // follow this same layout, so reordering either one breaks the fit.
            for (int i = 0; i < 4; i++)
            {   
                xx[i] = dataPoints[i];
                // Derivatives arrive per unit of the real coordinates, but the fit is over the
                // unit cell. Each one is therefore multiplied by the cell size along its
                // direction. For a cell 2 wide, df/dx = 3 becomes 6 per unit of the x ratio. The
                // cross derivative takes both factors.
                xx[i + 4] = derivatives1stDirection[i] * xScale;
                xx[i + 8] = derivatives2ndDirection[i] * yScale;
                xx[i + 12] = crossDerivatives[i] * xySize;
            }

            // multiply each element of the grid by a weight and store it in cl
            for (int i = 0; i <= 15; i++)
            {
                double sum = 0.0;
                
                for (int j = 0; j <= 15; j++)
                {
                    // Row i of cMatrix holds the integer weights that turn the sixteen scaled
                    // corner values into the i-th coefficient. This is a plain 16x16 matrix-vector
                    // product.
                    sum += cMatrix[i][j] * xx[j];
                }
                
                cl[i] = sum;
            }
    
            // express them as coefficients in the x and y directions
            for (int i = 0; i < 4; i++)
            {
                for (int j = 0; j < 4; j++)
                {
                    // cl is read row-major, so coefficients[i][j] = cl[4*i + j]; for example,
                    // cl[5] becomes coefficients[1][1]. The first index is the power of the x
                    // ratio and the second the power of the y ratio, which is how both
                    // bicubicInterpolation loops read it.
                    coefficients[i][j] = cl[k++];
                }
            }
            
            // Row 0 of cMatrix picks xx[0] alone, so coefficients[0][0] always equals
            // dataPoints[0], the lower-left value. Likewise coefficients[1][0] is
            // derivatives1stDirection[0] * xScale, and coefficients[0][1] is
            // derivatives2ndDirection[0] * yScale. Zero scales are not rejected here; they only
            // zero the derivative terms.
            return coefficients;
        }


        /**
         * Bicubic interpolation within the grid cell at x,y, following the algorithm of 
         * Press et al., <I>Numerical Recipes in C: The Art of Scientific Computing</I>.
         *
         * If the involved derivatives are not known they can easily be estimated from the function values 
         * at points around the one of interest; e.g. use centered finite-differences for internal grid points 
         * and one-sided finite-differences for points lying at the boundaries.
         *
		 * <b>Note that for that method the x,y parameters should be within the limits bounded by x1..xSize
		 * and y1..ySize.</b>
         *
         * @param	dataPoints				the array with the data point values of the function: these are at
         *										the lower-left, lower-right, upper-right and upper-left points
         *										of the enclosing grid cell edges.
         * @param	derivatives1stDirection	the array with the first derivative values of the function (d[function]/dx):
         *										these are at the lower-left, lower-right, upper-right and upper-left points
         *										of the enclosing grid cell edges.
         * @param	derivatives2ndDirection	the array with the derivative values of the function in the second direction (d[function]/dy):
         *										these are at the lower-left, lower-right, upper-right and upper-left points
         *										of the enclosing grid cell edges.
         * @param crossDerivatives			the array with the second cross-derivative values of the function (d2[function]/dxdy):
         *										these are at the lower-left, lower-right, upper-right and upper-left points
         *										of the enclosing grid cell edges.
         * @param	x1						the x-coordinate of the lower limit grid point where the function is valued.
         * @param xSize						the x-coordinate of the upper limit grid point where the function is valued.
         * @param	y1						the y-coordinate of the lower limit grid point where the function is valued.
         * @param ySize						the y-coordinate of the upper limit grid point where the function is valued.
         * @param	x						the x-coordinate of the point where the function should be evaluated.
         * @param	y						the y-coordinate of the point where the function should be evaluated.
         * @return							an array with {value, 1st derivative in x, 1st derivative in y} interpolated 
         *										values of the function and its derivatives.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */
        public double[] bicubicInterpolation(double[] dataPoints, double[] derivatives1stDirection, double[] derivatives2ndDirection,
                double[] crossDerivatives, double x1, double xSize, double y1, double ySize, double x, double y)
                throws InterpolationException
        {
            // check the inputs
            if (dataPoints == null || dataPoints.length != 4)
            {
                throw new InterpolationException("The `dataPoints' array should be at least 4 elements long.");
            }

            if (derivatives1stDirection == null || derivatives1stDirection.length != 4)
            {
                throw new InterpolationException("The `derivatives1stDirection' array should be at least 4 elements long.");
            }
    
            if (derivatives2ndDirection == null || derivatives2ndDirection.length != 4)
            {
                throw new InterpolationException("The `derivatives2ndDirection' array should be at least 4 elements long.");
            }
            
            if (crossDerivatives == null || crossDerivatives.length != 4)
            {
                throw new InterpolationException("The `crossDerivatives' array should be at least 4 elements long.");
            }

            try
            {
                // y0, dy and dx start at zero because the loop below folds the powers in Horner
                // fashion from the highest down.
                double y0 = 0.0;
                double dy = 0.0;
                double dx = 0.0;
                
                // get a scaling for the x/y plane
                double xScale = xSize - x1;
                // The scales are signed. With xSize below x1, both xScale and x - x1 change sign,
                // so points in the cell still map onto 0..1.
                double yScale = ySize - y1;
                // these are for converting to and from the space of the (0,1) x,y domain
                double[][] coefficients = bicubicCoefficients(dataPoints, derivatives1stDirection, derivatives2ndDirection,
                        crossDerivatives, xScale, yScale);
    
                // check
                if (x1 == xSize || y1 == ySize)
                {
                    // The coefficients are computed before this check. With a zero width they only
                    // lose their derivative terms, and the throw comes before any division by the
                    // zero scale. Double division never throws, so without this check a flat cell
                    // would give infinity or NaN.
                    throw new InterpolationException("Upper and lower points have the same coordinates.");
                }

    
                // scale x and y to 0,1 range
                double xRatio = (x - x1) / xScale;
                // There is no range check. A point outside the cell gives ratios outside 0..1, and
                // the cubic is extrapolated. At x = x1, y = y1 both ratios are 0, and the value
                // returned is dataPoints[0].
                double yRatio = (y - y1) / yScale;
                
                for (int i = 3; i >= 0; i--)
                {
                    // Row i is a cubic in yRatio. The fold over i = 3..0 weights it by xRatio to
                    // the power i.
                    y0 = xRatio * y0 + ((coefficients[i][3] * yRatio + coefficients[i][2]) * yRatio + coefficients[i][1]) * yRatio
                            + coefficients[i][0];
                    // This is the same fold, with each row's cubic replaced by its derivative in
                    // yRatio.
                    dy = xRatio * dy + (3.0 * coefficients[i][3] * yRatio + 2.0 * coefficients[i][2]) * yRatio + coefficients[i][1];
                    // dx differentiates along the first index, coefficients[k][i] for k = 1..3,
                    // and folds over the y powers with yRatio. Dividing by the scales on return
                    // undoes the input scaling, so at the lower-left corner dx / xScale gives back
                    // derivatives1stDirection[0].
                    dx = yRatio * dx + (3.0 * coefficients[3][i] * xRatio + 2.0 * coefficients[2][i]) * xRatio + coefficients[1][i];
                }
    
                // need the 0,1 to x,y mapping
                return new double[] { y0, dx / xScale, dy / yScale };
            }
            catch (ArithmeticException e)
            {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
            }
        }


        /**
         * Bicubic interpolation in the grid cell given by the x,y interpolation coefficients, following the
         * algorithm of Press et al., <I>Numerical Recipes in C: The Art of Scientific Computing</I>.
         *
         * If the involved derivatives are not known they can easily be estimated from the function values 
         * at points around the one of interest; e.g. use centered finite-differences for internal grid points 
         * and one-sided finite-differences for points lying at the boundaries.
         *
         * @param	coefficients			the coeefficients of the bicubic interpolation as returned by the {@link
         *									Interpolation#bicubicCoefficients(double[],double[],double[],double[],
         *									double,double) bicubicCoefficients} method.
         * @param	x1						the x-coordinate of the lower limit grid point where the function is valued.
         * @param xSize						the x-coordinate of the upper limit grid point where the function is valued.
         * @param	y1						the y-coordinate of the lower limit grid point where the function is valued.
         * @param ySize						the y-coordinate of the upper limit grid point where the function is valued.
         * @param	x						the x-coordinate of the point where the function should be evaluated.
         * @param	y						the y-coordinate of the point where the function should be evaluated.
         * @return							an array with {value, 1st derivative in x, 1st derivative in y} interpolated 
         *										values of the function and its derivatives.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */
        public double[] bicubicInterpolation(double[][] coefficients, double x1, double xSize, double y1, double ySize, double x,
                double y) throws InterpolationException
        {
            // check the inputs
            if (coefficients == null || coefficients.length != 4)
            {
                // coefficients must be exactly 4x4 with no null rows, as bicubicCoefficients
                // produces.
                throw new InterpolationException("The `coefficients' 2-dim array should be 4 elements long.");
            }

            if (coefficients[0] == null || coefficients[0].length != 4)
            {
                throw new InterpolationException("The `coefficients[0]' array should be 4 elements long.");
            }
    
            if (coefficients[1] == null || coefficients[1].length != 4)
            {
                throw new InterpolationException("The `coefficients[1]' array should be 4 elements long.");
            }
            
            if (coefficients[2] == null || coefficients[2].length != 4)
            {
                throw new InterpolationException("The `coefficients[2]' array should be at least 4 elements long.");
            }
                
            if (coefficients[3] == null || coefficients[3].length != 4)
            {
                throw new InterpolationException("The `coefficients[3]' array should be at least 4 elements long.");
            }
                
            try
            {
                double y0 = 0.0;
                double dy = 0.0;
                double dx = 0.0;
    
                // get a scaling for the x/y plane
                double xScale = xSize - x1;
                // Results are consistent only if coefficients were built with xScale = xSize - x1
                // and yScale = ySize - y1. The derivatives returned are divided by these scales on
                // the assumption that the inputs were multiplied by them.
                double yScale = ySize - y1;
    
                // check
                if (x1 == xSize || y1 == ySize)
                {
                    throw new InterpolationException("Upper and lower points have the same coordinates.");
                }

                // scale x and y to 0,1 range
                double xRatio = (x - x1) / xScale;
                double yRatio = (y - y1) / yScale;
                
                // This is the same fold as in the overload above. Since the coefficients come from
                // the caller, its cost per point is only this loop.
                for (int i = 3; i >= 0; i--)
                {
                    y0 = xRatio * y0 + ((coefficients[i][3] * yRatio + coefficients[i][2]) * yRatio + coefficients[i][1]) * yRatio
                            + coefficients[i][0];
                    dy = xRatio * dy + (3.0 * coefficients[i][3] * yRatio + 2.0 * coefficients[i][2]) * yRatio + coefficients[i][1];
                    dx = yRatio * dx + (3.0 * coefficients[3][i] * xRatio + 2.0 * coefficients[2][i]) * xRatio + coefficients[1][i];
                }
    
                // need the 0,1 to x,y mapping
                return new double[] { y0, dx / xScale, dy / yScale };
            }
            catch (ArithmeticException e)
            {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
            }
         }


        /**
         * Method that given the arrays <CODE>tabulationPointsInX</CODE> and 
         * <CODE>polynomialValues<CODE> that tabulate a function, and also
         * a point <CODE>x</CODE>, fits a polynomial through the tabulated
         * values and returns its value at x together with an error estimate.
         *
         * The method performs a Neville algorithm polynomial interpolation 
         * and returns two values: the interpolated value and the last
         * correction applied to it, which serves as an estimate of its error.
         *
         * @param	tabulationPointsInX	the array with the values of the variable who defines 
         *									the interpolation function.
         * @param	polynomialValues		tabulated values in the tabulation points where the 
         *									interpolating function is defined.
         * @param	x						the point where the value of the interpolating polynom
         *									whould be obtained. 
         * @return							an array like {value, error estimate}.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */                 
        public double[] interpolateExtrapolatePolynomial(double tabulationPointsInX[], double polynomialValues[],
                double x) throws InterpolationException
        {
            // check the inputs
            if (tabulationPointsInX == null || tabulationPointsInX.length < 1)
            {
                // Only the first min(length) entries of the two arrays are used.
                throw new InterpolationException("The `tabulationPointsInX' array should contain at least one element.");
            }
    
            if (polynomialValues == null || polynomialValues.length < 1)
            {
                throw new InterpolationException("The `polynomialValues' array should contain at least one element.");
            }
    
            // make a valid call
            return interpolateExtrapolatePolynomial4ASubset(tabulationPointsInX, polynomialValues, Math.min(tabulationPointsInX.length,
                    polynomialValues.length), x);
         }


        /**
         * Method internally called through <CODE>interpolateExtrapolatePolynomial</CODE> to perform Neville algorithm 
         * polynomial interpolation. 
         * This method just gets count number of elements from the arrays provided, rather than their whole 
         * length. This is usefull in cases like the one faced in <CODE>coefficientsInterpolatingPolynomialStable</CODE>
         * where the tabulation shrinks by one point at every step.
         *
         * @param	tabulationPoints	the array with the values where the function was tabulated
         * @param	polynomialValues	tabulated values in the tabulation points where the 
         *									interpolating function is defined.
         * @param	count				number of elements to use for the tabulations
         * @param	x					the point where the value of the interpolating polynom
         *									whould be obtained. 
         * @return						an array like {value, error estimate}.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */                 
        public double[] interpolateExtrapolatePolynomial4ASubset(double tabulationPoints[], double polynomialValues[], 
                int count, double x) 
                throws InterpolationException
        {
            try
            {
                // count must be at least 1 and no larger than either array; nothing here checks
                // it. Only the first count entries of each array are read, which lets a caller
                // shrink the tabulation without copying it.
                int ns = 0, m, n;
                int i = 0;
                n = count;
                double den, dif2 = 0.0, hoo, ho, dif, dy = 0.0, qq, ddq;
                // Starting from point 0 with a strict < comparison means the first of several
                // equally close points is kept.
                dif = Math.abs(x - tabulationPoints[0]);
                double cup[] = new double[n];
                double cdw[] = new double[n];
    
                // find the index of the closest table entry, intialize the tableau of c's and d's
                for (i = 0; i < n; i++)
                {
                    if ((ho = Math.abs(x - tabulationPoints[i])) < dif)
                    {
                        ns = i;
                        dif = ho;
                    }
            
                    // The up and down columns of the tableau, cup and cdw, both start as the
                    // tabulated values.
                    cup[i] = polynomialValues[i];
                    cdw[i] = polynomialValues[i];
                }
        
                // set the initial approximation to the value at the closest tabulation point
                ns--;
                // ns is moved one below the index of the closest point, so that ns + 1 always
                // names the entry whose correction is taken next. The starting value is the
                // tabulated value at that closest point.
                dy = polynomialValues[ns + 1];
    
                // for each column of the tableau
                for (m = 1; m < n; m++)
                {
                    // loop over the array
                    for (int j = 0; j < n - m; j++)
                    {
                        ho = tabulationPoints[j] - x;
                        hoo = tabulationPoints[j + m] - x;
                        qq = cup[j + 1] - cdw[j];
                
                        // den is tabulationPoints[j] - tabulationPoints[j + m]. It is zero only
                        // for repeated tabulation points, which are rejected. An x equal to a
                        // tabulation point is fine, because only differences between points are
                        // divided by.
                        if ((den = ho - hoo) == 0.0)
                        {
                            throw new InterpolationException("Tabulation points at positions " + j + " and " + (j + m) + " have the same value.");
                        }
                
                        den = qq / den;
                        cdw[j] = hoo * den;
                        // After each column the path through the tableau goes up, taking cup[ns +
                        // 1], while 2*(ns + 1) is below the remaining column length n - m.
                        // Otherwise it goes down, taking cdw[ns] and moving ns down one. This
                        // keeps the path centred on the closest point.
                        cup[j] = ho * den;
                    }
            
                    // take the correction going up or down the tableau, depending on the position of ns
                    ddq = ((2 * (ns + 1)) < (n - m)) ? cup[ns + 1] : cdw[ns--];
                    // update the polynomial interpolation value
                    dy += (dif2 = ddq);
                }
        
                // The error estimate is the last correction added; with a single point the loop
                // never runs and it stays 0.0. Example: points {0, 1}, values {1, 3}, x = 0.5.
                // Both points are 0.5 away, so point 0 is kept and dy starts at 1. The one
                // correction is cup[0] = 1, and the result is {2, 1}.
                return new double[] { dy, dif2 };
            }
            catch (ArithmeticException e)
            {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
            }
         }

    
        /**
         * Method that given the arrays <CODE>tabulationPointsInX</CODE>, 
         * <CODE>tabulationPointsInY<CODE> and <CODE>functionValues<CODE>,
         * that tabulate a function, as well as points <CODE>x,y</CODE>,
         * interpolates the function with polynomials in both variables, based
         * on the Neville algorithm.
         *
         * @param  tabulationPointsInX	the array with x - values of the tabulated function. 
         * @param  tabulationPointsInY	the array with y - values of the tabulated function.
         * @param  functionValues 		the matrix with the values of the tabulated function
         *									between its two variables.
         * @param  x 					the point where the function should be interpolated. 
         * @param  y 					the point where the function should be interpolated. 
         * @return						value of the interpolating function at x,y and an estimate of its
         *									error in the form of an array like {value,error}.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */
        public double[] polin2(double tabulationPointsInX[], double tabulationPointsInY[], double functionValues[][], 
                double x, double y) 
                throws InterpolationException
        {
            int j;
            int lx = tabulationPointsInX.length;
            int ly = tabulationPointsInY.length;
            double[] polinyv = new double[lx+1];
        
            for (j = 1; j <= lx; j++)
            {
                polinyv[j] = interpolateExtrapolatePolynomial(tabulationPointsInY, functionValues[j], y)[0];
            }
    
            return interpolateExtrapolatePolynomial(tabulationPointsInX, polinyv, x);
        }


        /**
         * Method that given the arrays <CODE>tabulationPoints</CODE> and 
         * <CODE>functionValues<CODE> that tabulate a function will return
         * the values of the coefficients of the interpolating function, 
         * starting from the term of order zero and going orderwise up.
         *
         * The coefficients are obtained one at a time: the tabulation is extrapolated
         * to x = 0 to get the next coefficient, then the point closest to zero is
         * dropped and the remaining values are reduced by that coefficient and
         * divided by their tabulation points before the next step.
         *
         * @param  tabulationPoints	the array with the values where the function was tabulated.
         * @param  functionValues 	tabulated values in the tabulation points where the 
         *									interpolating function is defined.
         * @return					the coefficients of the interpolating polynom, starting
         *									from the zero order term and going upwards.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */                 
        public double[] coefficientsInterpolatingPolynomialStable(double[] tabulationPoints, double[] functionValues)
                throws InterpolationException
        {
            // check the inputs
            if (tabulationPoints == null)
            {
                // Only null is rejected. Empty arrays give an empty result because the loop never
                // runs. Only the first min(length) entries of the two arrays are used.
                throw new InterpolationException("Null `tabulatedValues' parameter.");
            }
        
            if (functionValues == null)
            {
                throw new InterpolationException("Null `polynomialValues' parameter.");
            }
    
            int length = Math.min(tabulationPoints.length, functionValues.length);
            double[] x2 = new double[length];
            double[] yl;
    
            try
            {
                int j, i;
                double dif;
                double[] x = new double[length];
                double[] y = new double[length];
                // The loop reduces y in place and shifts both arrays, so it works on copies and
                // leaves the caller's arrays as given.
                System.arraycopy(tabulationPoints, 0, x, 0, length);
                System.arraycopy(functionValues, 0, y, 0, length);
        
                for (i = 0; i < length; i++)
                {
                    // Extrapolating the remaining points to x = 0 gives the constant term of the
                    // polynomial through them, which is the next coefficient.
                    yl = interpolateExtrapolatePolynomial4ASubset(x, y, length - i, 0.0);
                    x2[i] = yl[0];
                    dif = yl[1];
                    // lndx marks the point closest to zero; on a tie the first one wins.
                    int lndx = 0;
                    dif = Double.MAX_VALUE;
            
                    for (j = 0; j < (length - i); j++)
                    {
                        if (Math.abs(x[j]) < dif)
                        {
                            dif = Math.abs(x[j]);
                            lndx = j;
                        }
                
                        // compute the y values for the next i step of the polynomial and call again!
                        if (x[j] != 0.0)
                        {
                            // y becomes (y - c) / x: the polynomial with its constant term removed
                            // and one power of x divided out, so its degree drops by one each
                            // pass. A point at exactly zero is skipped to avoid 0/0. When only one
                            // point is at zero, it is the closest and is the one dropped next.
                            y[j] = (y[j] - x2[i]) / x[j];
                        }
                    }
            
                    // drop the tabulation point closest to zero
                    for (j = (lndx + 1); j < (length - i); j++)
                    {
                        // Shifting left over lndx removes that point. The next pass reads one
                        // entry fewer, since its count is length - i.
                        y[j - 1] = y[j];
                        x[j - 1] = x[j];
                    }
                }
        
                // Example: points {1, 2} with values {3, 5}, which is 1 + 2x. The first pass
                // extrapolates to 1. Point 1 is closest to zero, and the reduced values are
                // (3-1)/1 = 2 and (5-1)/2 = 2. After it is dropped, the single remaining value 2
                // is the second coefficient, giving {1, 2}.
                return x2;
            }
            catch (ArithmeticException e)
            {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
            }
         }


        /**
         * Method that given the arrays <CODE>tabulationPoints</CODE> and 
         * <CODE>functionValues<CODE> that tabulate a function will return
         * the values of the coefficients of the interpolating function, 
         * starting from the term of order zero and going orderwise up.
         *
         * This is an alternative method to obtain the coefficients of the
         * fitting polynomial that may proove numerically unstable.
         *
         * @param  tabulationPoints	the array with the values where the function was tabulated.
         * @param  functionValues 	tabulated values in the tabulation points where the 
         *									interpolating function is defined.
         * @return					the coefficients of the interpolating polynom, starting
         *									from the zero order term and going upwards.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */                 
        public double[] coefficientsInterpolatingPolynomial(double[] tabulationPoints, double[] functionValues)
                throws InterpolationException
        {
            // check the inputs
            if (tabulationPoints == null || tabulationPoints.length < 1)
            {
                // At least one point each. Only the first min(length) entries are used.
                throw new InterpolationException("The `tabulatedValues' array should contain at least one element.");
            }
    
            if (functionValues == null || functionValues.length < 1)
            {
                throw new InterpolationException("The `polynomialValues' array should contain at least one element.");
            }
    
            int length = Math.min(tabulationPoints.length, functionValues.length);
            double[] s = new double[length];
            double[] x = new double[length];
    
            try
            {
                int i, j, k;
                double phi, ff, b;
        
                for (i = 0; i < length; i++)
                {
                    s[i] = 0.0;
                    x[i] = 0.0;
                }
                    
                // s holds the coefficients of the product of (x - x_k) over all points, lowest
                // power first. The leading 1 of the highest power is not stored. The product is
                // built in the top of s: after the first point, s[length-1] = -x0 stands for x -
                // x0, and each further factor extends it down one place.
                s[(length - 1)] = -tabulationPoints[0];
    
                for (i = 1; i < length; i++)
                {
                    for (j = (length - 1 - i); j < (length - 1); j++)
                    {
                        // Multiplying by (x - x_i) in place: each coefficient loses x_i times the
                        // one above it. j runs upwards, so each s[j+1] is read before it changes.
                        s[j] -= tabulationPoints[i] * s[j + 1];
                    }
            
                    // The top stored coefficient loses x_i times the implicit leading 1.
                    s[length - 1] -= tabulationPoints[i];
                }
        
                for (j = 0; j < length; j++)
                {
                    // phi is the derivative of that product at x_j, computed by Horner with k*s[k]
                    // and the factor length for the leading term. It equals the product of (x_j -
                    // x_k) over k != j. Repeated tabulation points make it zero, and the division
                    // below then gives infinity or NaN rather than an exception.
                    phi = length;
                    
                    for (k = length - 1; k >= 1; k--)
                    {
                        phi = k * s[k] + tabulationPoints[j] * phi;
                    }
            
                    // ff is the weight y_j / phi of the Lagrange basis term for point j.
                    ff = functionValues[j] / phi;
                    b = 1.0;
            
                    for (k = length - 1; k >= 0; k--)
                    {
                        x[k] += b * ff;
                        // b runs through the coefficients of the product divided by (x - x_j), by
                        // synthetic division from the top. Each pass therefore adds ff times the
                        // j-th basis polynomial into x.
                        b = s[k] + tabulationPoints[j] * b;
                    }
                }
        
                // Example: points {1, 2} give s = {2, -3}, that is x^2 - 3x + 2. For values {3, 5}
                // the two passes add {6, -3} and {-5, 5}, giving {1, 2}, that is 1 + 2x.
                return x;
            }
            catch (ArithmeticException e)
            {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
            }
    
        }


        /**
         * Method that returns the second derivatives of a tabulated 2-dimersional 
         * function in the direction of one of the 2 dimensions (here the 2nd one). 
         * This second derivative will allow for calculation of the values of the 
         * second dimension interpolated functions and it can be stored to be used
         * later from the {@link Interpolation#bicubicSplinePointwiseEvaluationPreEvaluation(double[],double[],double[][],double[][],double,double) bicubicSplinePointwiseEvaluationPreEvaluation} 
         * method for a faster  pointwise evaluation of the interpolated function.
         *
         * @param  tabulationPoints						the array with the values of the second variable where
         *													the dual-variable function was tabulated. 
         * @param  functionValues						the matrix of tabulated values in the tabulation points where the interpolating 
         *														function is defined; it should be <CODE>M</CODE>x<CODE>tabulationPoints</CODE>,
         *														where <CODE>M</CODE> is the number of instances along the first variable axis and also
         *														the length of the 1st dimension of the array returned.
         * @return						 				a matrix with the second derivatives of the interpolated function at every value of the
         *														<CODE>M</CODE> tabulations of the first variable.
         * @exception	InterpolationException			if the input parameters are invalid or unable to continue processing.
         */
        public double[][] interpolationFunction2ndDerivative(double[] tabulationPoints, double[][] functionValues)
                throws InterpolationException
        {   
            // check the inputs
            if (tabulationPoints == null || tabulationPoints.length < 2)
            {
                // Two points are the fewest a cubic spline can be built on.
                throw new InterpolationException("The `tabulationPointsInSecondVariable' array should be at least 2 elements long.");
            }
    
            if (functionValues == null || functionValues.length < 1)
            {
                throw new InterpolationException("The `function' matrix should contain at least 1 array.");
            }

    
            int functionLength = functionValues.length;
            int tabulationLength2ndVar = tabulationPoints.length;
            
            double[][] secondDerivative = new double[functionLength][];
        
            // cycle over all the tabulated function values along the first variable ('x')
            for (int i = 0; i < functionLength; i++)
            {
                // check for irregularities
                if (functionValues[i] == null || functionValues[i].length < tabulationLength2ndVar)
                {
                    throw new InterpolationException("The `function' matrix should contain arrays at least " + tabulationLength2ndVar + " elements long.");
                }

                // compute the 2nd derivative of the function at this value of the first variable
                secondDerivative[i] = cubicSpline2ndDifferential(tabulationPoints, functionValues[i], 1.0e+30, 1.0e+30);
            }
        
            // The 1.0e+30 end derivatives lie above the 0.99e30 threshold, so every row gets
            // natural ends. Each row has tabulationPoints.length entries, because longer rows are
            // accepted and their extra entries ignored.
            return secondDerivative;
    
        }
        
        
        /**
         * Pointwise bicubic splines interpolation/extrapolation. 
         * 
         * This method allows for the case when the second derivatives of the function haven't 
         * been presaved - they are computed here from the tabulation and an interpolation is
         * performed at the point requested.
         *
         * If the function is to be valued at many points of the interpolational (dual) variables,
         * then it should make sense to go through the {@link Interpolation#interpolationFunction2ndDerivative(double[], double[][]) interpolationFunction2ndDerivative}
         * method first and later use the 2nd derivative (the return of that routine) 
         * to call the {@link Interpolation#bicubicSplinePointwiseEvaluationPreEvaluation(double[], double[], double[][], double[][], double, double) bicubicSplinePointwiseEvaluationPreEvaluation}
         * method.
         *
         * <B><I>Note</I></B>: natural boundary conditions are used for the splines in both variables.
         *
         * @param  tabulationPointsInFirstVariable  	the tabulation points of the first variable.
         * @param  tabulationPointsInSecondVariable		the tabulation points of the second variable.
         * @param  functionValues				    	the matrix of tabulated values in the tabulation points where the
         * 											    tabulated values in each run is given along the 2nd variable; it should be 
         *											    M x length(tabulationPointsInSecondVariable) where M is the size of the 
         *												tabulation of the first variable (length(tabulationPointsInFirstVariable)).
         * @param  x					       			the point in the first variable where the function is evaluated.
         * @param  y					       			the point in the second variable where the function is evaluated.
         * @return 							    		the interpolation function estimation in the requested point.
         * @exception	InterpolationException			if the input parameters are invalid or unable to continue processing.
         */
         public double bicubicSplinePointwiseEvaluation(double[] tabulationPointsInFirstVariable, double[] tabulationPointsInSecondVariable, 
                double[][] functionValues, double x, double y)
                throws InterpolationException
        {
            // do it bruteforce!
            return bicubicSplinePointwiseEvaluationPreEvaluation(tabulationPointsInFirstVariable, tabulationPointsInSecondVariable, 
                    functionValues, interpolationFunction2ndDerivative(tabulationPointsInSecondVariable, functionValues), x, y);
        
        }

        
        /**
         * Pointwise bicubic splines pre-evaluated interpolation/extrapolation.
         *
         * <B><I>Note</I></B>; See the annotation in the {@link Interpolation#bicubicSplinePointwiseEvaluation(double[], double[], double[][], double,double) bicubicSplinePointwiseEvaluation}
         * method for why this method exists when evaluating multiple values of the function.
         *
         * @param  tabulationPointsInFirstVariable		the tabulation points of the first variable.
         * @param  tabulationPointsInSecondVariable		the tabulation points of the second variable.
         * @param  functionValues						the matrix of tabulated values, one array along the second variable
         *														for every tabulation point of the first variable.
         * @param secondDerivativeFunction				the (M x length(tabulationPointsInSecondVariable)) matrix of the second derivative
         *														of the function in each second variable tabulation point.
         * @param x										the point in the first variable where the function is evaluated.
         * @param y					       					the point in the second variable where the function is evaluated.
         * @return 										the interpolation function estimation in the requested point.
         * @exception	InterpolationException			if the input parameters are invalid or unable to continue processing.
         */
         public double bicubicSplinePointwiseEvaluationPreEvaluation(double[] tabulationPointsInFirstVariable, double[] tabulationPointsInSecondVariable, 
            double[][] functionValues, double[][] secondDerivativeFunction, double x, double y)
            throws InterpolationException
        {
            // check the inputs
            if (tabulationPointsInFirstVariable == null || tabulationPointsInFirstVariable.length < 2)
            {
                // Both spline passes need at least two points, so each variable needs two points
                // and each matrix two rows.
                throw new InterpolationException("The `tabulationPointsInFirstVariable' array should be at least 2 elements long.");
            }
    
            if (tabulationPointsInSecondVariable == null || tabulationPointsInSecondVariable.length < 2)
            {
                throw new InterpolationException("The `tabulationPointsInSecondVariable' array should be at least 2 elements long.");
            }

            if (functionValues == null || functionValues.length < 2)
            {
                throw new InterpolationException("The `function' matrix should contain at least 2 arrays.");
            }
            
            if (secondDerivativeFunction == null || secondDerivativeFunction.length < 2)
            {
                throw new InterpolationException("The `secondDerivativeFunction' matrix should contain at least 2 arrays.");
            }
            
            
            // Only as many first-variable points as all three arrays share are used. Extra rows or
            // points are ignored.
            int firstVarLength = Math.min(Math.min(tabulationPointsInFirstVariable.length, functionValues.length), secondDerivativeFunction.length);
            int secondVarLength = tabulationPointsInSecondVariable.length;
           
     
            double[] yNew = new double[firstVarLength];
            double y2 = 0.0;
       
            // Rows are checked only up to firstVarLength, since later rows are never read.
            for (int i = 0; i < firstVarLength; i++)
            {
                // check for irregularities
                if (functionValues[i] == null || functionValues[i].length < secondVarLength)
                {
                    throw new InterpolationException("The `function' matrix should contain arrays at least " + secondVarLength + " elements long.");
                }

                if (secondDerivativeFunction[i] == null || secondDerivativeFunction[i].length < secondVarLength)
                {
                    throw new InterpolationException("The `secondDerivativeFunction' matrix should contain arrays at least " + secondVarLength + " elements long.");
                }

                // constract an array of the function values in every first variable tabulation point along the second variable given by the point we want to use
                yNew[i] = cubicSplinePointwisePreEvaluation(tabulationPointsInSecondVariable, functionValues[i], secondDerivativeFunction[i], y);
            }
            
            // now we have a new 1 dimensional function based on the interpolation values from this tabulation instant: spline the populated tabulation at x!
            double[] newSecondDerivative = cubicSpline2ndDifferential(tabulationPointsInFirstVariable, yNew, 1.0e+30, 1.0e+30);
            
            // The second-variable splines can be precomputed because they depend only on the
            // table. The first-variable spline runs through yNew, which depends on y, so it is
            // rebuilt with natural ends on every call.
            return cubicSplinePointwisePreEvaluation(tabulationPointsInFirstVariable, yNew, newSecondDerivative, x);
        
        }


        /**
         * Method that computes the values of 2nd differentials of a cubic splines 
         * interpolation of the values of function <CODE>functionValues[i]</CODE> in the points
         * <CODE>tabulationPointsInX[i]</CODE>. The first derivatives of the interpolating function
         * can be specified at the two ends of the set of tabulated points via the 
         * <CODE>firstDerivativeStart<CODE> and <CODE>firstDerivativeEnd<CODE> parameters.
         * If those are greater than 9.9E29 (e.g. 1E30) so called <I>natural</I> boundary
         * conditions (zero second derivative) are used at that end.
         *
         * @param  tabulationPointsInX	the array with the values of the interpolation (and independent)
         *									variables where the function was tabulated. 
         * @param  functionValues 				the array of tabulated values in the tabulation points.
         * @param  firstDerivativeStart 		the 1st derivative of the interpolating function at the 
         *											tabulationPointsInX[0] point. 
         * @param  firstDerivativeEnd 			the 1st derivative of the interpolating function at the 
         *											tabulationPointsInX[length(tabulationPointsInX)-1] point. 
         * @return								the 2nd derivatives of the tabulated function at 
         *											tabulationPointsInX[i],i=0,length(tabulationPointsInX)-1 
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */
        public double[] cubicSpline2ndDifferential(double[] tabulationPointsInX, double[] functionValues, double firstDerivativeStart,
                double firstDerivativeEnd)
                throws InterpolationException
         {
            // check the inputs
            if (tabulationPointsInX == null || tabulationPointsInX.length < 2)
            {
                // At least two points are needed. Only the first min(length) entries of the two
                // arrays are used, and the result has that length.
                throw new InterpolationException("The `tabulationPointsInX' array should be at least 2 elements long.");
            }
    
            if (functionValues == null || functionValues.length < 2)
            {
                throw new InterpolationException("The `functionValuesAtTabulationPoints' should be at least 2 elements long.");
            }
	
       	    int length = Math.min(tabulationPointsInX.length, functionValues.length);
            double[] secondDifferentials = new double[length];
            double[] reducedRhs = new double[length];
    
            try
            {
                int k, i;
                // Any end derivative above 0.99e30 selects a natural end, with zero second
                // derivative, so a real slope that large cannot be requested. 1.0e+30 is what the
                // callers in this file pass. A NaN end derivative fails the test and takes the
                // clamped branch.
                double qn, sig, un, p;
    
                // set up the lower boundary conditions
                if (firstDerivativeStart > 0.99e30)
                {
                    // case of a natural spline
                    secondDifferentials[0] = 0.0;
                    reducedRhs[0] = 0.0;
		        }
                else
                {
                    // case of a non-natural spline
                    secondDifferentials[0] = -0.5;
                    // Clamped start: this row expresses secondDifferentials[0] = -0.5 *
                    // secondDifferentials[1] + reducedRhs[0], which back substitution completes once
                    // secondDifferentials[1] is known.
                    reducedRhs[0] = (3.0 / (tabulationPointsInX[1] - tabulationPointsInX[0])) * ((functionValues[1] - functionValues[0]) / (tabulationPointsInX[1] - tabulationPointsInX[0]) - firstDerivativeStart);
                }
    
                // decomposition loop of the tridiagonal algorithm
                for (i = 1; i < (length - 1); i++)
                {
                    // This is the forward sweep of the tridiagonal solve. Until back substitution,
                    // secondDifferentials holds elimination factors rather than second
                    // derivatives, and reducedRhs holds the reduced right-hand sides. Each step reads
                    // the one before it, so the order matters.
                    sig = (tabulationPointsInX[i] - tabulationPointsInX[i - 1]) / (tabulationPointsInX[i + 1] - tabulationPointsInX[i - 1]);
                    p = sig * secondDifferentials[i - 1] + 2.0;
                    secondDifferentials[i] = (sig - 1.0) / p;
                    // This is the slope of the right interval minus that of the left; it is zero
                    // on a straight line. Repeated points give zero spans, and the double division
                    // then yields infinity or NaN rather than an exception.
                    reducedRhs[i] = (functionValues[i + 1] - functionValues[i]) / (tabulationPointsInX[i + 1] - tabulationPointsInX[i]) - (functionValues[i] - functionValues[i - 1]) / (tabulationPointsInX[i] - tabulationPointsInX[i - 1]);
                    reducedRhs[i] = (6.0 * reducedRhs[i] / (tabulationPointsInX[i + 1] - tabulationPointsInX[i - 1]) - sig * reducedRhs[i - 1]) / p;
                }

                if (firstDerivativeEnd > 0.99e30)
                {
                    // Natural end: qn and un set to zero make the last second derivative come out
                    // 0 below.
                    qn = 0.0;
                    un = 0.0;
                }
                else
                {
                    qn = 0.5;
                    // Clamped end: the last row of the system, built from firstDerivativeEnd and
                    // the slope of the last interval.
                    un = 3.0 / (tabulationPointsInX[length - 1] - tabulationPointsInX[length - 2]) * (firstDerivativeEnd - (functionValues[length - 1] - functionValues[length - 2]) / (tabulationPointsInX[length - 1] - tabulationPointsInX[length - 2]));
                }

                // backward substitution loop of the tridiagonal algorithm
                secondDifferentials[length - 1] = (un - qn * reducedRhs[length - 2]) / (qn * secondDifferentials[length - 2] + 1.0);
        
                // Back substitution from the end back to 0: each factor is replaced by factor *
                // next second derivative + reducedRhs[k].
                for (k = length - 2; k >= 0; k--)
                {
                    secondDifferentials[k] = secondDifferentials[k] * secondDifferentials[k + 1] + reducedRhs[k];
                }

                // With two points and natural ends the forward loop does not run and every value
                // is 0, so the spline is the straight line through the points.
                return secondDifferentials;
            }
            catch (ArithmeticException e)
            {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
            }
          
          }


        /**
         * Given the tabulated values of 2nd diiferentials of the interpolating function, as returned
         * by the {@link Interpolation#cubicSpline2ndDifferential(double[],double[],double,double) cubicSpline2ndDifferential} 
         * method, and the originally tabulated points, this function returns the corresponding point-wise function value.
         * The bracketing tabulation points are found by bisection, so the tabulation points should be in ascending order.
         *
         * @param  tabulationPointsInX  			the array with the values of the independent variable of the originally 
         *									interpolated function. 
         * @param  functionValues 	  			tabulated values in the tabulation points where the function was interpolated.
         * @param  secondDifferentials 			the 2nd differentials of the approximating interpolating function evaluated in the 
         *												tabulationPointsInX[i] points.
         * @param x 						the point where the interpolating function is to be evaluated. 
         * @return							the interpolating function estimation in the requested point.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */
         public double cubicSplinePointwisePreEvaluation(double[] tabulationPointsInX, double[] functionValues, double[] secondDifferentials, 
                double x)
                throws InterpolationException
        {
            // check the inputs
            if (tabulationPointsInX == null || tabulationPointsInX.length < 2)
            {
                throw new InterpolationException("The `tabulationPointsInX' array should be at least 2 elements long.");
            }
    
            if (functionValues == null || functionValues.length < 2)
            {
                throw new InterpolationException("The `functionValuesAtTabulationPoints' array should be at least 2 elements long.");
            }
	
            if (secondDifferentials == null || secondDifferentials.length < 2)
            {
                throw new InterpolationException("The `secondDifferentials' array should be at least 2 elements long.");
            }
	
	    	// Only the first min(length) entries of the three arrays are used. They must all come
	    	// from the same tabulation.
	    	int length = Math.min(Math.min(tabulationPointsInX.length, functionValues.length), secondDifferentials.length);
      	    double y = 0.0;
            
       		try
      	    {
                int kHi;
                int kLow;
               
                kLow = 0;
                // For ascending points, bisection keeps tabulationPointsInX[kLow] <= x <
                // tabulationPointsInX[kHi]. A point outside the table ends in the first or last
                // interval, and that interval's cubic is extrapolated.
                kHi = length - 1;
               
                // find where from the bracketed tabulation points is the new one - logarithmic beavior here!
                while ((kHi - kLow) > 1)
                {
                    // Because kHi - kLow > 1, the midpoint always lies strictly between the two
                    // limits.
                    int ndx = (kHi + kLow) >> 1;

                    if (tabulationPointsInX[ndx] > x)
                    {
                        kHi = ndx;
                    }
                    else
                    {
                        kLow = ndx;
                    }
                }

                // Compute the length-dependant cubic spline coefficients
                double h = tabulationPointsInX[kHi] - tabulationPointsInX[kLow];
                    
                // h is zero only when the bracketing points repeat. It is checked because double
                // division would otherwise return infinity or NaN instead of throwing.
                if (h == 0.0)
                {
                    throw new InterpolationException("Bracketing tabulation points at positions " + kLow + " and " + kHi + " are not distinct.");
                }
                    
                double a = (tabulationPointsInX[kHi] - x) / h;
                double b = (x - tabulationPointsInX[kLow]) / h;

                // a and b are linear weights with a + b = 1. The cubic terms vanish when a or b is
                // 0 or 1, so an x equal to a tabulation point returns its tabulated value.
                // Example: points {0, 1, 2}, x = 1.5 gives kLow = 1, kHi = 2, h = 1 and a = b =
                // 0.5. The result is 0.5*f1 + 0.5*f2 - 0.0625*(y2[1] + y2[2]).
                return a * functionValues[kLow] + b * functionValues[kHi] + ((a * a * a - a) * secondDifferentials[kLow] + (b * b * b - b) * secondDifferentials[kHi]) * (h * h) / 6.0;
            }
            catch (ArithmeticException e)
            {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
            }

         }
         
         
        /**
         * Method that given the arrays <CODE>tabulationPointsInX</CODE> and 
         * <CODE>functionValues<CODE> that tabulate a function, and also
         * a point <CODE>x</CODE>, fits a cubic splines polynomial 
         * to the values and returns its value at x.
         *
         * The method computes the set of 2nd order differentials of the 
         * approximating splines at the given tabulation points and the 
         * value of the interpolation is computed after every new call.
         * If the spline is to be evaluated at many points it is cheaper to call
         * the cubicSpline2ndDifferential method once and then the
         * cubicSplinePointwisePreEvaluation method for every point.
         *
         * @param  tabulationPointsInX  	the array with the values where the function was tabulated. 
         * @param  functionValues 	  	tabulated values in the tabulation points where the 
         *				         				interpolating function is defined.
         * @param  firstDerivativeStart 	the 1st derivative of the interpolating function at the 
         *										tabulationPointsInX[0] point. 
         * @param  firstDerivativeEnd 		the 1st derivative of the interpolating function at the 
         *										tabulationPointsInX[length(tabulationPointsInX)-1] point. 
         * @param x 						the point where the interpolating function is to be evaluated. 
         * @return						interpolating function estimation in the requested point.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */
        public double cubicSplinePointwise(double[] tabulationPointsInX, double[] functionValues, double firstDerivativeStart,
                double firstDerivativeEnd, double x)
                throws InterpolationException
        {   
            // and do it bruteforce again
            return cubicSplinePointwisePreEvaluation(tabulationPointsInX, functionValues, cubicSpline2ndDifferential(tabulationPointsInX,
                    functionValues, firstDerivativeStart, firstDerivativeEnd), x);
    
        }
        

        /**
         * Method that given the arrays <CODE>tabulationPointsInX</CODE> and 
         * <CODE>functionValues<CODE> that tabulate a function, and also
         * a point <CODE>x</CODE>, fits a rational function 
         * to the values and returns its value at x together with an error estimate.
         *
         * @param  tabulationPointsInX  		the array with the values where the function was tabulated. 
         * @param  functionValues 		tabulated values in the tabulation points where the 
         *				         					interpolating function is defined.
         * @param  x 							the point where the interpolating function is to be evaluated. 
         * @return							an array like {value, error estimate}.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */
        public double[] rationalInterpolationExtrapolation(double[] tabulationPointsInX, double[] functionValues, double x)
                throws InterpolationException
        {
            // check the inputs
            if (tabulationPointsInX == null || tabulationPointsInX.length < 1)
            {
                throw new InterpolationException("The `tabulationPointsInX' array should contain at least one element.");
            }
    
            if (functionValues == null || functionValues.length < 1)
            {
                throw new InterpolationException("The `functionValuesAtTabulationPoints' array should contain at least one element.");
            }
    
            try
            {
                int m, i, ns;
                // The length comes from tabulationPointsInX alone, so functionValues must be at
                // least that long.
                int length = tabulationPointsInX.length;
                double w, t;
                double dif = 0.0;
                
                double[] up = new double[length];
                double[] uw = new double[length];
                
                double dd, y = 0.0, hh;
        
                double dist = Math.abs(x - tabulationPointsInX[0]);
        
                ns = 0;
        
                for (i = 0; i < length; i++)
                {
                    if ((hh = Math.abs(x - tabulationPointsInX[i])) == 0.0)
                    {
                        // An exact hit returns the tabulated value with zero error. This also
                        // guarantees that no distance x_i - x used as a divisor below is zero.
                        return new double[] {functionValues[i], 0.0};
                    }
            
                    if (hh < dist)
                    {
                        // This finds the closest point; on a tie the first one wins.
                        ns = i;
                        dist = hh;
                    }
            
                    up[i] = functionValues[i];
                    // the tiny offset keeps a zero numerator from turning into 0/0
                    uw[i] = functionValues[i] + 1.0e-25;
                }
            
                ns--;
                // As in the polynomial routine, ns sits one below the closest index, and the
                // starting value is the value there.
                y = functionValues[ns + 1];
            
                for (m = 1; m < length; m++)
                {
                    for (i = 0; i < (length - m); i++)
                    {
                        w = up[i + 1] - uw[i];
                        hh = tabulationPointsInX[i + m] - x;
                        t = (tabulationPointsInX[i] - x) * uw[i] / hh;
                        dd = t - up[i + 1];
                
                        // A zero denominator means the rational function has a pole at x. It is
                        // rejected with an exception rather than returning infinity.
                        if (dd == 0.0)
                        {
                            throw new InterpolationException("The interpolation function has a pole at the requested value: " + x);
                        }
                
                        dd = w / dd;
                        uw[i] = up[i + 1] * dd;
                        up[i] = t * dd;
                    }
            
            
                    // This is the same up-or-down walk through the tableau as in the polynomial
                    // case, centred on the closest point.
                    dif = ((2 * (ns + 1)) < (length - m)) ? up[ns + 1] : uw[ns--];
            
                    y += (dif);
                }
        
                // The error estimate is the last correction; with a single point the loop never
                // runs and it stays 0.0.
                return new double[] {y, dif};
            }
            catch (ArithmeticException e)
            {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
            }
         }
         
    
        /**
         * Method that given the monotone <CODE>tabulatedValues</CODE> array will return the index 
         * j such that x lies between the elements j and j + 1. The search used is by bissection.
         *
         * If x equals the first element 0 is returned, if it equals the last one length(tabulatedValues)-2.
         * If x lies outside the range of the array -1 or length(tabulatedValues)-1 is returned.
         *
         * @param tabulatedValues	the tabulated values of the independent variable.
         * @param	x 					the point to locate. 
         * @return						the index of the table so that x lies between element j and the
         *									one lying next to it.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */    
        public int bisectionLocate(double[] tabulatedValues, double x)
                throws InterpolationException
        {
            // check the inputs
            if (tabulatedValues == null)
            {
                throw new InterpolationException("Input array is null. Please provide a valid array.");
            }
    
            int pos = 0;
            
            int length = tabulatedValues.length;
            
    
            try
            {
                if (length == 0)
                {
                    // An empty table returns 0 rather than throwing. The exact-end cases below
                    // exist because bisection alone would put an x equal to the last element at
                    // length - 1, past the last interval; length - 2 keeps j + 1 a valid index.
                    // With one element, an x equal to it returns 0.
                    return 0;
                }
    
                // initialize the lower and upper limits
                if (x == tabulatedValues[0])
                    pos = 0;
                else if (x == tabulatedValues[length - 1])
                    pos = length - 2;
                else
                {
                    // note if the values in the array are upwards in order or not
                    boolean upwardSeq = (tabulatedValues[length - 1] >= tabulatedValues[0]);
                    // -1 and length act as sentinels outside the table. The result is -1 before
                    // the range and length - 1 after it, in the table's own order.
                    int low_limit = -1, high_limit = length;
    
                    while (high_limit - low_limit > 1)
                    {
                        // bissect the interval
                        int ndx = (high_limit + low_limit) >> 1;
    
                        // upwardSeq lets one test serve both orders, inverting the comparison for
                        // descending tables; a table whose ends are equal counts as ascending.
                        // Example: ascending {1, 2, 3, 4}, x = 2.5: ndx 1 moves low to 1, ndx 2
                        // moves high to 2, and the result is 1. The descending {4, 3, 2, 1} also
                        // gives 1. A NaN x fails every >= test, ending at -1 for an ascending
                        // table and length - 1 for a descending one.
                        if ((x >= tabulatedValues[ndx]) == upwardSeq)
                        {
                            low_limit = ndx;
                        }
                        else
                        {
                            high_limit = ndx;
                        }
                    }
    
                    pos = low_limit;
                }
            }
            catch (ArithmeticException e)
            {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
            }
 
    
            return (pos);
        }
    
    
        /**
         * Method that given the monotone <CODE>tabulatedValues</CODE> array will return the index 
         * j such that x lies between the elements j and j + 1. The search starts from the middle
         * of the array, hunts outwards with doubling steps until x is bracketed and then
         * finishes by bissection.
         *
         * If x equals the first element 0 is returned, if it equals the last one length(tabulatedValues)-2.
         * If x lies outside the range of the array -1 or length(tabulatedValues)-1 is returned.
         *
         * @param tabulatedValues	the tabulated values of the independent variable.
         * @param	x 					the point to locate.
         * @return						the index of the table so that x lies between element j and the
         *									one lying next to it.
         * @exception	InterpolationException	if the input parameters are invalid or unable to continue processing.
         */    
        public int huntBisectionLocate(double[] tabulatedValues, double x)
                throws InterpolationException
        {
            // check the inputs
            if (tabulatedValues == null)
            {
                throw new InterpolationException("Input array is null. Please provide a valid array.");
            }
    
            int pos = 0;
            
            int length = tabulatedValues.length;

    
            try
            {
                if (length == 0)
                {
                    // These are the same empty and exact-end rules as in bisectionLocate.
                    return 0;
                }

                if (x == tabulatedValues[0])
                {
                    return 0;
                }

                if (x == tabulatedValues[length - 1])
                {
                        return length - 2;
                }
    
	    
                // note if the values in the array are upwards in order or not
                boolean upwardSeq = (tabulatedValues[length - 1] >= tabulatedValues[0]);
                int increment = 1;
                // The hunt always starts at the middle element, index length >> 1, not at an
                // earlier result.
                int low_limit = length >> 1, high_limit;
    
                if ((x >= tabulatedValues[low_limit]) == upwardSeq)
                {
                    // The middle can be the last index only with one or two elements. x on the
                    // upper side of it is then past the range, hence length - 1.
                    if (low_limit == length - 1)
                        return length - 1;
    
                    high_limit = low_limit + 1;
                 
                    // hunt upwards
                    while ((x >= tabulatedValues[high_limit]) == upwardSeq)
                    {
                        low_limit = high_limit;
                        // Steps double (2, 4, 8, ...) from the middle. high_limit is clamped to
                        // length, the sentinel past the end, once it runs off the table.
                        if ((high_limit += (increment <<= 1)) >= length)
                        {
                            high_limit = length;
                            break;
                        }
                    }
                }
                else
                {
                    if (low_limit == 0)
                    {
                        // The middle is index 0 only for a one-element table, so x lies before the
                        // first element.
                        return -1;
                    }
                    
                    // high_limit takes the middle and low_limit starts one below it.
                    high_limit = low_limit--;
                 
                    // hunt downwards
                    while ((x < tabulatedValues[low_limit]) == upwardSeq)
                    {
                        high_limit = low_limit;
           
                        // The same doubling runs downwards, clamped to the sentinel -1.
                        if ((low_limit -= (increment <<= 1)) < 0)
                        {
                            low_limit = -1;
                            break;
                        }
                    }
                }

                // After the hunt, tabulatedValues[low_limit] <= x < tabulatedValues[high_limit] in
                // the table's own order. Here -1 and length stand for positions beyond the ends.
                // Bisection then narrows this to adjacent indices.
                while ((high_limit - low_limit) > 1)
                {
                    // ndx stays strictly between the limits, so the sentinels -1 and length are
                    // never read.
                    int ndx = (high_limit + low_limit) >> 1;
        
                    if ((x >= tabulatedValues[ndx]) == upwardSeq)
                    {
                        low_limit = ndx;
                    }
                    else
                    {
                        high_limit = ndx;
                    }
                }

                // Example: table {1, 2, 3, 4, 5, 6, 7, 8}, x = 7.5. The middle, index 4 (value 5),
                // is below x. The hunt tries index 5 (value 6) and then index 7 (value 8), which
                // is above x. Bisection between 5 and 7 then gives 6.
                pos = low_limit;
             }
             catch (ArithmeticException e)
             {
                throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: "
                        + e.toString());
             }
    
            return (pos);
        }


     
     }

 

    // this is the monitor for the demo
    private static int creditsLeft = 750;

    private void payUp() throws InterpolationDemoException
    {
        // The counter is static, so every Interpolation instance in this virtual machine draws on
        // the same 750 calls, and creating a new instance does not refill it. Static fields are
        // not serialized either, so a deserialized instance shares the same count. The 750 in the
        // message is written out separately from the initial value of creditsLeft, so changing one
        // means changing the other.
        if (creditsLeft == 0)
        {
            throw new InterpolationDemoException("The demo version of the `Interpolation' class became unavailable after " + 750 + " method invocations. If you wish to pick up where you left off please restart this Virtual Machine instance.");
        }
        else
        {
            // The count is decremented only while it is above zero, so it never goes negative.
            // Once it reaches zero, every public method throws InterpolationDemoException before
            // doing any work.
            creditsLeft--;
        }
    }

    
}
