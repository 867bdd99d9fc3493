/*
 * Generates a Visual Basic .NET console client and a matching Borland project file from one
 * QuestionAnswer description. generate builds the whole VB module in one StringBuffer: imports,
 * one instance declaration per component short name, a boxed title and overview, then a section
 * per non-param-call example with its description, signature, question, parameter listing, a call
 * snippet built by printCall, and the evaluated answer. The generated program sends its text lines
 * to a spawned more.com process so the console output pages. The buffer is written to
 * <name>Client.vb, cleared, and reused for the .bdsproj XML, which lists every .vb file in the
 * target directory plus the library assemblies. The static helpers split array text into rows and
 * build relative path prefixes.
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
 * Text layout helpers such as boxText, beautify, escape, doubleLine and formatHTML are reached
 * through Generator, both unqualified and as Generator.boxText.
 */
public class DelphiVBGenerator extends Generator {

	/**
	 * Writes two files into dir and replaces any existing files of the same names. qa.imports()
	 * must map "net" to a List, because that entry is cast and iterated with no check.
	 */
	public void generate(QuestionAnswer qa, String dir)
		throws IOException
	{
		// Holds the example ids whose param-call setup statements have already been emitted, so
		// each id's setup appears only once, in the snippet of the first main example that carries
		// that id.
		TreeSet printedExampleIds = new TreeSet();
		Example[] examples = qa.getExamples();
		String questionName = qa.getName();
		
		StringBuffer vbClientCode = new StringBuffer();
		vbClientCode.append("Imports System\n");
		vbClientCode.append("Imports System.Diagnostics\n");
		vbClientCode.append("Imports SyvoDex.Lib.Util.Example\n");
		// The namespace gets its own Imports line only when the "net" list lacks it, so it is
		// never imported twice.
		if( !((List)qa.imports().get("net")).contains(qa.getNamespace()) )
    		vbClientCode.append("Imports "+qa.getNamespace()+"\n");
		Iterator importLines = ((List)qa.imports().get("net")).iterator();
		while( importLines.hasNext() )
    		vbClientCode.append("Imports "+importLines.next()+"\n");

        vbClientCode.append("\nModule " + questionName + "Client\n");
        vbClientCode.append("   Sub Main()\n");
        vbClientCode.append("      initializeLineByLinePrinter()\n\n");
        vbClientCode.append("      ' used components\n");
        // The TreeSet both removes duplicates and sorts, so each component gets exactly one Dim
        // line, in alphabetical order; examples with a null short name add nothing.
        TreeSet shortnames = new TreeSet();
        for( int i = 0; i < examples.length; i++ ) {
            String shortname = examples[i].getShortName();
            if( null != shortname )
                shortnames.add(shortname);
        }
        
        String bizClassName = qa.getBusinessClassShName();
        Iterator iter = shortnames.iterator();
        while( iter.hasNext() ) {
            Object shortname = iter.next();
            // Only the business class is qualified with the namespace; other components rely on
            // the Imports lines. For example, short name "Calc" in namespace "N" gives "Dim
            // instanceOfCalc As N.Calc = New N.Calc".
            if( shortname.toString().equals(bizClassName) ) {
                vbClientCode.append(
                    "      Dim " +
                    "instanceOf" + shortname + " As " +
                    qa.getNamespace() + "." + 
                    shortname + " = New " +
                    qa.getNamespace() + "." +
                    shortname +
                    "\n"
                );
            } else {
                vbClientCode.append(
                    "      Dim " +
                    "instanceOf" + shortname + " As " +
                    shortname + " = New " +
                    shortname +
                    "\n"
                );
            }
        }
        
        vbClientCode.append("      '\n");
        vbClientCode.append("      writeCompleteLine( \" \" )\n");
        vbClientCode.append("      writeCompleteLine( \" \" )\n");
        vbClientCode.append("      writeCompleteLine( \" \" )\n");
        
        // The title is wrapped at 70 and boxed with '#', then centred on an 80-column line: a box
        // row of width 60 gives (80 - 60) / 2 = 10 spaces of margin. title[0] assumes the box has
        // at least one row.
        String[] title = boxText( beautify( questionName + " Console Client Example", 70 ), "#" );
        String margin = "";
        for( int i = 0; i < (( 80 - title[0].length() ) / 2); i++ )
            margin += ' ';
        for( int i = 0; i < title.length; ) {
            vbClientCode.append( "      writeCompleteLine( \" " + margin + title[i++] + "\" )\n" );
        }
        vbClientCode.append("      writeCompleteLine( \" \" )\n");
        
        // The Overview header and body are emitted only when the overview text is non-empty.
        if( 0 < qa.getOverview().length() ) {
            String[] overviewHeader = doubleLine( new String[] { "Overview" } );
            for( int i = 0; i < overviewHeader.length; )
                vbClientCode.append( "      writeCompleteLine( \" " + overviewHeader[i++] + "\" )\n" );
            vbClientCode.append("      writeCompleteLine( \" \" )\n");
            
            // When formatHTML throws StringIndexOutOfBoundsException, no body lines are emitted,
            // but the header and the surrounding blank lines remain.
            try {
                Line[] overview = formatHTML( "{html}" + escape( qa.getOverview(), "vb" ) + "{/html}" );

                for( int i = 0; i < overview.length; )
                    vbClientCode.append( "      writeCompleteLine( \"   " + overview[i++].getOutput() + "\" )\n" );
            } catch( StringIndexOutOfBoundsException e ) {}
            
            vbClientCode.append("      writeCompleteLine( \" \" )\n");
        }
        
        vbClientCode.append("      writeCompleteLine( \" Press ENTER or SPACE to scroll down.\" )\n");
        vbClientCode.append("      writeCompleteLine( \" \" )\n\n");
        
        // Only examples that are not param calls get a section of their own. Param-call examples
        // appear only as setup statements inside the snippet of a main example that shares their
        // id.
        for( int i = 0; i < examples.length; i++ ) {
            if( !examples[i].isParamCall() ) {
                String methodName = capitalize( examples[i].getMethodName() );
                String[] validParamValues = examples[i].getParamValues();
                // The valid values decide whether a floating literal needs ".0" in printCall; the
                // display copy supplies the text that is actually printed.
                String[] displayParamValues = examples[i].getParamValuesCopy();
                String[] paramNames = examples[i].getParamNames();
                Type[] paramTypes = examples[i].getParamTypes();
                boolean[] isRef = examples[i].getIsRef();
                if( !examples[i].isParamCall() ) {
                	vbClientCode.append("      writeCompleteLine( \" \" )\n");
                	vbClientCode.append("      writeCompleteLine( \" \" )\n");
                	// The example description is escaped for VB, wrapped at 70 and boxed with '+'.
                	String[] desc = Generator.boxText(Generator.beautify(escape( examples[i].getExampleDesc(), "vb" ), 70),"+");
                	for( int d = 0; d < desc.length; )
                		vbClientCode.append("      writeCompleteLine( \"" + desc[d++] + "\" )\n");
        			vbClientCode.append("      writeCompleteLine( \" \" )\n");
        			
                	vbClientCode.append("      writeCompleteLine( \" Within this example we test the following method:\" )\n");
                	vbClientCode.append("      writeCompleteLine( \" \" )\n");
                	// The signature comes back split into lines. The first line follows four
                	// spaces, and continuation lines are indented by 3 plus the method name
                	// length, so "add" gives 6 extra spaces. Every line except the last ends with
                	// a comma, so the parameter list reads as one declaration.
                	String[] method = beautifyMethod( MethodInvoker.methodString(examples[i].getMethodName(), examples[i].getParamTypes(), examples[i].getParamNames()), "java");
                	int indent = 3 + examples[i].getMethodName().length();
					StringBuffer methodMargin = new StringBuffer();
					for( int mi = 0; mi < indent; mi++ )
						methodMargin.append(' ');
					vbClientCode.append("      writeCompleteLine( \"    " + method[0]);
					if( method.length > 1 )
						vbClientCode.append(",\" )\n");
					else
						vbClientCode.append("\" )\n");
					for( int methodLine = 1; methodLine < method.length; methodLine++ )
						if(methodLine < method.length-1)
							vbClientCode.append("      writeCompleteLine( \"  " + methodMargin.toString() + method[methodLine] + ",\" )\n");
						else
							vbClientCode.append("      writeCompleteLine( \"  " + methodMargin.toString() + method[methodLine] + "\" )\n");
					
					vbClientCode.append("      writeCompleteLine( \" \" )\n");
                	// The Question block appears only when the example's question text is
                	// non-empty; its formatting failures are swallowed just as the overview's are.
                	if( 0 < examples[i].getQuestion().length() ) {
                		String[] question = Generator.doubleLine( new String[] { "Question:" } );
			            for( int q = 0 ; q < question.length; )
			                vbClientCode.append( "      writeCompleteLine( \" " + question[q++] + "\" )\n" );
        				vbClientCode.append("      writeCompleteLine( \" \" )\n");
        				try {
			                Line[] questionLines = Generator.formatHTML( "{html}" + escape( examples[i].getQuestion(), "vb" ) + "{/html}" );
			                for( int q = 0; q < questionLines.length; )
								vbClientCode.append( "      writeCompleteLine( \"    " + questionLines[q++].getOutput() + "\" )\n" );
        				} catch( StringIndexOutOfBoundsException e1 ) {}
	                    vbClientCode.append("      writeCompleteLine( \" \" )\n");
        			}
        			
        			// Lists each parameter as name = value. Ref parameters are shown raw,
        			// unresolved types and scalars are shown escaped, 2D arrays take one console
        			// line per row and 1D arrays take a single line. Array parameters of any other
        			// dimension print nothing.
        			String[] message = Generator.doubleLine(new String[] { "Parameter values required to solve this problem:" });
        			for( int p = 0; p < message.length; )
                		vbClientCode.append("      writeCompleteLine( \" " + message[p++] + "\" )\n");
        			vbClientCode.append("      writeCompleteLine( \" \" )\n");
                    for( int p = 0; p < validParamValues.length; p++ ) {
                        if( !isRef[p] ) {
                            // A null class means the parameter type does not resolve to a Java
                            // class, so the display text is printed as is.
                            Class component = Example.getClass(paramTypes[p]);
                            if( null == component ) {
                                vbClientCode.append(
                                    "      writeCompleteLine( \"    " +
                                    paramNames[p] + " = " +
                                    escape( displayParamValues[p], "vb" ) +
                                    "\" )\n"
                                );
                            } else if( component.isArray() ) {
                                // Rebuilds the array from its display text, renders it with
                                // arrayToString and splits it into rows at each '}', then re-adds
                                // the closing braces after each row.
                                if( 2 == MethodInvoker.getArrayDimensionFromClass(
                                    component
                                    ) ) {
                                    vbClientCode.append(
                                        "      writeCompleteLine( \"    " +
                                        paramNames[p] + " = "
                                        );
                                    // Six spaces plus one per character of the parameter name, so
                                    // rows after the first line up under the first row; a name "m"
                                    // gives 7 spaces.
                                    String arrayMargin = "      ";
                                    int lengthParamName = (paramNames[p]).length();
                                    for( int m = 0; m < lengthParamName; m++ )
                                        arrayMargin += " ";
                                    try {
                                        String[] twoDArray = beautify2DArray(
                                            MethodInvoker.arrayToString(
                                            MethodInvoker.initArray(
                                            component.getComponentType(),
                                            displayParamValues[p]
                                            ),
                                            ", "
                                            )
                                        );
                                        // A split that yields a single one-character piece is
                                        // treated as an empty array and printed as "{ }".
                                        if( 1 == twoDArray.length && 1 == twoDArray[0].length() ) {
                                            vbClientCode.append("{ }\" )\n");
                                        } else {
                                            for( int a = 0; a < twoDArray.length; a++ ) {
                                                // Each later row loses its first two characters, the
                                                // separator left over from splitting. Rows end with
                                                // "}," except the last, which ends with "}}" to
                                                // close both levels.
                                                if( a != 0 )
                                                    vbClientCode.append(
                                                        "      writeCompleteLine( \" " +
                                                        arrayMargin + twoDArray[a].substring(2));
                                                else
                                                    vbClientCode.append( twoDArray[a] );
                                                if( a != twoDArray.length - 1 )
                                                    vbClientCode.append("},\" )\n");
                                                else
                                                    vbClientCode.append("}}\" )\n");
                                            }
                                        }
                                    } catch( Exception e1 ) {
                                        // Any failure while parsing or rendering the array is
                                        // rethrown with "name = value" as its message and the
                                        // original as its cause.
                                        throw new IllegalArgumentException( paramNames[p] + " = " + displayParamValues[p], e1 );
                                    }
                                } else if( 1 == MethodInvoker.getArrayDimensionFromClass(
                                    component
                                    ) ) {
                                    try {
                                        Object array = MethodInvoker.initArray(
                                            component.getComponentType(),
                                            displayParamValues[p]
                                            );
                                        vbClientCode.append(
                                            "      writeCompleteLine( \"    " +
                                            paramNames[p] + " = ");
                                        vbClientCode.append(
                                            MethodInvoker.arrayToString(array, ", ")
                                            );
                                        vbClientCode.append("\" )\n");
                                    } catch( Exception e1 ) {
                                        throw new IllegalArgumentException( paramNames[p] + " = " + displayParamValues[p], e1 );
                                    }
                                }
                            } else {
                                vbClientCode.append(
                                    "      writeCompleteLine( \"    " +
                                    paramNames[p] + " = " +
                                    escape( displayParamValues[p], "vb" ) +
                                    "\" )\n"
                                );
                            }
                        } else {
                        	vbClientCode.append(
                        			"      writeCompleteLine( \"    " +
                        			paramNames[p] + " = " +
                        			displayParamValues[p] +
                        			"\" )\n"
                        			);
                        } 
                    }
                }
                
                // The snippet starts with the setup calls of every param-call example that shares
                // this id, on the id's first appearance only, and then adds the main call itself.
                StringBuffer codeSnippet = new StringBuffer();
                if( ! printedExampleIds.contains(examples[i].getExampleId()) ) {
                    String exampleId = examples[i].getExampleId();
                    printedExampleIds.add(exampleId);
                    for( int j = 0; j < examples.length; j++ ) {
                        if( examples[j].isParamCall() &&
                            examples[j].getExampleId().equals(exampleId) ) {
                            printCall(
                                examples,
                                examples[j],
                                capitalize(
                                    examples[j].getMethodName()
                                    ),
                                examples[j].getParamValues(),
                                examples[j].getParamValuesCopy(),
                                examples[j].getParamNames(),
                                examples[j].getParamTypes(),
                                examples[j].getIsRef(),
                                codeSnippet
                                );
                        }
                    }
                }
                printCall(
                    examples,
                    examples[i],
                    methodName,
                    validParamValues,
                    displayParamValues,
                    paramNames,
                    paramTypes,
                    isRef,
                    codeSnippet
                    );
                
                vbClientCode.append( codeSnippet.toString() );
                
                // The Answer evaluated block is written only for non-void return types; void
                // examples just end with a blank line.
                if( !examples[i].isParamCall() &&
                	!void.class.equals(Example.getClass(examples[i].getReturnType()))
                    ) {
                    vbClientCode.append("      writeCompleteLine( \" \" )\n");
                    String[] returnHeader = doubleLine( new String[] { "Answer evaluated:" } );
                    for( int r = 0; r < returnHeader.length; )
                    	vbClientCode.append( "      writeCompleteLine( \" " + returnHeader[r++] + "\" )\n" );
                    vbClientCode.append("      writeCompleteLine( \" \" )\n");

                    // The expected answer text from the description is escaped and wrapped at 70
                    // columns, and below it the generated program prints the value it actually
                    // computed.
                    String[] answer = beautify(
                        escape( examples[i].getAnswer(), "vb" ),
                        70 );
                    for( int a = 0; a < answer.length; )
                    	vbClientCode.append("      writeCompleteLine( \"    " + answer[a++] + "\" )\n");

                    vbClientCode.append("      writeCompleteLine( \" \" )\n");
                    Class returnType = Example.getClass(
                        examples[i].getReturnType() );
                    // An unresolved return type prints the expected answer only, with no live
                    // value. Array results are printed at run time of the VB program through
                    // MethodInvoker.arrayToString applied to the call variable.
                    if( null != returnType && !void.class.equals(returnType) ) {
                        if( returnType.isArray() ) {
                            if( 2 == MethodInvoker.getArrayDimensionFromClass(
                                returnType ) )  {
                                vbClientCode.append(
                                	"      writeCompleteLine( \"       \" + " +
                                    "MethodInvoker.arrayToString( " +
                                    examples[i].getCallId() +
                                    ", \", \" ) )\n"
                                );
                            } else {
                            	vbClientCode.append(
                                    "      writeCompleteLine( \"       \" + " +
                                    "MethodInvoker.arrayToString( " +
                                    examples[i].getCallId() +
                                    ", \", \" ) )\n"
                                );
                            }
                        } else {
                        	String valueToPrint = "";
							// Floating results are rounded to four decimals in the generated VB:
							// 3.14159 becomes 31415.9, CType to Long rounds it to 31416, and
							// dividing by 10000.0 gives 3.1416.
							if( float.class.equals(returnType) || double.class.equals(returnType) )
                            	valueToPrint = "CType( 10000 * " + examples[i].getCallId() + ", Long ) / 10000.0";
							else
								valueToPrint = "" + examples[i].getCallId();
							vbClientCode.append("      writeCompleteLine( \"       \"  )\n");
                            vbClientCode.append( "      writeCompleteLine( " + valueToPrint + " )\n" );
                        }
                    }
                    
                    vbClientCode.append("      writeCompleteLine( \" \" )\n\n");
                } else
                    vbClientCode.append("\n");
            }
        }

        vbClientCode.append("      writeCompleteLine( \" \" )\n");
		// The closing note is boxed with '-' and centred the same way as the title.
		title = boxText( beautify( "Please scroll up to the top of the console to view the examples", 70 ), "-" );
        margin = "";
        for( int i = 0; i < (( 80 - title[0].length() ) / 2); i++ )
            margin += ' ';
        for( int i = 0; i < title.length; ) {
            vbClientCode.append( "      writeCompleteLine( \" " + margin + title[i++] + "\" )\n" );
        }
        vbClientCode.append("      writeCompleteLine( \" \" )\n\n");
        vbClientCode.append("      shutdownLineByLinePrinter ()\n");
        vbClientCode.append("   End Sub\n\n");
        // myProcess is assigned only in initializeLineByLinePrinter, so Main calls it first, and
        // every writeCompleteLine must come before shutdownLineByLinePrinter.
        vbClientCode.append("   Dim myProcess As System.Diagnostics.Process\n");
        vbClientCode.append("   \n");
        vbClientCode.append("   Sub initializeLineByLinePrinter ()\n");
        vbClientCode.append("   	  myProcess = new Process ()\n");
        // more.com runs with redirected standard input, and AutoFlush is set after Start so each
        // written line reaches the pager at once.
        vbClientCode.append("   	  myProcess.StartInfo.FileName = \"more.com\"\n");
        vbClientCode.append("   	  myProcess.StartInfo.UseShellExecute = false\n");
        vbClientCode.append("   	  myProcess.StartInfo.RedirectStandardInput = true\n");
        vbClientCode.append("   	  myProcess.Start()\n");
        vbClientCode.append("   	  myProcess.StandardInput.AutoFlush = true\n");
        vbClientCode.append("   End Sub\n");
        vbClientCode.append("   \n");
        vbClientCode.append("   Sub shutdownLineByLinePrinter ()\n");
        // Closing standard input ends more.com's input, so WaitForExit can return; the final
        // console prompt then keeps the window open.
        vbClientCode.append("   	  myProcess.StandardInput.Close ()\n");
        vbClientCode.append("   	  myProcess.WaitForExit ()\n");
        vbClientCode.append("        System.Console.WriteLine ( \"Press Return to continue...\" )\n");
        vbClientCode.append("   	  System.Console.ReadLine()\n");
        vbClientCode.append("   End Sub\n");
        vbClientCode.append("   \n");
        vbClientCode.append("   Sub writeCompleteLine ( text As String)\n");
        vbClientCode.append("   	  myProcess.StandardInput.WriteLine (text)\n");
        vbClientCode.append("   End Sub\n");
        vbClientCode.append("   \n");
        vbClientCode.append("   Sub writeIncompleteLine ( text As String)\n");
        vbClientCode.append("   	  myProcess.StandardInput.Write (text)\n");
        vbClientCode.append("   End Sub\n");
        vbClientCode.append("End Module\n\n");
        
        // Written as dir + separator + name + "Client.vb" using the platform default charset. The
        // finally block closes the stream even when the write fails.
        FileOutputStream fos = new FileOutputStream(
            dir + System.getProperty("file.separator") +
            qa.getName() + "Client.vb"
            );
        try {
            fos.write(vbClientCode.toString().getBytes());
            fos.flush();
        } finally {
            fos.close();
        }
        
        // The same buffer is cleared and reused for the project XML, so the VB text must already
        // be written at this point.
        vbClientCode.delete(0,vbClientCode.length());
        
        vbClientCode.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        vbClientCode.append("<BorlandProject>\n");
		vbClientCode.append("	<PersonalityInfo>\n");
		vbClientCode.append("		<Option>\n");
		vbClientCode.append("			<Option Name=\"Personality\" Type=\"String\">VB.Personality</Option>\n");
		vbClientCode.append("			<Option Name=\"ProjectType\" Type=\"String\">Application</Option>\n");
		vbClientCode.append("			<Option Name=\"Version\" Type=\"String\">1.0</Option>\n");
		vbClientCode.append("    </Option>\n");
		vbClientCode.append("	</PersonalityInfo>\n");
		vbClientCode.append("	<VB.Personality>\n");
        vbClientCode.append("      <Options>\n");
        vbClientCode.append("      	<OptionsSet Name=\"Debug\">\n");
        vbClientCode.append("      	   <Options>\n");
        vbClientCode.append("               <Options Name=\"TargetType\" Type=\"String\">Console</Options>\n");
        vbClientCode.append("               <Options Name=\"Main\" Type=\"String\"></Options>\n");
        vbClientCode.append("      	   </Options>\n");
        vbClientCode.append("      	</OptionsSet>\n");
        vbClientCode.append("    </Options>\n");
        vbClientCode.append("    <FileList>\n");
        // vbList runs after the .vb file has been written, so the new client is included; any
        // other .vb files already in dir are listed too. ModuleName is the file name with ".vb"
        // removed.
        String[] vbClients = vbList(dir);
        for( int i = 0; i < vbClients.length; i++ )
        	vbClientCode.append("      <File FileName=\""+vbClients[i]+"\" ContainerId=\"VBTool\" ModuleName=\""+vbClients[i].replaceAll("\\.vb","")+"\"/>\n");
        	// QALibrary.dll is referenced through prefixPathQA, and the assembly's dll through
        	// prefixPath and dllName; the assembly's module name is that dll name without ".dll".
        	vbClientCode.append("      <File FileName=\""+prefixPathQA(dir)+"QALibrary.dll\" ContainerId=\"DotNetAssemblyCompiler\" ModuleName=\"QALibrary\"/>\n");
       	vbClientCode.append("      <File FileName=\""+prefixPath(dir)+""+dllName(qa.getAssembly())+"\" ContainerId=\"DotNetAssemblyCompiler\" ModuleName=\""+dllName(qa.getAssembly()).replaceAll("\\.dll","")+"\"/>\n");
        vbClientCode.append("      <File FileName=\"$(SystemRoot)\\microsoft.net\\framework\\v1.1.4322\\System.dll\" ContainerId=\"DotNetAssemblyCompiler\" AssemblyName=\"System\"/>\n");
        vbClientCode.append("    </FileList>\n");
        vbClientCode.append("  </VB.Personality>\n");
        vbClientCode.append("</BorlandProject>\n");
        
        // The project file sits next to the client as <name>Client.bdsproj and is written and
        // closed the same way.
        FileOutputStream bds = new FileOutputStream(
        dir + System.getProperty("file.separator") +
        qa.getName() + "Client.bdsproj"
        );
        try {
            bds.write(vbClientCode.toString().getBytes());
            bds.flush();
        } finally {
            bds.close();
        }
	}
	
