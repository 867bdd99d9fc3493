/*
 * Builds, for one QuestionAnswer, a C# console program and a matching Borland project file, and
 * writes both into the given directory. generate assembles the program text in one StringBuffer in
 * a fixed order: using directives, one instance per component, a centred title, the overview, and
 * then, for each example, its description, method signature, question, parameter values, the call
 * itself (through printCall, with its dependent calls first) and the answer. Helper methods
 * appended at the end make the generated Main send every line through a pager process. The same
 * buffer is then cleared and reused for the project XML, which lists the directory's .cs files and
 * the assemblies, using relative paths from prefixPath and prefixPathQA.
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
 * Extends Generator, whose static helpers boxText, doubleLine and formatHTML shape the printed
 * text; beautify and escape are not defined here and come from the superclass chain.
 */
public class DelphiCSDemoGenerator extends Generator {    

    /**
     * Default constructor
     */
    public DelphiCSDemoGenerator() {
    } 

    /**
     * Generates the C# console client and the Delphi project file for the QA.
     */
    public void generate( QuestionAnswer qa, String dir ) throws IOException {
        // Holds the example ids whose parameter subcalls have already been emitted, so each group
        // of subcalls is written once, ahead of the first main example sharing that id.
        TreeSet exampleIds = new TreeSet();
        Example[] batch = qa.getExamples();
        String qaName = qa.getName();     
        StringBuffer buffer = new StringBuffer(); 
        
        // 1.) Start

        buffer.append( "using System;\n" );       
        buffer.append( "using SyvoDex.Lib.Util.Example;\n" );
        buffer.append( "using System.Diagnostics;\n" );       
        // The QA namespace gets its own using directive only when the "net" import list lacks it,
        // so the directive is never written twice; the list must exist under that key because it
        // is cast and used without a check.
        if( ! ((List)qa.imports().get( "net" )).contains( qa.getNamespace() ) )
            buffer.append( "using " + qa.getNamespace() + ";\n" );
        Iterator it = ((List)qa.imports().get( "net" )).iterator();
        while( it.hasNext() )
            buffer.append( "using " + it.next() + ";\n" );
        buffer.append( "\npublic class " + qaName + "Client {\n" );
        buffer.append( "   public static void Main( String[] args ) {\n" );
        
        // The generated Main must start the pager before any writeCompleteLine call, because those
        // calls write to the process field that this method sets.
        buffer.append( "      initializeLineByLinePrinter();\n" );
                
        // 2.) Instantiate all allowed components within this client
        buffer.append( "      // used components\n" );
        
        // The sorted set drops null and repeated short names, so each component class gets exactly
        // one declaration; short name Calc yields "Calc instanceOfCalc = new Calc();", the
        // variable that printCall targets for business-object calls.
        TreeSet usedComp = new TreeSet();
        for( int i=0; i<batch.length; i++ ) {
            String entry = batch[i].getShortName();
            if( null != entry ) 
                usedComp.add( entry );    
        }
        it = usedComp.iterator();            
        while( it.hasNext() ) {
            String copy = (String)(it.next());
            buffer.append( "      " + copy + " instanceOf" + copy +
                " = new " + copy + "();\n" );
        }
        
        buffer.append( "      //\n" ); 
        
        // 3.) print main title
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        
        String[] mainTitle = Generator.boxText( beautify( qaName + " Console Client Example", 70 ), "#" );
        // calculate the padding string used to center the text
        int padding = ( 80 - mainTitle[0].length() )/2;
        // Centres the box within 80 columns: a first boxed line of 60 characters gives padding (80
        // - 60) / 2 = 10 spaces, and a line wider than 80 gives negative padding and no spaces.
        String space = "";
        for( int i=0; i<padding; i++ ) {
            space += ' ';
        }
        for( int i=0; i<mainTitle.length; ) {
            buffer.append( "      writeCompleteLine( \" " + space + mainTitle[i++] +"\" );\n" );
        }
        
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        
        // 4.) print overview
        if( 0 < qa.getOverview().length() ) {
            String[] over = Generator.doubleLine( new String[]{ "Overview" } );
            for( int i=0; i<over.length; ) 
                buffer.append( "      writeCompleteLine( \" " + over[i++] + "\" );\n" );
            buffer.append( "      writeCompleteLine( \" \" );\n" );
            
            // If formatting the overview HTML throws StringIndexOutOfBoundsException, the
            // remaining overview lines are dropped and generation carries on with the blank line
            // below.
            try {
                Line[] ovArief = Generator.formatHTML( "{html}" + escape( qa.getOverview(), "cs" ) + "{/html}" );
                for( int i=0; i<ovArief.length; ) {
                    buffer.append( "      writeCompleteLine( \"   " + ovArief[i++].getOutput() + "\" );\n" );
                }
            } catch( StringIndexOutOfBoundsException soobe ) {
            }
           
            buffer.append( "      writeCompleteLine( \" \" );\n" );
        }
        
        buffer.append( "      writeCompleteLine( \" Press ENTER or SPACE to scroll down.\" );\n" );
        buffer.append( "      writeCompleteLine( \" \" );\n\n" );
        
        // 4.) navigate over the array of examples        
        for( int i=0; i<batch.length; i++ ) {
            // Parameter calls never appear as examples of their own; they are emitted only inside
            // the printCall output of the main example that shares their id.
            if( batch[i].isParamCall() ) continue;
            String methodName = capitalize( batch[i].getMethodName() );
            String[] paramValues = batch[i].getParamValues();
            String[] paramValuesCopy = batch[i].getParamValuesCopy();
            String[] paramNames = batch[i].getParamNames();
            Type[] paramTypes = batch[i].getParamTypes();
            boolean[] isRef = batch[i].getIsRef();
                        
            if( !batch[i].isParamCall() ) {
                buffer.append( "      writeCompleteLine( \" \" );\n" );
                buffer.append( "      writeCompleteLine( \" \" );\n" );
                String[] desc = Generator.boxText( beautify( escape( batch[i].getExampleDesc(), "cs" ), 70 ), "+" );
                for( int j=0; j<desc.length; ) {
                    buffer.append( "      writeCompleteLine( \"" + desc[j++] + "\" );\n" );
                }
                buffer.append( "      writeCompleteLine( \" \" );\n" );
                buffer.append( "      writeCompleteLine( \" Within this example we test the following method:\" );\n" );
                buffer.append( "      writeCompleteLine( \" \" );\n" );
                String[] methName = beautifyMethod( MethodInvoker.methodString( batch[i].getMethodName(), batch[i].getParamTypes(), batch[i].getParamNames() ), "java" );
                // Continuation lines of the signature are indented by two spaces plus 3 + name
                // length; for method add that is 2 + 6 = 8 spaces. Every line but the last gets a
                // trailing comma inside the quoted string.
                int length = 3 + batch[i].getMethodName().length();
                StringBuffer whiteSpace = new StringBuffer();
                for( int j=0; j<length; j++ ) {
                    whiteSpace.append( ' ' );   
                }
                buffer.append( "      writeCompleteLine( \"    " + methName[0] );
                if( methName.length > 1 )
                    buffer.append( ",\" );\n" );
                else
                    buffer.append( "\" );\n" );
                for( int j=1; j<methName.length; j++ ) {
                    if( j<methName.length-1 ) {
                        buffer.append( "      writeCompleteLine( \"  " + whiteSpace.toString() + methName[j] + ",\" );\n" );
                    } else {
                        buffer.append( "      writeCompleteLine( \"  " + whiteSpace.toString() + methName[j] + "\" );\n" );
                    }
                }
                buffer.append( "      writeCompleteLine( \" \" );\n" );
                
                // insert question string, of this Example object, within the generated source code
                if( 0 < batch[i].getQuestion().length() ) {
                    String[] qu = Generator.doubleLine( new String[]{ "Question:" } );
                    for( int j=0; j<qu.length; ) 
                        buffer.append( "      writeCompleteLine( \" " + qu[j++] + "\" );\n" );
                    buffer.append( "      writeCompleteLine( \" \" );\n" );
                    
                    // Same fallback as for the overview: a StringIndexOutOfBoundsException from
                    // formatHTML cuts the question short without stopping generation.
                    try {
                        Line[] quArief = Generator.formatHTML( "{html}" + escape( batch[i].getQuestion(), "cs" ) + "{/html}" );
                        for( int j=0; j<quArief.length; ) {
                            buffer.append( "      writeCompleteLine( \"    " + quArief[j++].getOutput() + "\" );\n" );
                        }
                    } catch( StringIndexOutOfBoundsException soobe ) {
                    }
                    buffer.append( "      writeCompleteLine( \" \" );\n" );
                }
                
                // insert the used parameter here
                String[] param = Generator.doubleLine( new String[]{ "Parameter values required to solve this problem:" } );
                for( int j=0; j<param.length; ) {
                    buffer.append( "      writeCompleteLine( \" " + param[j++] + "\" );\n" );
                }
                buffer.append( "      writeCompleteLine( \" \" );\n" );
                // The names, copies, types and isRef arrays are all indexed by the same j, so each
                // must be at least as long as paramValues.
                for( int j=0; j<paramValues.length; j++ ) {
                    // Reference values are printed verbatim and unescaped; other values are
                    // escaped in "cs" mode, unless their type maps to an array, which is rebuilt
                    // and reformatted below.
                    if( isRef[j] ) {
                        buffer.append( "      writeCompleteLine( \"    " + paramNames[j] + " = " + paramValuesCopy[j] + "\" );\n" );
                    } else {
                        // A null class means the type has no Java class mapping, so the raw value
                        // is shown escaped.
                        Class paramClass = Example.getClass( paramTypes[j] );
                        if( null == paramClass ) 
                            buffer.append( "      writeCompleteLine( \"    " + paramNames[j] + " = " + escape( paramValuesCopy[j], "cs" ) + "\" );\n" );
                        else {
                            if( paramClass.isArray() ) {
                                // Two-dimensional values are parsed into a real array and printed
                                // row by row; the name line stays open so the first row follows
                                // "name = ". Arrays with any other dimension count add no line
                                // here.
                                if( 2 == MethodInvoker.getArrayDimensionFromClass( paramClass ) ) {
                                    buffer.append( "      writeCompleteLine( \"    " + paramNames[j] + " = " );
                                    // Continuation rows line up under the first row with 7 spaces
                                    // plus the name length; for name m the pad is 8 spaces, plus
                                    // the one space that starts the quoted string.
                                    String white = "       ";
                                    int len = paramNames[j].length();
                                    for( int k=0; k<len; k++ ) white = white + " ";

                                    Object object = null;
                                    try {               
                                        object = MethodInvoker.initArray( 
                                            paramClass.getComponentType(), 
                                            paramValuesCopy[j] 
                                        );
                                        
                                        String output = MethodInvoker.arrayToString( object, ", " );                                    
                                        // Splitting on '}' turns "{{1, 2}, {3, 4}}" into "{{1, 2"
                                        // and ", {3, 4". The first row is kept whole, later rows
                                        // lose their leading ", " through substring(2), and the
                                        // braces are put back, giving "{{1, 2}," and then "{3,
                                        // 4}}".
                                        String[] beaut2D = beautify2DArray( output );                
                                        
                                        // An empty array rendered as "{}" splits into the single
                                        // token "{", so it is printed as "{ }" and the row loop is
                                        // skipped.
                                        if( 1 == beaut2D.length && 1 == beaut2D[0].length() )
                                            buffer.append( "{ }\" );\n" );
                                        else {
                                            for( int k=0; k<beaut2D.length; k++ ) {                                                
                                                if( k!=0 ) {
                                                    buffer.append( "      writeCompleteLine( \" " + white + beaut2D[k].substring(2) );                                                      
                                                } else {
                                                    buffer.append( beaut2D[k] );
                                                }
                                                
                                                if( k != beaut2D.length-1 ) 
                                                    buffer.append( "},\" );\n" );
                                                else 
                                                    buffer.append( "}}\" );\n" );
                                            }
                                        }
                                    } catch( Exception e ) {
                                        // A parse failure stops the whole run with the offending
                                        // name and value; the output file is opened only after the
                                        // buffer is complete, so no partial .cs file is written.
                                        throw new IllegalArgumentException( paramNames[j] + " = " + paramValuesCopy[j], e );
                                    }
                                    
                                } else if( 1 == MethodInvoker.getArrayDimensionFromClass( paramClass ) ) {
                                    try {
                                        Object object = MethodInvoker.initArray( 
                                            paramClass.getComponentType(), 
                                            paramValuesCopy[j]
                                        );
                                        buffer.append( "      writeCompleteLine( \"    " + paramNames[j] + " = " );  
                                        String output = MethodInvoker.arrayToString( object, ", " );
                                        buffer.append( output );               
                                        buffer.append( "\" );\n" );                     
                                    } catch( Exception e ) {
                                        throw new IllegalArgumentException( paramNames[j] + " = " + paramValuesCopy[j], e );
                                    }
                                }                    
                            } else {
                                buffer.append( "      writeCompleteLine( \"    " + paramNames[j] + " = " + escape( paramValuesCopy[j], "cs" ) + "\" );\n" );
                            }
                        }
                    }
                }
            }
            
            StringBuffer methodCall = new StringBuffer();
            
            // Subcalls go into methodCall before the main call, so their declarations come first.
            // The set makes sure that an example id repeated over several main examples has its
            // subcalls emitted only once.
            if( !exampleIds.contains( batch[i].getExampleId() ) ) {
                String exampleId = batch[i].getExampleId();
                exampleIds.add( exampleId );
                // ensure that all subcalls are written!
                for( int j=0; j<batch.length; j++ ) {
                    if( batch[j].isParamCall() && batch[j].getExampleId().equals( exampleId ) ) {
                        printCall( 
                            batch, 
                            batch[j], 
                            capitalize( batch[j].getMethodName() ), 
                            batch[j].getParamValues(), 
                            batch[j].getParamValuesCopy(), 
                            batch[j].getParamNames(), 
                            batch[j].getParamTypes(), 
                            batch[j].getIsRef(), 
                            methodCall 
                        ); 
                    }
                }
            }
            
            // This is the main driver part
            printCall( batch, batch[i], methodName, paramValues, paramValuesCopy, paramNames, paramTypes, isRef, methodCall );
            // methodCall now holds any subcalls followed by the main call, in that order.
            buffer.append( methodCall.toString() );
                        
            // print the result of the method call
            if( batch[i].isParamCall() || void.class.equals( Example.getClass( batch[i].getReturnType() ) ) ) {
                buffer.append( "\n" );
            } else {
                buffer.append( "      writeCompleteLine( \" \" );\n" );
                String[] answer = Generator.doubleLine( new String[]{ "Answer evaluated:" } );
                for( int j=0;j<answer.length; ) 
                    buffer.append( "      writeCompleteLine( \" " + answer[j++] + "\" );\n" );
                buffer.append( "      writeCompleteLine( \" \" );\n" );
                String[] ans = beautify( escape( batch[i].getAnswer(), "cs" ), 70 );
                for( int j=0; j<ans.length; ) 
                    buffer.append( "      writeCompleteLine( \"    " + ans[j++] + "\" );\n" );
                buffer.append( "      writeCompleteLine( \" \" );\n" );
                            
                // print the result
                Class returnClass = Example.getClass( batch[i].getReturnType() );
                if( null != returnClass && !void.class.equals( returnClass ) ) {
                    if( returnClass.isArray() ) {
                        if( 2 == MethodInvoker.getArrayDimensionFromClass( returnClass ) ) {    
                            // print two dimensional array
                            buffer.append( 
                                "      writeCompleteLine( \"" 
                                + "       \" + MethodInvoker.arrayToString( " 
                                + batch[i].getCallId() 
                                + ", \", \" ) );\n" 
                            );
                        } else {
                            // print any other array
                            buffer.append( 
                                "      writeCompleteLine( \"" 
                                + "       \" + MethodInvoker.arrayToString( " 
                                + batch[i].getCallId() 
                                + ", \", \" ) );\n"
                            );
                        }
                    } else {                                        
                        // format the output, if necessary
                        String expression = "";
                        // Float and double results are passed through the generated double2String
                        // helper; other types are concatenated as they are.
                        if( float.class.equals( returnClass ) || double.class.equals( returnClass ) ) {
                            expression = "double2String( " + batch[i].getCallId() + " )";
                        } else {
                            expression += batch[i].getCallId();
                        }                            
                        buffer.append( 
                            "      writeCompleteLine( \"" 
                            + "       \"" 
                            + " + " + expression + " );\n" 
                        );
                    }
                }
                buffer.append( "      writeCompleteLine( \" \" );\n\n" );
            }
        }
        
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        
        // 5.0) print footnote "Please scroll up to the top of the console to view the examples"
        String[] foot = Generator.boxText( beautify( "Please scroll up to the top of the console to view the examples", 70 ), "-" );
        
        // calculate the padding string used to center the text
        padding = ( 80 - foot[0].length() )/2;
        // The footer uses the same 80-column centring as the title, here for the box drawn with
        // '-'.
        space = "";
        for( int i=0; i<padding; i++ ) {
            space += ' ';
        }
        for( int i=0; i<foot.length; ) {
            buffer.append( "      writeCompleteLine( \" " + space + foot[i++] +"\" );\n" );
        }
        
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        buffer.append( "\n" );
        // shutdownLineByLinePrinter closes the pager's input so the pager can finish, waits for it
        // to exit, and then waits for Return so the console stays open.
        buffer.append( "      shutdownLineByLinePrinter ();\n" );        
        buffer.append( "   }\n" );  
        
        // write some utility methods
        
        buffer.append( "   private static System.Diagnostics.Process myProcess = null;\n" );
        buffer.append( "\n" );
        
        // initializeLineByLinePrinter        
        buffer.append( "   private static void initializeLineByLinePrinter () {\n" );
        // The pager runs without the shell and with redirected standard input, so every line the
        // client writes goes through it and scrolls on ENTER or SPACE, as the header says;
        // AutoFlush sends each line at once.
        buffer.append( "\t  myProcess = new Process ();\n" );
        buffer.append( "\t  myProcess.StartInfo.FileName = \"more.com\";\n" );
        buffer.append( "\t  myProcess.StartInfo.UseShellExecute = false;\n" );
        buffer.append( "\t  myProcess.StartInfo.RedirectStandardInput = true;\n" );
        buffer.append( "\t  myProcess.Start();\n" );
        buffer.append( "\t  myProcess.StandardInput.AutoFlush = true;\n" );
        buffer.append( "   }\n" );
        buffer.append( "\n" );
        
        // shutdownLineByLinePrinter()
        buffer.append( "   private static void shutdownLineByLinePrinter () {\n" );
        buffer.append( "\t  myProcess.StandardInput.Close ();\n" );
        buffer.append( "\t  myProcess.WaitForExit ();\n" );
        buffer.append( "\n" );
        buffer.append( "     System.Console.WriteLine (\"Press Return to continue...\");\n" );
        buffer.append( "\t  System.Console.ReadLine();\n" );
        buffer.append( "   }\n" );
        buffer.append( "\n" );
        
        // writeCompleteLine (...)
        buffer.append( "   private static void writeCompleteLine (String text) {\n" );
        // writeCompleteLine is static so that the static Main can call it; it writes the text and
        // a line break to the pager's input.
        buffer.append( "\t  myProcess.StandardInput.WriteLine (text);\n" );
        buffer.append( "   }\n" );
        buffer.append( "\n" );
        
        // writeIncompleteLine (...)
        buffer.append( "   private void writeIncompleteLine (String text) {\n" );
        buffer.append( "\t  myProcess.StandardInput.Write (text);\n" );
        buffer.append( "   }\n" );
        
        // double2String (...)
        buffer.append( "   public static String double2String( double d ) \n" );
        buffer.append( "   {\n" );
        buffer.append( "      if ( System.Double.IsNaN( d ) ) return d.ToString();\n" );
        buffer.append( "      if ( System.Double.IsNegativeInfinity( d ) ) return d.ToString();\n" );
        buffer.append( "      if ( System.Double.IsPositiveInfinity( d ) ) return d.ToString();\n" );
        buffer.append( "      if ( d == Double.MinValue ) return d.ToString();\n" );
        buffer.append( "      if ( d == Double.MaxValue ) return d.ToString();\n" );
        // The fraction is truncated, not rounded, to four digits. Example: 3.14159 gives frac
        // 0.14159, then (int)1415.9 = 1415, so the result is 3.1415. NaN, the infinities and the
        // extreme values return before the casts; the whole part is cast to long.
        buffer.append( "      double frac = d - ( long )d;\n" );
        buffer.append( "      double frac4 = ( int )( frac * 10000 ) / 10000.0;\n" );
        buffer.append( "      return \"\" + ( ( long )d + frac4 );\n" );
        buffer.append( "   }\n" );
        
        buffer.append( "}\n\n" );
        
        // Write this string to the File
        // Instanciate the FileOutputStreams
        FileOutputStream file = new FileOutputStream( 
            dir + System.getProperty( "file.separator" ) + qa.getName() + "Client.cs" 
        );
        // Write content to file
        try {
            // getBytes uses the platform default charset, so any non-ASCII text depends on the
            // machine running the generator; close runs in finally even if write throws.
            file.write( buffer.toString().getBytes() );
            file.flush();
        } finally {
            file.close();
        }
        
        // 6.) build the Delphi Dot Net project file
        
        buffer.delete( 0, buffer.length() );
        // Once the C# source is on disk, the buffer is cleared and reused for the project XML.
        buffer.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" );
        buffer.append( "<BorlandProject>\n" );
        buffer.append( "\t<PersonalityInfo>\n" );
        buffer.append( "\t\t<Option>\n" );
        buffer.append( "\t\t\t<Option Name=\"Personality\" Type=\"String\">CSharp.Personality</Option>\n" );
        buffer.append( "\t\t\t<Option Name=\"ProjectType\" Type=\"String\">Application</Option>\n" );
        buffer.append( "\t\t\t<Option Name=\"Version\" Type=\"String\">1.0</Option>\n" );
        buffer.append( "    </Option>\n" );
        buffer.append( "\t</PersonalityInfo>\n" );
        buffer.append( "\t<CSharp.Personality>\n" );
        buffer.append( "      <Options>\n" );
        buffer.append( "      \t<OptionsSet Name=\"Debug\">\n" );            
        buffer.append( "      \t   <Options>\n" );
        buffer.append( "               <Options Name=\"TargetType\" Type=\"String\">Console</Options>\n" );
        buffer.append( "      \t   </Options>\n" );
        buffer.append( "      \t</OptionsSet>\n" );
        buffer.append( "    </Options>\n" );
        
        // check the directory for *.cs files
        buffer.append( "    <FileList>\n" );
        // The directory is listed after the client file has been written, so the new Client.cs is
        // among the entries; each name loses ".cs" to form its module name, so FooClient.cs
        // becomes FooClient.
        String[] files = csList( dir );
        for( int i=0; i<files.length; i++ ) {
            buffer.append( "      <File FileName=\"" + files[i] + "\" ContainerId=\"CSharpCompiler\" ModuleName=\"" + files[i].replaceAll( "\\.cs", "" ) + "\"/>\n" );
        }
        
        // append the QALibrary
        buffer.append( "      <File FileName=\"" + prefixPathQA( dir ) + "QALibrary.dll\" ContainerId=\"DotNetAssemblyCompiler\" ModuleName=\"QALibrary\"/>\n" );
         
        // append the specific example dll
        buffer.append( "      <File FileName=\"" + prefixPath( dir ) + "" + dllName( qa.getAssembly() ).replaceAll( "\\.dll", "Demo.dll" ) + "\" ContainerId=\"DotNetAssemblyCompiler\" ModuleName=\"" + dllName( qa.getAssembly() ).replaceAll( "\\.dll", "Demo" ) + "\"/>\n" );
        buffer.append( "      <File FileName=\"$(SystemRoot)\\microsoft.net\\framework\\v1.1.4322\\System.dll\" ContainerId=\"DotNetAssemblyCompiler\" AssemblyName=\"System\"/>\n" );
        buffer.append( "    </FileList>\n" );
                
        buffer.append( "  </CSharp.Personality>\n" );
        buffer.append( "</BorlandProject>\n" );
       
        // Write this string to the File
        // Instanciate the FileOutputStreams
        FileOutputStream projectFile = new FileOutputStream( 
          dir + System.getProperty( "file.separator" ) + qa.getName() + "Client.bdsproj"
        );
        // Write content to file
        try {
            projectFile.write( buffer.toString().getBytes() );
            projectFile.flush();
        } finally {
            projectFile.close();
        }
    }
    
