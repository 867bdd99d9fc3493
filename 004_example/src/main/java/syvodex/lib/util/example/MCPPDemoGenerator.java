/*
 * Builds, for one QuestionAnswer, a managed C++ console program and a matching XML project file
 * that demonstrate its examples. generate assembles the whole C++ source in one StringBuffer:
 * using directives and includes, two helper functions, then a main that pipes its text through a
 * more.com child process, creates one instance per business class, and for each top-level example
 * prints its description, method signature, parameter values, the call itself and the evaluated
 * answer. printCall writes each call, and for the first top-level example with a given id it first
 * writes the helper calls that share that id. multiDimArrayCheckPoint must run first, since it
 * stops the JVM before any file is written when it finds an array of two or more dimensions. The
 * buffer is then cleared and reused for the project file, whose reference paths come from
 * prefixPath and prefixPathQA and whose source list reuses the header names found by hList.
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
 * Extends Generator and calls its text helpers (boxText, doubleLine, formatHTML, beautify, escape,
 * beautifyMethod); it has no fields, so all state lives in the locals of generate.
 */
public class MCPPDemoGenerator extends Generator {
   /**
    * Generates Common Language Interface C++ Gateway Demo for QuestionAnswer question.
    *
    * @param qa the QuestionAnswer question we create demo for
    * @param dir the output directory
    */
   public void generate( QuestionAnswer qa, String dir ) throws IOException {
      // processedExampleIds records the example ids whose helper calls have already been written,
      // so those calls are printed once, ahead of the first top-level example with that id; the
      // TreeSet keeps the ids unique.
      TreeSet processedExampleIds = new TreeSet();
      Example[] examples = qa.getExamples();
      String shortName = qa.getName();
      // CHECK FOR MULTI DIMENSIONAL ARRAYS
      multiDimArrayCheckPoint( examples );
      StringBuffer source = new StringBuffer();
      source.append( "#using <mscorlib.dll>\n\n" );
      source.append( "using namespace System;\n" );
      source.append( "using namespace System::ComponentModel;\n" );
      source.append( "using namespace System::Diagnostics;\n" );
      source.append( "using namespace System::IO;\n" );
      source.append( "using namespace SyvoDex::Lib::Util::Example;\n\n" );
      
      // The question's own namespace is added only when the "net" import list lacks it, so it is
      // not emitted twice; dots become "::", so "a.b.c" gives "a::b::c".
      if ( !( ( List )qa.imports().get( "net" ) ).contains( qa.getNamespace() ) ) {
         source.append( "using namespace " + qa.getNamespace().replaceAll( "\\.", "::" ) + ";\n" );
      }
      for ( Iterator i = ( ( List )qa.imports().get( "net" ) ).iterator(); i.hasNext(); ) {
         source.append( "using namespace " + ( ( String )i.next() ).replaceAll( "\\.", "::" ) + ";\n" );
      }
      // Every file in dir whose name ends in ".h" is #included here, and the same list is added to
      // the project's source files further down.
      String[] s = hList( dir );
      int j = 0;
      while ( j < s.length ) {
         source.append( "#include \"" + s[j++] + "\"\n" );
      }
      // The blank separator line is written only when at least one include was written.
      if ( 0 < s.length ) source.append( "\n" );

      // The emitted template copies a flat row-major native buffer into a managed two-dimensional
      // array: element [i, j] is read from index i * dim2 + j, so with dim2 = 3 the element [1, 2]
      // comes from index 5. printCall passes multi-dimensional arguments through it.
      source.append( "\ntemplate< class T >\n" );
      source.append( "T managed2DimArray( T* ca, int dim1, int dim2 ) __gc[,] {\n" );
      source.append( "   T a __gc[,] = new T __gc[dim1, dim2];\n" );
      source.append( "   for ( int i = 0; i < dim1; i ++ ) {\n" );
      source.append( "      for ( int j = 0; j < dim2; j ++ ) {\n" );
      source.append( "         a[i, j] = ca[ i * dim2 + j ];\n" );
      source.append( "      }\n" );
      source.append( "   }\n" );
      source.append( "   return a;\n" );
      source.append( "}\n\n" );
      
      // Truncates toward zero at four decimals for display, e.g. 3.14159 becomes 3.1415 and
      // -2.71828 becomes -2.7182. NaN, both infinities and the extreme values are returned
      // unchanged before the casts.
      source.append( "static double double2Double( double d ) {\n" );
      source.append( "   if ( Double::IsNaN( d ) ) return d;\n" );
      source.append( "   if ( Double::IsNegativeInfinity( d ) ) return d;\n" );
      source.append( "   if ( Double::IsPositiveInfinity( d ) ) return d;\n" );
      source.append( "   if ( d == Double::MinValue ) return d;\n" );
      source.append( "   if ( d == Double::MaxValue ) return d;\n" );
      source.append( "   double frac = d - ( __int64 )d;\n" );
      source.append( "   double frac4 = ( int )( frac * 10000 ) / 10000.0;\n" );
      source.append( "   return ( __int64 )d + frac4;\n" );
      source.append( "}\n" );
      
      source.append( "\n" );
      // The emitted displayArray writes each element through double2Double and follows every
      // element with ", ", including the last, then ends the line; generate uses it to trace array
      // results that are not two-dimensional.
      source.append( "static void displayArray( double a __gc[], StreamWriter* streamWriter ) {\n" );
      source.append( "   for ( int i = 0; i < a->Length; i ++ ) {\n" );
      source.append( "      streamWriter->Write( double2Double( a[ i ] ) );\n" );
      source.append( "      streamWriter->Write( \", \" );\n" );
      source.append( "   }\n" );
      source.append( "   streamWriter->WriteLine( \" \" );\n" );
      source.append( "}\n\n" );

      source.append( "int main() {\n" );

      // CREATING "more.com" PROGRAM INSTANCE
      source.append( "   Process* myProcess;\n" );
      source.append( "   myProcess = new Process ();\n" );
      source.append( "   myProcess->StartInfo->FileName = \"more.com\";\n" );
      // UseShellExecute must be false for RedirectStandardInput to take effect, so the program
      // writes its text into the pager's input instead of its own console, and long output scrolls
      // page by page.
      source.append( "   myProcess->StartInfo->UseShellExecute = false;\n" );
      source.append( "   myProcess->StartInfo->RedirectStandardInput = true;\n" );
      source.append( "   myProcess->Start();\n" );
      source.append( "   StreamWriter* streamWriter = myProcess->StandardInput;\n" );
      // AutoFlush makes each WriteLine reach the pager at once instead of waiting for a buffer to
      // fill.
      source.append( "   streamWriter->AutoFlush = true;\n" );
      // creating component instances of business class
      source.append( "   // used components\n" );
      // The TreeSet gives a sorted, duplicate-free set of business-class short names, so each
      // class gets one instance however many examples use it; examples with a null short name add
      // nothing.
      TreeSet used = new TreeSet();
      for ( int i = 0; i < examples.length; i ++ ) {
         String sn = examples[i].getShortName();
         if ( null != sn ) {
            used.add( sn );
         }
      }
      for ( Iterator i = used.iterator(); i.hasNext(); ) {
         String name = ( String )i.next();
         // The variable name "instanceOf" + name must match the receiver that printCall writes for
         // business-class calls; the short name Calc gives "Calc* instanceOfCalc = new Calc;".
         source.append( "   " + name + "* instanceOf" + name + " = new " + name + ";\n" );
      }
      source.append( "   //\n" );
      source.append( "   streamWriter->WriteLine( \" \" );\n" );
      source.append( "   streamWriter->WriteLine( \" \" );\n" );
      source.append( "   streamWriter->WriteLine( \" \" );\n" );
      String[] string
         = Generator.boxText( beautify( shortName + " Console Client Example", 70 ), "#" );
      // The left padding centres the box in an 80-column console: a 50-character box row gives (80
      // - 50) / 2 = 15 spaces. A box wider than 80 gives a negative n, so the loop adds no
      // padding. The first row's width sets the padding for every row.
      int n = ( 80 - string[0].length() ) / 2;
      String spaces = "";
      for ( int i = 0; i < n; i ++ ) {
         spaces += ' ';
      }
      int row = 0;
      while ( row < string.length ) {
         source.append( "   streamWriter->WriteLine( \" " + spaces + string[row++] + "\" );\n" );
      }
      source.append( "   streamWriter->WriteLine( \" \" );\n" );

      // The Overview section is written only when the overview text is non-empty.
      if ( 0 < qa.getOverview().length() ) {
         String[] bullet = Generator.doubleLine( new String[]{ "Overview" } );
         j = 0;
         while ( j < bullet.length ) {
            source.append( "   streamWriter->WriteLine( \" " + bullet[j++] + "\" );\n" );
         }
         source.append( "   streamWriter->WriteLine( \" \" );\n" );
         // A StringIndexOutOfBoundsException from formatHTML is swallowed, so the "Overview"
         // heading is still written with no body lines instead of generation stopping. The text
         // goes through escape with "cpp" before it is wrapped in the {html} markers.
         try {
            Generator.Line[] line = Generator.formatHTML( "{html}" + escape( qa.getOverview(), "cpp" ) + "{/html}" );
            int k = 0;
            while ( k < line.length ) {
               source.append( "   streamWriter->WriteLine( \"   " + line[k++].getOutput() + "\" );\n" );
            }
         } catch ( StringIndexOutOfBoundsException e ) { }
         source.append( "   streamWriter->WriteLine( \" \" );\n" );
      }
      // This prompt tells the user how to page through the more.com output.
      source.append( "   streamWriter->WriteLine( \" Press ENTER or SPACE to scroll down.\" );\n" );
      source.append( "   streamWriter->WriteLine( \" \" );\n\n" );

      // EXAMPLES // EXAMPLES // EXAMPLES // EXAMPLES // EXAMPLES // EXAMPLES
      for ( int i = 0; i < examples.length; i ++ ) {
         // Examples flagged as param calls are skipped in this loop; they appear only as helper
         // calls through the processedExampleIds block below, ahead of the top-level example that
         // shares their id.
         if ( !examples[i].isParamCall() ) {
            String cappedMethodName = capitalize( examples[i].getMethodName() );
            // collecting parameter data
            String[] paramValues = examples[i].getParamValues();
            // paramDisplayStrings (from getParamValuesCopy) is the text written into the program;
            // paramValues is read only in printCall, where the presence of a '.' picks the literal
            // suffix for float and double arguments.
            String[] paramDisplayStrings = examples[i].getParamValuesCopy();
            String[] paramNames = examples[i].getParamNames();
            Type[] paramTypes = examples[i].getParamTypes();
            boolean[] isRef = examples[i].getIsRef();
            if ( !( examples[i].isParamCall() ) ) {
               // printing test methods
               source.append( "   streamWriter->WriteLine( \" \" );\n" );
               source.append( "   streamWriter->WriteLine( \" \" );\n" );
               String[] methodString
                  = Generator.boxText( beautify( escape( examples[i].getExampleDesc(), "cpp" ), 70 ), "+" );
               j = 0;
               while ( j < methodString.length ) {
                  source.append( "   streamWriter->WriteLine( \"" + methodString[j++] + "\" );\n" );
               }
               source.append( "   streamWriter->WriteLine( \" \" );\n" );
               source.append( "   streamWriter->WriteLine( \" Within this example we test the following method:\" );\n" );
               source.append( "   streamWriter->WriteLine( \" \" );\n" );
               // beautifyMethod splits the signature into lines; every line except the last is
               // written with a trailing comma.
               methodString = beautifyMethod(
                  MethodInvoker.methodString(
                  examples[i].getMethodName(),
                  examples[i].getParamTypes(),
                  examples[i].getParamNames()
                  ),
                  "java"
                  );
               // Continuation lines are indented by 3 plus the method-name length, plus the two
               // literal spaces, so for a method named add n is 6 and each continuation line
               // starts with 8 spaces.
               n = 3 + examples[i].getMethodName().length();
               StringBuffer spaceString = new StringBuffer();
               for ( int k = 0; k < n; k ++ ) {
                  spaceString.append( ' ' );
               }
               source.append( "   streamWriter->WriteLine( \"    " + methodString[0] );
               if ( methodString.length > 1 ) {
                  source.append( ",\" );\n" );
               } else {
                  source.append( "\" );\n" );
               }
               for ( j = 1; j < methodString.length; j ++ ) {
                  if ( j < methodString.length - 1 ) {
                     source.append( "   streamWriter->WriteLine( \"  " + spaceString.toString() + methodString[j] + ",\" );\n" );
                  } else {
                     source.append( "   streamWriter->WriteLine( \"  " + spaceString.toString() + methodString[j] + "\" );\n" );
                  }
               }
               source.append( "   streamWriter->WriteLine( \" \" );\n" );
               // The Question section appears only for non-empty question text; a formatting
               // failure is swallowed in the same way as for the overview.
               if ( 0 < examples[i].getQuestion().length() ) {
                  string = Generator.doubleLine( new String[]{ "Question:" } );
                  j = 0;
                  while ( j < string.length ) {
                     source.append( "   streamWriter->WriteLine( \" " + string[j ++] + "\" );\n" );
                  }
                  source.append( "   streamWriter->WriteLine( \" \" );\n" );
                  try {
                     Generator.Line[] line = Generator.formatHTML( "{html}" + escape( examples[i].getQuestion(), "cpp" ) + "{/html}" );
                     j = 0;
                     while ( j < line.length ) {
                        source.append( "   streamWriter->WriteLine( \"    " + line[j ++].getOutput() + "\" );\n" );
                     }
                  } catch ( StringIndexOutOfBoundsException e ) { }
                  source.append( "   streamWriter->WriteLine( \" \" );\n" );
               }
               //printing variables
               string = Generator.doubleLine( new String[]{ "Parameter values required to solve this problem:" } );
               int k = 0;
               while ( k < string.length ) {
                  source.append( "   streamWriter->WriteLine( \" " + string[k ++] + "\" );\n" );
               }
               source.append( "   streamWriter->WriteLine( \" \" );\n" );
               // Reference parameters are printed as their display string without escape.
               // Non-reference parameters whose class does not resolve, or is not an array, are
               // escaped. Arrays are parsed by initArray and re-rendered by arrayToString, so the
               // listing shows the normalised array text. Arrays of more than two dimensions print
               // nothing, and a parse failure becomes an IllegalArgumentException carrying "name =
               // value" and the cause.
               for ( int l = 0; l < paramValues.length; l ++ ) {
                  if ( !isRef[l] ) {
                     Class paramClass = Example.getClass( paramTypes[l] );
                     if ( null == paramClass ) {
                        source.append( "   streamWriter->WriteLine( \"    " + paramNames[l] + " = " + escape( paramDisplayStrings[l], "cpp" ) + "\" );\n" );
                     } else if ( paramClass.isArray() ) {
                        if ( 2 == MethodInvoker.getArrayDimensionFromClass( paramClass ) ) {
                           source.append( "   streamWriter->WriteLine( \"    " + paramNames[l] + " = " );
                           // Continuation rows are indented by four spaces plus one per character
                           // of the name, plus the one literal space, so they line up under the
                           // first row that follows "name = ".
                           String indentString = "    ";
                           int nameLength = paramNames[l].length();
                           for ( int m = 0; m < nameLength; m ++ ) {
                              indentString += " ";
                           }
                           try {
                              String[] arrayDeclaration = beautify2DArray( MethodInvoker.arrayToString( MethodInvoker.initArray( paramClass.getComponentType(), paramDisplayStrings[l] ), ", " ) );
                              // A single one-character token, as "{" from the text "{}", is shown
                              // as "{ }". Otherwise each later token loses its leading ", "
                              // through substring(2) and gets "}," back, and the last row ends
                              // with "}}".
                              if ( 1 == arrayDeclaration.length && 1 == arrayDeclaration[0].length() ) {
                                 source.append( "{ }\" );\n" );
                              } else {
                                 for ( int m = 0; m < arrayDeclaration.length; m ++ ) {
                                    if ( m != 0 ) {
                                       source.append( "   streamWriter->WriteLine( \" " + indentString + arrayDeclaration[m].substring( 2 ) );
                                    } else {
                                       source.append( arrayDeclaration[m] );
                                    }
                                    if ( m != arrayDeclaration.length - 1 ) {
                                       source.append( "},\" );\n" );
                                    } else {
                                       source.append( "}}\" );\n" );
                                    }
                                 }
                              }
                           } catch ( Exception e ) {
                              throw new IllegalArgumentException( paramNames[l] + " = " + paramDisplayStrings[l], e );
                           }
                        } else if ( 1 == MethodInvoker.getArrayDimensionFromClass( paramClass ) ) {
                           try {
                              Object array = MethodInvoker.initArray( paramClass.getComponentType(), paramDisplayStrings[l] );
                              source.append( "   streamWriter->WriteLine( \"    " + paramNames[l] + " = " );
                              source.append( MethodInvoker.arrayToString( array, ", " ) );
                              source.append( "\" );\n" );
                           } catch ( Exception e ) {
                              throw new IllegalArgumentException( paramNames[l] + " = " + paramDisplayStrings[l], e );
                           }
                        }
                     } else {
                        source.append( "   streamWriter->WriteLine( \"    " + paramNames[l] + " = " + escape( paramDisplayStrings[l], "cpp" ) + "\" );\n" );
                     }
                  } else {
                     source.append( "   streamWriter->WriteLine( \"    " + paramNames[l] + " = " + paramDisplayStrings[l] + "\" );\n" );
                  }
               }
            }
            // collect method call
            StringBuffer methodCallBuffer = new StringBuffer();
            // Only the first top-level example with a given id pulls in the helper calls; later
            // top-level examples with the same id do not repeat them.
            if ( !( processedExampleIds.contains( examples[i].getExampleId() ) ) ) {
               String exampleId = examples[i].getExampleId();
               processedExampleIds.add( exampleId );
               for ( int k = 0; k < examples.length; k ++ ) {
                  if ( examples[k].isParamCall()
                     && examples[k].getExampleId().equals( exampleId ) ) {
                     printCall( examples, examples[k],
                                capitalize( examples[k].getMethodName() ),
                                examples[k].getParamValues(),
                                examples[k].getParamValuesCopy(),
                                examples[k].getParamNames(),
                                examples[k].getParamTypes(),
                                examples[k].getIsRef(),
                                methodCallBuffer );
                  }
               }
            }
            // printing method call
            printCall( examples, examples[i], cappedMethodName,
                       paramValues, paramDisplayStrings, paramNames, paramTypes, isRef, methodCallBuffer );
            source.append( methodCallBuffer.toString() );
            // An answer block follows only when the return type is not void; void examples end
            // with a blank line. An unresolved return class (null) is not void.class, so it still
            // gets the answer text.
            if ( !examples[i].isParamCall() && !void.class.equals( Example.getClass( examples[i].getReturnType() ) ) ) {
               // printing answer if exists
               source.append( "   streamWriter->WriteLine( \" \" );\n" );
               String[] answer = Generator.doubleLine( new String[]{ "Answer evaluated:" } );
               j = 0;
               while ( j < answer.length ) {
                  source.append( "   streamWriter->WriteLine( \" " + answer[j ++] + "\" );\n" );
               }
               source.append( "   streamWriter->WriteLine( \" \" );\n" );
               // The answer is escaped and wrapped to 70 columns before each line becomes a
               // WriteLine literal.
               String[] answerString = beautify( escape( examples[i].getAnswer(), "cpp" ), 70 );
               j = 0;
               while ( j < answerString.length ) {
                  source.append( "   streamWriter->WriteLine( \"    " + answerString[j ++] + "\" );\n" );
               }
               source.append( "   streamWriter->WriteLine( \" \" );\n" );
               // generating method result trace
               Class resultClass = Example.getClass( examples[i].getReturnType() );
               if ( null != resultClass && !void.class.equals( resultClass ) ) {
                  if ( resultClass.isArray() ) {
                     if ( 2 != MethodInvoker.getArrayDimensionFromClass( resultClass ) ) {
                        source.append( "   streamWriter->Write( \"    \" );\n" );
                        source.append( "   displayArray( " + examples[i].getCallId() + ", streamWriter );\n" );
                     }
                  } else {
                     String finalExpr = "";
                     if ( float.class.equals( resultClass ) || double.class.equals( resultClass ) ) {
                        finalExpr = "double2Double( " + examples[i].getCallId() + " )";
                     } else {
                        finalExpr = "" + examples[i].getCallId();
                     }
                     source.append( "   streamWriter->Write( \"    \" );\n" );
                     source.append( "   streamWriter->WriteLine( " + finalExpr + " );\n" );
                  }
               }
               source.append( "   streamWriter->WriteLine( \" \" );\n\n" );
            } else {
               source.append( "\n" );
            }
         }
      }
      // EXAMPLES // EXAMPLES // EXAMPLES // EXAMPLES // EXAMPLES // EXAMPLES
      // end
      source.append( "   streamWriter->WriteLine( \" \" );\n" );
      // The closing notice is boxed with '-' and centred in 80 columns in the same way as the
      // title.
      string = Generator.boxText( beautify( "Please scroll up to the top of the console to view the examples", 70 ), "-" );
      n = ( 80 - string[0].length() ) / 2;
      spaces = "";
      for ( int k = 0; k < n; k ++ ) {
         spaces += ' ';
      }
      row = 0;
      while ( row < string.length ) {
         source.append( "   streamWriter->WriteLine( \" " + spaces + string[row ++] + "\" );\n" );
      }
      source.append( "   streamWriter->WriteLine( \" \" );\n" );
      // TERMINATE
      source.append( "   //\n" );
      // Closing the pager's input tells it that no more text will come; WaitForExit then keeps
      // main running until the pager has exited.
      source.append( "   myProcess->StandardInput->Close();\n" );
      source.append( "   myProcess->WaitForExit();\n" );
      source.append( "}\n\n" );

      // C++ source file generation
      FileOutputStream out = new FileOutputStream( dir + System.getProperty( "file.separator" ) + qa.getName() + "Client.cpp" );
      try {
         out.write( source.toString().getBytes() );
         out.flush();
      } finally {
         out.close();
      }

      // The buffer is emptied so that it can be reused for the project file without carrying any
      // C++ text into it.
      source.delete( 0, source.length() );
      // vcproj XML file generation
      out = new FileOutputStream( dir + System.getProperty( "file.separator" ) + qa.getName() + "Client.vcproj" );
      source.append( "<?xml version=\"1.0\" encoding=\"Windows-1252\"?>\n");
      source.append( "<VisualStudioProject\n");
      source.append( "\tProjectType=\"Visual C++\"\n");
      source.append( "\tVersion=\"7.10\"\n");
      source.append( "\tName=\"" + qa.getName() + "Client\"\n");
      source.append( "\tRootNamespace=\"" + qa.getName() + "Client\"\n");
      source.append( "\tKeyword=\"ManagedCProj\">\n");
      source.append( "\t<Platforms>\n");
      source.append( "\t\t<Platform\n");
      source.append( "\t\t\tName=\"Win32\"/>\n");
      source.append( "\t</Platforms>\n");
      source.append( "\t<Configurations>\n");
      source.append( "\t\t<Configuration\n");
      source.append( "\t\t\tName=\"Debug|Win32\"\n");
      source.append( "\t\t\tOutputDirectory=\"$(SolutionDir)$(ConfigurationName)\"\n");
      source.append( "\t\t\tIntermediateDirectory=\"$(ConfigurationName)\"\n");
      source.append( "\t\t\tConfigurationType=\"1\"\n");
      source.append( "\t\t\tCharacterSet=\"2\"\n");
      source.append( "\t\t\tManagedExtensions=\"TRUE\">\n");
      source.append( "\t\t\t<Tool\n");
      source.append( "\t\t\t\tName=\"VCCLCompilerTool\"\n");
      source.append( "\t\t\t\tOptimization=\"0\"\n");
      source.append( "\t\t\t\tPreprocessorDefinitions=\"WIN32;_DEBUG\"\n");
      source.append( "\t\t\t\tMinimalRebuild=\"FALSE\"\n");
      source.append( "\t\t\t\tBasicRuntimeChecks=\"0\"\n");
      source.append( "\t\t\t\tRuntimeLibrary=\"1\"\n");
      source.append( "\t\t\t\tUsePrecompiledHeader=\"0\"\n");
      source.append( "\t\t\t\tWarningLevel=\"3\"\n");
      source.append( "\t\t\t\tDebugInformationFormat=\"3\"/>\n");
      source.append( "\t\t\t<Tool\n");
      source.append( "\t\t\t\tName=\"VCLinkerTool\"\n");
      source.append( "\t\t\t\tOutputFile=\"$(OutDir)\\$(ProjectName).exe\"\n");
      source.append( "\t\t\t\tLinkIncremental=\"2\"\n");
      source.append( "\t\t\t\tGenerateDebugInformation=\"TRUE\"\n");
      source.append( "\t\t\t\tAssemblyDebug=\"1\"/>\n");
      source.append( "\t\t</Configuration>\n");
      source.append( "\t</Configurations>\n");
      source.append( "\t<References>\n");
      source.append( "\t\t<AssemblyReference\n");
      source.append( "\t\t\tRelativePath=\"mscorlib.dll\"/>\n");
      source.append( "\t\t<AssemblyReference\n");
      source.append( "\t\t\tRelativePath=\"System.dll\"/>\n");
      source.append( "\t\t<AssemblyReference\n");
      source.append( "\t\t\tRelativePath=\"System.Data.dll\"/>\n");
      source.append( "\t\t<AssemblyReference\n");
      // Assembly paths are relative to $(SolutionDir), with prefixes from prefixPathQA and
      // prefixPath. The demo assembly name replaces ".dll" with "Demo.dll", so "Calc.dll" becomes
      // "CalcDemo.dll".
      source.append( "\t\t\tRelativePath=\"$(SolutionDir)" + prefixPathQA( dir ) + "QALibrary.dll\"/>\n");
      source.append( "\t\t<AssemblyReference\n");
      source.append( "\t\t\tRelativePath=\"$(SolutionDir)" + prefixPath( dir ) + qa.getAssembly().replaceAll( "\\.dll", "Demo.dll" ) + "\"/>\n");
      source.append( "\t</References>\n");
      source.append( "\t<Files>\n");
      source.append( "\t\t<Filter\n");
      source.append( "\t\t\tName=\"Source Files\">\n");
      source.append( "\t\t\t<File\n");
      source.append( "\t\t\t\tRelativePath=\".\\" + qa.getName() + "Client.cpp\">\n");
      source.append( "\t\t\t</File>\n");
      // The same header list from hList that produced the #include lines is listed as project
      // files, so the includes and the project stay in step.
      for ( int k = 0; k < s.length; k ++ ) {
         source.append( "\t\t\t<File\n");
         source.append( "\t\t\t\tRelativePath=\".\\" + s[k] + "\">\n");
         source.append( "\t\t\t</File>\n");
      }
      source.append( "\t\t</Filter>\n");
      source.append( "\t</Files>\n");
      source.append( "</VisualStudioProject>\n");
      try {
         out.write( source.toString().getBytes() );
         out.flush();
      } finally {
         out.close();
      }
   }
   
