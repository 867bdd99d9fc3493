/*
 * Writes two files for one question-and-answer set: a Visual Basic console module named after the
 * set with "Client.vb" appended, and an XML project file with the same base name and the
 * ".bdsproj" extension. generate builds the module in one StringBuffer. It writes the imports, one
 * Dim per distinct component short name and a centred banner. Then, for each example that is not a
 * parameter call, it writes the description, signature, question, parameter values, generated call
 * and, for non-void results, the answer. Parameter-call examples are emitted only through
 * printCall, grouped by example id. The buffer is then cleared and reused for the project file,
 * whose file list comes from the .vb files in the output directory, so the module written first is
 * listed too.
 */
package syvodex.lib.util.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class produces a Visual Basic console client demo module and the matching
 * Borland project file for a set of examples.
 */
public class DelphiVBDemoGenerator extends Generator
{

	/**
	 * @see syvodex.lib.util.example.Generator#generate(syvodex.lib.util.example.QuestionAnswer, java.lang.String)
	 */
	public void generate(QuestionAnswer qa, String path) throws IOException
	{
		// Example ids whose parameter-call examples have already been emitted, so each group is
		// printed once, ahead of the first main example that carries its id.
		TreeSet ids = new TreeSet();
		Example[] examples = qa.getExamples();
		String dn = qa.getName();
		StringBuffer sb = new StringBuffer();
		sb.append("Imports System\n");
		sb.append("Imports System.Diagnostics\n");
		sb.append("Imports SyvoDex.Lib.Util.Example\n");
		// The namespace gets its own Imports line only when the "net" list does not already
		// contain it; imports() must map "net" to a List, or the cast or the contains call fails.
		if( ! ((List) qa.imports().get("net")).contains( qa.getNamespace() ) )
		{
			sb.append("Imports " + qa.getNamespace() + "\n");
		}
		Iterator importlines = ((List) qa.imports().get("net")).iterator();
		while(importlines.hasNext())
		{
			sb.append("Imports " + importlines.next() + "\n");
		}
		sb.append("\nModule " + dn + "Client\n");
		sb.append("   Sub Main()\n");
		sb.append("      initializeLineByLinePrinter()\n\n");
		sb.append("      ' used components\n");
		// A sorted set yields one Dim per distinct short name, in natural string order; examples
		// with a null short name add nothing.
		TreeSet usedComponents = new TreeSet();
		for(int i = 0; i < examples.length; i++)
		{
			String sh = examples[i].getShortName();
			if(null != sh)
			{
				usedComponents.add(sh);
			}
		}
		String bcsn = qa.getBusinessClassShName();
		Iterator iterator = usedComponents.iterator();
		while(iterator.hasNext())
		{
			Object element = iterator.next();
			// Only the business class is qualified with the namespace; every other component is
			// declared by its bare name.
			if( element.toString().equals( bcsn ) )
			{
				sb.append("      Dim instanceOf" + element + " As " + qa.getNamespace() + "." + element + " = New " + qa.getNamespace() + "." + element + "\n");
			}
			else
			{
				sb.append("      Dim instanceOf" + element + " As " + element + " = New " + element + "\n");
			}
		}
		sb.append("      '\n");
		sb.append("      writeCompleteLine( \" \" )\n");
		sb.append("      writeCompleteLine( \" \" )\n");
		sb.append("      writeCompleteLine( \" \" )\n");
		String[] welcome = boxText(beautify(dn + " Console Client Example", 70), "#");
		// Centres the banner in 80 columns, e.g. a first box line of 72 characters gives (80 - 72)
		// / 2 = 4 leading spaces; a line wider than 80 gives a negative count and no padding.
		int length = (80 - welcome[0].length()) / 2;
		String header = "";
		for(int i = 0; i < length; i++)
		{
			header = header + ' ';
		}
		int i = 0;
		while(i < welcome.length)
		{
			sb.append("      writeCompleteLine( \" " + header + welcome[i++] + "\" )\n");
		}
		sb.append("      writeCompleteLine( \" \" )\n");
		if(0 < qa.getOverview().length())
		{
			String[] title = doubleLine(new String[] { "Overview" });
			i = 0;
			while(i < title.length)
			{
				sb.append("      writeCompleteLine( \" " + title[i++] + "\" )\n");
			}
			sb.append("      writeCompleteLine( \" \" )\n");
			try
			{
				// The overview is escaped for VB strings and wrapped in {html} markers for
				// formatHTML; if that throws StringIndexOutOfBoundsException, lines already
				// appended stay, the rest of the overview is dropped and generation carries on.
				Line[] ls = formatHTML("{html}" + escape( qa.getOverview(), "vb" ) + "{/html}");
				i = 0;
				while(i < ls.length)
				{
					sb.append("      writeCompleteLine( \"   " + ls[i++].getOutput() + "\" )\n");
				}
			}
			catch(StringIndexOutOfBoundsException sioobe)
			{
			}
			sb.append("      writeCompleteLine( \" \" )\n");
		}
		sb.append("      writeCompleteLine( \" Press ENTER or SPACE to scroll down.\" )\n");
		sb.append("      writeCompleteLine( \" \" )\n\n");
		// Parameter-call examples are skipped here; they are printed only by the grouping step
		// below, before the main example with the same id.
		for(int j = 0; j < examples.length; j++)
		{
			if(!examples[j].isParamCall())
			{
				String methodname = capitalize(examples[j].getMethodName());
				String[] pvalues = examples[j].getParamValues();
				String[] pvaluesCopy = examples[j].getParamValuesCopy();
				String[] pnames = examples[j].getParamNames();
				Type[] ptypes = examples[j].getParamTypes();
				boolean[] isRef = examples[j].getIsRef();
				if(!examples[j].isParamCall())
				{
					sb.append("      writeCompleteLine( \" \" )\n");
					sb.append("      writeCompleteLine( \" \" )\n");
					String[] description = boxText(beautify(escape( examples[j].getExampleDesc(), "vb" ), 70), "+");
					i = 0;
					while(i < description.length)
					{
						sb.append("      writeCompleteLine( \"" + description[i++] + "\" )\n");
					}
					sb.append("      writeCompleteLine( \" \" )\n");
					sb.append("      writeCompleteLine( \" Within this example we test the following method:\" )\n");
					sb.append("      writeCompleteLine( \" \" )\n");
					// beautifyMethod splits the signature into lines; every line except the last
					// gets a trailing comma, and continuation lines are indented so the parameters
					// sit past the method name.
					String[] method = beautifyMethod(MethodInvoker.methodString(examples[j].getMethodName(), examples[j].getParamTypes(), examples[j].getParamNames()), "java");
					// Continuation indent: for a method named "add" this is 3 + 3 = 6 spaces,
					// written after two base spaces.
					int intSize = 3 + examples[j].getMethodName().length();
					StringBuffer space = new StringBuffer();
					for(i = 0; i < intSize; i++)
					{
						space.append(' ');
					}
					sb.append("      writeCompleteLine( \"    " + method[0]);
					if(method.length > 1)
					{
						sb.append(",\" )\n");
					}
					else
					{
						sb.append("\" )\n");
					}
					i = 1;
					while(i < method.length)
					{
						if(i < method.length - 1)
						{
							sb.append("      writeCompleteLine( \"  " + space.toString() + method[i] + ",\" )\n");
						}
						else
						{
							sb.append("      writeCompleteLine( \"  " + space.toString() + method[i] + "\" )\n");
						}
						i++;
					}
					sb.append("      writeCompleteLine( \" \" )\n");
					// The question block appears only when the question text is non-empty; its
					// formatHTML failures are swallowed the same way as the overview's.
					if(0 < examples[j].getQuestion().length())
					{
						String[] title = doubleLine(new String[] { "Question:" });
						i = 0;
						while(i < title.length)
						{
							sb.append("      writeCompleteLine( \" " + title[i++] + "\" )\n");
						}
						sb.append("      writeCompleteLine( \" \" )\n");
						try
						{
							Line[] ls = formatHTML("{html}" + escape( examples[j].getQuestion(), "vb" ) + "{/html}");
							i = 0;
							while(i < ls.length)
							{
								sb.append("      writeCompleteLine( \"    " + ls[i++].getOutput() + "\" )\n");
							}
						}
						catch(StringIndexOutOfBoundsException sioobe)
						{
						}
						sb.append("      writeCompleteLine( \" \" )\n");
					}
					String[] requirements = doubleLine(new String[] { "Parameter values required to solve this problem:" });
					i = 0;
					while(i < requirements.length)
					{
						sb.append("      writeCompleteLine( \" " + requirements[i++] + "\" )\n");
					}
					sb.append("      writeCompleteLine( \" \" )\n");
					// Lists each parameter: by-reference values are written unescaped, parameters
					// of unresolved or non-array types are escaped, and arrays are rebuilt with
					// initArray and printed with arrayToString; arrays of any dimension other than
					// one or two print no line.
					for(i = 0; i < pvalues.length; i++)
					{
						if(!isRef[i])
						{
							Class c = Example.getClass(ptypes[i]);
							if(null == c)
							{
								sb.append("      writeCompleteLine( \"    " + pnames[i] + " = " + escape( pvaluesCopy[i], "vb" ) + "\" )\n");
							}
							else if(c.isArray())
							{
								// For two-dimensional arrays the text is split at each '}' by
								// beautify2DArray. If the text were "{{1, 2}, {3, 4}}", the parts
								// would be "{{1, 2" and ", {3, 4". The second part loses its
								// leading ", " and gets "}}", while the first is closed with "},".
								// A single one-character part such as "{" is printed as "{ }".
								if(2 == MethodInvoker.getArrayDimensionFromClass(c))
								{
									sb.append("      writeCompleteLine( \"    " + pnames[i] + " = ");
									// Six spaces plus the name length, so rows after the first
									// start in the same column as the first row's text after " =
									// ".
									String sp = "      ";
									int ssize = pnames[i].length();
									for(int isize = 0; isize < ssize; isize++)
									{
										sp = sp + " ";
									}
									try
									{
										String ret = MethodInvoker.arrayToString(MethodInvoker.initArray(c.getComponentType(), pvaluesCopy[i]), ", ");
										String[] nar = beautify2DArray(ret);
										if(1 == nar.length && 1 == nar[0].length())
										{
											sb.append("{ }\" )\n");
										}
										else
										{
											for(int isize = 0; isize < nar.length; isize++)
											{
												if(isize != 0)
												{
													sb.append("      writeCompleteLine( \" "
																	+ sp
																	+ nar[isize].substring(2));
												}
												else
												{
													sb.append(nar[isize]);
												}
												if(isize != nar.length - 1)
												{
													sb.append("},\" )\n");
												}
												else
												{
													sb.append("}}\" )\n");
												}
											}
										}
									}
									catch(Exception e)
									{
										// Any failure to parse or print the value is rethrown
										// naming the parameter and its raw value, which stops
										// generation before a file is written.
										throw new IllegalArgumentException( pnames[i] + " = " + pvaluesCopy[i], e );
									}

								}
								else if(1 == MethodInvoker.getArrayDimensionFromClass(c))
								{
									try
									{
										Object obj = MethodInvoker.initArray(c.getComponentType(), pvaluesCopy[i]);
										sb.append("      writeCompleteLine( \"    " + pnames[i] + " = ");
										sb.append(MethodInvoker.arrayToString(obj, ", "));
										sb.append("\" )\n");
									}
									catch(Exception e)
									{
										throw new IllegalArgumentException( pnames[i] + " = " + pvaluesCopy[i], e );
									}
								}
							}
							else
							{
								sb.append("      writeCompleteLine( \"    " + pnames[i] + " = " + escape( pvaluesCopy[i], "vb" ) + "\" )\n");
							}
						}
						else
						{
							sb.append("      writeCompleteLine( \"    " + pnames[i] + " = " + pvaluesCopy[i] + "\" )\n");
						}
					}
				}
				StringBuffer tmp = new StringBuffer();
				// On the first main example with a given id, every parameter-call example sharing
				// that id is printed in array order into tmp. This lets the main call use what
				// they declare; later main examples with the same id skip this.
				if(!ids.contains(examples[j].getExampleId()))
				{
					String id = examples[j].getExampleId();
					ids.add(id);
					for(int k = 0; k < examples.length; k++)
					{
						if(examples[k].isParamCall())
						{
							String curid = examples[k].getExampleId();
							if(curid.equals(id))
							{
								printCall(
									examples,
									examples[k],
									capitalize(examples[k].getMethodName()),
									examples[k].getParamValues(),
									examples[k].getParamValuesCopy(),
									examples[k].getParamNames(),
									examples[k].getParamTypes(),
									examples[k].getIsRef(),
									tmp);
							}
						}
					}
				}
				// The main call goes after its parameter calls, and the whole group is appended to
				// the module at once.
				printCall(examples, examples[j], methodname, pvalues, pvaluesCopy, pnames, ptypes, isRef, tmp);
				sb.append(tmp.toString());
				// Void results end with a blank line; otherwise the expected answer text is
				// printed, followed by generated code that prints the value actually returned at
				// run time.
				if( (examples[j].isParamCall()) || ( void.class.equals(Example.getClass(examples[j].getReturnType()) ) ) )
				{
					sb.append("\n");
				}
				else
				{
					sb.append("      writeCompleteLine( \" \" )\n");
					String[] answer = doubleLine(new String[] { "Answer evaluated:" });
					i = 0;
					while(i < answer.length)
					{
						sb.append("      writeCompleteLine( \" " + answer[i++] + "\" )\n");
					}
					sb.append("      writeCompleteLine( \" \" )\n");
					// The stored answer is escaped and wrapped at 70 columns, matching the widths
					// used for the other text blocks.
					String[] answers = beautify(escape( examples[j].getAnswer(), "vb" ), 70);
					i = 0;
					while(i < answers.length)
					{
						sb.append("      writeCompleteLine( \"    " + answers[i++] + "\" )\n");
					}
					sb.append("      writeCompleteLine( \" \" )\n");
					// A return type that resolves to no class prints only the expected answer,
					// with no run-time value; arrays of any dimension are printed through
					// MethodInvoker.arrayToString in the generated code.
					Class c = Example.getClass(examples[j].getReturnType());
					if(null != c && !void.class.equals(c))
					{
						if(c.isArray())
						{
							if(2 == MethodInvoker.getArrayDimensionFromClass(c))
							{
								sb.append( "      writeCompleteLine( \"       \" + MethodInvoker.arrayToString( " + examples[j].getCallId() + ", \", \" ) )\n" );
							}
							else
							{
								sb.append( "      writeCompleteLine( \"       \" + MethodInvoker.arrayToString( " + examples[j].getCallId() + ", \", \" ) )\n" );
							}
						}
						else
						{
							String ex = "";
							if( (float.class.equals(c)) || (double.class.equals(c) ))
							{
								// Rounds floating results to four decimals in the generated code.
								// For example, 3.14159 becomes 31415.9, then 31416, then 3.1416.
								// The product must fit a VB Long, so results beyond about
								// 9.2E14 in magnitude are out of range.
								ex = "CType( 10000 * " + examples[j].getCallId() + ", Long ) / 10000.0";
							}
							else
							{
								// Any other result is passed straight to writeCompleteLine by its
								// call id.
								ex = "" + examples[j].getCallId() + "";
							}
							sb.append( "      writeCompleteLine( \"       \"  )\n" );
							sb.append( "      writeCompleteLine( " + ex + " )\n" );
						}
					}
					sb.append("      writeCompleteLine( \" \" )\n\n");
				}
			}
		}
		sb.append("      writeCompleteLine( \" \" )\n");
		// The closing banner is centred in 80 columns the same way as the opening one.
		String[] thanks = boxText(beautify("Please scroll up to the top of the console to view the examples", 70), "-");
		length = (80 - thanks[0].length()) / 2;
		header = "";
		for(i = 0; i < length; i++)
		{
			header = header + ' ';
		}
		i = 0;
		while(i < thanks.length)
		{
			sb.append("      writeCompleteLine( \" " + header + thanks[i++] + "\" )\n");
		}
		sb.append("      writeCompleteLine( \" \" )\n\n");
		sb.append("      shutdownLineByLinePrinter ()\n");
		sb.append("   End Sub\n\n");
		// Shared module field: initializeLineByLinePrinter must run before any writeCompleteLine,
		// and shutdownLineByLinePrinter closes the pipe, waits for the pager to exit, then pauses
		// for Return.
		sb.append("   Dim myProcess As System.Diagnostics.Process\n");
		sb.append("   \n");
		sb.append("   Sub initializeLineByLinePrinter ()\n");
		sb.append("   \t  myProcess = new Process ()\n");
		// All output is piped through the more.com pager; .NET requires UseShellExecute to be
		// false for standard input to be redirected, and AutoFlush pushes each line to the pager
		// at once.
		sb.append("   \t  myProcess.StartInfo.FileName = \"more.com\"\n");
		sb.append("   \t  myProcess.StartInfo.UseShellExecute = false\n");
		sb.append("   \t  myProcess.StartInfo.RedirectStandardInput = true\n");
		sb.append("   \t  myProcess.Start()\n");
		sb.append("   \t  myProcess.StandardInput.AutoFlush = true\n");
		sb.append("   End Sub\n");
		sb.append("   \n");
		sb.append("   Sub shutdownLineByLinePrinter ()\n");
		sb.append("   \t  myProcess.StandardInput.Close ()\n");
		sb.append("   \t  myProcess.WaitForExit ()\n");
		sb.append("        System.Console.WriteLine ( \"Press Return to continue...\" )\n");
		sb.append("   \t  System.Console.ReadLine()\n");
		sb.append("   End Sub\n");
		sb.append("   \n");
		sb.append("   Sub writeCompleteLine ( text As String)\n");
		sb.append("   \t  myProcess.StandardInput.WriteLine (text)\n");
		sb.append("   End Sub\n");
		sb.append("   \n");
		sb.append("   Sub writeIncompleteLine ( text As String)\n");
		sb.append("   \t  myProcess.StandardInput.Write (text)\n");
		sb.append("   End Sub\n");
		sb.append("End Module\n\n");

		// Bytes use the platform default encoding, and the stream is closed in finally even when
		// the write fails.
		FileOutputStream fos = new FileOutputStream(path + System.getProperty("file.separator") + qa.getName() + "Client.vb");
		try
		{
			fos.write(sb.toString().getBytes());
			fos.flush();
		}
		finally
		{
			fos.close();
		}

		// The module has been written by now, so the directory listing below includes it.
		sb.delete(0, sb.length());
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<BorlandProject>\n");
		sb.append("\t<PersonalityInfo>\n");
		sb.append("\t\t<Option>\n");
		sb.append("\t\t\t<Option Name=\"Personality\" Type=\"String\">VB.Personality</Option>\n");
		sb.append("\t\t\t<Option Name=\"ProjectType\" Type=\"String\">Application</Option>\n");
		sb.append("\t\t\t<Option Name=\"Version\" Type=\"String\">1.0</Option>\n");
		sb.append("    </Option>\n");
		sb.append("\t</PersonalityInfo>\n");
		sb.append("\t<VB.Personality>\n");
		sb.append("      <Options>\n");
		sb.append("      \t<OptionsSet Name=\"Debug\">\n");
		sb.append("      \t   <Options>\n");
		sb.append("               <Options Name=\"TargetType\" Type=\"String\">Console</Options>\n");
		sb.append("               <Options Name=\"Main\" Type=\"String\"></Options>\n");
		sb.append("      \t   </Options>\n");
		sb.append("      \t</OptionsSet>\n");
		sb.append("    </Options>\n");
		sb.append("    <FileList>\n");
		// Every file in the output directory whose name ends in ".vb" is listed, with ".vb"
		// removed to form the module name.
		String[] vbs = vbList( path );
		for(i = 0; i < vbs.length; i++)
		{
			sb.append("      <File FileName=\"" + vbs[i] + "\" ContainerId=\"VBTool\" ModuleName=\"" + vbs[i].replaceAll( "\\.vb", "" ) + "\"/>\n");
		}
		// Assembly paths are made relative with prefixPathQA and prefixPath. For an assembly
		// "X.Libraries.Y.dll", dllName gives "X.DelphiLibraries.Y.dll", the file becomes
		// "X.DelphiLibraries.YDemo.dll" and the module name "X.DelphiLibraries.YDemo".
		sb.append("      <File FileName=\"" + prefixPathQA( path ) + "QALibrary.dll\" ContainerId=\"DotNetAssemblyCompiler\" ModuleName=\"QALibrary\"/>\n");
		sb.append("      <File FileName=\"" + prefixPath( path ) + "" + dllName( qa.getAssembly() ).replaceAll( "\\.dll", "Demo.dll" ) + "\" ContainerId=\"DotNetAssemblyCompiler\" ModuleName=\"" + dllName( qa.getAssembly() ).replaceAll( "\\.dll", "Demo" ) + "\"/>\n");
		sb.append("      <File FileName=\"$(SystemRoot)\\microsoft.net\\framework\\v1.1.4322\\System.dll\" ContainerId=\"DotNetAssemblyCompiler\" AssemblyName=\"System\"/>\n");
		sb.append("    </FileList>\n");
		sb.append("  </VB.Personality>\n");
		sb.append("</BorlandProject>\n");

		fos = new FileOutputStream(path + System.getProperty("file.separator") + qa.getName() + "Client.bdsproj");
		try
		{
			fos.write(sb.toString().getBytes());
			fos.flush();
		}
		finally
		{
			fos.close();
		}
	}
	
