package client;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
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
	 * The first five examples: the Managed C++ generators stop at a two-dimensional parameter or an
	 * array result.
	 */
	public static class WithoutArrayResults implements QuestionAnswer {
		private final FunctionsQuestionAnswer all = new FunctionsQuestionAnswer();
		public WithoutArrayResults() throws Exception {}
		public Example[] getExamples() { return Arrays.copyOf( all.getExamples(), 5 ); }
		public String getName() { return all.getName(); }
		public String getNamespace() { return all.getNamespace(); }
		public String getPackage() { return all.getPackage(); }
		public String getOverview() { return all.getOverview(); }
		public Map imports() { return all.imports(); }
		public String getAssembly() { return all.getAssembly(); }
		public String getBusinessClassShName() { return all.getBusinessClassShName(); }
	}

	private File generate( String questionAnswer, String lang, String... files ) throws Exception {
		File dir = folder.newFolder( lang );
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
		String text = new String( Files.readAllBytes( client.toPath() ) ).toLowerCase();
		Example[] examples = qa.getExamples();
		for ( int i = 0; i < examples.length; i++ ) {
			String name = examples[i].getMethodName().toLowerCase();
			assertTrue( client + " calls " + name, text.contains( name + "( " ) || text.contains( name + ".create( " ) );
		}
	}

	private void assertGenerates( String lang, String client, String... files ) throws Exception {
		File dir = generate( FunctionsQuestionAnswer.class.getName(), lang, files );
		assertCallsAll( new FunctionsQuestionAnswer(), new File( dir, client ) );
	}

	@Test
	public void javaClientCompilesAndPrintsWhatTheLibraryGives() throws Exception {
		File dir = generate( FunctionsQuestionAnswer.class.getName(), "java", "FunctionsClient.java" );
		File source = new File( dir, "FunctionsClient.java" );
		assertCallsAll( new FunctionsQuestionAnswer(), source );
		String classPath = System.getProperty( "java.class.path" );
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null,
			"-cp", classPath, "-d", dir.getPath(), source.getPath() ) );
		Process client = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
			"-cp", classPath + File.pathSeparator + dir.getPath(), "FunctionsClient" ).redirectErrorStream( true ).start();
		String output = new String( readAll( client ) );
		assertEquals( output, 0, client.waitFor() );

		EquationSolver solver = new EquationSolver( new MyPolynomial() );
		Interpolation interpolation = new Interpolation();
		double root = solver.newtonRaphsonFailSafe( 0, 1.5, 1.0E-9, 100 );
		double[] values = {
			root,
			solver.brent( 0.000001 ),
			interpolation.cubicSplinePointwise( new double[] { 0, 1, 2, 3, 4 }, new double[] { 0, 1, 4, 9, 16 }, 0, 8, 2.5 ),
			interpolation.bicubicSplinePointwiseEvaluation( new double[] { 0, 1, 2, 3 }, new double[] { 0, 1, 2 },
				new double[][] { { 0, 10, 20 }, { 1, 11, 21 }, { 2, 12, 22 }, { 3, 13, 23 } }, 2.5, 0.5 ) };
		for ( int i = 0; i < values.length; i++ )
			assertTrue( output, output.contains( "\n       " + ( int ) ( 10000 * values[i] ) / 10000. + "\n" ) );
		double[] atRoot = interpolation.interpolateExtrapolatePolynomial( new double[] { 1, 2, 4, 5 }, new double[] { 1, 8, 64, 125 }, root );
		assertTrue( output, output.contains( "\n       " + MethodInvoker.arrayToString( atRoot, ", " ) + "\n" ) );
	}

	private static byte[] readAll( Process p ) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[ 4096 ];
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
	public void managedCppClients() throws Exception {
		QuestionAnswer qa = new WithoutArrayResults();
		for ( String lang : new String[] { "mcpp", "mcppdemo" } ) {
			File dir = generate( WithoutArrayResults.class.getName(), lang, "FunctionsClient.cpp", "FunctionsClient.vcproj" );
			assertCallsAll( qa, new File( dir, "FunctionsClient.cpp" ) );
		}
	}

	@Test
	public void codesWithoutAGeneratorWriteNothing() throws Exception {
		generate( FunctionsQuestionAnswer.class.getName(), "xl" );
		generate( FunctionsQuestionAnswer.class.getName(), "cppnet" );
	}

	@Test
	public void aReferencedResultIsEvaluatedFirst() throws Exception {
		Example[] examples = new FunctionsQuestionAnswer().getExamples();
		for ( int i = 0; i < examples.length; i++ ) {
			examples[i].setAll( examples );
			examples[i].validate();
		}
		Example atRoot = examples[6];
		assertArrayEquals( new boolean[] { false, false, true }, atRoot.getIsRef() );
		double[] values = ( double[] ) atRoot.getResult();
		assertEquals( 1, values[0], 1e-9 );
		assertEquals( "1.0", atRoot.getParamValues_1()[2] );
		assertEquals( "root", atRoot.getParamValues()[2] );
	}
}
