/*
 * Turns a QuestionAnswer and its examples into a C# console client and writes it as
 * <name>Client.cs in the output directory, then writes a <name>Client.bdsproj XML project that
 * lists every .cs file there plus the needed assemblies. generate builds the whole source in one
 * StringBuffer: a banner, an optional overview, and then, for each non-param-call example, its
 * description, method signature, question, parameter values, the call text from printCall and the
 * printed answer. The generated Main sends every line through writeCompleteLine to a child
 * process, so initializeLineByLinePrinter must run first and shutdownLineByLinePrinter last. The
 * static helpers lay out 2D arrays, map DLL names and build relative path prefixes.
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
 * generates example tests in Delphi CS
 */
public class DelphiCSGenerator extends Generator {

  /**
   * @param answer
   *            the question/answer object from which to construct the example tests;
   * @param outputDir
   *            the directory into which to write the example tests.
   */
  public void generate( QuestionAnswer answer, String outputDir ) throws IOException {
    // Records the example ids whose param-call setup examples have already been emitted, so each
    // id's setup calls are written once, ahead of its first main example.
    TreeSet exampleIds = new TreeSet();
    Example[] examples = answer.getExamples();
    String name = answer.getName();
    StringBuffer buffer = new StringBuffer();
    buffer.append( "using System;\n" );
    buffer.append( "using SyvoDex.Lib.Util.Example;\n" );
    buffer.append( "using System.Diagnostics;\n" );
    // The answer's own namespace gets a using directive only when the "net" import list lacks it,
    // so it is not written twice. The cast requires imports() to map "net" to a List.
    if ( !( ( List ) answer.imports().get( "net" ) ).contains( answer.getNamespace() ) ) {
      buffer.append( "using " + answer.getNamespace() + ";\n" );
    }
    for ( Iterator it = ( ( List ) answer.imports().get( "net" ) ).iterator(); it.hasNext(); ) {
      buffer.append( "using " + it.next() + ";\n" );
    }
    // The generated class takes the answer's name plus "Client", the same base name as the .cs
    // file written at the end.
    buffer.append( "\npublic class " + name + "Client {\n" );
    buffer.append( "   public static void Main( String[] args ) {\n" );
    // This must come first in the generated Main, because writeCompleteLine writes to the child
    // process that this call starts.
    buffer.append( "      initializeLineByLinePrinter();\n" );
    buffer.append( "      // used components\n" );
    // A TreeSet drops duplicate short names and sorts them, so each business class gets one
    // instanceOf<ShortName> variable, declared in alphabetical order. Examples without a short
    // name declare nothing. printCall calls methods through these variable names.
    TreeSet sn = new TreeSet();
    for ( int i = 0; i < examples.length; i++ ) {
      String s = examples[i].getShortName();
      if ( null != s ) {
        sn.add( s );
      }
    }
    for ( Iterator it = sn.iterator(); it.hasNext(); ) {
      Object obj = it.next();
      buffer.append( "      " + obj + " instanceOf" + obj + " = new " + obj + "();\n" );
    }
    buffer.append( "      //\n" );
    buffer.append( "      writeCompleteLine( \" \" );\n" );
    buffer.append( "      writeCompleteLine( \" \" );\n" );
    buffer.append( "      writeCompleteLine( \" \" );\n" );
    // The title is wrapped at 70 columns and boxed with '#'. extraSpaces centers the box on an
    // 80-column console: a 50-character box line gives (80 - 50) / 2 = 15 spaces. The first line's
    // width sets the indent for every line.
    String[] lines = Generator.boxText( beautify( name + " Console Client Example" , 70 ), "#" );
    int extraSpaces = ( 80 - lines[0].length() ) / 2;
    String indent = "";
    for ( int i = 0; i < extraSpaces; i++ )
      indent += ' ';
    for ( int i = 0; i < lines.length; i++ ) {
      buffer.append( "      writeCompleteLine( \" " + indent + lines[i] + "\" );\n" );
    }
    buffer.append( "      writeCompleteLine( \" \" );\n" );
    // The heading, the body and the blank lines of the overview appear only when the overview text
    // is non-empty.
    if ( 0 < answer.getOverview().length() ) {
      lines = Generator.doubleLine( new String[] { "Overview" } );
      for ( int i = 0; i < lines.length; i++ ) {
        buffer.append( "      writeCompleteLine( \" " + lines[i] + "\" );\n" );
      }
      buffer.append( "      writeCompleteLine( \" \" );\n" );
      // The overview is escaped for C# string literals before formatting. If formatHTML throws
      // StringIndexOutOfBoundsException, the body is left out and the section still closes with a
      // blank line.
      try {
        Generator.Line[] out = Generator.formatHTML( "{html}" + escape( answer.getOverview(), "cs" ) + "{/html}" );
        for ( int i = 0; i < out.length; i++ ) {
          buffer.append( "      writeCompleteLine( \"   " + out[i].getOutput() + "\" );\n" );
        }
      } catch ( StringIndexOutOfBoundsException e ) {
      }
      buffer.append( "      writeCompleteLine( \" \" );\n" );
    }
    buffer.append( "      writeCompleteLine( \" Press ENTER or SPACE to scroll down.\" );\n" );
    buffer.append( "      writeCompleteLine( \" \" );\n\n" );
    // Param-call examples are not main entries. They are emitted only as setup calls, ahead of the
    // first main example with the same id.
    for ( int i = 0; i < examples.length; i++ ) {
      if ( examples[i].isParamCall() ) {
        continue;
      }
      String methodName = capitalize( examples[i].getMethodName() );
      String[] values = examples[i].getParamValues();
      // printCall reads values to test for a decimal point, while the copy supplies the text that
      // is actually printed.
      String[] initValues = examples[i].getParamValuesCopy();
      String[] paramNames = examples[i].getParamNames();
      Type[] paramTypes = examples[i].getParamTypes();
      boolean[] bRefs = examples[i].getIsRef();
      if ( !examples[i].isParamCall() ) {
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        // Each example opens with two blank lines and its escaped description, wrapped at 70
        // columns and boxed in '+'.
        lines = Generator.boxText( beautify( escape( examples[i].getExampleDesc(), "cs" ), 70 ), "+" );
        for ( int l = 0; l < lines.length; l++ ) {
          buffer.append( "      writeCompleteLine( \"" + lines[l] + "\" );\n" );
        }
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        buffer.append( "      writeCompleteLine( \" Within this example we test the following method:\" );\n" );
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        // The signature is rendered in Java syntax and may come back split over several lines.
        String[] text = beautifyMethod( MethodInvoker.methodString( examples[i].getMethodName(),
            examples[i].getParamTypes(), examples[i].getParamNames() ), "java" );
        // The width is 3 plus the method name length: "solve" gives 8, so continuation lines are
        // padded by eight spaces.
        int length = 3 + examples[i].getMethodName().length();
        StringBuffer sb = new StringBuffer();
        for ( int n = 0; n < length; n++ )
          sb.append( ' ' );
        // Every signature line except the last ends with a comma, so a one-line signature gets no
        // trailing comma.
        buffer.append( "      writeCompleteLine( \"    " + text[0] );
        if ( text.length > 1 ) {
          buffer.append( ",\" );\n" );
        } else {
          buffer.append( "\" );\n" );
        }
        for ( int j = 1; j < text.length; j++ ) {
          if ( j < text.length -1 ) {
            buffer.append( "      writeCompleteLine( \"  " + sb.toString() + text[j] + ",\" );\n" );
          } else {
            buffer.append( "      writeCompleteLine( \"  " + sb.toString() + text[j] + "\" );\n" );
          }
        }
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        // The question section is written only for a non-empty question, and formatting errors are
        // handled as for the overview.
        if ( 0 < examples[i].getQuestion().length() ) {
          lines = Generator.doubleLine( new String[] { "Question:" } );
          for ( int l = 0; l < lines.length; l++ ) {
            buffer.append( "      writeCompleteLine( \" " + lines[l] + "\" );\n" );
          }
          buffer.append( "      writeCompleteLine( \" \" );\n" );
          try {
            Generator.Line[] out = Generator.formatHTML( "{html}" + escape( examples[i].getQuestion(), "cs" )
                + "{/html}" );
            for ( int l = 0; l < out.length; l++ ) {
              buffer.append( "      writeCompleteLine( \"    " + out[l].getOutput() + "\" );\n" );
            }
          } catch ( StringIndexOutOfBoundsException e ) {
          }
          buffer.append( "      writeCompleteLine( \" \" );\n" );
        }
        lines = Generator
            .doubleLine( new String[] { "Parameter values required to solve this problem:" } );
        for ( int l = 0; l < lines.length; l++ ) {
          buffer.append( "      writeCompleteLine( \" " + lines[l] + "\" );\n" );
        }
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        // Reference parameters print their raw value text. The others are resolved to a Class: an
        // unresolved type or a non-array class prints the escaped value, and arrays are expanded
        // through MethodInvoker. An array that is neither one- nor two-dimensional prints no line.
        for ( int p = 0; p < values.length; p++ ) {
          if ( !bRefs[p] ) {
            Class clazz = Example.getClass( paramTypes[p] );
            if ( null == clazz ) {
              buffer.append( "      writeCompleteLine( \"    " + paramNames[p] + " = "
                  + escape( initValues[p], "cs" ) + "\" );\n" );
            } else if ( clazz.isArray() ) {
              if ( 2 == MethodInvoker.getArrayDimensionFromClass( clazz ) ) {
                // A 2D array puts each row on its own console line. The indent is seven spaces
                // plus one per name character. With the name "grid", 4 + 4 + 3 = 11 characters
                // precede the outer brace, so the first row's inner brace sits at column 12. Later
                // rows, prefixed by one space plus the 11-space indent, line up with it.
                buffer.append( "      writeCompleteLine( \"    " + paramNames[p] + " = " );
                indent = "       ";
                for ( int n = 0, len = ( paramNames[p] ).length(); n < len; n++ ) {
                  indent += " ";
                }
                try {
                  Object obj = MethodInvoker.initArray( clazz.getComponentType(), initValues[p] );
                  // The string is split at each '}'. A single one-character piece prints as "{ }".
                  // Otherwise each later piece loses its leading ", " through substring(2), and
                  // every row gets back its closing brace, with "}}" after the last row.
                  text = beautify2DArray( MethodInvoker.arrayToString( obj, ", " ) );
                  if ( 1 == text.length && 1 == text[0].length() ) {
                    buffer.append( "{ }\" );\n" );
                  } else {
                    for ( int l = 0; l < text.length; l++ ) {
                      if ( l != 0 ) {
                        buffer.append( "      writeCompleteLine( \" " + indent
                            + text[l].substring( 2 ) );
                      } else {
                        buffer.append( text[l] );
                      }
                      if ( l != text.length - 1 ) {
                        buffer.append( "}," + "\" );\n" );
                      } else {
                        buffer.append( "}}" + "\" );\n" );
                      }
                    }
                  }
                } catch ( Exception e ) {
                  // Array parse failures are rethrown with the parameter name and raw value as the
                  // message, keeping the cause.
                  throw new IllegalArgumentException( paramNames[p] + " = " + initValues[p], e );
                }
              } else if ( 1 == MethodInvoker.getArrayDimensionFromClass( clazz ) ) {
                try {
                  Object obj = MethodInvoker.initArray( clazz.getComponentType(), initValues[p] );
                  buffer.append( "      writeCompleteLine( \"    " + paramNames[p] + " = " );
                  buffer.append( MethodInvoker.arrayToString( obj, ", " ) );
                  buffer.append( "\" );\n" );
                } catch ( Exception e ) {
                  throw new IllegalArgumentException( paramNames[p] + " = " + initValues[p], e );
                }
              }
            } else {
              buffer.append( "      writeCompleteLine( \"    " + paramNames[p] + " = "
                  + escape( initValues[p], "cs" ) + "\" );\n" );
            }
          } else {
            buffer.append( "      writeCompleteLine( \"    " + paramNames[p] + " = " + initValues[p]
                + "\" );\n" );
          }
        }
      }
      // The call text goes into its own buffer so that the setup calls and the main call are
      // appended together, in order.
      StringBuffer callBuffer = new StringBuffer();
      // The first time an id is seen, every param-call example with that id is emitted in array
      // order before the main call. Later examples with the same id skip this step.
      if ( !exampleIds.contains( examples[i].getExampleId() ) ) {
        String id = examples[i].getExampleId();
        exampleIds.add( id );
        for ( int n = 0; n < examples.length; n++ ) {
          if ( examples[n].isParamCall() && examples[n].getExampleId().equals( id ) ) {
            printCall( examples, examples[n], capitalize( examples[n].getMethodName() ), examples[n]
                .getParamValues(), examples[n].getParamValuesCopy(), examples[n].getParamNames(),
                examples[n].getParamTypes(), examples[n].getIsRef(), callBuffer );
          }
        }
      }
      printCall( examples, examples[i], methodName, values, initValues, paramNames, paramTypes,
          bRefs, callBuffer );
      buffer.append( callBuffer.toString() );
      // The answer section is written whenever the return type does not resolve to void. An
      // unresolved (null) type still gets the answer text but no printed value.
      if ( !examples[i].isParamCall() && !void.class.equals( Example.getClass( examples[i].getReturnType() ) ) ) {
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        lines = Generator.doubleLine( new String[] { "Answer evaluated:" } );
        for ( int n = 0; n < lines.length; n++ ) {
          buffer.append( "      writeCompleteLine( \" " + lines[n] + "\" );\n" );
        }
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        lines = beautify( escape( examples[i].getAnswer(), "cs" ), 70 );
        for ( int l = 0; l < lines.length; l++ ) {
          buffer.append( "      writeCompleteLine( \"    " + lines[l] + "\" );\n" );
        }
        buffer.append( "      writeCompleteLine( \" \" );\n" );
        // The returned value is printed at run time through the variable named by getCallId, which
        // printCall declared.
        Class rt = Example.getClass( examples[i].getReturnType() );
        if ( null != rt && !void.class.equals( rt ) ) {
          if ( rt.isArray() ) {
            if ( 2 == MethodInvoker.getArrayDimensionFromClass( rt ) ) {
              buffer
                  .append( "      writeCompleteLine( \"       \" + MethodInvoker.arrayToString( "
                      + examples[i].getCallId() + ", \", \" ) );\n" );
            } else {
              buffer
                  .append( "      writeCompleteLine( \"       \" + MethodInvoker.arrayToString( "
                      + examples[i].getCallId() + ", \", \" ) );\n" );
            }
          } else {
            String call = "";
            // Float and double results go through the generated double2String. Other types rely on
            // C# string concatenation.
            if ( float.class.equals( rt ) || double.class.equals( rt ) ) {
              call = "double2String( " + examples[i].getCallId() + " )";
            } else {
              call = "" + examples[i].getCallId();
            }
            buffer.append( "      writeCompleteLine( \"       \" + " + call + " );\n" );
          }
        }
        buffer.append( "      writeCompleteLine( \" \" );\n\n" );
      } else {
        buffer.append( "\n" );
      }
    }
    // The closing box, drawn in '-', is centered with the same 80-column arithmetic as the title
    // banner.
    buffer.append( "      writeCompleteLine( \" \" );\n" );
    lines = Generator.boxText( beautify( "Please scroll up to the top of the console to view "
        + "the examples", 70 ), "-" );
    extraSpaces = ( 80 - lines[0].length() ) / 2;
    indent = "";
    for ( int i = 0; i < extraSpaces; i++ )
      indent += ' ';
    for ( int i = 0; i < lines.length; i++ ) {
      buffer.append( "      writeCompleteLine( \" " + indent + lines[i] + "\" );\n" );
    }
    buffer.append( "      writeCompleteLine( \" \" );\n" );
    buffer.append( "\n" );
    // The generated shutdown closes the child's input so that it can finish, waits for it to exit,
    // then prompts for Return.
    buffer.append( "      shutdownLineByLinePrinter ();\n" );
    buffer.append( "   }\n" );
    // The generated helpers share one static Process. initializeLineByLinePrinter starts more.com
    // with redirected standard input and AutoFlush on, so each written line reaches it at once and
    // is shown page by page.
    buffer.append( "   private static System.Diagnostics.Process myProcess = null;\n" );
    buffer.append( "\n" );
    buffer.append( "   private static void initializeLineByLinePrinter () {\n" );
    buffer.append( "\t  myProcess = new Process ();\n" );
    buffer.append( "\t  myProcess.StartInfo.FileName = \"more.com\";\n" );
    buffer.append( "\t  myProcess.StartInfo.UseShellExecute = false;\n" );
    buffer.append( "\t  myProcess.StartInfo.RedirectStandardInput = true;\n" );
    buffer.append( "\t  myProcess.Start();\n" );
    buffer.append( "\t  myProcess.StandardInput.AutoFlush = true;\n" );
    buffer.append( "   }\n" );
    buffer.append( "\n" );
    buffer.append( "   private static void shutdownLineByLinePrinter () {\n" );
    buffer.append( "\t  myProcess.StandardInput.Close ();\n" );
    buffer.append( "\t  myProcess.WaitForExit ();\n" );
    buffer.append( "\n" );
    buffer.append( "     System.Console.WriteLine (\"Press Return to continue...\");\n" );
    buffer.append( "\t  System.Console.ReadLine();\n" );
    buffer.append( "   }\n" );
    buffer.append( "\n" );
    buffer.append( "   private static void writeCompleteLine (String text) {\n" );
    buffer.append( "\t  myProcess.StandardInput.WriteLine (text);\n" );
    buffer.append( "   }\n" );
    buffer.append( "\n" );
    buffer.append( "   private void writeIncompleteLine (String text) {\n" );
    buffer.append( "\t  myProcess.StandardInput.Write (text);\n" );
    buffer.append( "   }\n" );
    // NaN, both infinities and the extreme values are returned as ToString gives them. Any other
    // value has its fraction truncated to four digits: 3.14159 has fraction 0.14159, (int)(1415.9)
    // = 1415, so the text of 3 + 0.1415 is returned.
    buffer.append( "   public static String double2String( double d ) {\n" );
    buffer.append( "      if ( System.Double.IsNaN( d ) ) return d.ToString();\n" );
    buffer.append( "      if ( System.Double.IsNegativeInfinity( d ) ) return d.ToString();\n" );
    buffer.append( "      if ( System.Double.IsPositiveInfinity( d ) ) return d.ToString();\n" );
    buffer.append( "      if ( d == Double.MinValue ) return d.ToString();\n" );
    buffer.append( "      if ( d == Double.MaxValue ) return d.ToString();\n" );
    buffer.append( "      double frac = d - ( long )d;\n" );
    buffer.append( "      double frac4 = ( int )( frac * 10000 ) / 10000.0;\n" );
    buffer.append( "      return \"\" + ( ( long )d + frac4 );\n" );
    buffer.append( "   }\n" );
    buffer.append( "}\n\n" );
    FileOutputStream fos = new FileOutputStream( outputDir
        + System.getProperty( "file.separator" ) + answer.getName() + "Client.cs" );
    try {
      fos.write( buffer.toString().getBytes() );
      fos.flush();
    } finally {
      fos.close();
    }
    // The buffer is cleared and reused for the project XML. The .cs file already exists at this
    // point, so csList includes it.
    buffer.delete( 0, buffer.length() );
    buffer.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" );
    buffer.append( "<BorlandProject>\n" );
    buffer.append( "\t<PersonalityInfo>\n" );
    buffer.append( "\t\t<Option>\n" );
    buffer
        .append( "\t\t\t<Option Name=\"Personality\" Type=\"String\">CSharp.Personality</Option>\n" );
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
    buffer.append( "    <FileList>\n" );
    // Each .cs file in the output directory is listed as a source file, and its module name is the
    // file name with ".cs" removed.
    String[] files = csList( outputDir );
    for ( int i = 0; i < files.length; i++ ) {
      buffer.append( "      <File FileName=\"" + files[i]
          + "\" ContainerId=\"CSharpCompiler\" ModuleName=\"" + files[i].replaceAll( "\\.cs", "" )
          + "\"/>\n" );
    }
    // The prefix climbs from the output directory toward the folder after the last "Full" in its
    // path. For the QA library the climb is three levels shorter whenever more than three levels
    // exist.
    buffer.append( "      <File FileName=\"" + prefixPathQA( outputDir )
        + "QALibrary.dll\" ContainerId=\"DotNetAssemblyCompiler\" ModuleName=\"QALibrary\"/>\n" );
    // The assembly name goes through dllName for both the file name and the module name, and the
    // module name drops ".dll".
    buffer.append( "      <File FileName=\"" + prefixPath( outputDir ) + ""
        + dllName( answer.getAssembly() )
        + "\" ContainerId=\"DotNetAssemblyCompiler\" ModuleName=\""
        + dllName( answer.getAssembly() ).replaceAll( "\\.dll", "" ) + "\"/>\n" );
    buffer
        .append( "      <File FileName=\"$(SystemRoot)\\microsoft.net\\framework\\v1.1.4322\\System.dll\" ContainerId=\"DotNetAssemblyCompiler\" AssemblyName=\"System\"/>\n" );
    buffer.append( "    </FileList>\n" );
    buffer.append( "  </CSharp.Personality>\n" );
    buffer.append( "</BorlandProject>\n" );
    fos = new FileOutputStream( outputDir + System.getProperty( "file.separator" ) + answer.getName()
        + "Client.bdsproj" );
    try {
      fos.write( buffer.toString().getBytes() );
      fos.flush();
    } finally {
      fos.close();
    }
  }