	/**
	 * Splits at dots and replaces any segment exactly equal to "Libraries" with "DelphiLibraries",
	 * then rejoins with dots. StringTokenizer drops empty segments, so "A..B" comes back as "A.B".
	 */
	private static final String dllName( String assembly )
	{
		StringTokenizer st = new StringTokenizer( assembly, "." );
		Vector tmp = new Vector();
		while( st.hasMoreTokens() )
		{
			tmp.add( st.nextToken() );
		}
		String[] fromNet = (String[]) tmp.toArray( new String[0] );
		StringBuffer fromDelphi = new StringBuffer();
		for( int i = 0; i < fromNet.length; i++ )
		{
			if( "Libraries".equals( fromNet[ i ] ) )
			{
				fromDelphi.append( "DelphiLibraries" );
			}
			else
			{
				fromDelphi.append( fromNet[ i ] );
			}
			
			if( i < fromNet.length - 1 )
			{
				fromDelphi.append( "." );
			}
		}
		return fromDelphi.toString();
	}

	/**
	 * Appends one VB statement for an example to sb: its comment as VB comment lines, then a
	 * prefix chosen by how the call is bound (business class instance, named instance, or a
	 * constructor), then one argument per line joined with line continuations.
	 */
	private void printCall(
		Example[] examples,
		Example example,
		String methodname,
		String[] pvalues,
		String[] pvaluesCopy,
		String[] pnames,
		Type[] ptypes,
		boolean[] isRef,
		StringBuffer sb)
	{
		if( ! "".equals( example.getComment() ) )
		{
			String[] comment = beautify( example.getComment(), 70 );
			int i = 0;
			while (i < comment.length)
			{
				sb.append("      ' " + comment[i++] + "\n");
			}
		}
		String prefix = "";
		if (null != example.getBusinessClassInstance())
		{
			// A void call is written as a bare statement; otherwise its result is stored in a Dim
			// named by the call id, and an unresolved class falls back to the Type's own name.
			Class c = Example.getClass(example.getReturnType());
			if(void.class.equals(c))
			{
				prefix =
					"      instanceOf"
						+ example.getShortName()
						+ "."
						+ methodname
						+ "( _";
			}
			else
			{
				String type = null == c ? example.getReturnType().name : MethodInvoker.getLanguageSpecificTypeName( c, "vb" );
				prefix =
					"      Dim "
						+ example.getCallId()
						+ " As "
						+ type
						+ " = "
						+ "instanceOf"
						+ example.getShortName()
						+ "."
						+ methodname
						+ "( _";
			}
		}
		else if (null != example.getInstanceName())
		{
			Class c = Example.getClass(example.getReturnType());
			if(void.class.equals(c))
			{
				prefix =
					"      "
						+ example.getInstanceName()
						+ "."
						+ methodname
						+ "( _";
			}
			else
			{
				// For named instances the declared type comes from MethodInvoker.getTypeString
				// rather than the VB-specific name used for the business class.
				String type = null == c ? example.getReturnType().name : MethodInvoker.getTypeString( c );
				prefix =
					"      Dim "
						+ example.getCallId()
						+ " As "
						+ type
						+ " = "
						+ example.getInstanceName()
						+ "."
						+ methodname
						+ "( _";
			}
		}
		else
		{
			// With neither instance, the example is a construction: the call id is declared as the
			// method name's type and built with new.
			prefix =
				"      Dim " + example.getCallId() + " As " + methodname + " = new " + methodname + "( _";
		}
		sb.append(prefix);
		for(int i = 0; i < pnames.length; i++)
		{
			sb.append("\n         ");
			if(!isRef[i])
			{
				Class c = Example.getClass(ptypes[i]);
				if(null == c)
				{
					sb.append(pvaluesCopy[i]);
				}
				else
				{
					if(c.isArray())
					{
						String ret = "";
						try
						{
							// Arrays become a VB initializer through arrayInitString; a failure is
							// rethrown naming the parameter and its raw value.
							ret = MethodInvoker.arrayInitString( MethodInvoker.initArray( c.getComponentType(), pvaluesCopy[i] ), "vb" );
						}
						catch(Exception e)
						{
							throw new IllegalArgumentException( pnames[i] + " = " + pvaluesCopy[i], e );
						}
						if(1 == MethodInvoker.getArrayDimensionFromClass(c))
						{
							sb.append( ret );
						}
						else
						{
							// Later rows of a two-dimensional initializer are indented by the
							// width of this prefix text; a single part ending in '{' is closed as
							// " }".
							String p = "         new " + MethodInvoker.getLanguageSpecificTypeName( c, "vb" ) + "  ";
							StringBuffer sp = new StringBuffer( "" );
							for(int j = 0; j < p.length(); j++)
							{
								sp.append(" ");
							}
							String[] nar = beautify2DArray(ret);
							if(1 == nar.length && '{' ==  nar[0].charAt( nar[0].length() - 1 ) )
							{
								sb.append( nar[0] + " }" );
							}
							else
							{
								for(int j = 0; j < nar.length; j++)
								{
									if(j != 0)
									{
										sb.append(
											sp.toString() + nar[j].substring(2));
									}
									else
									{
										sb.append(nar[j]);
									}
									if(j != nar.length - 1)
									{
										sb.append("}, _\n");
									}
									else
									{
										sb.append("}}");
									}
								}
							}
						}
					}
					else
					{
						sb.append(pvaluesCopy[i]);
						if( double.class.equals( c ) )
						{
							// A double literal without a dot gets ".0", so "5" is written as
							// "5.0". The check reads pvalues, while the value written comes from
							// pvaluesCopy.
							if( -1 == pvalues[ i ].indexOf( '.' ) )
							{
								sb.append(".0");
							}
						}
						if( float.class.equals( c ) )
						{
							if( -1 == pvalues[ i ].indexOf( '.' ) )
							{
								sb.append(".0");
							}
						}
					}
				}
			}
			else
			{
				// By-reference arguments are written exactly as stored.
				sb.append(pvaluesCopy[i]);
			}
			// Arguments are joined with ", _" continuations. When there are arguments, the last
			// one is followed by " _" so the closing ")" can sit on its own line, e.g. two
			// arguments end as "b _" then ")".
			if(i != pnames.length - 1)
			{
				sb.append(", _");
			}
		}
		if (0 != pnames.length)
		{
			sb.append(" _\n      )\n");
		}
		else
		{
			sb.append(
			"\n      )\n");
		}
	}

