/*
 * Writes two files into the generation directory: a managed C++ console program that runs each
 * example's method call and prints its description, signature, question, parameters and answer,
 * and a Visual C++ project file that builds it. generate first runs multiDimArrayCheckPoint. It
 * then builds the whole C++ source in one StringBuffer: using directives, an include for each
 * header found by hList, helper functions, one instance per business class, and one block per
 * example that is not a parameter call. Parameter-call examples that share an example id are
 * emitted through printCall only once, ahead of the first call that uses that id. The buffer is
 * written, cleared and reused for the XML project, which lists the same headers and uses assembly
 * paths built by prefixPath and prefixPathQA.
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
 * Generates a Managed C++ Console Client that lets you execute the method calls as examples.
 */
public class MCPPGenerator extends Generator {
   /**
    * Generates a Managed C++ Console Client
    *
    * @param questionAnswers an instance of <code>QuestionAnswer</code> to be integrated into the client.
    * @param genDir the full path to the directory the library was generated to.
    * @throws IOException for file IO failures.
    */
   public void generate( QuestionAnswer questionAnswers, String genDir ) throws IOException {
      // Holds the example ids whose parameter-call examples have already been emitted, so a later
      // example with the same id does not declare them a second time.
      TreeSet exampleIds = new TreeSet();
      Example[] examples = questionAnswers.getExamples();
      String exampleName = questionAnswers.getName();
      StringBuffer sb;
      
      multiDimArrayCheckPoint( examples );

      sb = new StringBuffer();
   // Fixed preamble of the generated source; Process, StreamWriter and Double in the code below
   // depend on these namespaces.
   sb.append( "#using <mscorlib.dll>\n\n" );
   sb.append( "using namespace System;\n" );
   sb.append( "using namespace System::ComponentModel;\n" );
   sb.append( "using namespace System::Diagnostics;\n" );
   sb.append( "using namespace System::IO;\n" );
   sb.append( "using namespace SyvoDex::Lib::Util::Example;\n\n" );
      // add every import
      if ( !((List) questionAnswers.imports().get( "net" )).contains( questionAnswers.getNamespace() ) )
         sb.append( "using namespace " + questionAnswers.getNamespace().replaceAll( "\\.", "::" ) + ";\n" );
      // The library namespace in the line above is added only when the "net" import list does not
      // already hold it, so it is never declared twice. Dots become "::", so "a.b.c" is written as
      // "using namespace a::b::c;".
      for ( Iterator iter = ((List) questionAnswers.imports().get( "net" )).iterator(); iter.hasNext(); )
         sb.append( "using namespace " + ((String) iter.next()).replaceAll( "\\.", "::" ) + ";\n" );

      // Every file in genDir ending in ".h" is included here, and the same array is listed again
      // as source files in the project file below, so the two outputs stay in step.
      String[] whList = hList( genDir );
      for ( int i = 0; i < whList.length; )
         sb.append( "#include \"" + whList[ i ++ ] + "\"\n" );
      // The blank separator line is written only when at least one include was written.
      if ( 0 < whList.length )
         sb.append( "\n" );

      // Generated helper that copies a flat row-major native array into a managed [dim1, dim2]
      // array: element (i, j) comes from index i * dim2 + j, so with dim2 = 3, a[1, 2] takes
      // ca[5].
      sb.append( "\ntemplate< class T >\n" );
      sb.append( "T managed2DimArray( T* ca, int dim1, int dim2 ) __gc[,] {\n" );
      sb.append( "   T a __gc[,] = new T __gc[dim1, dim2];\n" );
      sb.append( "   for ( int i = 0; i < dim1; i ++ ) {\n" );
      sb.append( "      for ( int j = 0; j < dim2; j ++ ) {\n" );
      sb.append( "         a[i, j] = ca[ i * dim2 + j ];\n" );
      sb.append( "      }\n" );
      sb.append( "   }\n" );
      sb.append( "   return a;\n" );
      sb.append( "}\n\n" );
      // Generated helper used by displayArray and by scalar float or double answers, so printed
      // results keep at most four decimal places.
      sb.append( "static double double2Double( double d ) {\n" );
      sb.append( "   if ( Double::IsNaN( d ) ) return d;\n" );
      sb.append( "   if ( Double::IsNegativeInfinity( d ) ) return d;\n" );
      sb.append( "   if ( Double::IsPositiveInfinity( d ) ) return d;\n" );
      sb.append( "   if ( d == Double::MinValue ) return d;\n" );
      sb.append( "   if ( d == Double::MaxValue ) return d;\n" );
      // Keeps the whole part and truncates the fraction to four places. For example, 3.14159 gives
      // 3 + 0.1415 = 3.1415. NaN, the infinities and the two extremes skip the casts and come
      // back unchanged.
      sb.append( "   double frac = d - ( __int64 )d;\n" );
      sb.append( "   double frac4 = ( int )( frac * 10000 ) / 10000.0;\n" );
      sb.append( "   return ( __int64 )d + frac4;\n" );
      sb.append( "}\n" );
      sb.append( "\n" );
      // Generated helper for array answers: it writes each element through double2Double, each
      // followed by ", ", then ends the line. Its parameter is a managed double array.
      sb.append( "static void displayArray( double a __gc[], StreamWriter* streamWriter ) {\n" );
      sb.append( "   for ( int i = 0; i < a->Length; i ++ ) {\n" );
      sb.append( "      streamWriter->Write( double2Double( a[ i ] ) );\n" );
      sb.append( "      streamWriter->Write( \", \" );\n" );
      sb.append( "   }\n" );
      sb.append( "   streamWriter->WriteLine( \" \" );\n" );
      sb.append( "}\n\n" );
      // main starts more.com with redirected standard input, and every later line of output goes
      // to its stdin through streamWriter. AutoFlush makes each write reach the pager at once, and
      // the pager is why the user is told to press ENTER or SPACE.
      sb.append( "int main() {\n" );
   sb.append( "   Process* myProcess;\n" );
   sb.append( "   myProcess = new Process ();\n" );
   sb.append( "   myProcess->StartInfo->FileName = \"more.com\";\n" );
   sb.append( "   myProcess->StartInfo->UseShellExecute = false;\n" );
   sb.append( "   myProcess->StartInfo->RedirectStandardInput = true;\n" );
   sb.append( "   myProcess->Start();\n" );
   sb.append( "   StreamWriter* streamWriter = myProcess->StandardInput;\n" );
   sb.append( "   streamWriter->AutoFlush = true;\n" );
      sb.append( "   // used components\n" );
      // --------------------------------------------------------------------------------------------
      TreeSet bizClassNames = new TreeSet();
      // Distinct non-null short names in sorted order; the TreeSet gives one instance per class
      // even when many examples call into the same class.
      for ( int i = 0; i < examples.length; i ++ ) {
         String businessClassName = examples[ i ].getShortName();
         if ( null != businessClassName ) bizClassNames.add( businessClassName );
      }
      for ( Iterator iter = bizClassNames.iterator(); iter.hasNext(); ) {
         String bizClassName = ( String ) iter.next();
         // Emits for example "Foo* instanceOfFoo = new Foo;". printCall later builds calls on
         // business-class examples as "instanceOf" plus the short name, so the two spellings must
         // match.
         sb.append( "   " + bizClassName + "* instanceOf" + bizClassName + " = new " + bizClassName + ";\n" );
      }
      // --------------------------------------------------------------------------------------------
   sb.append( "   //\n" );
   sb.append( "   streamWriter->WriteLine( \" \" );\n" );
   sb.append( "   streamWriter->WriteLine( \" \" );\n" );
   sb.append( "   streamWriter->WriteLine( \" \" );\n" );
      // ------------------------------------------------------------------------------------------------------------------------
      String[] lines = boxText( beautify( exampleName + " Console Client Example", 70 ), "#" );
      int shift = ( 80 - lines[ 0 ].length() ) / 2;
      String space = "";
      for ( int i = 0; i < shift; i ++ ) space += ' ';
      // ------------------------------------------------------------------------------------------------------------------------
      for ( int i = 0; i < lines.length; )
         sb.append( "   streamWriter->WriteLine( \" " + space + lines[ i ++ ] + "\" );\n" );
      sb.append( "   streamWriter->WriteLine( \" \" );\n" );
      // ------------------------------------------------------------------------------------------------------------------------
      if ( 0 < questionAnswers.getOverview().length() )
      {
         // The overview section is written only when the overview text is non-empty.
         lines = doubleLine( new String[]{ "Overview" } );
         for ( int i = 0; i < lines.length; )
            sb.append( "   streamWriter->WriteLine( \" " + lines[ i ++ ] + "\" );\n" );
         sb.append( "   streamWriter->WriteLine( \" \" );\n" );
         try
         {
            // The text is escaped for C++ string literals and wrapped in {html}...{/html} for
            // formatHTML. If a StringIndexOutOfBoundsException is thrown, the empty catch ignores
            // it and generation goes on without the rest of the formatted text.
            Line[] questionLines = formatHTML( "{html}" + escape( questionAnswers.getOverview(), "cpp" ) + "{/html}" );
            for ( int i = 0; i < questionLines.length; )
               sb.append( "   streamWriter->WriteLine( \"   " + questionLines[ i ++ ].getOutput() + "\" );\n" );
         }
         catch ( StringIndexOutOfBoundsException e )
         {
         }
         sb.append( "   streamWriter->WriteLine( \" \" );\n" );
      }
   sb.append( "   streamWriter->WriteLine( \" Press ENTER or SPACE to scroll down.\" );\n" );
   sb.append( "   streamWriter->WriteLine( \" \" );\n\n" );
      // ------------------------------------------------------------------------------------------------------------------------
      for ( int i = 0; i < examples.length; i ++ ) {
         if ( examples[ i ].isParamCall() ) continue;
         String methodName = capitalize( examples[ i ].getMethodName() );
         String[] paramValues = examples[ i ].getParamValues();
         String[] paramValuesCopy = examples[ i ].getParamValuesCopy();
         String[] paramNames = examples[ i ].getParamNames();
         Type[] paramTypes = examples[ i ].getParamTypes();
         boolean[] isRef = examples[ i ].getIsRef();
         // ------------------------------------------------------------------------------------------------------------------------
         if ( !examples[ i ].isParamCall() ) {
            sb.append( "   streamWriter->WriteLine( \" \" );\n" );
            sb.append( "   streamWriter->WriteLine( \" \" );\n" );
            // ------------------------------------------------------------------------------------------------------------------------
            String header = escape( examples[ i ].getExampleDesc(), "cpp" );
            lines = beautify( header, 70 );
            lines = boxText( lines, "+" );
            for ( int j = 0; j < lines.length; )
               sb.append( "   streamWriter->WriteLine( \"" + lines[ j ++ ] + "\" );\n" );
            sb.append( "   streamWriter->WriteLine( \" \" );\n" );
            // ------------------------------------------------------------------------------------------------------------------------
            sb.append( "   streamWriter->WriteLine( \" Within this example we test the following method:\" );\n" );
            sb.append( "   streamWriter->WriteLine( \" \" );\n" );
            // ------------------------------------------------------------------------------------------------------------------------
            lines = beautifyMethod( MethodInvoker.methodString( examples[ i ].getMethodName(), examples[ i ].getParamTypes(), examples[ i ].getParamNames() ), "java" );
            int shiftWH = 3 + examples[ i ].getMethodName().length();
            StringBuffer callbuffer = new StringBuffer();
            for ( int j = 0; j < shiftWH; j ++ ) callbuffer.append( ' ' );
            sb.append( "   streamWriter->WriteLine( \"    " + lines[ 0 ] );
            // A trailing comma only when more signature lines follow; a one-line signature closes
            // straight away.
            if ( 1 < lines.length ) sb.append( ",\" );\n" );
            else sb.append( "\" );\n" );
            for ( int j = 1; j < lines.length; j ++ )
               if ( j < lines.length - 1 )
                  sb.append( "   streamWriter->WriteLine( \"  " + callbuffer.toString() + lines[ j ] + ",\" );\n" );
               else
                  sb.append( "   streamWriter->WriteLine( \"  " + callbuffer.toString() + lines[ j ] + "\" );\n" );
            sb.append( "   streamWriter->WriteLine( \" \" );\n" );
            // ------------------------------------------------------------------------------------------------------------------------
            if ( 0 < examples[ i ].getQuestion().length() ) {
               // Same layout as the overview section, but the question lines are indented by four
               // spaces. It is written only when the question is non-empty, and a
               // StringIndexOutOfBoundsException is ignored in the same way.
               lines = doubleLine( new String[]{ "Question:" } );
               for ( int j = 0; j < lines.length; )
                  sb.append( "   streamWriter->WriteLine( \" " + lines[ j ++ ] + "\" );\n" );
               sb.append( "   streamWriter->WriteLine( \" \" );\n" );
               try
               {
                  Line[] questionLines = formatHTML( "{html}" + escape( examples[ i ].getQuestion(), "cpp" ) + "{/html}" );
                  for ( int j = 0; j < questionLines.length; )
                     sb.append( "   streamWriter->WriteLine( \"    " + questionLines[ j ++ ].getOutput() + "\" );\n" );
               }
               catch ( StringIndexOutOfBoundsException e )
               {
               }
               sb.append( "   streamWriter->WriteLine( \" \" );\n" );
            }
            // ------------------------------------------------------------------------------------------------------------------------
            lines = doubleLine( new String[]{ "Parameter values required to solve this problem:" } );
            for ( int j = 0; j < lines.length; )
               sb.append( "   streamWriter->WriteLine( \" " + lines[ j ++ ] + "\" );\n" );
            sb.append( "   streamWriter->WriteLine( \" \" );\n" );

            for ( int j = 0; j < paramValues.length; j ++ ) {
               // Ref parameters and types Example.getClass cannot resolve are shown as their raw
               // paramValuesCopy text.
               if ( !isRef[ j ] ) {
                  Class valueClass = Example.getClass( paramTypes[ j ] );
                  if ( null == valueClass ) {
                     sb.append( "   streamWriter->WriteLine( \"    " + paramNames[ j ] + " = " + escape( paramValuesCopy[ j ], "cpp" ) + "\" );\n" );
                     continue;
                  }
                  // Array values are parsed again from paramValuesCopy by initArray and written
                  // back out by arrayToString, so the shown text matches the literal used in the
                  // call. A parse failure becomes an IllegalArgumentException naming the parameter
                  // and its value.
                  if ( valueClass.isArray() ) {
                     int arrayDimension = MethodInvoker.getArrayDimensionFromClass( valueClass );
                     // For two dimensions, the string is split at each "}". The first piece
                     // follows "name = ", and each later piece loses its first two characters and
                     // is aligned under the value. Rows end with "}," and the last row ends with
                     // "}}". A single one-character piece means an empty array and prints "{ }".
                     if ( 2 == arrayDimension ) {
                        sb.append( "   streamWriter->WriteLine( \"    " + paramNames[ j ] + " = " );
                        String whtmp = "    ";
                        // Continuation indent: four spaces plus one per character of the parameter
                        // name, so rows line up after "name = ".
                        for ( int k = 0, l = paramNames[ j ].length(); k < l; k ++ ) whtmp += " ";
                        try {
                           Object array = MethodInvoker.initArray( valueClass.getComponentType(), paramValuesCopy[ j ] );
                           String arrayStr = MethodInvoker.arrayToString( array, ", " );
                           String[] sa = beautify2DArray( arrayStr );
                           if ( 1 == sa.length && 1 == sa[ 0 ].length() )
                              sb.append( "{ }\" );\n" );
                           else for ( int k = 0; k < sa.length; k ++ ) {
                              if ( 0 != k ) sb.append( "   streamWriter->WriteLine( \" " + whtmp + sa[k].substring( 2 ) );
                              else sb.append( sa[ k ] );
                              if ( k != sa.length-1 ) sb.append( "}," + "\" );\n" );
                              else sb.append( "}}" + "\" );\n" );
                           }
                        }
                        catch ( Exception e ) {
                           throw new IllegalArgumentException( paramNames[ j ] + " = " + paramValuesCopy[ j ], e );
                        }
                     }
                     // 1 DIM
                     else if ( 1 == arrayDimension ) {
                        try {
                           Object array = MethodInvoker.initArray( valueClass.getComponentType(), paramValuesCopy[ j ] );
                           sb.append( "   streamWriter->WriteLine( \"    " + paramNames[ j ] + " = " );
                           sb.append( MethodInvoker.arrayToString( array, ", " ) );
                           sb.append( "\" );\n" );
                        }
                        catch ( Exception e ) {
                           throw new IllegalArgumentException( paramNames[ j ] + " = " + paramValuesCopy[ j ], e );
                        }
                     }
                     // --------------------------------------------------------------------------------------------
                  }
                  else
                     sb.append( "   streamWriter->WriteLine( \"    " + paramNames[ j ] + " = " + escape( paramValuesCopy[ j ], "cpp" ) + "\" );\n" );
               }
               else
                  sb.append( "   streamWriter->WriteLine( \"    " + paramNames[ j ] + " = " + paramValuesCopy[ j ] + "\" );\n" );
            }
         }
         // ------------------------------------------------------------------------------------------------------------------------
         StringBuffer callbuffer = new StringBuffer();
         // The first example with a given id emits every parameter-call example that has the same
         // id, in array order, so their result variables are declared before the main call uses
         // them. For two examples sharing id A, the second one emits only its own call.
         if ( !exampleIds.contains( examples[ i ].getExampleId() ) ) {
            String exampleId = examples[ i ].getExampleId();
            exampleIds.add( exampleId );
            for ( int j = 0; j < examples.length; j ++ ) {
               if ( !examples[ j ].isParamCall() ) continue;
               if ( !examples[ j ].getExampleId().equals( exampleId ) ) continue;
               // ------------------------------------------------------------------------------------------------------------------------
               String classCallName = capitalize( examples[ j ].getMethodName() );
               String[] classParamValues = examples[ j ].getParamValues();
               String[] classParamValuesCopy = examples[ j ].getParamValuesCopy();
               String[] classParamNames = examples[ j ].getParamNames();
               Type[] classParamTypes = examples[ j ].getParamTypes();
               boolean[] classIsRef = examples[ j ].getIsRef();
               printCall( examples,
                          examples[ j ],
                          classCallName,
                          classParamValues,
                          classParamValuesCopy,
                          classParamNames,
                          classParamTypes,
                          classIsRef,
                          callbuffer );
            }
         }
         // The main call always comes last in the buffer, after any parameter calls it depends on.
         printCall( examples,
                    examples[ i ],
                    methodName,
                    paramValues,
                    paramValuesCopy,
                    paramNames,
                    paramTypes,
                    isRef,
                    callbuffer );
         sb.append( callbuffer.toString() );
         // ------------------------------------------------------------------------------------------------------------------------
         if ( !examples[ i ].isParamCall() && !void.class.equals( Example.getClass( examples[ i ].getReturnType() ) ) ) {
            sb.append( "   streamWriter->WriteLine( \" \" );\n" );
            String answerHeader = "Answer evaluated:";
            lines = doubleLine( new String[]{ answerHeader } );
            for ( int j = 0; j < lines.length; )
               sb.append( "   streamWriter->WriteLine( \" " + lines[ j ++ ] + "\" );\n" );
            sb.append( "   streamWriter->WriteLine( \" \" );\n" );
            // The expected answer text is escaped and wrapped to 70 columns, then printed ahead of
            // the value that is computed when the client runs.
            lines = beautify( escape( examples[ i ].getAnswer(), "cpp" ), 70 );
            for ( int j = 0; j < lines.length; )
               sb.append( "   streamWriter->WriteLine( \"    " + lines[ j ++ ] + "\" );\n" );
            sb.append( "   streamWriter->WriteLine( \" \" );\n" );
            // ------------------------------------------------------------------------------------------------------------------------
            Class valueClass = Example.getClass( examples[ i ].getReturnType() );
            if ( null != valueClass && !void.class.equals( valueClass ) )
            {
               // Array results with any dimension count other than two go through displayArray; a
               // two-dimensional result gets no value line.
               if ( valueClass.isArray() ) {
                  if ( 2 != MethodInvoker.getArrayDimensionFromClass( valueClass ) ) {
                     sb.append( "   streamWriter->Write( \"    \" );\n" );
                     sb.append( "   displayArray( " + examples[ i ].getCallId() + ", streamWriter );\n" );
                  }
               }
               else {
                  String callLine = "";
                  // float and double results go through double2Double so that only four decimals
                  // show; other scalar types are passed straight to WriteLine.
                  if ( float.class.equals( valueClass ) || double.class.equals( valueClass ) )
                     callLine += "double2Double( " + examples[ i ].getCallId() + " )";
                  else callLine += "" + examples[ i ].getCallId();
                  sb.append( "   streamWriter->Write( \"    \" );\n" );
                  sb.append( "   streamWriter->WriteLine( " + callLine + " );\n" );
               }
            }
            sb.append( "   streamWriter->WriteLine( \" \" );\n\n" );
         }
         else sb.append( "\n" );
      }
      // ------------------------------------------------------------------------------------------------------------------------
   sb.append( "   streamWriter->WriteLine( \" \" );\n" );
      // ------------------------------------------------------------------------------------------------------------------------
      lines = boxText( beautify( "Please scroll up to the top of the console to view the examples", 70 ), "-" );
      shift = ( 80 - lines[ 0 ].length() ) / 2;
      space = "";
      for ( int i = 0; i < shift; i ++ ) space += ' ';
      for ( int i = 0; i < lines.length; )
         sb.append( "   streamWriter->WriteLine( \" " + space + lines[ i ++ ] + "\" );\n" );
   sb.append( "   streamWriter->WriteLine( \" \" );\n" );
   sb.append( "   //\n" );
   // Closing the pager's stdin marks the end of its input, and WaitForExit keeps the program alive
   // until the pager quits.
   sb.append( "   myProcess->StandardInput->Close();\n" );
   sb.append( "   myProcess->WaitForExit();\n" );
      sb.append( "}\n\n" );
      // ------------------------------------------------------------------------------------------------------------------------
      FileOutputStream fos = new FileOutputStream( genDir + System.getProperty( "file.separator" ) + questionAnswers.getName() + "Client.cpp" );
      try {
         fos.write( sb.toString().getBytes() );
         fos.flush();
      }
      finally {
         fos.close();
      }
      // Clears the buffer so the same StringBuffer can be reused for the project XML.
      sb.delete( 0, sb.length() );
      // ------------------------------------------------------------------------------------------------------------------------
      fos = new FileOutputStream( genDir + System.getProperty( "file.separator" ) + questionAnswers.getName() + "Client.vcproj" );
      // A fixed Debug|Win32 configuration with managed extensions. Only the project name, the two
      // assembly paths and the list of source files change between runs.
      sb.append( "<?xml version=\"1.0\" encoding=\"Windows-1252\"?>\n" );
      sb.append( "<VisualStudioProject\n" );
      sb.append( "\tProjectType=\"Visual C++\"\n" );
      sb.append( "\tVersion=\"7.10\"\n" );
      sb.append( "\tName=\"" + questionAnswers.getName() + "Client\"\n" );
      sb.append( "\tRootNamespace=\"" + questionAnswers.getName() + "Client\"\n" );
      sb.append( "\tKeyword=\"ManagedCProj\">\n" );
      sb.append( "\t<Platforms>\n" );
      sb.append( "\t\t<Platform\n" );
      sb.append( "\t\t\tName=\"Win32\"/>\n" );
      sb.append( "\t</Platforms>\n" );
      sb.append( "\t<Configurations>\n" );
      sb.append( "\t\t<Configuration\n" );
      sb.append( "\t\t\tName=\"Debug|Win32\"\n" );
      sb.append( "\t\t\tOutputDirectory=\"$(SolutionDir)$(ConfigurationName)\"\n" );
      sb.append( "\t\t\tIntermediateDirectory=\"$(ConfigurationName)\"\n" );
      sb.append( "\t\t\tConfigurationType=\"1\"\n" );
      sb.append( "\t\t\tCharacterSet=\"2\"\n" );
      sb.append( "\t\t\tManagedExtensions=\"TRUE\">\n" );
      sb.append( "\t\t\t<Tool\n" );
      sb.append( "\t\t\t\tName=\"VCCLCompilerTool\"\n" );
      sb.append( "\t\t\t\tOptimization=\"0\"\n" );
      sb.append( "\t\t\t\tPreprocessorDefinitions=\"WIN32;_DEBUG\"\n" );
      sb.append( "\t\t\t\tMinimalRebuild=\"FALSE\"\n" );
      sb.append( "\t\t\t\tBasicRuntimeChecks=\"0\"\n" );
      sb.append( "\t\t\t\tRuntimeLibrary=\"1\"\n" );
      sb.append( "\t\t\t\tUsePrecompiledHeader=\"0\"\n" );
      sb.append( "\t\t\t\tWarningLevel=\"3\"\n" );
      sb.append( "\t\t\t\tDebugInformationFormat=\"3\"/>\n" );
      sb.append( "\t\t\t<Tool\n" );
      sb.append( "\t\t\t\tName=\"VCLinkerTool\"\n" );
      sb.append( "\t\t\t\tOutputFile=\"$(OutDir)\\$(ProjectName).exe\"\n" );
      sb.append( "\t\t\t\tLinkIncremental=\"2\"\n" );
      sb.append( "\t\t\t\tGenerateDebugInformation=\"TRUE\"\n" );
      sb.append( "\t\t\t\tAssemblyDebug=\"1\"/>\n" );
      sb.append( "\t\t</Configuration>\n" );
      sb.append( "\t</Configurations>\n" );
   sb.append( "\t<References>\n" );
   sb.append( "\t\t<AssemblyReference\n" );
   sb.append( "\t\t\tRelativePath=\"mscorlib.dll\"/>\n" );
   sb.append( "\t\t<AssemblyReference\n" );
   sb.append( "\t\t\tRelativePath=\"System.dll\"/>\n" );
   sb.append( "\t\t<AssemblyReference\n" );
   sb.append( "\t\t\tRelativePath=\"System.Data.dll\"/>\n" );
   sb.append( "\t\t<AssemblyReference\n" );
   // Both assembly paths are relative to $(SolutionDir): the QALibrary path comes from
   // prefixPathQA and the library assembly path from prefixPath.
   sb.append( "\t\t\tRelativePath=\"$(SolutionDir)" + prefixPathQA( genDir ) + "QALibrary.dll\"/>\n" );
   sb.append( "\t\t<AssemblyReference\n" );
   sb.append( "\t\t\tRelativePath=\"$(SolutionDir)" + prefixPath( genDir ) + questionAnswers.getAssembly() + "\"/>\n" );
      sb.append( "\t</References>\n" );
      sb.append( "\t<Files>\n" );
      sb.append( "\t\t<Filter\n" );
      sb.append( "\t\t\tName=\"Source Files\">\n" );
      sb.append( "\t\t\t<File\n" );
   sb.append( "\t\t\t\tRelativePath=\".\\" + questionAnswers.getName() + "Client.cpp\">\n" );
   sb.append( "\t\t\t</File>\n" );
   // Each header found by hList is listed again as a source file, matching the includes written
   // into the .cpp.
   for ( int i = 0; i < whList.length; i ++ ) {
      sb.append( "\t\t\t<File\n" );
      sb.append( "\t\t\t\tRelativePath=\".\\" + whList[ i ] + "\">\n" );
      sb.append( "\t\t\t</File>\n" );
   }
      sb.append( "\t\t</Filter>\n" );
      sb.append( "\t</Files>\n" );
      sb.append( "</VisualStudioProject>\n" );
      try {
         fos.write( sb.toString().getBytes() );
         fos.flush();
      }
      finally {
         fos.close();
      }
      // ------------------------------------------------------------------------------------------------------------------------
   }
   /**
    * This runs before any output is built. When it fires, System.exit(0) ends the whole JVM and no
    * file is written. It fires on a return type, or a non-ref parameter, with two or more
    * dimensions; displayArray prints the other array results.
    */
   private static void multiDimArrayCheckPoint( Example[] examples ) {
      // Every example is checked, parameter calls included: the return type first, then each
      // non-ref parameter. Types that Example.getClass cannot resolve are skipped. A message goes
      // to standard output before the exit.
      for ( int i = 0; i < examples.length; i ++ ) {
         Class returnClass = Example.getClass( examples[ i ].getReturnType() );
         if ( null != returnClass )
            if ( returnClass.isArray() && 2 <= MethodInvoker.getArrayDimensionFromClass( returnClass ) ) {
               System.out.println( "         2 DIM ARRAY FOUND" );
               System.exit( 0 );
            }

         Type[] paramTypes = examples[ i ].getParamTypes();
         boolean[] isRef = examples[ i ].getIsRef();
         for ( int j = 0; j < paramTypes.length; j ++ ) {
            if ( !isRef[ j ] ) {
               Class paramClass = Example.getClass( paramTypes[ j ] );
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
    * Counts the separators after the last "Full" in genDir and returns one "..\\" for each,
    * dropping the first two when there are more than two. For a genDir ending in "Full/a/b/c" with
    * "/" as separator, "/a/b/c" holds three separators, so "..\\..\\..\\" (9 characters) becomes
    * "..\\" after substring(6). Exactly two separators give length 6, which is not cut. Without
    * "Full" the result is "".
    */
   private static final String prefixPathQA( String genDir ) {
      int index = genDir.lastIndexOf( "Full" );
      if ( -1 == index ) return "";
      String str = genDir.substring( index + 4 );
      String sep = System.getProperty( "file.separator" );
      String wh = "";
      while ( true ) {
         index = str.indexOf( sep );
         if ( -1 == index ) break;
         wh += "..\\";
         str = str.substring( index + sep.length() );
      }
      return ( wh.length() > 6 ) ? wh.substring( 6 ) : wh;
   }

   /**
    * Same separator count as prefixPathQA but without the trim, so "Full/a/b/c" gives three
    * "..\\". The separator read depends on the platform, while the output always uses backslashes.
    */
   private static final String prefixPath( String genDir ) {
      int index = genDir.lastIndexOf( "Full" );
      if ( -1 == index ) return "";
      String str = genDir.substring( index + 4 );
      String sep = System.getProperty( "file.separator" );
      String wh = "";
      while ( true ) {
         index = str.indexOf( sep );
         if ( -1 == index ) break;
         wh += "..\\";
         str = str.substring( index + sep.length() );
      }
      return wh; 
   }

   /**
    * Appends one call to sb. The result variable is declared before an opening brace so it stays
    * visible after the block, where the answer display reads it by its call id. Array arguments
    * are declared inside the block, then the call is written with one argument per line, and the
    * block is closed.
    */
   private void printCall( Example[] examples,
                        Example example,
                        String methodName,
                        String[] paramValues,
                        String[] paramValuesCopy,
                        String[] paramNames,
                        Type[] paramTypes,
                        boolean[] isRef,
                        StringBuffer sb ) {
      // ------------------------------------------------------------------------------------------------------------------------
      if ( !("").equals( example.getComment() ) ) {
         String[] lines = beautify( example.getComment(), 70 );
         for ( int j = 0; j < lines.length; )
            sb.append( "   // " + lines[ j ++ ] + "\n" );
      }
      // ------------------------------------------------------------------------------------------------------------------------
      String bizpart = "";
      // Picks how the result variable is declared. For a business-class instance: nothing for
      // void, the raw type name if unresolved, the C# type name of the element class with "__gc[]"
      // for arrays, or the plain C# type name. For a named instance: the raw name or
      // getTypeString. For neither: a pointer to the class named by methodName, which the
      // constructor call below assigns.
      if ( null != example.getBusinessClassInstance() ) {
         Class returnClass = Example.getClass( example.getReturnType() );
         if ( void.class.equals( returnClass ) ) {
            // no declaration
         }
         else if ( null == returnClass ) bizpart = "   " + example.getReturnType().name + " " + example.getCallId() + ";";
         else if ( returnClass.isArray() ) {
            bizpart = MethodInvoker.getLanguageSpecificTypeName( MethodInvoker.getArrayClassFromClass( returnClass ), "cs" );
            bizpart = "   " + bizpart + " " + example.getCallId() + " __gc[];";
         } else {
            bizpart = MethodInvoker.getLanguageSpecificTypeName( returnClass, "cs" );
            bizpart = "   " + bizpart + " " + example.getCallId() + ";";
         }
      }
      else if ( null != example.getInstanceName() ) {
         Class returnClass = Example.getClass( example.getReturnType() );
         if ( void.class.equals( returnClass ) ) {
            // no declaration
         }
         else {
            bizpart = ( null == returnClass )? example.getReturnType().name : MethodInvoker.getTypeString( returnClass );
            bizpart = "   " + bizpart + " " + example.getCallId() + ";";
         }
      }
      else bizpart = "   " + methodName + "* " + example.getCallId() + ";";
      // ------------------------------------------------------------------------------------------------------------------------
      sb.append( bizpart + "\n   {" );
      // ------------------------------------------------------------------------------------------------------------------------
      //  ARRAYS
            for ( int k = 0; k < paramNames.length; k ++ ) {
               // Only resolved, non-ref array parameters get a local declaration here, because the
               // argument list below passes them by name. A single dimension gives "T name __gc[]
               // = {...};".
               if ( !isRef[ k ] ) {
                  Class valueClass = Example.getClass( paramTypes[ k ] );
                  if ( null == valueClass ) continue;
                  if ( valueClass.isArray() ) {
                     sb.append( "\n   " );
                     String arrayStr = "";
                     Object arrayObj = null;
                     try {
                        arrayObj = MethodInvoker.initArray( valueClass.getComponentType(), paramValuesCopy[ k ] );
            arrayStr = MethodInvoker.arrayToString( arrayObj, ", " );
         }
                     catch ( Exception e ) {
                        throw new IllegalArgumentException( paramNames[ k ] + " = " + paramValuesCopy[ k ], e );
                     }
                     if ( 1 == MethodInvoker.getArrayDimensionFromClass( valueClass ) ) {
                        bizpart = "";
                        bizpart += MethodInvoker.getLanguageSpecificTypeName( MethodInvoker.getArrayClassFromClass( valueClass ), "cs" );
                        sb.append( bizpart + " " + paramNames[ k ] + " __gc[] = "
                                 + arrayStr + ";" );
                     }
                     else {
                        // For more than one dimension, a native array is declared with one bracket
                        // per entry of getArrayDimensions. Continuation rows are indented by the
                        // length of the declaration text plus four spaces, so they line up under
                        // the first row.
                        bizpart = "";
                        bizpart += MethodInvoker.getLanguageSpecificTypeName( MethodInvoker.getArrayClassFromClass( valueClass ), "cs" )
                                 + " ";
                        String constructor = bizpart + paramNames[ k ];
                        int[] dims = MethodInvoker.getArrayDimensions( arrayObj );
                        for ( int j = 0; j < dims.length; )
                           constructor += "[ " + dims[ j ++ ] + " ]";
                        constructor += " = ";
                        StringBuffer callbuffer = new StringBuffer( "" );
                        for ( int l = 0; l < constructor.length(); l ++ ) callbuffer.append( " " );
                        callbuffer.append( "    " );
                        sb.append( constructor );
                        String[] sa = beautify2DArray( arrayStr );
                        // A single piece ending in '{' is an empty array, written as "{ }".
                        if ( 1 == sa.length && '{' == sa[ 0 ].charAt( sa[ 0 ].length() - 1 ) )
                           sb.append( sa[ 0 ] + " }" );
               else for ( int am = 0; am < sa.length; am ++ ) {
                  if ( 0 != am ) sb.append( callbuffer.toString() + sa[ am ].substring( 2 ) );
                  else sb.append( sa[ am ] );
                  if ( am != sa.length-1 ) sb.append( "}," + "\n" );
                  else sb.append( "}};" );
               }
            }
         }
      }
            if ( k == paramNames.length - 1 ) {
            }
            
         }
      // ------------------------------------------------------------------------------------------------------------------------
      bizpart = "";
      String callpart = "";
      // The call target follows the same three cases as the declaration: "instanceOf" plus the
      // short name, the named instance, or "new methodName(...)". The result is assigned to the
      // call id unless the return type is void.
      if ( null != example.getBusinessClassInstance() ) {
         Class returnClass = Example.getClass( example.getReturnType() );
         if ( void.class.equals( returnClass ) )
            callpart += "   " + "instanceOf" + example.getShortName() + "->" + methodName + "( ";
         else {
            callpart += "   " + example.getCallId() + " = " + "instanceOf" + example.getShortName() + "->" + methodName + "( ";
         }
      }
      else if ( null != example.getInstanceName() ) {
         Class returnClass = Example.getClass( example.getReturnType() );
         if ( void.class.equals( returnClass ) )
            callpart += "   " + example.getInstanceName() + "->" + methodName + "( ";
         else {
            callpart += "   " + example.getCallId() + " = " + example.getInstanceName() + "->" + methodName + "( ";
         }
      }
      else callpart += "   " + example.getCallId() + " = new " + methodName + "( ";
      sb.append( "\n" + callpart );
      // ---------------
      for ( int k = 0; k < paramNames.length; k ++ ) {
         sb.append( "\n      " );
         if ( !isRef[ k ] ) {
            Class valueClass = Example.getClass( paramTypes[ k ] );
            if ( null == valueClass )
               sb.append( paramValuesCopy[ k ] );
            else if ( valueClass.isArray() ) {
               Object arrayObj = null;
               try {
                  arrayObj = MethodInvoker.initArray( valueClass.getComponentType(), paramValuesCopy[ k ] );
               }
               catch ( Exception e ) {
                  throw new IllegalArgumentException( paramNames[ k ] + " = " + paramValuesCopy[ k ], e );
               }
               // A one-dimensional array is passed by the local name declared above. Other array
               // arguments are cast to a pointer to the element type and passed through
               // managed2DimArray.
               if ( 1 == MethodInvoker.getArrayDimensionFromClass( valueClass ) )
                  sb.append( paramNames[ k ] );
               else {
                  int[] dims = MethodInvoker.getArrayDimensions( arrayObj );
                  sb.append( "managed2DimArray( ( "
                           + MethodInvoker.getLanguageSpecificTypeName( MethodInvoker.getArrayClassFromClass( valueClass ), "cs" )
                           + "* )" + paramNames[ k ] + ", " + dims.length + ", " + dims.length + " )" );
               }
            }
            else {
               sb.append( paramValuesCopy[ k ] );
               // An unresolved double value with no '.' gets ".0", so "5" is written as "5.0". The
               // test reads paramValues, while the text written comes from paramValuesCopy.
               if ( double.class.equals( valueClass ) && -1 == paramValues[ k ].indexOf( '.' ) )
                  sb.append( ".0" );
               // a literal with a point is a double; "f" makes it a float
               if ( float.class.equals( valueClass ) && -1 != paramValues[ k ].indexOf( '.' ) )
                  sb.append( "f" );
            }
         }
         else sb.append( paramValuesCopy[ k ] );
         if ( k == paramNames.length - 1 )
            sb.append( " // " + paramNames[ k ] );
         else sb.append( ", // " + paramNames[ k ] );
      }
      // Closes the argument list and the brace block opened after the declaration.
      sb.append( "\n   );\n   }\n" );
      // ------------------------------------------------------------------------------------------------------------------------
   }
   /**
    * null and "" are returned unchanged; otherwise only the first character is upper-cased, so
    * "add" becomes "Add".
    */
   private static String capitalize( String s ) {
      if ( null == s || 0 == s.length() ) return s;
      return ( "" + Character.toUpperCase( s.charAt( 0 ) ) ) + s.substring( 1 );
   }
   /**
    * Splits at every "}" and removes the braces; StringTokenizer skips empty tokens. For "{{1, 2},
    * {3, 4}}" the pieces are "{{1, 2" and ", {3, 4". Callers drop the ", " and add "}," or "}}" to
    * get "{{1, 2}," and "{3, 4}}". "{}" gives the single piece "{".
    */
   public static final String[] beautify2DArray( String line ) {
      StringTokenizer st = new StringTokenizer( line, "}" );
      Vector parts = new Vector();
      while ( st.hasMoreTokens() ) parts.add( st.nextToken() );
      return ( String[] ) parts.toArray( new String[ 0 ] );
   }

   /**
    * Prints to standard output with the same row layout as the generated parameter text. Later
    * rows use wh as their indent, and the first row uses wh without its first character.
    */
   public static final void display2DArray( String wh, Object var ) {
      String arrayStr = MethodInvoker.arrayToString( var, ", " );
      String[] sa = beautify2DArray( arrayStr );
      if ( 1 == sa.length && 1 == sa[ 0 ].length() ) System.out.println( "{ }" );
      else for ( int i = 0; i < sa.length; i ++ ) {
         if ( 0 != i ) System.out.print( wh + sa[ i ].substring( 2 ) );
         else System.out.print( wh.substring( 1 ) + sa[ i ] );
         if ( i != sa.length-1 ) System.out.println( "}," );
         else System.out.println( "}}" );
      }
   }
   /**
    * Returns the names in the directory that end in ".h", in the order File.list gives them. The
    * match covers the whole name and is case-sensitive, so "a.H" and "a.hpp" are left out. If the
    * path is not a readable directory, File.list returns null and dir.length throws a
    * NullPointerException.
    */
   private static final String[] hList( String workingDirectory ) {
      File f = new File( workingDirectory + System.getProperty( "file.separator" ) );
      String[] dir = f.list();
      Vector v = new Vector();
      for ( int i = 0; i < dir.length; i ++ ) {
         if ( !dir[ i ].matches( ".*\\.h" ) ) continue;
         v.add( dir[ i ] );
      }
      return ( String[] ) v.toArray( new String[ 0 ] );
   }
}