  /**
   * Splits the name at the dots and rejoins it, changing only segments that equal "Libraries"
   * exactly, so "MyLibraries" stays as it is. Because StringTokenizer skips empty tokens, doubled
   * dots collapse into one.
   */
  private static final String dllName( String name ) {
    StringTokenizer tok = new StringTokenizer( name, "." );
    Vector v = new Vector();
    while ( tok.hasMoreTokens() )
      v.add( tok.nextToken() );
    String[] s = ( String[] ) v.toArray( new String[0] );
    StringBuffer buffer = new StringBuffer();
    for ( int i = 0; i < s.length; i++ ) {
      if ( "Libraries".equals( s[i] ) ) {
        buffer.append( "DelphiLibraries" );
      } else {
        buffer.append( s[i] );
      }
      if ( i < s.length - 1 ) {
        buffer.append( "." );
      }
    }
    return buffer.toString();
  }

  /**
   * Appends one call statement to buffer: any comment wrapped at 70 columns as // lines, then the
   * call opening, then one argument per line with a // comment naming its parameter, then the
   * closing ");".
   */
  private void printCall( Example[] examples, Example ex, String methodName, String[] values,
      String[] initValues, String[] paramNames, Type[] paramTypes, boolean[] bRefs,
      StringBuffer buffer ) {
    if ( !"".equals( ex.getComment() ) ) {
      String[] lines = beautify( ex.getComment(), 70 );
      for ( int l = 0; l < lines.length; l++ ) {
        buffer.append( "      // " + lines[l] + "\n" );
      }
    }
    String text = "";
    // There are three call shapes: a call on the generated instanceOf<ShortName> variable, a call
    // on a named instance, or a constructor call that declares a variable of type methodName named
    // by the call id. Non-void calls declare a result variable, and a type that does not resolve
    // to a Class uses the Type's own name.
    if ( null != ex.getBusinessClassInstance() ) {
      Class rt = Example.getClass( ex.getReturnType() );
      if ( void.class.equals( rt ) ) {
        text = "      instanceOf" + ex.getShortName() + "." + methodName + "( ";
      } else {
        String rts = null == rt ? ex.getReturnType().name : MethodInvoker
            .getLanguageSpecificTypeName( rt, "cs" );
        text = ( "      " + rts + " " + ex.getCallId() + " = " + "instanceOf" + ex.getShortName()
            + "." + methodName + "( " );
      }
    } else if ( null != ex.getInstanceName() ) {
      Class rt = Example.getClass( ex.getReturnType() );
      if ( void.class.equals( rt ) ) {
        text = "      " + ex.getInstanceName() + "." + methodName + "( ";
      } else {
        // For named instances the result type comes from getTypeString, not from the C# specific
        // name used in the first branch.
        String rts = null == rt ? ex.getReturnType().name : MethodInvoker.getTypeString( rt );
        text = ( "      " + rts + " " + ex.getCallId() + " = " + ex.getInstanceName() + "."
            + methodName + "( " );
      }
    } else {
      text = ( "      " + methodName + " " + ex.getCallId() + " = new " + methodName + "( " );
    }
    buffer.append( text );
    for ( int p = 0; p < paramNames.length; p++ ) {
      buffer.append( "\n         " );
      if ( !bRefs[p] ) {
        Class clazz = Example.getClass( paramTypes[p] );
        if ( null == clazz ) {
          buffer.append( initValues[p] );
        } else if ( clazz.isArray() ) {
          String arrayString = "";
          try {
            Object obj = MethodInvoker.initArray( clazz.getComponentType(), initValues[p] );
            arrayString = MethodInvoker.arrayInitString( obj, "cs" );
          } catch ( Exception e ) {
            throw new IllegalArgumentException( paramNames[p] + " = " + initValues[p], e );
          }
          if ( 1 == MethodInvoker.getArrayDimensionFromClass( clazz ) ) {
            buffer.append( arrayString );
          } else {
            // Rows after the first are padded to the width of newToken. For a seven-character type
            // name that is 9 + 4 + 7 + 2 = 22 spaces. Each of these rows also loses its first two
            // characters, the ", " left by the split at '}'.
            String newToken = ( "         new " + MethodInvoker.getLanguageSpecificTypeName( clazz,
                "cs" ) )
                + "  ";
            StringBuffer buf = new StringBuffer( "" );
            for ( int i = 0; i < newToken.length(); i++ )
              buf.append( " " );
            String[] s = beautify2DArray( arrayString );
            // When the split leaves a single piece ending in '{', it is closed with " }" rather
            // than laid out as rows.
            if ( 1 == s.length && '{' == s[0].charAt( s[0].length() - 1 ) ) {
              buffer.append( s[0] + " }" );
            } else {
              for ( int i = 0; i < s.length; i++ ) {
                if ( i != 0 ) {
                  buffer.append( buf + s[i].substring( 2 ) );
                } else {
                  buffer.append( s[i] );
                }
                if ( i != s.length - 1 ) {
                  buffer.append( "},\n" );
                } else {
                  buffer.append( "}}" );
                }
              }
            }
          }
        } else {
          buffer.append( initValues[p] );
          // A double written without a point gets ".0", so "2" becomes "2.0", which C# reads as a
          // double and not an int. The test reads values, while the printed text comes from
          // initValues.
          if ( double.class.equals( clazz ) && -1 == values[p].indexOf( '.' ) ) {
            buffer.append( ".0" );
          }
          // a literal with a point is a double in C#, and "f" makes it a float
          if ( float.class.equals( clazz ) && -1 != values[p].indexOf( '.' ) ) {
            buffer.append( "f" );
          }
        }
      } else {
        buffer.append( initValues[p] );
      }
      // The last argument has no comma before its // comment, so the ")" on the next line closes
      // the list.
      if ( p == paramNames.length - 1 ) {
        buffer.append( " // " + paramNames[p] );
      } else {
        buffer.append( ", // " + paramNames[p] );
      }
    }
    buffer.append( "\n      );\n" );
  }