	/**
	 * Returns the given string with its first character in upper case.
	 * @param string the string to capitalize, may be null or empty
	 * @return String
	 */
	private static String capitalize(String string)
	{
		if(null == string || 0 == string.length())
		{
			return string;
		}
		// For example "getValue" becomes "GetValue"; only the first character changes.
		return "" + Character.toUpperCase( string.charAt( 0 ) ) + string.substring( 1 );
	}

	/**
	 * Splits the text of a two dimensional array at each closing brace.
	 * @param text
	 * @return the parts between the closing braces
	 */
	public static final String[] beautify2DArray(String text)
	{
		// Empty tokens are skipped, so "}}" adds nothing and text without '}' comes back as a
		// single part.
		StringTokenizer st = new StringTokenizer(text, "}");
		Vector tmp = new Vector();
		while(st.hasMoreTokens())
		{
			tmp.add(st.nextToken());
		}
		return (String[]) tmp.toArray(new String[0]);
	}
	/**
	 * Prints a two dimensional array to standard output, one row per line.
	 * @param space indentation put before each row
	 * @param obj the array to print
	 */
	public static final void display2DArray(String space, Object obj)
	{
		String ret = MethodInvoker.arrayToString(obj, ", ");
		String[] nar = beautify2DArray(ret);
		// Uses the same row layout as the generated module, except that the first row is prefixed
		// by the indentation minus its first character.
		if(1 == nar.length && 1 == nar[0].length())
		{
			System.out.println("{ }");
		}
		else
		{
			for(int j = 0; j < nar.length; j++)
			{
				if(j != 0)
				{
					System.out.print(space + nar[j].substring(2));
				}
				else
				{
					System.out.print( space.substring( 1 ) + nar[j]);
				}
				if(j != nar.length - 1)
				{
					System.out.println("},");
				}
				else
				{
					System.out.println("}}");
				}
			}
		}
	}