    /**
     * Rebuilds a dotted assembly name token by token and replaces each exact token Libraries with
     * DelphiLibraries. For "X.Libraries.Y.dll" the result is "X.DelphiLibraries.Y.dll", which
     * generate turns into the file "X.DelphiLibraries.YDemo.dll" with module name
     * "X.DelphiLibraries.YDemo". StringTokenizer skips empty tokens, so "A..B" comes back as
     * "A.B".
     */
    private static final String dllName( String dot ) {
        // the token "Libraries" of the dotted name is replaced by "DelphiLibraries"
        StringTokenizer tok = new StringTokenizer( dot, "." );
        Vector vec = new Vector();
        while( tok.hasMoreTokens() ) {
            vec.add( tok.nextToken() );
        }
        String[] tokens = (String[])(vec.toArray( new String[0] ));
        StringBuffer buf = new StringBuffer();
        for( int i =0; i<tokens.length; i++ ) {
            if( "Libraries".equals( tokens[i] ) )
                buf.append( "DelphiLibraries" );
            else
                buf.append( tokens[i] );
            if( i<tokens.length-1 )
                buf.append( "." );
        }
        return buf.toString();
    }
    
    /**
     * Appends one generated C# statement to buffer: an optional wrapped comment, then a call whose
     * target depends on the example. A business-object example calls the instanceOf variable
     * declared in Main, and an example with an instance name calls that name; otherwise the method
     * name is used as a class and a new object is built. Non-void results go into a variable named
     * by the call id, typed by the mapped type name, or by the raw type name when no Java class
     * maps to it.
     */
    private void printCall( 
                Example[] global, 
                Example local, 
                String methodName, 
                String[] paramValues, 
                String[] paramValuesCopy, 
                String[] paramNames, 
                Type[] paramTypes, 
                boolean[] isRef, 
                StringBuffer buffer 
            ) {
        
        // Comment text passes through beautify at width 70, and each resulting line becomes a "//
        // " line; an empty comment writes nothing.
        if( !"".equals( local.getComment() ) ) {
            String[] comment = beautify( local.getComment(), 70 ); 
            for( int j=0; j<comment.length; ) {
                buffer.append( "      // " + comment[j++] + "\n" );
            }
        }
        
        // method call underlying business object instance
        String methodCall = "";
        if( null != local.getBusinessClassInstance() ) { 
            Class retClass = Example.getClass( local.getReturnType() );
            if( void.class.equals( retClass ) ) {
                methodCall = 
                    "      instanceOf" + local.getShortName() 
                    + "." + methodName 
                    + "( ";
            } else {  
                String ct = null == retClass ? local.getReturnType().name : 
                    MethodInvoker.getLanguageSpecificTypeName( retClass, "cs" ); 
                methodCall = 
                    "      " + ct + " " + local.getCallId() 
                    + " = instanceOf" + local.getShortName() 
                    + "." + methodName 
                    + "( ";
            }
        } else if( null != local.getInstanceName() ) {
            Class retClass = Example.getClass( local.getReturnType() );
            if( void.class.equals( retClass ) ) {
                methodCall = 
                    "      " + local.getInstanceName() 
                    + "." + methodName 
                    + "( ";
            } else {  
                // Unlike the business-object branch, this branch takes the type name from
                // getTypeString rather than from the "cs" lookup.
                String ct = null == retClass ? local.getReturnType().name : 
                    MethodInvoker.getTypeString( retClass ); 
                methodCall = 
                    "      " + ct + " " + local.getCallId() 
                    + " = " + local.getInstanceName() 
                    + "." + methodName 
                    + "( ";
            }
        } else {
            // With neither target the call is a constructor: for method name Point and call id p,
            // the line reads "Point p = new Point( ".
            methodCall = 
                "      " + methodName + " " + local.getCallId() 
                + " = new " + methodName + "( ";
        }
        
        buffer.append( methodCall );
        
        // Each argument sits on its own line and ends with a "// name" comment. Every argument but
        // the last puts a comma before that comment, so the closing parenthesis on its own line
        // completes the call.
        for( int j=0; j<paramNames.length; j++ ) {
            buffer.append( "\n         " );
            if( isRef[j] ) {
                buffer.append( paramValuesCopy[j] );
            } else {
                Class paramClass = Example.getClass( paramTypes[j] );
                if( null == paramClass ) 
                    buffer.append( paramValuesCopy[j] );
                else {
                    if( paramClass.isArray() ) {
                        String arrInit = "";
                        try {
                            // Array arguments are parsed into a real array and emitted again as a
                            // C# initialiser; a parse failure stops generation with the name and
                            // value.
                            Object object = MethodInvoker.initArray( paramClass.getComponentType(), paramValuesCopy[j] );
                            arrInit = MethodInvoker.arrayInitString( object, "cs" );                        
                        } catch( Exception e ) {
                            throw new IllegalArgumentException( paramNames[j] + " = " + paramValuesCopy[j], e );
                        }
                        
                        if( 1 == MethodInvoker.getArrayDimensionFromClass( paramClass ) ) {
                            buffer.append( arrInit );
                        } else {
                            // Later rows of a multi-dimensional initialiser are padded to the
                            // width of the "new <type>  " prefix so that they line up under the
                            // first row.
                            String pre = "         new " + MethodInvoker.getLanguageSpecificTypeName( paramClass, "cs" ) + "  ";
                            StringBuffer white = new StringBuffer("");
                            for( int k=0; k<pre.length(); k++ ) {
                                white.append( " " );
                            }
                            
                            String[] beaut2D = beautify2DArray( arrInit );
                            // A single row that ends in '{' means no inner rows followed, so " }"
                            // closes the initialiser directly.
                            if( 1 == beaut2D.length && '{' == beaut2D[0].charAt( beaut2D[0].length() - 1 ) )
                                buffer.append( beaut2D[0] + " }" );
                            else {
                                for( int k=0; k<beaut2D.length; k++ ) {                                                
                                    if( k!=0 ) {
                                        buffer.append( white + beaut2D[k].substring(2) );                                                      
                                    } else {
                                        buffer.append( beaut2D[k] );
                                    }
                                    
                                    if( k != beaut2D.length-1 ) 
                                        buffer.append( "},\n" );
                                    else 
                                        buffer.append( "}}" );
                                }
                            }
                        }
                    } else {
                        buffer.append( paramValuesCopy[j] );
                        // The point is looked for in paramValues, while the suffix is added after
                        // paramValuesCopy. A double such as 3 becomes 3.0, and a float such as 1.5
                        // becomes 1.5f, because C# treats a bare 1.5 as a double.
                        if( double.class.equals( paramClass ) && -1 == paramValues[j].indexOf( '.' ) )
                            // must be a double value: append one decimal number
                            buffer.append( ".0" );
                        if( float.class.equals( paramClass ) && -1 != paramValues[j].indexOf( '.' ) )
                            // must be a float value: a literal with a point is a double in C#
                            buffer.append( "f" );
                    }
                }
            }
            if( j == paramNames.length - 1 ) {
                buffer.append( " // " + paramNames[j] );
            } else {
                buffer.append( ", // " + paramNames[j] );
            }
        }
        buffer.append( "\n      );\n" );
    }
    