  /**
   * Upper-cases only the first character, so "solve" becomes "Solve". Null and empty names are
   * returned unchanged.
   */
  private static String capitalize( String name ) {
    if ( null == name || 0 == name.length() )
      return name;
    return "" + Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
  }

  /**
   * Splits at every '}' and drops the braces. StringTokenizer skips empty pieces, so "{{1, 2}, {3,
   * 4}}" yields "{{1, 2" and ", {3, 4", which callers rejoin with "}," and "}}".
   */
  public static final String[] beautify2DArray( String text ) {
    StringTokenizer tok = new StringTokenizer( text, "}" );
    Vector v = new Vector();
    while ( tok.hasMoreTokens() )
      v.add( tok.nextToken() );
    return ( String[] ) v.toArray( new String[0] );
  }

  /**
   * Prints a 2D array to standard output in the same row layout. The first row uses indent without
   * its first character, and the other rows use the full indent after dropping their leading ", ".
   */
  public static final void display2DArray( String indent, Object obj ) {
    String[] s = beautify2DArray( MethodInvoker.arrayToString( obj, ", " ) );
    if ( 1 == s.length && 1 == s[0].length() ) {
      System.out.println( "{ }" );
    } else {
      for ( int i = 0; i < s.length; i++ ) {
        if ( i != 0 ) {
          System.out.print( indent + s[i].substring( 2 ) );
        } else {
          System.out.print( indent.substring( 1 ) + s[i] );
        }
        if ( i != s.length - 1 ) {
          System.out.println( "}," );
        } else {
          System.out.println( "}}" );
        }
      }
    }
  }