   /**
    * Checks each example's return type whatever its isRef flags, but checks parameter types only
    * where isRef is false; a type that Example.getClass resolves to null is skipped. Any array of
    * dimension 2 or more prints a message and exits the JVM with status 0.
    */
   private static void multiDimArrayCheckPoint( Example[] examples ) {
      for ( int i = 0; i < examples.length; i ++ ) {
         Class resultClass = Example.getClass( examples[i].getReturnType() );
         if ( null != resultClass ) {
            if ( resultClass.isArray() && 2 <= MethodInvoker.getArrayDimensionFromClass( resultClass ) ) {
               System.out.println( "         2 DIM ARRAY FOUND" );
               System.exit( 0 );
            }
         }
         Type[] paramTypeArray = examples[i].getParamTypes();
         boolean[] isRefArray = examples[i].getIsRef();
         for ( int j = 0; j < paramTypeArray.length; j ++ ) {
            if ( !isRefArray[j] ) {
               Class paramClass = Example.getClass( paramTypeArray[j] );
               if ( null != paramClass ) {
                  if ( paramClass.isArray() ) {
                     if ( 2 <= MethodInvoker.getArrayDimensionFromClass( paramClass ) ) {
                        System.out.println( "         2 DIM ARRAY FOUND" );
                        System.exit( 0 );
                     }
                  }
               }
            }
         }
      }
   }
   
