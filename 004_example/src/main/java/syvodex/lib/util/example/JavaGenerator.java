/*
 * Generates the source of a standalone Java console program that walks a reader through every
 * example of a question-and-answer set, and writes it as <name>Client.java in the given directory.
 * generate builds the whole program text in one StringBuffer: imports, a main method that prints a
 * banner, the overview and each example's description, signature, question, parameters, call and
 * answer, then factory methods for the business classes and identity wrappers for function-pointer
 * values. printCall renders one call statement with its argument list; it is used for each
 * example's own call and, just before it, for the param-call examples sharing its example id. The
 * generated main calls display2DArray at runtime to print two-dimensional results; both it and
 * beautify2DArray split array text on closing braces and restore them row by row.
 */
package syvodex.lib.util.example;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class JavaGenerator extends Generator {

	public JavaGenerator() {
	}

	/**
	 * Requires qanda.imports() to map "j2se" to a List, since it is cast and iterated without a
	 * check. Nothing is written to disk until the whole text is built, so any exception thrown
	 * while formatting leaves no file behind.
	 */
	public void generate(QuestionAnswer qanda, String dirName)
			throws IOException {
		// Holds the example ids whose param-call examples were already emitted, so several
		// examples sharing an id output those preparatory calls only once.
		TreeSet defined_calls = new TreeSet();
		Example[] examples = qanda.getExamples();
		String name = qanda.getName();
		StringBuffer out = new StringBuffer();

		//import stuff

		out.append("import syvodex.lib.util.example.*;\n");
		// The package wildcard import is left out when the namespace already appears in the j2se
		// import list.
		if (!((List)qanda.imports().get("j2se")).contains(qanda.getNamespace()))
		   out.append("import " + qanda.getPackage() + ".*;\n");
		Iterator it = ((List)qanda.imports().get("j2se")).iterator();
		while (it.hasNext()) {
			out.append("import " + it.next() + ";\n");
		}

		String s = null;

		out.append("\npublic class " + name + "Client {\n");
		out.append("   public static void main( String[] args ) throws Exception {\n");

		//create the business class instances if necessary
		out.append("      // used components\n");
		// The TreeSet sorts and de-duplicates the short names, so each business class gets exactly
		// one instanceOf<Name> variable; the same set is rebuilt further down to emit the matching
		// create<Name>Instance factories, and the two loops must keep the same filter.
		TreeSet instances = new TreeSet();
		for (int i = 0; i < examples.length; i++) {
			String inst = examples[i].getShortName();
			if (null != inst)
				instances.add(inst);
		}
		it = instances.iterator();
		for (; it.hasNext();) {
			String inst = (String)it.next();
			out.append(
				"      "
					+ inst
					+ " instanceOf"
					+ inst
					+ " = create"
					+ inst
					+ "Instance();\n");
		}
		out.append("      //\n");

		//print banner
		out.append("      System.out.println( \" \" );\n");
		out.append("      System.out.println( \" \" );\n");
		out.append("      System.out.println( \" \" );\n");
		String[] body = Generator.boxText(beautify(name + " Console Client Example", 70), "#");
		s = "";
		// Centers the box on an 80-column line: a 50-character box gives (80 - 50) / 2 = 15
		// spaces. A box wider than 80 gives a negative count, so the loop adds no padding.
		int lpad = (80 - body[0].length()) / 2;
		for (int i = 0; i < lpad; i++)
			s += ' ';
		for (int i = 0; i < body.length;)
			out.append("      System.out.println( \" " + s + body[i++] + "\" );\n"); //$NON-NLS-1$

		out.append("      System.out.println( \" \" );\n");

		if (0 < qanda.getOverview().length()) {
			body = Generator.doubleLine(new String[] {"Overview"});
			for (int i = 0; i < body.length;)
				out.append("      System.out.println( \" " + body[i++] + "\" );\n");
			out.append("      System.out.println( \" \" );\n");
			// A StringIndexOutOfBoundsException from HTML formatting is swallowed, so the
			// generated program shows the heading with no overview text, or only the lines
			// appended before the failure.
			try {
				Generator.Line l[] = Generator.formatHTML(
						"{html}" + escape(qanda.getOverview(), "java") + "{/html}"
				);
				for (int i = 0; i < l.length;)
					out.append("      System.out.println( \"   " + l[i++].getOutput() + "\" );\n");
			} catch(StringIndexOutOfBoundsException e) {
			}
			out.append("      System.out.println( \" \" );\n");
		}
		out.append("      System.out.println( \" Press ENTER or SPACE to scroll down.\" );\n");
		out.append("      System.out.println( \" \" );\n\n");

		//analyze the examples
		for (int i = 0; i < examples.length; i++) {
			// Param-call examples get no section of their own; they appear only through printCall,
			// ahead of the example that shares their example id.
			if (!examples[i].isParamCall()) {
				String methodName = examples[i].getMethodName();
				String[] paramValues = examples[i].getParamValues();
				String[] paramValuesCopy = examples[i].getParamValuesCopy();
				String[] paramNames = examples[i].getParamNames();
				Type[] paramTypes = examples[i].getParamTypes();
				boolean[] isRef = examples[i].getIsRef();
				if (!examples[i].isParamCall()) {
					out.append("      System.out.println( \" \" );\n");
					out.append("      System.out.println( \" \" );\n");
					body = Generator.boxText(beautify(escape(examples[i].getExampleDesc(), "java"), 70), "+");
					for (int j = 0; j < body.length;)
						out.append("      System.out.println( \" " + body[j++] + "\" );\n");
					out.append("      System.out.println( \" \" );\n");
					out.append("      System.out.println( \" Within this example we test the following method:\" );\n");
					out.append("      System.out.println( \" \" );\n");
					body = beautifyMethod(MethodInvoker.methodString(examples[i].getMethodName(), examples[i].getParamTypes(), examples[i].getParamNames()), "java");
					// Continuation lines of the signature are indented by two spaces plus three
					// more than the method name's length, so for "sum" parameters start 8 columns
					// in; every line except the last ends with a comma.
					int ll = 3 + examples[i].getMethodName().length();
					StringBuffer sb = new StringBuffer();
					for (int j = 0; j < ll; j++)
						sb.append(' ');
					out.append("      System.out.println( \"    " + body[0]);
					if (body.length > 1)
						out.append(",\" );\n");
					else
						out.append("\" );\n");
					for (int j = 1; j < body.length;) {
						if(j < body.length - 1)
							out.append("      System.out.println( \"  " + sb.toString() + body[j++] + ",\" );\n");
						else
							out.append("      System.out.println( \"  " + sb.toString() + body[j++] + "\" );\n");
					}
					out.append("      System.out.println( \" \" );\n");

					//display description if supplied
					if (0 < examples[i].getQuestion().length()) {
						body = Generator.doubleLine(new String[] {"Question"});
						for (int j = 0; j < body.length;)
							out.append("      System.out.println( \" " + body[j++] + "\" );\n");
						out.append("      System.out.println( \" \" );\n");
						try {
							Generator.Line[] l = Generator.formatHTML(
									"{html}" + escape(examples[i].getQuestion(), "java") + "{/html}");
							for (int j = 0; j < l.length; j++)
								out.append("      System.out.println( \"   " + l[j].getOutput() + "\" );\n");
						} catch(StringIndexOutOfBoundsException e) {
						}
						out.append("      System.out.println( \" \" );\n");
					}

					//if parameter available, display them
					if (0 < paramValues.length) {
						body =
							Generator.doubleLine(new String[] {"Parameter values required to solve this problem"});
						for (int j = 0; j < body.length;)
							out.append("      System.out.println( \" " + body[j++] + "\" );\n");
						out.append("      System.out.println( \" \" );\n");
					}
					// Non-reference values are shown by type. A type with no class is printed
					// escaped as an atomic value, two-dimensional arrays one row per line,
					// one-dimensional arrays on one line, and arrays of other dimensions not at
					// all. References print the referenced call id unescaped.
					for (int k = 0; k < paramValues.length; k++) {
						if (!isRef[k]) { //no pointerCall
							Class objType = Example.getClass(paramTypes[k]);
							if (null == objType) { // atomic values
								out.append(
									"      System.out.println( \"    "
										+ paramNames[k]
										+ " = "
										+ escape(paramValuesCopy[k], "java")
										+ "\" );\n");
							} else if (objType.isArray()) {
								if (2 == MethodInvoker.getArrayDimensionFromClass(objType)) {
									out.append(
										"      System.out.println( \"    "
											+ paramNames[k]
											+ " = "); //$NON-NLS-1$
									// Continuation rows are indented by seven spaces plus one per
									// character of the parameter name, so for a name "m" the rows
									// start 8 columns in and line up under the first row.
									String ss = "";
									for (int i1 = 0;i1 < paramNames[k].length(); i1++)
										ss += " ";
									ss = "       " + ss;
									try {
										Object obj =
												MethodInvoker.initArray(objType.getComponentType(), paramValuesCopy[k]);
										String[] arrayBody =
												beautify2DArray(MethodInvoker.arrayToString(obj, ", "));
										// Splitting on '}' removes the closing braces, which are
										// added back: "}," after each row but the last and "}}"
										// after the last. Later rows drop their two leading
										// characters. For text "{{1, 2}, {3, 4}}" the tokens "{{1,
										// 2" and ", {3, 4" become "{{1, 2}," and "{3, 4}}". A
										// single one-character token is shown as "{ }".
										if(1 == arrayBody.length && 1 == arrayBody[0].length()) {
											out.append("{ }\" );\n");
										}
										else {
											for (int i1 = 0; i1 < arrayBody.length; i1++) {
												if(0 != i1)
													out.append("      System.out.println( \" "+ss+arrayBody[i1].substring(2));
												else
													out.append(arrayBody[i1]);
												if(i1 != arrayBody.length-1)
													out.append("},\" );\n");
												else
													out.append("}}\" );\n");
											}
										}
									} catch (Exception e) {
										// The wrapped exception names the parameter and its raw
										// value and stops generation before the output file is
										// created.
										throw new IllegalArgumentException(paramNames[k] + " = " + paramValuesCopy[k], e);
									}
								} else {
									if (1 == MethodInvoker.getArrayDimensionFromClass(objType)) {
										try {
											Object objArray =
												MethodInvoker.initArray(objType.getComponentType(), paramValuesCopy[k]);
											out.append(
												"      System.out.println( \"    "
													+ paramNames[k]
													+ " = "); //$NON-NLS-1$
											out.append(MethodInvoker.arrayToString(objArray, ", "));
											out.append("\" );\n");
										} catch (Exception e) {
											throw new IllegalArgumentException(paramNames[k] + " = " + paramValuesCopy[k], e);
										}
									}
								}
							} else {
								out.append(
									"      System.out.println( \"    "
										+ paramNames[k]
										+ " = "
										+ escape(paramValuesCopy[k], "java")
										+ "\" );\n");
							}
						} else { //pointerCall
							out.append(
								"      System.out.println( \"    "
									+ paramNames[k]
									+ " = "
									+ paramValuesCopy[k]
									+ "\" );\n");
						}
					} //for (over available parameters)

				} //if not a paramCall
				//print method calling syntax
				StringBuffer sb = new StringBuffer();
				// Param-call examples are emitted before the example's own call, so the variables
				// they declare exist when the call below refers to them.
				if (!defined_calls.contains(examples[i].getExampleId())) {
					String id = examples[i].getExampleId();
					defined_calls.add(id);
					for (int j = 0; j < examples.length; j++)
						if (examples[j].isParamCall() && examples[j].getExampleId().equals(id))
							printCall(
								examples,
								examples[j],
								examples[j].getMethodName(),
								examples[j].getParamValues(),
								examples[j].getParamValuesCopy(),
								examples[j].getParamNames(),
								examples[j].getParamTypes(),
								examples[j].getIsRef(),
								sb);
				}
				printCall(
					examples,
					examples[i],
					methodName,
					paramValues,
					paramValuesCopy,
					paramNames,
					paramTypes,
					isRef,
					sb);
				out.append(sb.toString());

				//display result if anticipated return value
				if (!examples[i].isParamCall() && !void.class.equals(Example.getClass(examples[i].getReturnType()))) {

					out.append("      System.out.println( \" \" );\n");

					body = Generator.doubleLine(new String[] {"Answer evaluated"});
					for (int j = 0; j < body.length;)
						out.append("      System.out.println( \" " + body[j++] + "\" );\n");
					out.append("      System.out.println( \" \" );\n");
					body = beautify(escape(examples[i].getAnswer(), "java"), 70);
					for (int j = 0; j < body.length;)
						out.append("      System.out.println( \"    " + body[j++] + "\" );\n");
					out.append("      System.out.println( \" \" );\n");

					Class objType = Example.getClass(examples[i].getReturnType());
					if (null != objType && !void.class.equals(objType)) {
						if (objType.isArray()) {
							// These statements run in the generated program, which finds
							// JavaGenerator and MethodInvoker through the wildcard import of this
							// package written at the top.
							if (2 == MethodInvoker.getArrayDimensionFromClass(objType)) {
								out.append(
										"      JavaGenerator.display2DArray( \"       \", "
											+ examples[i].getCallId()
											+ " );\n");
							}
							else {
								out.append("      System.out.println( \"       \" + MethodInvoker.arrayToString( "
										+ examples[i].getCallId() + ", \", \" ) );\n");
							}
						} else {
							String cid = "";
							// Values are truncated, not rounded, to four decimals. For example,
							// 3.14159 gives (long)31415.9 = 31415, and 31415 / 10000. = 3.1415.
							// NaN and the infinities are printed as they are.
							if(double.class.equals(objType)) //truncate ugly double fractions
								cid =
									"( ( Double.isNaN( "
										+examples[i].getCallId()
										+" ) || Double.isInfinite( "
										+examples[i].getCallId()
										+" ) ) ? \"\" + "
										+examples[i].getCallId()
										+" : \"\" + ( long )( 10000 * "
										+examples[i].getCallId()
										+" ) / 10000. )";
							else
								cid = examples[i].getCallId();
							out.append("      System.out.println( \"       \" + "+cid+" );\n");
						}
					}
					out.append("      System.out.println( \" \" );\n\n");
				} else
					out.append("\n");

			}
		}
		out.append("      System.out.println( \" \" );\n");
		body = Generator.boxText(beautify("Please scroll up to the top of the console to view the examples", 70), "-");
		s = "";
		lpad = (80 - body[0].length()) / 2;
		for (int i = 0; i < lpad; i++)
			s += ' ';
		for (int i = 0; i < body.length;)
			out.append("      System.out.println( \" " + s + body[i++] + "\" );\n"); //$NON-NLS-1$

		out.append("      System.out.println( \" \" );\n");
		out.append("   }\n\n");

		//create the business class instances if necessary
		TreeSet new_instances = new TreeSet();
		for (int i = 0; i < examples.length; i++) {
			String inst = examples[i].getShortName();
			if (null != inst)
				new_instances.add(inst);
		}
		it = new_instances.iterator();
		for (; it.hasNext();) {
			String inst = (String)it.next();
			out.append("   public static " + inst + " " + "create" + inst + "Instance() {\n");
			out.append("      return new " + inst + "();\n");
			out.append("   }\n\n");
		}

		//create the wrappers for the function pointers
		TreeSet wrapper_methodnames = new TreeSet();
		// Examples with neither a business class instance nor an instance name are constructor
		// calls (printCall emits "new <method>(...)"). For each such method name one identity
		// method wrapForDeliveryAs<name> is emitted, and printCall wraps references to those calls
		// in it.
		for (int i = 0; i < examples.length; i++) {
			if (null == examples[i].getBusinessClassInstance()
					&& null == examples[i].getInstanceName()
					&& !wrapper_methodnames.contains(examples[i].getMethodName())){
				out.append("   public static " + examples[i].getMethodName() + " wrapForDeliveryAs"+ examples[i].getMethodName()+"( " + examples[i].getMethodName()+" f ) {\n");
				out.append("      return f;\n");
				out.append("   }\n\n");
				wrapper_methodnames.add(examples[i].getMethodName());
			}
		}

		out.append("}\n\n");
		// The output path is dirName plus the platform file separator plus <name>Client.java. Any
		// existing file is replaced, and the text is encoded with the platform default charset.
		FileOutputStream fos = new FileOutputStream(dirName+System.getProperty("file.separator")+qanda.getName()+"Client.java");
		// The finally block closes the stream even when write or flush throws.
		try {
			fos.write(out.toString().getBytes());
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Appends to sb the optional comment lines, then the left side of the call, then one argument
	 * per line, each followed by a "// paramName" comment, and finally the closing parenthesis.
	 */
	private void printCall(
		Example[] examples,
		Example e,
		String methodName,
		String[] paramValues,
		String[] paramValuesCopy,
		String[] paramNames,
		Type[] paramTypes,
		boolean[] isRef,
		StringBuffer sb) {
		String[] body;
		StringBuffer s;
		if (!"".equals(e.getComment())) { //$NON-NLS-1$
			body = beautify(e.getComment(), 70);
			for (int i = 0; i < body.length;)
				sb.append("      // " + body[i++] + "\n");
		}
		s = new StringBuffer();
		// Three cases pick the call form: a business class instance calls through the
		// instanceOf<ShortName> variable declared in main, an instance name calls through that
		// variable, and otherwise a new <method> object is assigned to a variable named by the
		// call id. For a void result no variable is declared. When the return type has no class,
		// its raw name is used as the declared type.
		if (null != e.getBusinessClassInstance()) {
			Class objType = Example.getClass(e.getReturnType());
			if (void.class.equals(objType))
				s.append(
					"      instanceOf"
						+ e.getShortName()
						+ "."
						+ methodName
						+ "( ");
			else {
				String t = null == objType ? e.getReturnType().name : MethodInvoker.getTypeString(objType);
				s.append(
					"      "
						+ t
						+ " "
						+ e.getCallId()
						+ " = instanceOf"
						+ e.getShortName()
						+ "."
						+ methodName
						+ "( ");
			}
		} else if (null != e.getInstanceName()) {
			Class objType = Example.getClass(e.getReturnType());
			if (void.class.equals(objType))
				s.append(
					"      "
						+ e.getInstanceName()
						+ "."
						+ methodName
						+ "( ");
			else {
				String t = null == objType ? e.getReturnType().name : MethodInvoker.getTypeString(objType);
				s.append(
					"      "
						+ t
						+ " "
						+ e.getCallId()
						+ " = "
						+ e.getInstanceName()
						+ "."
						+ methodName
						+ "( ");
			}
		} else
			s.append(
				"      " + methodName + " " + e.getCallId() + " = new " + methodName + "( ");
		sb.append(s.toString());
		// The separating comma goes after the value and before the parameter-name comment, and the
		// last argument gets none, so every argument line still compiles.
		for (int k = 0; k < paramNames.length; k++) {
			sb.append("\n         ");
			if (!isRef[k]) { //no pointerCall
				Class objType = Example.getClass(paramTypes[k]);
				if (null == objType) {
					sb.append(paramValuesCopy[k]);
				} else if (objType.isArray()) {
					String arrayStr = "";
					try {
						Object objArray =
							MethodInvoker.initArray(objType.getComponentType(), paramValuesCopy[k]);
						arrayStr = MethodInvoker.arrayToString(objArray, ", ");
					} catch (Exception ex) {
						throw new IllegalArgumentException(paramNames[k] + " = " + paramValuesCopy[k], ex);
					}
					if (1 == MethodInvoker.getArrayDimensionFromClass(objType)) {
						sb.append(
							"new " + MethodInvoker.getTypeString(objType) + " " + arrayStr);
					} else {
						String s1 = "new " + MethodInvoker.getTypeString(objType) + " ";
						sb.append(s1);
						StringBuffer ss = new StringBuffer("");
						// Rows after the first are padded by ten spaces plus the length of "new
						// <type> ", so an s1 of 12 characters gives 22 spaces of indentation.
						for (int j = 0; j < 10 + s1.length(); j++)
							ss.append(" ");
						String[] arrayBody = beautify2DArray(arrayStr);
						if(1 == arrayBody.length && 1 == arrayBody[0].length())
							sb.append("{ }");
						else
							for (int i1 = 0; i1 < arrayBody.length; i1++) {
								if (0 != i1) {
									sb.append(ss + arrayBody[i1].substring(2));
								} else
									sb.append(arrayBody[i1]);
								if (i1 != arrayBody.length - 1)
									sb.append("},\n");
								else
									sb.append("}}");
							}
					}
				} else {
					// Adds a literal suffix based on the raw value while printing the copy: a
					// double "3" becomes "3.", a float "3" becomes "3.f" and a float "2.5" becomes
					// "2.5f".
					sb.append(paramValuesCopy[k]);
					//add punctuation when the value is type double without dot
					if (double.class.equals(objType)
						&& -1 == paramValues[k].indexOf('.')) 
						sb.append(".");
					//add punctuation/type when the value is type float without f/dot
					if (float.class.equals(objType)
						&& -1 == paramValues[k].indexOf('.')) 
						sb.append(".f");
					if (float.class.equals(objType)
						&& -1 != paramValues[k].indexOf('.')) 
						sb.append("f");
				}
			} else { //pointerCall
				// A reference whose type has no class is delivered through the wrapper of the
				// example with that call id, so the call id must belong to one of the examples.
				if (
					null
						== Example.getClass(paramTypes[k])) {
					// the referenced call is looked up by its call id
					String callId = paramValuesCopy[k];
					Example example = null;
					for (int ex = 0; ex < examples.length; ex++) {
						if (callId.equals(examples[ex].getCallId())) {
							example = examples[ex];
							break;
						}
					}
					String refName = example.getMethodName();
					sb.append(
						"wrapForDeliveryAs"+refName+"( " + paramValuesCopy[k] + " )");
				} else {
					sb.append(paramValuesCopy[k]);
				}
			}
			if (k == paramNames.length - 1)
				sb.append(" // " + paramNames[k] + "");
			else
				sb.append(", // " + paramNames[k] + "");
		}
		sb.append("\n      );\n");
	}

	/**
	 * StringTokenizer skips empty tokens, so "{{1, 2}, {3, 4}}" yields just "{{1, 2" and ", {3,
	 * 4"; every closing brace is dropped and must be restored by the caller.
	 */
	public static final String[] beautify2DArray( String s ) {
		StringTokenizer st = new StringTokenizer( s, "}" );
		Vector v = new Vector();
		while ( st.hasMoreTokens() )
			v.add( st.nextToken() );
		return ( String[] )v.toArray( new String[ 0 ] );
	}

	/**
	 * With a prefix of seven spaces, "{{1, 2}, {3, 4}}" is printed as six spaces plus "{{1, 2},"
	 * and then seven spaces plus "{3, 4}}", which puts both inner opening braces in the same
	 * column. The empty case prints "{ }" without the prefix.
	 */
	public static final void display2DArray( String prefix, Object o ) {
		String[] arrayBody = JavaGenerator.beautify2DArray( MethodInvoker.arrayToString( o, ", " ) );
		if(1 == arrayBody.length && 1 == arrayBody[0].length())
			System.out.println("{ }");
		else {
			for ( int i = 0; i < arrayBody.length; i++ ) {
				if ( 0 != i )
					System.out.print( prefix + arrayBody[ i ].substring( 2 ) );
				else
					System.out.print( prefix.substring( 1 ) + arrayBody[ i ] );
				// substring( 1 ) removes the space added to prefix...
				if ( i != arrayBody.length - 1 )
					System.out.println( "}," );
				else
					System.out.println( "}}" );
			}
		}
	}
}
