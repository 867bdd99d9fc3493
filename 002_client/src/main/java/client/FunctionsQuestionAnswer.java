/*
 * Builds the Example objects that describe calls on the Functions component: each one holds the
 * object to call, a short class name, the method with its types, parameter names and values, and
 * the texts printed around the call. The examples share one EquationSolver and one Interpolation,
 * and they are linked by call ids: setFunction's value "myPolynomial" names the first example, and
 * the last example's value "root" names the bracketed Newton-Raphson call, whose result the tests
 * expect to be computed first. The remaining methods give the name, namespace, package, assembly,
 * overview text and per-language import lists that the client generators read.
 */
package client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import syvodex.lib.math.equationsolver.EquationSolver;
import syvodex.lib.math.interpolation.Interpolation;
import syvodex.lib.util.example.Example;
import syvodex.lib.util.example.QuestionAnswer;

/**
 * The example calls of the Functions component that GenerateFile writes client programs for:
 * root finding on MyPolynomial with EquationSolver, then interpolation with Interpolation.
 */
public class FunctionsQuestionAnswer implements QuestionAnswer {

	/**
	 * Built once in the constructor; getExamples hands out this same array, so changes made to an
	 * Example (such as the test's setAll and validate) are seen by every later caller.
	 */
	private final Example[] examples;

	public FunctionsQuestionAnswer() throws Exception {
		// the solver holds MyPolynomial already, so that Example.getResult can evaluate its calls
		EquationSolver solver = new EquationSolver( new MyPolynomial() );
		// One Interpolation serves all three interpolation examples.
		Interpolation interpolation = new Interpolation();
		// In each types array the pairs follow the parameter names, and there is always one pair
		// more than there are names, which gives the result type: setFunction has one name and
		// ends with "void", and cubicSplinePointwise has five names and six pairs. The worked
		// answers can be checked by hand: 2.5 squared is 6.25, 2.5 + 10 * 0.5 is 7.5, and 1 cubed
		// is 1.
		examples = new Example[] {
			example( "function", "myPolynomial", null, null,
				"MyPolynomial", new String[] { "MyPolynomial", "0" }, new String[ 0 ], new String[ 0 ],
				"", "", "", "The polynomial whose roots are wanted." ),
			example( "function", "setFunction", solver, "EquationSolver",
				"setFunction", new String[] { "Function", "0", "void", "0" },
				new String[] { "function" }, new String[] { "myPolynomial" },
				"Handing the solver the function whose roots are wanted",
				"The user's class MyPolynomial implements Derivative, so every method of the solver, "
					+ "Newton-Raphson's too, can work on it. Which function does the solver use?",
				"From now on the solver finds the roots of MyPolynomial.",
				"MyPolynomial has the roots -50, 1, 2, 9, 11, 100 and 1000." ),
			example( "bracket", "root", solver, "EquationSolver",
				"newtonRaphsonFailSafe", new String[] { "double", "0", "double", "0", "double", "0", "long", "0", "double", "0" },
				new String[] { "a", "b", "tolerance", "nmax" }, new String[] { "0", "1.5", "1.0E-9", "100" },
				"Finding a root within a bracket",
				"MyPolynomial changes its sign between 0 and 1.5. Where does it vanish?",
				"Newton's steps, kept inside the bracket, find the root 1.",
				"At most 100 steps, to within 1.0E-9." ),
			example( "tolerance", "anyRoot", solver, "EquationSolver",
				"brent", new String[] { "double", "0", "double", "0" },
				new String[] { "tolerance" }, new String[] { "0.000001" },
				"Finding a root without a bracket",
				"Where does MyPolynomial vanish, when no bracket is known?",
				"Brent's method widens an interval round 0 until the sign changes, then finds the root 1.",
				"The solver looks for a bracket itself." ),
			example( "spline", "splineValue", interpolation, "Interpolation",
				"cubicSplinePointwise", new String[] { "double", "1", "double", "1", "double", "0", "double", "0", "double", "0", "double", "0" },
				new String[] { "tabulationPointsInX", "functionValues", "firstDerivativeStart", "firstDerivativeEnd", "x" },
				new String[] { "{0, 1, 2, 3, 4}", "{0, 1, 4, 9, 16}", "0", "8", "2.5" },
				"Interpolating a table with a cubic spline",
				"The table holds y = x*x at 0, 1, 2, 3 and 4.{p}What is y at 2.5?",
				"With the true slopes at both ends the spline gives 6.25, the square of 2.5.",
				"The slopes of x*x at 0 and 4 are 0 and 8." ),
			example( "surface", "surfaceValue", interpolation, "Interpolation",
				"bicubicSplinePointwiseEvaluation", new String[] { "double", "1", "double", "1", "double", "2", "double", "0", "double", "0", "double", "0" },
				new String[] { "tabulationPointsInFirstVariable", "tabulationPointsInSecondVariable", "functionValues", "x", "y" },
				new String[] { "{0, 1, 2, 3}", "{0, 1, 2}", "{{0, 10, 20}, {1, 11, 21}, {2, 12, 22}, {3, 13, 23}}", "2.5", "0.5" },
				"Interpolating a surface with bicubic splines",
				"The grid holds z = x + 10 y.{li}x runs over 0, 1, 2 and 3,{li}y over 0, 1 and 2.{br}What is z at (2.5, 0.5)?",
				"The splines of a plane are the plane itself: z is 7.5.",
				"Each row of functionValues holds one x." ),
			example( "atRoot", "polynomialAtRoot", interpolation, "Interpolation",
				"interpolateExtrapolatePolynomial", new String[] { "double", "1", "double", "1", "double", "0", "double", "1" },
				new String[] { "tabulationPointsInX", "polynomialValues", "x" },
				new String[] { "{1, 2, 4, 5}", "{1, 8, 64, 125}", "root" },
				"Interpolating a polynomial at the root found before",
				"The table holds y = x*x*x. What is y at the root of MyPolynomial?",
				"The polynomial through the table is x*x*x, which is 1 at the root 1; the second value estimates the error.",
				"x is the root that the bracketed call found." ),
		};
		// Only the first example, whose method is the MyPolynomial constructor with no instance,
		// is marked this way; its call id is the value that setFunction receives.
		examples[0].setParamCall( true );
	}