  /**
   * Counts the separators after the last "Full" in the path and returns one ..\ per separator.
   * With "/" as separator, ".../Full/a/b" leaves "/a/b", which gives two levels. A path without
   * "Full" gives an empty prefix.
   */
  private static final String prefixPath( String name ) {
    int len = "Full".length();
    int idx = name.lastIndexOf( "Full" );
    if ( -1 == idx ) {
      return "";
    }
    name = name.substring( idx + len );
    String fs = System.getProperty( "file.separator" );
    String pp = "";
    while ( true ) {
      idx = name.indexOf( fs );
      if ( -1 == idx ) {
        break;
      }
      pp += "..\\";
      name = name.substring( idx + fs.length() );
    }
    return pp;
  }

  /**
   * Counts the levels as prefixPath does. Each level is three characters, so past three levels the
   * first nine characters are cut: five levels leave two, and three or fewer are kept whole.
   */
  private static final String prefixPathQA( String name ) {
    int len = "Full".length();
    int idx = name.lastIndexOf( "Full" );
    if ( -1 == idx ) {
      return "";
    }
    name = name.substring( idx + len );
    String fs = System.getProperty( "file.separator" );
    String pp = "";
    while ( true ) {
      idx = name.indexOf( fs );
      if ( -1 == idx ) {
        break;
      }
      pp += "..\\";
      name = name.substring( idx + fs.length() );
    }
    if ( pp.length() > 9 ) {
      return pp.substring( 9 );
    } else {
      return pp;
    }
  }

  /**
   * Returns the names in outputDir whose whole name ends in ".cs", in File.list order, which is
   * not guaranteed to be sorted.
   */
  private static final String[] csList( String outputDir ) {
    File f = new File( outputDir + System.getProperty( "file.separator" ) );
    String[] lst = f.list();
    Vector v = new Vector();
    for ( int i = 0; i < lst.length; i++ ) {
      if ( lst[i].matches( ".*\\.cs" ) ) {
        v.add( lst[i] );
      }
    }
    return ( String[] ) v.toArray( new String[0] );
  }

}