    /**
     * Returns the given string with its first character in upper case.
     */
    private static String capitalize( String in ) {
        // Null or empty input is returned unchanged; getValue becomes GetValue.
        if( null == in || 0 == in.length() )
            return in;
        return "" + Character.toUpperCase( in.charAt( 0 ) ) + in.substring( 1 );   
    }
    
    /**
     * Splits on '}' only and drops empty tokens, keeping the "{" and ", " pieces, so callers must
     * put the braces back: "{{7}, {8}}" gives "{{7" and ", {8".
     */
    public static final String[] beautify2DArray( String input ) {
        StringTokenizer tok = new StringTokenizer( input, "}" );   
        Vector vec = new Vector();
        while( tok.hasMoreTokens() ) {
            vec.add( tok.nextToken() );
        }
        return (String[])vec.toArray( new String[0] );
    }
    
    /**
     * indent must hold at least one character. The first row is printed with the first character
     * of indent dropped, and later rows with the whole of it.
     */
    public static final void display2DArray( String indent, Object object ) {
        String output = MethodInvoker.arrayToString( object, ", " );                                    
        String[] beaut2D = beautify2DArray( output );                
        
        // If arrayToString yields "{{1, 2}, {3, 4}}" and indent is two spaces, this prints " {{1,
        // 2}," and then "  {3, 4}}"; a single one-character token, as from "{}", prints "{ }".
        if( 1 == beaut2D.length && 1 == beaut2D[0].length() ) {
            System.out.println( "{ }" );
        } else {                                            
            for( int i=0; i<beaut2D.length; i++ ) {                                                
                if( i!=0 ) {
                    System.out.print( indent + beaut2D[i].substring(2) );                                                      
                } else {
                    System.out.print( indent.substring( 1 ) + beaut2D[i] );
                }
                
                if( i != beaut2D.length-1 ) 
                    System.out.println( "}," );
                else 
                    System.out.println( "}}" );
            }
        }
    }
    