   /**
    * Adds one "..\" for each separator found after the last "Demo" in dir, then drops the first
    * two levels when more than two were found. With "\" as separator, "x\Demo\a\b\c" leaves
    * "\a\b\c", giving "..\..\..\", which is cut to "..\". Exactly two levels give "..\..\"
    * unchanged, and a dir without "Demo" gives "". The "..\" text always uses a backslash,
    * whatever the platform separator is.
    */
   private static final String prefixPathQA( String dir ) {
      int b = dir.lastIndexOf( "Demo" );
      if ( -1 == b ) return "";
      String newString = dir.substring( b + "Demo".length() );
      String slashSymbol = System.getProperty( "file.separator" );
      String prefix = "";
      while ( true ) {
         b = newString.indexOf( slashSymbol );
         if ( -1 == b ) {
            if ( prefix.length() > "..\\..\\".length() ) return prefix.substring( "..\\..\\".length() );
            else return prefix;
         } else {
            prefix = prefix + "..\\";
            newString = newString.substring( b + slashSymbol.length() );
         }
      }
   }
   
   /**
    * Counts levels in the same way as prefixPathQA but without trimming, so "x\Demo\a\b" gives
    * "..\..\" and a dir without "Demo" gives "".
    */
   private static final String prefixPath( String dir ) {
      int b = dir.lastIndexOf( "Demo" );
      if ( -1 == b ) return "";
      String newString = dir.substring( b + "Demo".length() );
      String slashSymbol = System.getProperty( "file.separator" );
      String prefix = "";
      while ( true ) {
         b = newString.indexOf( slashSymbol );
         if ( -1 == b ) {
            return prefix;
         } else {
            prefix = prefix + "..\\";
            newString = newString.substring( b + slashSymbol.length() );
         }
      }
   }

