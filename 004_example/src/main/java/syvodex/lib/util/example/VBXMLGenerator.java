/*
 * Writes a Visual Basic console client for a QuestionAnswer by building the whole module in one
 * StringBuffer and then saving it as <name>Client.vb in the given directory. generate emits the
 * imports, one Dim per distinct component, a centred boxed header and an optional overview. It
 * then emits one section per example that is not a param call: a description box, the method
 * signature, the question, the parameter values, the call statements and an answer block.
 * printCall renders one call into a separate buffer, so that param-call examples sharing an
 * example id are printed just before the main call. beautify2DArray splits array text at closing
 * braces, both for generated statements and for display2DArray's console output.
 */
package syvodex.lib.util.example;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 *  Generates VB code for XML (.NET) example.
 *
 */
public class VBXMLGenerator extends Generator {
		
	
	/**
	 * Requires qa.imports() to map "net" to a List; if that key is missing, the contains call
	 * throws NullPointerException. Bad array parameter values abort generation with
	 * IllegalArgumentException before any file is written.
	 */
	public void generate( QuestionAnswer qa, String dir ) throws IOException {
		// Holds example ids whose chained param calls were already emitted, so a chain shared by
		// several examples with one id is printed only once, ahead of the first of them.
		TreeSet done = new TreeSet();
		Example[] examples = qa.getExamples();
		String className = qa.getName();

		StringBuffer clientVB = new StringBuffer();
		clientVB
			.append("Imports System\n")
			.append("Imports SyvoDex.Lib.Util.Example\n");

		// The namespace is imported separately only when the "net" list lacks it, so no Imports
		// line appears twice.
		if( !((List)qa.imports().get( "net" )).contains( qa.getNamespace() ) ) {
			clientVB.append("Imports ").append(qa.getNamespace()).append("\n");
		}
		for( Iterator it = ((List)qa.imports().get("net")).iterator(); it.hasNext(); ) {
			clientVB.append("Imports ").append(it.next()).append("\n");
		}

		clientVB
			.append("\nModule ").append( className ).append("Client\n")
			.append("   Sub Main()\n")
			.append("      ' used components\n")
			;
		// The TreeSet removes duplicates and sorts the short names, so each component gets exactly
		// one Dim, in alphabetical order; examples with a null short name declare nothing.
		TreeSet usedClasses = new TreeSet();
		for( int i = 0; i < examples.length; i++ ) {
			String shortName = examples[i].getShortName();
			if( null != shortName ) usedClasses.add( shortName );
		}
		String businessClassShName = qa.getBusinessClassShName();
		for( Iterator it = usedClasses.iterator(); it.hasNext(); ) {
			Object val = it.next();
			// Only the business class is qualified with the namespace; other components rely on
			// the Imports lines above.
			if( val.toString().equals( businessClassShName ) ) {
					clientVB
						.append("      Dim instanceOf").append( val ).append(" As ")
						.append( qa.getNamespace() ).append(".").append(val)
						.append(" = New ")
						.append( qa.getNamespace() ).append(".").append(val)
						.append("\n");
			}
			else {
					clientVB
						.append("      Dim instanceOf").append( val ).append(" As ").append(val)
						.append(" = New ").append(val)
						.append("\n");
			}
		}
		clientVB
			.append("      '\n")
			.append("      System.Console.WriteLine( \" \" )\n")
			.append("      System.Console.WriteLine( \" \" )\n")
			.append("      System.Console.WriteLine( \" \" )\n")
			;
		// header
		/* box */
		String box[] = boxText( beautify( className+" Console Client Example", 70 ), "#" );
		String nSpaceStr = "";
		// Centres the box in an 80-column console, e.g. a 72-wide box gets (80-72)/2 = 4 spaces. A
		// box wider than 80 gives a negative count, and the loop then adds no padding.
		int nSpace = ((80-box[0].length())/2);
		for( int i = 0; i < nSpace; i++ ) {
			nSpaceStr += ' ';
		}
		// The index advances inside append, which is why the loop header has no increment; the
		// same pattern recurs in the loops below.
		for( int i = 0; i < box.length; ) {
			clientVB
				.append("      System.Console.WriteLine( \" ")
				.append(nSpaceStr).append(box[i++])
				.append("\" )\n")
				;
		}
		
		clientVB
			.append("      System.Console.WriteLine( \" \" )\n");
		
		/* overview */
		if( 0 < qa.getOverview().length() ) {
			String str[] = doubleLine( new String [] { "Overview" } );
			for( int i = 0; i < str.length; ) {
				clientVB
					.append("      System.Console.WriteLine( \" ")
					.append(str[i++])
					.append("\" )\n")
					;
			}
			clientVB
				.append("      System.Console.WriteLine( \" \" )\n");
			// If formatHTML or getOutput throws StringIndexOutOfBoundsException, the overview text
			// is dropped or cut short, and generation continues with the blank line after it.
			try {
				Line [] lines = formatHTML( "{html}" + escape( qa.getOverview(), "vb" )+"{/html}" );
				for( int i = 0; i < lines.length; ) {
					clientVB
						.append("      System.Console.WriteLine( \"   ")
						.append(lines[i++].getOutput())
						.append("\" )\n")
						;
				}
			}
			catch( StringIndexOutOfBoundsException e ) {
			}
			clientVB
				.append("      System.Console.WriteLine( \" \" )\n");
		}
		
		clientVB
			.append("      System.Console.WriteLine( \" Press ENTER or SPACE to scroll down.\" )\n")
			.append("      System.Console.WriteLine( \" \" )\n\n");
					
		for( int j = 0; j < examples.length; j++ ) {
			// Param-call examples get no section of their own; they appear only as chained calls
			// before the main example that has the same id.
			if ( examples[j].isParamCall() ) continue;
			String methodName = capitalize( examples[j].getMethodName() );
			String[] paramValues = examples[j].getParamValues();
			String[] paramValuesCopy = examples[j].getParamValuesCopy();
			String[] paramNames = examples[j].getParamNames();
			Type[] paramTypes = examples[j].getParamTypes();
			boolean[] isRef = examples[j].getIsRef();
			// print header
			if ( !examples[j].isParamCall() ) {
				clientVB
						.append("      System.Console.WriteLine( \" \" )\n")
						.append("      System.Console.WriteLine( \" \" )\n");
				/* box */
				String str[] = boxText( beautify(escape( examples[j].getExampleDesc(), "vb" ), 70), "+" );
				for( int i = 0; i < str.length; ) {
					clientVB.append("      System.Console.WriteLine( \"")
							.append(str[i++])
							.append("\" )\n");
				}
				clientVB
					.append("      System.Console.WriteLine( \" \" )\n")
					.append("      System.Console.WriteLine( \" Within this example we test the following method:\" )\n")
					.append("      System.Console.WriteLine( \" \" )\n");
				/* method */
				String methodDef[] = beautifyMethod( 
					MethodInvoker.methodString( 
						examples[j].getMethodName(), 
						examples[j].getParamTypes(), 
						examples[j].getParamNames() ), "java" );
				// The continuation indent is the method name length plus 3, e.g. 6 spaces for
				// "add", and is applied to every signature line after the first.
				int length = 3 + (examples[j].getMethodName().length());
				StringBuffer spaces = new StringBuffer();
				for( int i = 0; i < length; i++ ) spaces.append( ' ' );
				clientVB
					.append("      System.Console.WriteLine( \"    ")
					.append( methodDef[0] );
				// Every signature line except the last ends with a comma inside the printed
				// string.
				if( methodDef.length > 1 ) clientVB.append(",\" )\n");
				else clientVB.append("\" )\n");
				for( int i = 1; i < methodDef.length; i++ ) {
					if( i < (methodDef.length-1) )
						clientVB
						.append("      System.Console.WriteLine( \"  ")
							.append(spaces.toString())
							.append(methodDef[i])
							.append(",\" )\n");
					else
						clientVB
						.append("      System.Console.WriteLine( \"  ")
							.append(spaces.toString())
							.append(methodDef[i])
							.append("\" )\n");
				}
				clientVB.append("      System.Console.WriteLine( \" \" )\n");
				if( 0 < examples[j].getQuestion().length() ) {
					String questionHeader[] = doubleLine( new String [] { "Question:" } );
					for( int i = 0; i < questionHeader.length; ) {
						clientVB
							.append("      System.Console.WriteLine( \" ")
							.append(questionHeader[i++])
							.append("\" )\n")
							;
					}
					clientVB.append("      System.Console.WriteLine( \" \" )\n");
					try {
						Line [] lines = formatHTML( "{html}" + escape( examples[j].getQuestion(), "vb" ) + "{/html}" );
						for( int i = 0; i < lines.length; ) {
							clientVB
								.append("      System.Console.WriteLine( \"    ")
								.append(lines[i++].getOutput())
								.append("\" )\n")
								;
						}
					}
					catch( StringIndexOutOfBoundsException e ) {
					}
					clientVB.append("      System.Console.WriteLine( \" \" )\n");
				}
				String paramHeader[] = doubleLine( new String [] { "Parameter values required to solve this problem:" } );
				for( int i = 0; i < paramHeader.length; ) {
					clientVB
						.append("      System.Console.WriteLine( \" ")
						.append(paramHeader[i++])
						.append("\" )\n")
						;
				}
				clientVB
					.append("      System.Console.WriteLine( \" \" )\n");
				/* params */
				for( int i = 0; i < paramValues.length; i++ ) {
					// By-reference parameters print their copied value as is, with no escaping and
					// no array formatting.
					if( !isRef[i] ) {
						Class tc = Example.getClass( paramTypes[i] );
						/* null = object type, not parameter type */
						if( null == tc ) {
							clientVB
								.append("      System.Console.WriteLine( \"    ")
								.append( paramNames[i] )
								.append(" = ")
								.append( escape( paramValuesCopy[i], "vb" ) )
								.append("\" )\n");
						}
						else if (tc.isArray() ){
							// A 2D value is printed one row per console line, and ss pads later
							// rows by the parameter name length so they start under the first row.
							if( 2 == MethodInvoker.getArrayDimensionFromClass( tc ) ) {						
								clientVB
									.append("      System.Console.WriteLine( \"    ")
									.append( paramNames[i] )
									.append(" = ");
								String ss = "      ";
								int l = ( paramNames[i] ).length();
								for( int j0 = 0; j0 < l; j0++ ) ss += " ";
								try {
									String array[] = beautify2DArray( MethodInvoker.arrayToString( 
										MethodInvoker.initArray( tc.getComponentType(), paramValuesCopy[i] ), ", " ) );
									// A single one-character token means the array string held no
									// rows, so an empty pair of braces is printed instead.
									if( 1 == array.length && 1 == array[0].length() ) clientVB.append( "{ }\" )\n" );
									else {
										// After the first, each token starts with the two
										// characters that followed the previous '}', and
										// substring(2) drops them. Every row then gets back its
										// '}' plus a separating comma, and the last row gets the
										// outer closing brace as well.
										for( int j0 = 0; j0 < array.length; j0++ ) {
											if ( j0 != 0 ) {
												clientVB.append("      System.Console.WriteLine( \" ")
													.append(ss)
													.append(array[j0].substring(2));
											}
											else clientVB.append( array[j0] );
											if( j0 != array.length -1 ) clientVB.append( "}," );
											else clientVB.append( "}}" );
											clientVB.append("\" )\n");
										}
									}
								}
								catch ( Exception e ) {
									// A bad array value stops the generation, so that no client with
									// a broken statement is written.
									throw new IllegalArgumentException( paramNames[i] + " = " + paramValuesCopy[i], e );
								}
							}
							else if( 1 == MethodInvoker.getArrayDimensionFromClass( tc ) ) {
								// One-dimensional arrays are printed on a single line in the form
								// given by MethodInvoker.arrayToString.
								try {
									Object array = MethodInvoker.initArray( tc.getComponentType(), paramValuesCopy[i] );
									clientVB.append("      System.Console.WriteLine( \"    ")
										.append( paramNames[i] )
													.append(" = ");
									clientVB.append( MethodInvoker.arrayToString( array, ", " ) );
									clientVB.append("\" )\n");
								}
								catch ( Exception e ) {
									throw new IllegalArgumentException( paramNames[i] + " = " + paramValuesCopy[i], e );
								}
							}
						}
						else {
							clientVB
								.append("      System.Console.WriteLine( \"    ")
								.append( paramNames[i] )
								.append(" = ")
								.append( escape( paramValuesCopy[i], "vb" ) )
								.append("\" )\n");
						}
					}
					else {
						clientVB
							.append("      System.Console.WriteLine( \"    ")
							.append( paramNames[i] )
							.append(" = ")
							.append( paramValuesCopy[i] )
							.append("\" )\n");
					}
				}
			}
			
			// invoke
			StringBuffer sb = new StringBuffer();
			// The first example with a given id pulls in every param call with that id, in array
			// order; later examples with that id add only their own call.
			if( !done.contains(examples[j].getExampleId()) ) {
				String id = examples[j].getExampleId();
				done.add( id );
				
				// are there chain calls with same example id?
				// e.g. internal chain
				for( int k = 0; k < examples.length; k++ ) {
					if( examples[k].isParamCall() ) {
						if( examples[k].getExampleId().equals( id )) {
							printCall( examples, 
								examples[k],
								capitalize( examples[k].getMethodName() ),
								examples[k].getParamValues(),
								examples[k].getParamValuesCopy(),
								examples[k].getParamNames(),
								examples[k].getParamTypes(),
								examples[k].getIsRef(),
								sb );
						}
					}
				}
			}
			// The main call is always appended after any chained calls, so results from the chain
			// are declared before they are used.
			printCall( examples, 
				examples[j], 
				methodName,
				paramValues,
				paramValuesCopy,
				paramNames,
				paramTypes,
				isRef,
				sb );
			
			clientVB
				.append( sb.toString() );
			/* answer */
			/* if there is no answer, don't show box */
			if( !examples[j].isParamCall() 
				&& !void.class.equals( Example.getClass( examples[j].getReturnType() ) ) ) {
			
				clientVB.append("      System.Console.WriteLine( \" \" )\n");
				String str[] = doubleLine( new String [] { "Answer evaluated:" } );
				for( int i = 0; i < str.length; ) {
					clientVB
						.append("      System.Console.WriteLine( \" ")
						.append(str[i++])
						.append("\" )\n")
						;
				}
				clientVB.append("      System.Console.WriteLine( \" \" )\n");
				String ans[] = beautify( escape( examples[j].getAnswer(), "vb" ), 70 );
				for( int i = 0; i < ans.length; ) {
					clientVB
						.append("      System.Console.WriteLine( \"    ")
						.append(ans[i++])
						.append("\" )\n")
						;
				}
				
				clientVB.append("      System.Console.WriteLine( \" \" )\n");
				/* display the computed result */
				Class type = Example.getClass( examples[j].getReturnType() );
				if( null != type && !void.class.equals( type ) ) {
					if( type.isArray() ) {
						if( 2 == MethodInvoker.getArrayDimensionFromClass( type ) ) {
							// A 2D result is shown by a display2DArray call emitted into the VB
							// code, with a seven-space prefix and the call id variable. Other
							// arrays are printed through MethodInvoker.arrayToString with a ", "
							// separator.
							clientVB
								.append("      CSGenerator.display2DArray( \"       \", ")
								.append( examples[j].getCallId() )
								.append(" )\n");
						}
						else {
							clientVB.append("      System.Console.WriteLine( \"       \" + MethodInvoker.arrayToString( ")
								.append( examples[j].getCallId() )
								.append(", \", \" ) )\n");
						}
					}
					else {
						String valueToPrint = "";
						if( float.class.equals( type ) || double.class.equals( type ) ) { 
							// Rounds to 4 decimals through Long, e.g. 3.14159 → 31416 / 10000.0
							// = 3.1416. Value × 10000 must fit in a VB Long.
							valueToPrint = "CType( 10000 * " + examples[j].getCallId() + ", Long ) / 10000.0";
						}
						else {
							valueToPrint = "" + examples[j].getCallId();
						}
						// A line holding only spaces separates the evaluated answer text from the
						// computed value.
						clientVB.append("      System.Console.WriteLine( \"       \"  )\n");
						clientVB
							.append("      System.Console.WriteLine( ")
							.append( valueToPrint )
							.append(" )\n");
					}
				}
				/* end answer */
				clientVB
					.append("      System.Console.WriteLine( \" \" )\n\n");
			}
			else {
				clientVB
					.append("\n");
			}
		}
		

		/* footer */
		clientVB.append("      System.Console.WriteLine( \" \" )\n");
		/* box */
		String bc[] = boxText( beautify( "Please scroll up to the top of the console to view the examples", 70), "-" );
		String nSpaceStrc = "";
		// The footer box is centred the same way as the header, e.g. a 66-wide box gets 7 spaces.
		int nSpacec = ((80-bc[0].length())/2);
		for( int i = 0; i < nSpacec; i++ ) {
			nSpaceStrc += ' ';
		}
		for( int i = 0; i < bc.length; ) {
			clientVB
				.append("      System.Console.WriteLine( \" ")
				.append(nSpaceStrc).append(bc[i++])
				.append("\" )\n")
				;
		}
		clientVB.append("      System.Console.WriteLine( \" \" )\n");
		// finish off
		clientVB
			.append("   End Sub\n")
			.append("End Module\n\n")
			;

		// write file
		FileOutputStream out = new FileOutputStream( dir + System.getProperty("file.separator") + qa.getName()+"Client.vb" );
		// getBytes uses the platform default charset. The finally block closes the stream even
		// when the write or flush fails.
		try {
			out.write( clientVB.toString().getBytes() );
			out.flush();
		}
		finally {
			out.close();
		}
	}
	