	/**
	 * Sets the fields one by one, with the method name and its types given together. The method is
	 * package-visible and static, so the generator tests reuse it for their own examples. It is
	 * declared to throw Exception, which the constructor passes on.
	 */
	static Example example( String exampleId, String callId, Object instance, String shName,
			String method, String[] types, String[] names, String[] values,
			String desc, String question, String answer, String comment ) throws Exception {
		Example e = new Example();
		e.setExampleId( exampleId );
		e.setCallId( callId );
		e.setBusinessClassInstance( instance );
		e.setShName( shName );
		e.setMethod( method, types );
		e.setParamNames( names );
		e.setParamValues( values );
		e.setExampleDesc( desc );
		e.setQuestion( question );
		e.setAnswer( answer );
		e.setComment( comment );
		return e;
	}

	/**
	 * The array is returned without a copy.
	 */
	public Example[] getExamples() {
		return examples;
	}

	public String getName() {
		return "Functions";
	}

	/**
	 * The namespace and the package are the same string.
	 */
	public String getNamespace() {
		return "syvodex.lib.math.equationsolver";
	}

	public String getPackage() {
		return "syvodex.lib.math.equationsolver";
	}

	public String getOverview() {
		return "These examples show the two classes of the Functions component.{p}"
			+ "{li}EquationSolver finds the roots of a function of one variable;"
			+ "{li}Interpolation interpolates tables in one and two dimensions.{br}"
			+ "Each example states a question, makes the call and prints the answer.";
	}

	/**
	 * Raw HashMap keyed by language family. The "j2se" list holds Java import forms (a wildcard
	 * package and one class), while "net" and "delphi" hold bare namespace names without ".*".
	 */
	public Map imports() {
		Map imports = new HashMap();
		imports.put( "j2se", Arrays.asList( new String[] { "syvodex.lib.math.interpolation.*", "client.MyPolynomial" } ) );
		imports.put( "net", Arrays.asList( new String[] { "syvodex.lib.math.interpolation", "client" } ) );
		imports.put( "delphi", Arrays.asList( new String[] { "syvodex.lib.math.interpolation", "client" } ) );
		return imports;
	}

	public String getAssembly() {
		return "Functions.dll";
	}

	/**
	 * The same short name as the solver examples' shName.
	 */
	public String getBusinessClassShName() {
		return "EquationSolver";
	}
}