	/**
	 * Splits the assembly name at '.', replaces each segment that equals "Libraries" with
	 * "DelphiLibraries" and rejoins with dots, so "X.Libraries.dll" becomes
	 * "X.DelphiLibraries.dll". StringTokenizer drops empty segments, so "a..b" becomes "a.b".
	 */
	private static final String dllName( String assembly ) {
		StringTokenizer tokenizer = new StringTokenizer(assembly, ".");
		Vector buffer = new Vector();
		while( tokenizer.hasMoreTokens() )
			buffer.add(tokenizer.nextToken());
		String arr[] = (String[])buffer.toArray(new String[0]);
		
		StringBuffer dll = new StringBuffer();
		for( int i = 0; i < arr.length; i++ ) {
			if( "Libraries".equals( arr[i] ) )
				dll.append("DelphiLibraries");
			else
				dll.append(arr[i]);
			if( i < arr.length-1 )
				dll.append(".");
		}
		return dll.toString();
	}
	
	/**
	 * Appends one VB statement to codeSnippet: optional comment lines, then the call head, then
	 * each argument on its own line, joined by the VB line continuation " _".
	 */
	private void printCall(
				Example[] examples,
				Example example,
				String methodName,
				String[] validParamValues,
				String[] displayedParamValues,
				String[] paramNames,
				Type[] paramTypes,
				boolean[] isRef,
				StringBuffer codeSnippet
			)
	{
		// Each comment line is wrapped at 70 and written as a VB ' comment above the call.
		if( !"".equals( example.getComment() ) ) {
			String[] comment = beautify( example.getComment(), 70 );
			for( int c = 0; c < comment.length; ) {
				codeSnippet.append("      ' " + comment[c++] + "\n");
			}
		}
		
		
		String call = "";
		// There are three call forms. With a business class instance, the call goes to
		// instanceOf<ShortName>; with an instance name, it goes to that name; with neither, a
		// constructor call "Dim id As M = new M(" is made. The first two declare a Dim result
		// variable only when the return type is not void.
		if( null != example.getBusinessClassInstance() ) {
			Class aClass = Example.getClass(example.getReturnType());
			if ( void.class.equals(aClass) ) {
				call += "      instanceOf" + example.getShortName() + "." + methodName + "( _";
			} else {
				// When the return type does not resolve, its raw name field is used as the VB
				// type; otherwise the language-specific "vb" name is used.
				String typeName = null == aClass ?
										example.getReturnType().name :
										MethodInvoker.getLanguageSpecificTypeName( aClass, "vb" );
				call += "      Dim " + example.getCallId() +
						   				" As " + typeName +
						   				" = instanceOf" + example.getShortName() + "." + methodName + "( _";
			}
		} else if( null != example.getInstanceName() ) {
			Class declaredClass = Example.getClass(example.getReturnType());
		    if ( void.class.equals(declaredClass) ) {
		        call += "      " + example.getInstanceName() + "." + methodName + "( _";
		    } else {
    			// In this branch a resolved type is named through getTypeString, not the
    			// "vb"-specific name used for business class calls.
    			String returnTypeName = null == declaredClass ?
    									example.getReturnType().name :
    									MethodInvoker.getTypeString(declaredClass);
    			call += "      Dim " + example.getCallId() +
    		   				" As " + returnTypeName +
    		   				" = " + example.getInstanceName() + "." + methodName + "( _";
		    }
		} else {
			call += "      Dim " + example.getCallId() + " As " + methodName + " = new " + methodName + "( _";
		}
	
		codeSnippet.append(call);
		// Each argument starts on a new line indented nine spaces. Two arguments give "Add( _",
		// "1, _", "2 _" and then ")"; with no arguments the call closes straight after "( _".
		for( int p = 0; p < paramNames.length; p++ ) {
			codeSnippet.append("\n         ");
			if( !isRef[p] ) {  //this is not a REFPARAM 
	            Class component = Example.getClass(
	                paramTypes[p]
	                );
	            if( null == component ) {
					codeSnippet.append( displayedParamValues[p] );
	            } else {        
	                if( component.isArray() ) {
	                    String arrayInit = "";
	                    try {
	                        // The array is parsed from its display text and turned into a VB
	                        // initializer, and any failure is rethrown with "name = value" as its
	                        // message.
	                        arrayInit = MethodInvoker.arrayInitString( MethodInvoker.initArray( component.getComponentType(), displayedParamValues[p] ), "vb" );
	                    } catch( Exception e ) {
	                        throw new IllegalArgumentException( paramNames[p] + " = " + displayedParamValues[p], e );
	                    }
	                	if( 1 == MethodInvoker.getArrayDimensionFromClass( component ) ) {
	                        codeSnippet.append(arrayInit);
			        	} else {
							// The margin has the width of "         new " plus the VB type name
							// plus two spaces, so continuation rows align under the first row.
							String margin = "         new " + MethodInvoker.getLanguageSpecificTypeName( component, "vb" ) + "  ";
							StringBuffer marginBuffer = new StringBuffer("");
							for( int m = 0; m < margin.length(); m++ )
								marginBuffer.append(" ");
							String[] twoDArray = beautify2DArray( arrayInit );
							// A single piece ending in '{' is taken as an empty 2D array and
							// closed with " }".
							if( 1 == twoDArray.length && '{' == twoDArray[0].charAt(twoDArray[0].length()-1) ) {
								codeSnippet.append( twoDArray[0] + " }" );
						   } else {
								for( int a = 0; a < twoDArray.length; a++ ) {
									if( a != 0 )
										codeSnippet.append( marginBuffer.toString() + twoDArray[a].substring(2) );
									else
										codeSnippet.append( twoDArray[a] );
									if( a != twoDArray.length - 1 )
										codeSnippet.append("}, _\n");
									else
										codeSnippet.append("}}");
								}
							}
						}
					} else {
						codeSnippet.append( displayedParamValues[p] );
						// A double or float value whose valid form has no '.' gets ".0" appended, so
						// "5" is emitted as "5.0".
						if( double.class.equals(component) && -1 == validParamValues[p].indexOf('.') ) codeSnippet.append(".0");
						if( float.class.equals(component) && -1 == validParamValues[p].indexOf('.') ) codeSnippet.append(".0");
					}
	            }
			} else {
				// Ref arguments are emitted exactly as given, with no escaping and no ".0"
				// handling.
				codeSnippet.append( displayedParamValues[p] );
			}
			if( p != paramNames.length - 1 )
				codeSnippet.append(", _");               
	    }
		
	    if( 0 != paramNames.length )
	        codeSnippet.append(" _\n      )\n");
	    else
	        codeSnippet.append("\n      )\n");
	}
	