	private static final String prefixPath( String classToPath )
	{
		// Counts the file separators in the text after the last "Demo" and returns one "..\" per
		// separator, e.g. "/Demo/a/b" with "/" as separator gives "..\..\"; with no "Demo" it
		// returns an empty string.
		int idx = classToPath.lastIndexOf( "Demo" );
		if( -1 == idx )
		{
			// No namespace info
			return "";
		}
		String pkg = classToPath.substring( idx + 4 );
		String prefix = "";
		String sep = System.getProperty( "file.separator" );
		while( true )
		{ 
			idx = pkg.indexOf( sep );
			if( -1 == idx )
			{
				return prefix;
			}
			prefix += "..\\";
			pkg = pkg.substring( idx + sep.length() );
		}
	}

	private static final String prefixPathQA( String classToPath )
	{
		int idx = classToPath.lastIndexOf( "Demo" );
		if( -1 == idx )
		{
		// No namespace info
			return "";
		}
		String pkg = classToPath.substring( idx + 4 );
		String prefix = "";
		String sep = System.getProperty( "file.separator" );
		while( true )
		{ 
			idx = pkg.indexOf( sep );
			if( -1 == idx )
			{
				// Same count as prefixPath, but a prefix longer than nine characters (three "..\"
				// steps) loses its first nine. Four levels give "..\", while exactly three levels
				// stay "..\..\..\".
				if( prefix.length() > 9 )
				{
					return prefix.substring( 9 );
				}
				return prefix;
			}
			prefix += "..\\";
			pkg = pkg.substring( idx + sep.length() );
		}
	}

	private static final String[] vbList( String path )
	{
		File pathFile = new File( path + System.getProperty( "file.separator" ) );
		// path must name a readable directory, since File.list returns null otherwise; the order
		// of the listed files follows the directory listing.
		String[] candidates = pathFile.list();
		Vector tmp = new Vector();
		for( int i = 0; i < candidates.length; i++ )
		{
			// matches needs the whole name to fit, so only names ending exactly in ".vb" are kept.
			if( candidates[ i ].matches( ".*\\.vb" ) )
			{
				tmp.add( candidates[ i ] );
			}
		}
		return (String[]) tmp.toArray( new String[ 0 ] );
	}
}
