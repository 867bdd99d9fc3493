/*
 * Runs GenerateFile.main to write client programs from QuestionAnswer classes for each language
 * code, then checks which files land in the output folder and that the client text calls every
 * example's method. The Java client is also compiled with the system compiler and run in a new JVM
 * on the test's class path, and the numbers it prints are compared with the library's own results
 * cut to four decimals. Nested QuestionAnswer classes reuse FunctionsQuestionAnswer's name,
 * imports and other settings with other sets of examples: one without the surface, one with
 * unusual values and texts, and one with a malformed array. Each test writes into a fresh
 * TemporaryFolder, with one subfolder per language code.
 */
package client;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import syvodex.lib.math.equationsolver.EquationSolver;
import syvodex.lib.math.interpolation.Interpolation;
import syvodex.lib.util.example.Example;
import syvodex.lib.util.example.GenerateFile;
import syvodex.lib.util.example.MethodInvoker;
import syvodex.lib.util.example.QuestionAnswer;

public class GenerateFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Some of the examples of FunctionsQuestionAnswer, with its name and imports.
	 */
	public static class Part implements QuestionAnswer {
		/**
		 * A second FunctionsQuestionAnswer, used only for its name, namespace, imports and other
		 * settings; its examples are ignored.
		 */
		private final FunctionsQuestionAnswer all = new FunctionsQuestionAnswer();
		private final Example[] examples;
		/**
		 * The varargs array is kept as given. Subclasses need a public no-arg constructor, because
		 * runJavaClient creates the class by name with newInstance.
		 */
		public Part( Example... examples ) throws Exception { this.examples = examples; }
		public Example[] getExamples() { return examples; }
		public String getName() { return all.getName(); }
		public String getNamespace() { return all.getNamespace(); }
		public String getPackage() { return all.getPackage(); }
		public String getOverview() { return all.getOverview(); }
		public Map imports() { return all.imports(); }
		public String getAssembly() { return all.getAssembly(); }
		public String getBusinessClassShName() { return all.getBusinessClassShName(); }
	}

	/**
	 * All examples but the surface: the Managed C++ generators stop at a two-dimensional parameter.
	 */
	public static class WithoutTwoDimensions extends Part {
		public WithoutTwoDimensions() throws Exception {
			// In FunctionsQuestionAnswer's order, index 5 is the surface example (function,
			// setFunction, root, anyRoot, splineValue, surfaceValue, atRoot), so the
			// two-dimensional functionValues parameter is dropped and atRoot moves to index 5.
			super( without( new FunctionsQuestionAnswer().getExamples(), 5 ) );
		}
	}

	/**
	 * Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before removing.
	 * The int argument picks remove(int), which removes by position and not by object.
	 */
	private static Example[] without( Example[] examples, int index ) {
		List list = new ArrayList( Arrays.asList( examples ) );
		list.remove( index );
		return ( Example[] ) list.toArray( new Example[ 0 ] );
	}

	/**
	 * An example whose texts quote its call id, one with a backslash.
	 */
	private static Example example( String callId, Object instance, String shName, String method, String[] types,
			String[] names, String[] values ) throws Exception {
		// The call id also serves as the example id. The Java literal "C:\\examples" is one
		// backslash in the text, and the texts quote the id, so every generator has to escape both
		// quotes and a backslash.
		return FunctionsQuestionAnswer.example( callId, callId, instance, shName, method, types, names, values,
			"The \"" + callId + "\" example", "Is \"" + callId + "\" in C:\\examples?", "It is \"" + callId + "\".", "" );
	}

	/**
	 * A large result, a float and a quoted string as parameters, a result of a type without a Java
	 * class, and texts with quotes and a backslash.
	 */
	public static class OddCases extends Part {
		public OddCases() throws Exception {
			// The values are a million times x squared, so the spline gives 6,250,000 at 2.5,
			// which is too large for the int cut used in the first Java test. The other three call
			// methods on an empty String: valueOf with a float, concat with a value that carries
			// its own quotes, and getClass, whose result type Class is what the Delphi check looks
			// for.
			super( example( "big", new Interpolation(), "Interpolation", "cubicSplinePointwise",
					new String[] { "double", "1", "double", "1", "double", "0", "double", "0", "double", "0", "double", "0" },
					new String[] { "tabulationPointsInX", "functionValues", "firstDerivativeStart", "firstDerivativeEnd", "x" },
					new String[] { "{0, 1, 2, 3, 4}", "{0, 1000000, 4000000, 9000000, 16000000}", "0", "8000000", "2.5" } ),
				example( "floatText", "", "String", "valueOf", new String[] { "float", "0", "String", "0" },
					new String[] { "f" }, new String[] { "2.5" } ),
				example( "quoted", "", "String", "concat", new String[] { "String", "0", "String", "0" },
					new String[] { "s" }, new String[] { "\"abc\"" } ),
				example( "itsClass", "", "String", "getClass", new String[] { "Class", "0" }, new String[ 0 ], new String[ 0 ] ) );
		}
	}

	/**
	 * The surface with a value that is no array.
	 */
	public static class Malformed extends Part {
		public Malformed() throws Exception {
			// The "x" inside functionValues is not a number, so the two-dimensional value cannot
			// be read; the test expects no client to be written.
			super( example( "surface", new Interpolation(), "Interpolation", "bicubicSplinePointwiseEvaluation",
					new String[] { "double", "1", "double", "1", "double", "2", "double", "0", "double", "0", "double", "0" },
					new String[] { "tabulationPointsInFirstVariable", "tabulationPointsInSecondVariable", "functionValues", "x", "y" },
					new String[] { "{0, 1}", "{0, 1}", "{{0, 10}, {1, x}}", "0.5", "0.5" } ) );
		}
	}

	/**
	 * Runs the generator with the class name, the output folder and the language code, then
	 * compares the sorted listing with the expected names. files is sorted in place, and a varargs
	 * array passed on is the caller's own array. Passing no files means the folder must stay
	 * empty. mkdirs keeps dir.list from returning null and does nothing when the folder already
	 * exists.
	 */
	private File generate( String questionAnswer, String lang, String... files ) throws Exception {
		File dir = new File( folder.getRoot(), lang );
		dir.mkdirs();
		GenerateFile.main( new String[] { questionAnswer, dir.getPath(), lang } );
		String[] written = dir.list();
		Arrays.sort( written );
		Arrays.sort( files );
		assertArrayEquals( lang, files, written );
		return dir;
	}

	/**
	 * Each example's call stands in the client, in any case: the .NET clients capitalise the
	 * method names, and Delphi calls a constructor Create.
	 */
	private void assertCallsAll( QuestionAnswer qa, File client ) throws Exception {
		// Read in the platform charset and lowercased, so that capitalised .NET method names still
		// match.
		String text = new String( Files.readAllBytes( client.toPath() ) ).toLowerCase();
		Example[] examples = qa.getExamples();
		for ( int i = 0; i < examples.length; i++ ) {
			String name = examples[i].getMethodName().toLowerCase();
			// The call is matched with a space after the parenthesis, "name( ", or as a Delphi
			// constructor, "name.create( ": MyPolynomial's example matches as
			// "mypolynomial.create( ".
			assertTrue( client + " calls " + name, text.contains( name + "( " ) || text.contains( name + ".create( " ) );
		}
	}

	private void assertGenerates( String lang, String client, String... files ) throws Exception {
		// Checked against a fresh FunctionsQuestionAnswer, whose examples are the ones generated.
		File dir = generate( FunctionsQuestionAnswer.class.getName(), lang, files );
		assertCallsAll( new FunctionsQuestionAnswer(), new File( dir, client ) );
	}

	/**
	 * Generates the Java client of questionAnswer, compiles and runs it, and returns what it printed.
	 */
	private String runJavaClient( String questionAnswer ) throws Exception {
		File dir = generate( questionAnswer, "java", "FunctionsClient.java" );
		File source = new File( dir, "FunctionsClient.java" );
		// The class is created by name here, just as the generator receives it.
		assertCallsAll( ( QuestionAnswer ) Class.forName( questionAnswer ).newInstance(), source );
		String classPath = System.getProperty( "java.class.path" );
		// run returns 0 when compilation succeeds; the null streams make the compiler use the
		// standard streams. The test's own class path gives the client the library and
		// MyPolynomial.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null,
			"-cp", classPath, "-d", dir.getPath(), source.getPath() ) );
		// The java launcher of the running JVM. With stderr merged into stdout, a client that
		// fails leaves its stack trace in output, which becomes the assertion message below.
		Process client = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
			"-cp", classPath + File.pathSeparator + dir.getPath(), "FunctionsClient" ).redirectErrorStream( true ).start();
		// The output is read before waitFor, so a client that fills the pipe cannot block while
		// the test waits.
		String output = new String( readAll( client ) );
		assertEquals( output, 0, client.waitFor() );
		return output;
	}

	@Test
	public void javaClientCompilesAndPrintsWhatTheLibraryGives() throws Exception {
		String output = runJavaClient( FunctionsQuestionAnswer.class.getName() );

		EquationSolver solver = new EquationSolver( new MyPolynomial() );
		Interpolation interpolation = new Interpolation();
		// The root is computed first, because atRoot below interpolates at it.
		double root = solver.newtonRaphsonFailSafe( 0, 1.5, 1.0E-9, 100 );
		double[] values = {
			root,
			solver.brent( 0.000001 ),
			interpolation.cubicSplinePointwise( new double[] { 0, 1, 2, 3, 4 }, new double[] { 0, 1, 4, 9, 16 }, 0, 8, 2.5 ),
			interpolation.bicubicSplinePointwiseEvaluation( new double[] { 0, 1, 2, 3 }, new double[] { 0, 1, 2 },
				new double[][] { { 0, 10, 20 }, { 1, 11, 21 }, { 2, 12, 22 }, { 3, 13, 23 } }, 2.5, 0.5 ) };
		// Each result is expected on its own line after seven spaces, cut toward zero to four
		// decimals through an int: 6.25 becomes 62500 and then 6.25 again. The int cut only fits
		// values below about 214748, which is why the large result below uses long.
		for ( int i = 0; i < values.length; i++ )
			assertTrue( output, output.contains( "\n       " + ( int ) ( 10000 * values[i] ) / 10000. + "\n" ) );
		double[] atRoot = interpolation.interpolateExtrapolatePolynomial( new double[] { 1, 2, 4, 5 }, new double[] { 1, 8, 64, 125 }, root );
		// The array result is expected as its elements joined by ", ".
		assertTrue( output, output.contains( "\n       " + MethodInvoker.arrayToString( atRoot, ", " ) + "\n" ) );
	}

	private static byte[] readAll( Process p ) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[ 4096 ];
		// read returns -1 at end of stream, which ends the loop; the buffer is never empty, so a
		// read does not return 0.
		for ( int n; 0 < ( n = p.getInputStream().read( buffer ) ); )
			out.write( buffer, 0, n );
		return out.toByteArray();
	}

	@Test
	public void csharpClient() throws Exception {
		assertGenerates( "cs", "FunctionsClient.cs", "FunctionsClient.cs" );
	}

	@Test
	public void visualBasicClients() throws Exception {
		assertGenerates( "vb", "FunctionsClient.vb", "FunctionsClient.vb" );
		assertGenerates( "vbxml", "FunctionsClient.vb", "FunctionsClient.vb" );
	}

	@Test
	public void delphiClients() throws Exception {
		assertGenerates( "delphi", "FunctionsClient.dpr", "FunctionsClient.dpr", "FunctionsClient.cfg", "FunctionsClient.bdsproj" );
		assertGenerates( "delphidemo", "FunctionsClient.dpr", "FunctionsClient.dpr", "FunctionsClient.cfg", "FunctionsClient.bdsproj" );
		assertGenerates( "delphics", "FunctionsClient.cs", "FunctionsClient.cs", "FunctionsClient.bdsproj" );
		assertGenerates( "delphicsdemo", "FunctionsClient.cs", "FunctionsClient.cs", "FunctionsClient.bdsproj" );
		assertGenerates( "delphivb", "FunctionsClient.vb", "FunctionsClient.vb", "FunctionsClient.bdsproj" );
		assertGenerates( "delphivbdemo", "FunctionsClient.vb", "FunctionsClient.vb", "FunctionsClient.bdsproj" );
	}

	@Test
	public void javaClientPrintsLargeResultsAndQuotedTexts() throws Exception {
		String output = runJavaClient( OddCases.class.getName() );
		double big = new Interpolation().cubicSplinePointwise( new double[] { 0, 1, 2, 3, 4 },
			new double[] { 0, 1000000, 4000000, 9000000, 16000000 }, 0, 8000000, 2.5 );
		// 6,250,000 times 10000 is 6.25e10, beyond int range, so the cut goes through long.
		assertTrue( output, output.contains( "\n       " + ( long ) ( 10000 * big ) / 10000. + "\n" ) );
		assertTrue( output, output.contains( "Is \"big\" in C:\\examples?" ) );
		// The Java client prints the string parameter with its quotes as given.
		assertTrue( output, output.contains( "s = \"abc\"" ) );
	}

	/**
	 * The client of OddCases in lang, as text; files are those it writes, the client first.
	 */
	private String oddClient( String lang, String... files ) throws Exception {
		// The client's name is taken before generate, which sorts files in place and could move it
		// from the front.
		String client = files[ 0 ];
		File dir = generate( OddCases.class.getName(), lang, files );
		return new String( Files.readAllBytes( new File( dir, client ).toPath() ) );
	}

	/**
	 * The C-family strings read, once Java's escapes are removed, as Is \"big\" in C:\\examples?
	 * and s = \"abc\"" (the last quote closes the literal). The float appears as 2.5f followed by
	 * a comment.
	 */
	@Test
	public void clientsQuoteTextsAndWriteFloatLiterals() throws Exception {
		// C# and C++ escape quotes and backslashes; a literal with a point is a double there, so a
		// float gets "f"
		String[][] cFamily = { { "cs", "FunctionsClient.cs" }, { "delphics", "FunctionsClient.cs", "FunctionsClient.bdsproj" },
			{ "delphicsdemo", "FunctionsClient.cs", "FunctionsClient.bdsproj" }, { "mcpp", "FunctionsClient.cpp", "FunctionsClient.vcproj" },
			{ "mcppdemo", "FunctionsClient.cpp", "FunctionsClient.vcproj" } };
		for ( String[] c : cFamily ) {
			// copyOfRange gives a fresh array, so sorting inside generate leaves c unchanged.
			String text = oddClient( c[ 0 ], Arrays.copyOfRange( c, 1, c.length ) );
			assertTrue( c[ 0 ], text.contains( "Is \\\"big\\\" in C:\\\\examples?" ) );
			assertTrue( c[ 0 ], text.contains( "s = \\\"abc\\\"\"" ) );
			assertTrue( c[ 0 ], text.contains( "2.5f //" ) );
		}
		// Visual Basic doubles the quotes, and a float with a point stays as it is
		String[][] visualBasic = { { "vb", "FunctionsClient.vb" }, { "vbxml", "FunctionsClient.vb" },
			{ "delphivb", "FunctionsClient.vb", "FunctionsClient.bdsproj" }, { "delphivbdemo", "FunctionsClient.vb", "FunctionsClient.bdsproj" } };
		for ( String[] c : visualBasic ) {
			String text = oddClient( c[ 0 ], Arrays.copyOfRange( c, 1, c.length ) );
			// With Java's escapes removed these read Is ""big"" in C:\examples? and s = ""abc""",
			// with the backslash left single.
			assertTrue( c[ 0 ], text.contains( "Is \"\"big\"\" in C:\\examples?" ) );
			assertTrue( c[ 0 ], text.contains( "s = \"\"abc\"\"\"" ) );
			assertTrue( c[ 0 ], text.contains( "2.5 _" ) );
		}
		// Delphi declares a result of a type without a Java class by the type's name
		for ( String lang : new String[] { "delphi", "delphidemo" } )
			assertTrue( lang, oddClient( lang, "FunctionsClient.dpr", "FunctionsClient.cfg", "FunctionsClient.bdsproj" ).contains( "itsClass : Class;" ) );
	}

	@Test
	public void managedCppClients() throws Exception {
		// The instance used to check the calls has to leave out the surface example as well, or
		// its method would be required in the client.
		QuestionAnswer qa = new WithoutTwoDimensions();
		for ( String lang : new String[] { "mcpp", "mcppdemo" } ) {
			// the headers in the folder are included, one a line
			File dir = new File( folder.getRoot(), lang );
			dir.mkdirs();
			// The empty headers are made before generation; the expected listing includes them,
			// and the client has to include each on its own line.
			new File( dir, "a.h" ).createNewFile();
			new File( dir, "b.h" ).createNewFile();
			generate( WithoutTwoDimensions.class.getName(), lang, "FunctionsClient.cpp", "FunctionsClient.vcproj", "a.h", "b.h" );
			File client = new File( dir, "FunctionsClient.cpp" );
			assertCallsAll( qa, client );
			String text = new String( Files.readAllBytes( client.toPath() ) );
			assertTrue( text.contains( "#include \"a.h\"\n" ) );
			assertTrue( text.contains( "#include \"b.h\"\n" ) );
		}
	}

	@Test
	public void aValueThatIsNoArrayWritesNoClient() throws Exception {
		// Ten language codes, with no Managed C++ among them; generate with no file names asserts
		// that each folder stays empty.
		for ( String lang : new String[] { "java", "cs", "vb", "vbxml", "delphi", "delphics", "delphivb", "delphidemo", "delphicsdemo", "delphivbdemo" } )
			generate( Malformed.class.getName(), lang );
	}

	@Test
	public void codesWithoutAGeneratorWriteNothing() throws Exception {
		// For these codes main is expected to return normally and write no file.
		generate( FunctionsQuestionAnswer.class.getName(), "xl" );
		generate( FunctionsQuestionAnswer.class.getName(), "cppnet" );
	}

	@Test
	public void aReferencedResultIsEvaluatedFirst() throws Exception {
		// setAll gives each example the whole array so that "root" can be looked up by call id;
		// validate runs after that.
		Example[] examples = new FunctionsQuestionAnswer().getExamples();
		for ( int i = 0; i < examples.length; i++ ) {
			examples[i].setAll( examples );
			examples[i].validate();
		}
		// Index 6 is atRoot. Only its third parameter, x, is a reference, so getIsRef is false,
		// false, true; the copy holds the resolved "1.0", while getParamValues keeps "root", and 1
		// cubed gives 1.
		Example atRoot = examples[6];
		assertArrayEquals( new boolean[] { false, false, true }, atRoot.getIsRef() );
		double[] values = ( double[] ) atRoot.getResult();
		assertEquals( 1, values[0], 1e-9 );
		assertEquals( "1.0", atRoot.getParamValuesCopy()[2] );
		assertEquals( "root", atRoot.getParamValues()[2] );

		// a referenced null result stands as null
		Example[] nullResult = {
			example( "missing", new HashMap(), "HashMap", "get", new String[] { "Object", "0", "Object", "0" },
				new String[] { "key" }, new String[] { "nothing" } ),
			example( "text", "", "String", "valueOf", new String[] { "Object", "0", "String", "0" },
				new String[] { "o" }, new String[] { "missing" } ) };
		for ( int i = 0; i < nullResult.length; i++ ) {
			nullResult[i].setAll( nullResult );
			nullResult[i].validate();
		}
		assertEquals( "null", nullResult[1].getResult() );
	}
}