   /**
    * Writes one example's call into the buffer as a C++ block. First come any wrapped comment
    * lines, then a declaration of the result variable named by getCallId placed before the opening
    * brace so later trace code can read it. Declarations of array arguments go inside the brace,
    * followed by the call with one argument per line, each followed by a "// name" comment, and
    * finally the closing ");" and "}". Both the declaration and the call pick the receiver in the
    * same order: business-class instance, then named instance, else a constructor call.
    */
   private void printCall( Example[] examples, Example example, String methodName, String[] paramValues, String[] paramDisplayStrings, String[] paramNames, Type[] paramTypes, boolean[] isRef, StringBuffer source ) {
      if ( !"".equals( example.getComment() ) ) {
         String[] methodString = beautify( example.getComment(), 70 );
         int j = 0;
         while ( j < methodString.length ) {
            source.append( "   // " + methodString[j ++] + "\n" );
         }
      }
      // printing return type array initializations
      String methodCall = "";
      // The declared type depends on the return class. Void gives no declaration, only a blank
      // line before "{". An unresolved class uses the type's own name, and arrays use the element
      // type's "cs" name with "__gc[]". With a named instance, getTypeString names a resolved
      // class. With neither receiver, the result is a pointer to the capitalised method name,
      // which names the class being constructed.
      if ( null != example.getBusinessClassInstance() ) {
         Class resultClass = Example.getClass( example.getReturnType() );
         if ( void.class.equals( resultClass ) ) {
            // EXCEPTIONAL CASE
         } else if ( null == resultClass ) {
            methodCall = "   " + example.getReturnType().name + " " + example.getCallId() + ";";
         } else if ( resultClass.isArray() ) {
            String resultTypeName = MethodInvoker.getLanguageSpecificTypeName( MethodInvoker.getArrayClassFromClass( resultClass ), "cs" );
            methodCall = "   " + resultTypeName + " " + example.getCallId() + " __gc[];";
         } else {
            String resultTypeName = MethodInvoker.getLanguageSpecificTypeName( resultClass, "cs" );
            methodCall = "   " + resultTypeName + " " + example.getCallId() + ";";
         }
      } else if ( null != example.getInstanceName() ) {
         Class resultClass = Example.getClass( example.getReturnType() );
         if ( void.class.equals( resultClass ) ) {
            // EXCEPTIONAL CASE
         } else {
            String resultTypeName = null == resultClass ? example.getReturnType().name : MethodInvoker.getTypeString( resultClass ); 
            methodCall = "   " + resultTypeName + " " + example.getCallId() + ";";
         }
      } else {
         methodCall = "   " + methodName + "* " + example.getCallId() + ";";
      }
      source.append( methodCall + "\n   {" );
      // printing parameter array initializations
      for ( int i = 0; i < paramNames.length; i ++ ) {
         if ( !isRef[i] ) {
            Class paramClass = Example.getClass( paramTypes[i] );
            if ( null != paramClass ) {
               if ( paramClass.isArray() ) {
                  source.append( "\n   " );
                  String arrayStringFinalized = "";
                  Object array = null;
                  try {
                     array = MethodInvoker.initArray( paramClass.getComponentType(), paramDisplayStrings[i] );
                     arrayStringFinalized = MethodInvoker.arrayToString( array, ", " );
                  } catch ( Exception e ) {
                     throw new IllegalArgumentException( paramNames[i] + " = " + paramDisplayStrings[i], e );
                  }
                  if ( 1 == MethodInvoker.getArrayDimensionFromClass( paramClass ) ) {
                     methodCall = "" + MethodInvoker.getLanguageSpecificTypeName( MethodInvoker.getArrayClassFromClass( paramClass ), "cs" );
                     source.append( methodCall + " " + paramNames[i] + " __gc[] = " + arrayStringFinalized + ";" );
                  } else {
                     // A multi-dimensional argument becomes a native array sized by each entry
                     // from getArrayDimensions, so if that returns {2, 3} the prefix is "T m[ 2 ][
                     // 3 ] = ", with T the element type name. Continuation rows are indented by
                     // that prefix's length plus four. Rows are rebuilt from the beautify2DArray
                     // tokens with "}," between them and "}};" at the end.
                     methodCall = "" + MethodInvoker.getLanguageSpecificTypeName( MethodInvoker.getArrayClassFromClass( paramClass ), "cs" ) + " ";
                     methodCall += paramNames[i];
                     int[] dims = MethodInvoker.getArrayDimensions( array );
                     for ( int j = 0; j < dims.length; j ++ ) {
                        methodCall += "[ " + dims[j] + " ]";
                     }
                     methodCall += " = ";
                     StringBuffer indent = new StringBuffer( "" );
                     for ( int j = 0; j < methodCall.length(); j ++ ) {
                        indent.append( " " );
                     }
                     indent.append( "    " );
                     source.append( methodCall );
                     String[] arrayDeclaration = beautify2DArray( arrayStringFinalized );
                     // A single token that ends in '{' is closed with " }" alone instead of being
                     // laid out as rows.
                     if ( 1 == arrayDeclaration.length && '{' == arrayDeclaration[0].charAt( arrayDeclaration[0].length() - 1 ) ) {
                        source.append( arrayDeclaration[0] + " }" );
                     } else {
                        for ( int j = 0; j < arrayDeclaration.length; j ++ ) {
                           if ( j != 0 ) {
                              source.append( indent.toString() + arrayDeclaration[j].substring( 2 ) );
                           } else {
                              source.append( arrayDeclaration[j] );
                           }
                           if ( j != arrayDeclaration.length - 1 ) {
                              source.append( "},\n" );
                           } else {
                              source.append( "}};" );
                           }
                        }
                     }
                  }
               }
            }
         }
         if ( i == paramNames.length - 1 ) {
         }
      }
      // BEGIN // BEGIN // BEGIN // BEGIN // BEGIN // BEGIN
      // BEGIN // BEGIN // BEGIN // BEGIN // BEGIN // BEGIN
      String newMethodCall = "";
      if ( null != example.getBusinessClassInstance() ) {
        Class resultClass = Example.getClass( example.getReturnType() );
         if ( void.class.equals( resultClass ) ) {
            // Void calls are bare statements; all others assign to the callId variable declared
            // above. Business-class calls go through instanceOf<ShortName>, matching the instances
            // created at the top of main.
            newMethodCall = "   " + "instanceOf" + example.getShortName() + "->" + methodName + "( ";
        } else {
            newMethodCall = "   " + example.getCallId() + " = " + "instanceOf" + example.getShortName() + "->" + methodName + "( ";
        }
      } else if ( null != example.getInstanceName() ) {
         Class resultClass = Example.getClass( example.getReturnType() );
         if ( void.class.equals( resultClass ) ) {
            newMethodCall = "   " + example.getInstanceName() + "->" + methodName + "( ";
         } else {
            newMethodCall = "   " + example.getCallId() + " = " + example.getInstanceName() + "->" + methodName + "( ";
         }
      } else {
         newMethodCall = "   " + example.getCallId() + " = new " + methodName + "( ";
      }
   source.append( "\n" + newMethodCall );
    // printing parameter initializations
    for ( int i = 0; i < paramNames.length; i ++ ) {
     source.append( "\n      " );
        if ( !isRef[i] ) {
            Class paramClass = Example.getClass( paramTypes[i] );
            if ( null == paramClass ) {
         source.append( paramDisplayStrings[i] );
            } else if ( paramClass.isArray() ) {
         Object array = null;
                     try {
               array = MethodInvoker.initArray( paramClass.getComponentType(), paramDisplayStrings[i] );
            } catch ( Exception e ) {
               throw new IllegalArgumentException( paramNames[i] + " = " + paramDisplayStrings[i], e );
            }
                    if ( 1 == MethodInvoker.getArrayDimensionFromClass( paramClass ) ) {
                        source.append( paramNames[i] );
                    } else {
                  int[] dims = MethodInvoker.getArrayDimensions( array );
                        source.append( "managed2DimArray( ( " + MethodInvoker.getLanguageSpecificTypeName( MethodInvoker.getArrayClassFromClass( paramClass ), "cs" ) + "* )" + paramNames[i] + ", " + dims.length + ", " + dims.length + " )" );
            }
         } else {
         source.append( paramDisplayStrings[i] );
         // A double whose raw value has no '.' gets ".0", so "5" is written as "5.0" and stays a
         // double literal.
         if ( double.class.equals( paramClass ) && -1 == paramValues[i].indexOf( '.' ) ) source.append( ".0" );
         // a float with a point gets "f", as a literal with a point is a double
         if ( float.class.equals( paramClass ) && -1 != paramValues[i].indexOf( '.' ) ) source.append( "f" );
            }
        } else {
         source.append( paramDisplayStrings[i] );
        }
        // The last argument has no comma before its "// name" comment, so the ");" on the next
        // line completes the call.
        if ( i == paramNames.length - 1 ) {
      source.append( " // " + paramNames[i] );
        } else {
      source.append( ", // " + paramNames[i] );
        }
      }
   // This closes the call and then the brace opened after the result declaration.
   source.append( "\n   );\n   }\n" );
   }
    