	/**
	 * null and empty text are returned unchanged; otherwise only the first character is
	 * upper-cased, so "add" becomes "Add".
	 */
	private static String capitalize( String text ) {
	    if( null == text || 0 == text.length() ) return text;
	    return "" + Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
	
	/**
	 * Splits the text at every '}' and drops the braces themselves; StringTokenizer skips empty
	 * tokens, so "{{1}, {2}}" gives the two pieces "{{1" and ", {2".
	 */
	public static final String[] beautify2DArray( String text ) {
		StringTokenizer tok = new StringTokenizer( text, "}" );
		Vector buf = new Vector();
		while( tok.hasMoreTokens() )
			buf.add(tok.nextToken() );
		return (String[])buf.toArray(new String[0]);
	}

	/**
	 * Console version of the 2D layout: it prints "{ }" for an empty array. Otherwise the first
	 * row is printed after the margin minus one character, and later rows after the full margin
	 * without their first two characters, each followed by "}," or, on the last row, "}}".
	 */
	public static final void display2DArray( String margin, Object array ) {
		String[] twoDArray = beautify2DArray( MethodInvoker.arrayToString( array, ", " ) );
		if( 1 == twoDArray.length && 1 == twoDArray[0].length() ) {
			System.out.println( "{ }" );
		} else {
			for( int i = 0; i < twoDArray.length; i++ ) {
				if( i != 0 )
					System.out.print( margin + twoDArray[i].substring(2) );
				else
					System.out.print( margin.substring(1) + twoDArray[i] );
				if( i != twoDArray.length - 1 )
					System.out.println("},");
				else
					System.out.println("}}");
			}
		}
	}
	
	/**
	 * Takes what follows the last "Full" in the path and adds one "..\" for each system separator
	 * in it. With '/' as the separator, "x/Full/a/b" leaves "/a/b", three separators, and gives
	 * "..\..\..\". A path without "Full" gives "".
	 */
	private static final String prefixPath( String path ) {
		int start = path.lastIndexOf("Full");
		if( -1 == start ) return "";
		path = path.substring(start+4);
		String delim = System.getProperty("file.separator");
		String prefix = "";
		while( true ) {
			int s = path.indexOf(delim);
			if( -1 == s ) {
				break;
			}
			prefix += "..\\";
			path = path.substring(s+delim.length());
		}
		return prefix;
	}

	/**
	 * Counts steps the same way as prefixPath.
	 */
	private static final String prefixPathQA( String path ) {
		int start = path.lastIndexOf("Full");
		if( -1 == start ) return "";
		path = path.substring(start+4);
		String delim = System.getProperty("file.separator");
		String prefix = "";
		while( true ) {
			int s = path.indexOf(delim);
			if( -1 == s ) {
				break;
			}
			prefix += "..\\";
			path = path.substring(s+delim.length());
		}
		// drop the first three "..\" steps
		if( prefix.length() > 9 )
			return prefix.substring(9);
		else
			return prefix;
	}
	
	/**
	 * dir must name an existing directory, since File.list returns null otherwise. The pattern
	 * must match the whole name, so only names ending in ".vb", case-sensitive, are kept, in the
	 * order File.list returns them.
	 */
	private static final String[] vbList( String dir ) {
		String[] tmp = new File(dir+System.getProperty("file.separator")).list();
		Vector vec = new Vector();
		for( int i = 0; i < tmp.length; i++ ) {
			if( tmp[i].matches(".*\\.vb"))
				vec.add(tmp[i]);
		}
		
		return (String[])vec.toArray(new String[0]);
	}
}