	/**
	 * Appends one VB call statement to sb, preceded by the example's comment wrapped at 70 columns
	 * as "'" lines. The receiver is chosen in this order: the business-class component variable
	 * "instanceOf<ShortName>", else the named instance, else a constructor call. Non-void calls
	 * declare a variable named by the call id, and every argument goes on its own line joined by
	 * VB " _" continuations.
	 */
	private void printCall( Example [] examples,
		Example ex,
		String methodName,
		String[] paramValues, 
		String[] paramValuesCopy, 
		String[] paramNames,
		Type[] types,
		boolean[] isRef,
		StringBuffer sb )
	{
		
		// An empty comment emits no comment lines.
		if( !"".equals( ex.getComment() ) ) {
			String comment[] = beautify( ex.getComment(), 70 );
			for( int i = 0; i < comment.length; ) {
				sb
					.append( "      ' " )
					.append( comment[i++] )
					.append( "\n" );
			}
		}
		
		/* start print */
		/* class def, if needed */
		/* if used w/ the business class instance */
		String call = "";

		if( null != ex.getBusinessClassInstance() ) {
			Class rt = Example.getClass( ex.getReturnType() );
			if( void.class.equals( rt ) ) {
				call = 
						"      " + 
						"instanceOf"+
						ex.getShortName() + 
						"." +
						methodName +
						"( _";
			}
			else {
				// If Example.getClass cannot resolve the return type, the raw name from the Type
				// is written as the VB type.
				String strReturnType = null == rt ? ex.getReturnType().name : MethodInvoker.getLanguageSpecificTypeName( rt, "vb" );
				call = 
					"      " + 
					"Dim " + ex.getCallId() + " As " + strReturnType + " = " +
					"instanceOf" +
					ex.getShortName() + 
					"." +
					methodName +
					"( _";
			}
		}
		/* if used w/ a variable instance */
		else if( null != ex.getInstanceName() ) {
			Class rt = Example.getClass( ex.getReturnType() );
			if( void.class.equals( rt ) ) {
				call = 
						"      " + 
						ex.getInstanceName() + 
						"." +
						methodName +
						"( _";
			}
			else {
				// The variable-instance path spells a resolved return type with
				// MethodInvoker.getTypeString, not the VB-specific name used in the business-class
				// path.
				String strReturnType = null == rt ? ex.getReturnType().name : MethodInvoker.getTypeString( rt );
				call = 
					"      " + 
					"Dim " + ex.getCallId() + " As " + strReturnType + " = " +
					ex.getInstanceName() + 
					"." +
					methodName +
					"( _";
			}
		}
		/* if used w/ a new instance */
		else {
			// With no receiver, the method name serves as both the declared type and the
			// constructed class, e.g. "Dim c1 As Foo = new Foo( _".
			call = 
				"      " + 
				"Dim " + ex.getCallId() + " As " + methodName + " = new " +
				methodName +
				"( _";
		}
		
		sb.append(call);
		// method arguments
		for( int i = 0; i < paramNames.length; i++ ) {
			// The previous line always ends in "_", so each argument starts a new line indented
			// nine spaces.
			sb.append("\n         ");
			if( !isRef[i] ) { 
				Class tc = Example.getClass( types[i] );
				/* null = object type, not parameter type */
				if( null == tc ) {
					sb.append( paramValuesCopy[i] );
				}
				else if (tc.isArray() ){
					String array = "";
					try {
						array = 
							MethodInvoker.arrayInitString( 
								MethodInvoker.initArray( 
									tc.getComponentType(), 
									paramValuesCopy[i] ), "vb" );
					}
					catch ( Exception e ) {
						throw new IllegalArgumentException( paramNames[i] + " = " + paramValuesCopy[i], e );
					}
					// A one-dimensional initializer stays on the argument line; higher dimensions
					// are split into one row per line.
					if( 1 == MethodInvoker.getArrayDimensionFromClass( tc ) ) {
						sb.append( array );
					}
					else {
						// The padding has the same width as "         new <vb type>  ", so
						// continuation rows line up under the first row.
						String spaceStr = "         new " + MethodInvoker.getLanguageSpecificTypeName( tc, "vb" ) + "  ";
						StringBuffer space = new StringBuffer( "" );
						for( int j = 0; j < spaceStr.length(); j++ ) {
							space.append( " " );
						}
						String array2D[] = beautify2DArray( array );
						// A single token ending in '{' means there are no rows, so it is closed
						// with " }" on the same line.
						if( 1 == array2D.length && '{' == array2D[0].charAt( (array2D[0].length()-1) ) ) {
							sb.append( array2D[0] ).append( " }" );
						}
						else {
							for( int j = 0; j < array2D.length; j++ ) {
								if( j != 0 ) 
									sb.append( space.toString() ).append( array2D[j].substring(2) );
								else 
									sb.append( array2D[j] );
								// Non-last rows end with "}, _" and a newline to keep the VB
								// statement going; the last row closes with "}}".
								if( j != array2D.length -1 ) sb.append( "}, _\n" );
								else sb.append( "}}" );
							}
						}
					}
				}
				else {
					sb.append( paramValuesCopy[i] );
					if( double.class.equals( tc ) ) {
						// The check uses the raw value but appends after the copy's value. For
						// example, "3" becomes "3.0" so VB reads a floating literal.
						if( -1 == paramValues[i].indexOf('.') ) {
							sb.append( ".0" );
						}
					}
					// A float argument gets the same ".0" treatment as a double when its raw value
					// has no decimal point.
					if( float.class.equals( tc ) ) {
						if( -1 == paramValues[i].indexOf('.') ) {
							sb.append( ".0" );
						}
					}
				}
			}
			else {
				sb.append( paramValuesCopy[i] );
			}
			// Arguments are separated by ", _". After the last one, a closing " _" and a
			// parenthesis on its own line end the statement; with no arguments the output is e.g.
			// "x.Run( _" followed by "      )".
			if( i != paramNames.length - 1 ) { 
				sb.append( ", _" );
			}
		}
		if( 0 != paramNames.length ) {
			sb.append( " _\n      )\n" );
		}
		else sb.append( "\n      )\n" );
	}