    /**
     * Counts the file separators after the last "Demo" in dir and returns one "..\" per separator,
     * always with backslashes. With \ as the separator, C:\w\DemoA\src\gen gives "..\..\". A dir
     * without Demo gives the empty string, and the DLL path is then bare.
     */
    private static final String prefixPath( String dir ) {
        int index = dir.lastIndexOf( "Demo" );
        if( -1 == index ) return "";
        
        // find the residual directory after the DemoXXX-Directory
        String residual = dir.substring( index+4 );
        String file_sep = System.getProperty( "file.separator" ); 
        String result = "";
        while( true ) {
            int idx = residual.indexOf( file_sep );
            if( -1 == idx ) return result;
            else {
                result = result + "..\\";
                residual = residual.substring( idx + file_sep.length() );
            }
        }        
    }
    
    /**
     * Counts the same way as prefixPath, but a result longer than nine characters, meaning more
     * than three "..\" steps, loses its first nine characters: four steps "..\..\..\..\" become
     * "..\", while three or fewer steps stay whole.
     */
    private static final String prefixPathQA( String dir ) {
        int index = dir.lastIndexOf( "Demo" );
        if( -1 == index ) return "";
        
        // find the residual directory after the DemoXXX-Directory
        String residual = dir.substring( index+4 );
        String file_sep = System.getProperty( "file.separator" ); 
        String result = "";
        while( true ) {
            int idx = residual.indexOf( file_sep );
            if( -1 == idx ) {
                if( result.length() > 9 )
                    return result.substring( 9 );
                else
                    return result;
            } else {
                result = result + "..\\";
                residual = residual.substring( idx + file_sep.length() );
            }
        }        
    }
    
    /**
     * dir must name an existing directory, because File.list returns null otherwise. matches needs
     * the whole name to end in .cs, so a.cs is taken and a.csproj is not; the order is whatever
     * File.list returns.
     */
    private static final String[] csList( String dir ) {
        File file = new File( dir + System.getProperty( "file.separator" ) );        
        String[] entries = file.list();
        Vector vec = new Vector();
        for( int i=0; i<entries.length; i++ ) {
            if( entries[i].matches( ".*\\.cs" ) ) {
                vec.add( entries[i] );
            }
        }
        return (String[])vec.toArray( new String[0] );
    }    
}