   /**
    * Upper-cases only the first character, so "getValue" becomes "GetValue"; null and "" are
    * returned unchanged.
    */
   private static String capitalize( String methodName ) {
      if ( null == methodName ) return methodName;
      if ( 0 == methodName.length() ) return methodName;
      return "" + Character.toUpperCase( methodName.charAt( 0 ) ) + methodName.substring( 1 );
   }
    
   /**
    * Splits on '}' with StringTokenizer, which drops empty tokens, so "{{1, 2}, {3, 4}}" gives
    * "{{1, 2" and ", {3, 4". Callers strip the leading ", " from later rows and add the closing
    * braces back.
    */
   public static final String[] beautify2DArray( String string ) {
      StringTokenizer tokenizer = new StringTokenizer( string, "}" );
    Vector vector = new Vector();
      while ( tokenizer.hasMoreTokens() ) {
        vector.add( tokenizer.nextToken() );
    }
        return ( String[] )vector.toArray( new String[0] );
   }
    
   /**
    * Lays out rows in the same way as the parameter listing in generate, but prints them to
    * standard output. The first row uses nspaces without its first character, so with "  " the
    * first row starts with one space and later rows with two.
    */
   public static final void display2DArray( String nspaces, Object array ) {
      String[] arrayString = beautify2DArray( MethodInvoker.arrayToString( array, ", " ) );
      if ( 1 == arrayString.length && 1 == arrayString[0].length() ) {
         System.out.println( "{ }" );
      } else {
         for ( int i = 0; i < arrayString.length; i ++ ) {
            if ( i != 0 ) {
               System.out.print( nspaces + arrayString[i].substring( 2 ) );
            } else {
               System.out.print( nspaces.substring( 1 ) + arrayString[i] );
            }
            if ( i != arrayString.length - 1 ) {
               System.out.println( "}," );
            } else {
               System.out.println( "}}" );
            }
         }
      }
   }
    
   /**
    * Keeps a name only when the whole name matches ".*\.h", so "a.h" is kept while "a.hpp" and
    * "a.h.bak" are not; the order is whatever File.list returns.
    */
   private static final String[] hList( String dir ) {
      File file = new File( dir + System.getProperty( "file.separator" ) );
      String[] string = file.list();
    Vector vector = new Vector();
      for ( int i = 0; i < string.length; i ++ ) {
         if ( string[i].matches( ".*\\.h" ) ) {
            vector.add( string[i] );
         }
      }
        return ( String[] )vector.toArray( new String[0] );
   }
}