	/* capitalize first letter */
	private static String capitalize( String str ) {
		// Null or empty input is returned unchanged; otherwise only the first character is
		// upper-cased, e.g. "getSum" becomes "GetSum".
		if( null == str || 0 == str.length() ) return str;
		return ""+Character.toUpperCase(str.charAt(0))+str.substring(1);
	}
	
	/* process 2D array */
	public static final String[] beautify2DArray( String source ) {
		// StringTokenizer removes the '}' delimiters and skips empty tokens, so consecutive braces
		// produce no empty rows; callers add the braces back when printing.
		StringTokenizer tok = new StringTokenizer( source, "}" );
		Vector vec = new Vector();
		while( tok.hasMoreTokens() ) {
			vec.add( tok.nextToken() );
		}
		return (String[])vec.toArray(new String[0]);
	}

	/**
	 * Prints a 2D array to System.out in the same row layout the generator writes into VB. Later
	 * tokens lose two leading characters while the first keeps them, and the first row is printed
	 * with the prefix shortened by one character. When the first token carries one extra opening
	 * brace, the rows therefore line up.
	 */
	public static final void display2DArray( String prefix, Object a ) {
		String array[] = beautify2DArray( MethodInvoker.arrayToString( a, ", " ) );
		if( 1 == array.length && 1 == array[0].length() ) System.out.println( "{ }" );
		else {
			for( int j = 0; j < array.length; j++ ) {
				if ( j != 0 ) System.out.print( prefix + array[j].substring(2) );
				else System.out.print( prefix.substring(1) + array[j] );
				if( j != array.length -1 ) System.out.println( "}," );
				else System.out.println( "}}" );
			}
		}
	}	
}
