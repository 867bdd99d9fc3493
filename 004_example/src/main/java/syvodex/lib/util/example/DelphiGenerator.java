/*
 * Writes a Delphi.NET console program that runs each example of a QuestionAnswer and prints its
 * description, method, question, parameters and answer, then writes the matching compiler
 * configuration and project files next to it. generate assembles the whole program text in one
 * StringBuffer in Delphi declaration order: uses clause, component constants, variables, output
 * helpers, one procedure per example, and the main block. printVar, printConstant and printCall
 * emit the declarations, per-example constants and calls, and they must agree on names: printVar
 * declares each example's call id, printConstant declares one constant per parameter name, and
 * printCall passes those names. All output goes through an external pager process whose standard
 * input the generated helpers write to.
 */
package syvodex.lib.util.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class generates a native Delphi.NET console application
 * 
 */
public class DelphiGenerator extends Generator
{
    /**
     * Generates a single program unit containing all specified calls of example methods in a Delphi source file (.dpr),
     * together with its compiler configuration (.cfg) and project file (.bdsproj)
     * 
     * @param qa The <code>QuestionAnswer</code> whose examples are printed
     * @param exampleDir target directory path for Delphi.NET source file  
     */
    public void generate( QuestionAnswer qa, String exampleDir ) throws IOException
    {
        // The .pas units already in the target directory are collected first so that each can be
        // listed in the uses clause.
        String[] files = unitList( exampleDir );
        
        Set uses = new TreeSet();
        Example[] e = qa.getExamples();
        String  packageName = qa.getName();
        StringBuffer src = new StringBuffer();   
        // The program name is the QuestionAnswer name plus "Client", which also names the three
        // output files.
        src.append( "program " + packageName + "Client;\n" );
        src.append( "\n{$APPTYPE CONSOLE}\n" );
        // The assembly reference is relative: prefixPath supplies one "..\" per directory below
        // the last "Full" folder, and dllName supplies the file name.
        src.append( "\n{%DelphiDotNetAssemblyCompiler '" + prefixPath( exampleDir ) );
        src.append( dllName( qa.getAssembly() ) );
        src.append( "'}\n" );
        src.append( "\nuses\n" );
        src.append( "   SysUtils,\n" );
        src.append( "   System.Diagnostics,\n" );
        src.append( "   System.ComponentModel,\n" );      
        // The namespace is added only if the "delphi" import list does not already hold it, so the
        // uses clause never names it twice. The imports map must hold a List under "delphi";
        // otherwise the contains call fails.
        if( !((List) qa.imports().get( "delphi" ) ).contains( qa.getNamespace() ) )
            src.append( "   " + qa.getNamespace() + ",\n" ); 
        for( Iterator it = ((List) qa.imports().get( "delphi" ) ).iterator(); it.hasNext(); )
            src.append( "   " + it.next() + ",\n" );
        
  //  uses the .pas units found in the example directory
        int i = 0;  
        // Java evaluates left to right, so both files[i] reads see the same index before i++ takes
        // effect. For "Helper.pas" the loop writes "   Helper in 'Helper.pas',", where
        // substring(0, length - 4) strips the extension.
        while( i < files.length )
          src.append( "   " + files[ i ].substring( 0, files[ i ].length() - 4 )  +  " in '" + files[ i++ ] + "',\n" );
 
        // Every entry in the uses clause ends with ",\n". Replacing the character before the final
        // newline turns the last comma into the semicolon that closes the clause. At least
        // SysUtils and the two System units are always appended, so the comma is always there.
        src.replace( src.length() - 2, src.length() - 1, ";" );
        src.append( "\ntype\n" );
        // The alias is needed by printCall, which casts two-dimensional constants to this type
        // when VER160 is not defined.
        src.append( "   TArrayOfArrayOfSystem_Double = Array of Array of Double;\n" );

        src.append( "\n{used components}\n" );
        src.append( "const\n" );
        
        // The TreeSet keeps short names unique and sorted, so a component used by several examples
        // gets exactly one constant instance.
        TreeSet modules = new TreeSet();
        for( i = 0; i < e.length; i++ )
        {
            String shortName = e[ i ].getShortName();
            if( null != shortName )
                modules.add( shortName );
        }     
        for( Iterator it = modules.iterator(); it.hasNext(); )
        {
            Object next = it.next();
            // For a short name "Calc" this writes "instanceOfCalc : Calc = Calc.Create();".
            // printCall refers to the same "instanceOf" + short name when it calls the method.
            src.append( "   instanceOf" + next + " : " + next + " = " + next + ".Create();\n" );
        }
        
        StringBuffer s = new StringBuffer();
        // The var block has to come before the helper procedures because they use myProcess, and
        // before the example procedures because those assign the declared call ids.
        printVar( e, s );
        src.append( s.toString() );

        
        // The generated program pipes its output through an external pager process. Every later
        // write helper writes to that process's standard input, so this procedure must run before
        // any output.
        src.append( "procedure initializeWriteByLinePrinter ();\n" );
        src.append( "begin\n" );
        src.append( "  myProcess := Process.Create;\n" );
        src.append( "  myProcess.StartInfo.FileName := 'more.com';\n" );
        src.append( "  myProcess.StartInfo.UseShellExecute := False;\n" );
        src.append( "  myProcess.StartInfo.RedirectStandardInput := True;\n" );
        src.append( "  myProcess.Start();\n" );
        src.append( "  myProcess.StandardInput.AutoFlush := True;\n" );
        src.append( "end;\n\n" );
        
        // Closing standard input lets the pager reach end of input. WaitForExit then keeps the
        // console open until the pager has shown everything, and only then is the user asked for
        // Return.
        src.append( "procedure shutDownWriteLineByLinePrinter();\n" );
        src.append( "begin\n" ); 
        src.append( "   myProcess.StandardInput.Close;\n" );
        src.append( "   myProcess.WaitForExit;\n" );
        src.append( "\n" );
        src.append( "   writeln( 'Press Return to continue...' );\n" );        
        src.append( "   readln;\n" ); 
        src.append( "end;\n\n" );  
        
        // Str formats with a minimum width and a count of decimals. For example, number 3.14159
        // with first 1 and last 4 gives "3.1416".
        src.append( "function numberToStr (number : Double; first : Integer; last : Integer) : String;\n" );
        src.append( "var\n" );
        src.append( "  text : String;\n" );
        src.append( "begin\n" );
        src.append( "  Str (number:first:last, text);\n" );
        src.append( "  Result := text;\n" );
        src.append( "end;\n" );
        src.append( "\n" );
        // The overloads let generated code pass a String, an Integer, or a Double with width and
        // decimals. writeLineByLine ends the line, while writeIncompleteLine leaves it open.
        src.append( "procedure writeLineByLine (text : String) overload;\n" ); 
        src.append( "begin\n" );
        src.append( "  myProcess.StandardInput.WriteLine (text);\n" );
        src.append( "end;\n" );
        src.append( "\n" );
        src.append( "procedure writeLineByLine (number : Double; first : Integer; last : Integer) overload;\n" ); 
        src.append( "begin\n" );
        src.append( "  writeLineByLine(numberToStr (number, first, last));\n" );
        src.append( "end;\n" );
        src.append( "\n" );
        src.append( "procedure writeLineByLine (number : Integer) overload;\n" ); 
        src.append( "begin\n" );
        src.append( "  writeLineByLine(IntToStr(number));\n" );
        src.append( "end;\n" );
        src.append( "\n" );
        src.append( "procedure writeIncompleteLine (text : String) overload;\n" ); 
        src.append( "begin\n" );
        src.append( "  myProcess.StandardInput.Write (text);\n" );
        src.append( "end;\n" );
        src.append( "\n" );
        src.append( "procedure writeIncompleteLine (number : Double; first : Integer; last : Integer) overload;\n" ); 
        src.append( "begin\n" );
        src.append( "  writeIncompleteLine(numberToStr (number, first, last));\n" );
        src.append( "end;\n" );
        src.append( "\n" );
        src.append( "procedure writeIncompleteLine (number : Integer) overload;\n" ); 
        src.append( "begin\n" );
        src.append( "  writeIncompleteLine(IntToStr(number));\n" );
        src.append( "end;\n" );
        
        // Elements are printed with four decimals, separated by ", ", and enclosed in parentheses.
        // For a = [1, 2] the output is "(1.0000, 2.0000)", after which writeLineByLine(' ') ends
        // the line.
        src.append( "\nprocedure displayArray( var a : Array of Double );\n");
        src.append( "var\n" );
        src.append( "   i : Integer;\n" );
        src.append( "begin\n" );
        src.append( "   writeIncompleteLine( '(' );\n" );
        src.append( "   for i := low(a) to high(a) do\n" );
        src.append( "      if i < high(a) then writeIncompleteLine( numberToStr(a[i],1,4) + ', ' )\n" );
        src.append( "      else writeIncompleteLine(a[i],1,4);\n" );
        src.append( "   writeIncompleteLine( ')' );\n" );
        src.append( "   writeLineByLine( ' ' );\n" );
        src.append( "end;\n\n" );
        
        // Example i becomes procedure p_i. The main block later calls p_0 to p_(n-1) in the same
        // order.
        for( i = 0; i < e.length; i++ )
        {
            if( e[ i ].isParamCall() == true )
            {
            }
            // The Delphi method name is capitalized, so "add" is called as "Add". The unmodified
            // name is still used for the printed signature.
            String methodName = capitalize( e[ i ].getMethodName() );
            String[] values = e[ i ].getParamValues();
            String[] valueLiterals = e[ i ].getParamValuesCopy();
            String[] names = e[ i ].getParamNames();
            
            // "function" is a Delphi reserved word, so such a parameter becomes "function1". The
            // renamed name is used consistently for the constant, the printed value and the call
            // argument.
            for( int j = 0; j < names.length; j++ )
                if( "function".equals( names[ j ] ) )
                    names[ j ] = names[ j ] + '1';
            
            Type[] types = e[ i ].getParamTypes();
            boolean[] isRef = e[ i ].getIsRef();
            
            // Each procedure has this layout: header, the const section from printConstant, an
            // optional var section, then begin … end.
            src.append( "\nprocedure p_" + i + ";\n" ); 
            
          //  procedure write of constants
             s = new StringBuffer();
            // printConstant fills a fresh buffer, so its own empty check can decide whether a
            // "const" heading is needed.
            printConstant( e[ i ], values, valueLiterals, names, types, isRef, s );       
            src.append( s.toString() );
   
            Class retType = Example.getClass( e[ i ].getReturnType() );
            
            // A loop variable i is declared only for two-dimensional array results, because only
            // that case emits the for loop further down.
            if( null != retType  
              && retType.isArray() && 2 == MethodInvoker.getArrayDimensionFromClass( retType ) )
            {
                src.append( "var\n" );
                src.append( "   i : Integer;\n" );
            }
            src.append( "begin\n" );
            // Parameter-call examples skip the whole descriptive block and print only the call.
            // The answer block below also excludes them.
            if( !e[ i ].isParamCall() )
            {
            src.append( "   writeLineByLine( ' ' );\n" );
            src.append( "   writeLineByLine( ' ' );\n" );
            
//          info for example
            String[] exampleDesc = boxText( beautify( e[ i ].getExampleDesc().replaceAll( "'", "`" ), 70 ), "+" );
            
            int j = 0;
            while( j < exampleDesc.length )
                src.append( "   writeLineByLine( '" + exampleDesc[ j++ ] + "' );\n" );
             src.append( "   writeLineByLine( ' ' );\n" );
                        
//          info for method            
            src.append( "   writeLineByLine( ' Within this example we test the following method:' );\n" );  
            src.append( "   writeLineByLine( ' ' );\n" );  

            // beautifyMethod returns the signature split into lines. Continuation lines are
            // indented by two spaces plus (3 + method name length) spaces so they line up under
            // the first line. For a method "add" that adds six extra spaces.
            String[] method = beautifyMethod( MethodInvoker.methodString( e[ i ].getMethodName(), e[ i ].getParamTypes(), e[ i ].getParamNames() ), "java" );
            int offset = 3 + e[ i ].getMethodName().length();
            StringBuffer prefix = new StringBuffer();
            while( offset-- > 0 ) prefix.append( ' ' );
                
            // Each signature line except the last ends with a comma inside the literal, so the
            // printed parameter list reads as one comma-separated signature.
            src.append( "   writeLineByLine( '    " + method[ 0 ] );
            if( method.length > 1 ) src.append( ",' );\n" );
            else src.append( "' );\n" );
   
            for( j = 1; j < method.length; j++ )
                if( j < method.length - 1 )
                    src.append( "   writeLineByLine( '  " + prefix.toString() + method[ j ] + ",' );\n" );
                else
                    src.append( "   writeLineByLine( '  " + prefix.toString() + method[ j ] + "' );\n" ); 

            src.append( "   writeLineByLine( ' ' );\n" );
            
//          info for question
            if( 0 < e[ i ].getQuestion().length() )
            {

                // doubleLine turns the heading into several framing lines, each printed with a
                // leading space.
                String[] question = doubleLine( new String[] { "Question:" } );  
                j = 0;
                while( j < question.length )
                    src.append( "   writeLineByLine( ' " + question[ j++ ] + "' );\n" );
                src.append( "   writeLineByLine( ' ' );\n" );
                italics:
                {
                    try
                    {
                        // The question is wrapped in {html} markers so formatHTML renders its
                        // markup into lines. If a StringIndexOutOfBoundsException is thrown, lines
                        // already appended stay, the rest of the question is skipped, and
                        // generation continues.
                        Line[] formattedText = formatHTML( "{html}" + e[ i ].getQuestion().replaceAll( "'", "`" ) + "{/html}"  );
                        j = 0;
                        while( j < formattedText.length )
                            src.append( "   writeLineByLine( '    " + formattedText[ j++ ].getOutput() + "' );\n" );
                    }
                    catch( StringIndexOutOfBoundsException ex )
                    { ex = null; }
                }
                src.append( "   writeLineByLine( ' ' );\n" );
            }
            
//          info for parameters 
            if( 0 < values.length )
            {  
                // The parameter heading appears only when the example has at least one parameter
                // value.
                String[] parHeader = doubleLine( new String[] { "Parameter values required to solve this problem:" } );
           
                j = 0;
                while( j < parHeader.length )
                  src.append( "   writeLineByLine( ' " + parHeader[ j++ ] + "' );\n" );  
                src.append( "   writeLineByLine( ' ' );\n" );
            }
            
            // Reference parameters and parameters whose type has no Java class are shown as their
            // literal text. Array parameters are rebuilt from the literal so they can be
            // formatted.
            for( j = 0; j < values.length; j++ )
            {
              if( !isRef[ j ] )
              {   
                  Class pClass = Example.getClass( types[ j ] );
                  if( null == pClass )
                    src.append( "   writeLineByLine( '    " + names[ j ] + " = " + valueLiterals[ j ] + "' );\n" );
                  else if( pClass.isArray() )
                  {
                      if( 2 == MethodInvoker.getArrayDimensionFromClass( pClass ) )
                      {
                          // The separator is six spaces plus one per character of the name, so
                          // continuation rows line up under the first row after "name = ". For a
                          // name "m" that is seven spaces.
                          String separator = "      ";
                          src.append( "   writeLineByLine( '    " + names[ j ] + " = " );     
                          int len = names[ j ].length();
                          for( int n = 0; n < len; n++ )
                              separator +=  " ";
                          
                          try
                          {
                              Object twoDArray = MethodInvoker.initArray( pClass.getComponentType(), valueLiterals[ j ] );
                              String array = MethodInvoker.arrayToString( twoDArray, ", ", "delphi" );
                              // beautify2DArray splits at each ')' and drops empty pieces. If the
                              // string reads "((1, 2), (3, 4))", the pieces are "((1, 2" and ",
                              // (3, 4". substring(2) drops the leading ", ", and the closing
                              // parentheses are added back below.
                              String[] ary = beautify2DArray( array );
                              
                              // A single piece of length one is treated as an empty array and
                              // printed as "( )".
                              if( 1 == ary.length && 1 == ary[ 0 ].length() )
                                  src.append( "( )' );\n" );
                              else
                                  for( int k = 0; k < ary.length; k++ )
                                  {
                                      if( k != 0 )
                                          src.append( "   writeLineByLine( ' " + separator + ary[ k ].substring( 2 ) );
                                      else
                                          src.append( ary[ k ] );
                                      if( k != ary.length - 1 )
                                          src.append( "),' );\n" ); 
                                      else
                                         src.append( "))' );\n" );
                                  }   
                          }
                          catch( Exception ex )
                          {
                              // Any failure while parsing or formatting the literal is rethrown
                              // with the parameter name and literal, so the bad input can be
                              // identified.
                              throw new IllegalArgumentException( names[ j ] + " = " + valueLiterals[ j ], ex );
                          }
                      }
                      else
                      {
                          try
                          {
                              // One-dimensional arrays fit on one line, using arrayToString with
                              // only a separator.
                              Object oneDArray = MethodInvoker.initArray( pClass.getComponentType(), valueLiterals[ j ] );
                              src.append( "   writeLineByLine( '    " + names[ j ] + " = " );     
                              src.append( MethodInvoker.arrayToString( oneDArray, ", " ) );
                              src.append( "' );\n" );
                          } 
                          catch( Exception ex )
                          {
                              throw new IllegalArgumentException( names[ j ] + " = " + valueLiterals[ j ], ex );
                          }
                      }
                  }
                  else
                    src.append( "   writeLineByLine( '    " + names[ j ] + " = " + valueLiterals[ j ] + "' );\n" ) ;
            } 
              else
                src.append( "   writeLineByLine( '    " + names[ j ] + " = " + valueLiterals[ j ] + "' );\n" ) ;
            }
            }
            
//          procedure call            
            StringBuffer s1 = new StringBuffer();
            // printCall adds the optional call comment and the assignment or plain call. It runs
            // for parameter-call examples too.
            printCall( e[ i ], methodName, values, valueLiterals, names, types, isRef, s1 ); 
            src.append( s1.toString() );
            
//          info for answer
            if( !e[ i ].isParamCall() &&  !void.class.equals( Example.getClass( e[ i ].getReturnType() ) ) )
            {
                String[] answerHeader = doubleLine( new String[] { "Answer evaluated:" } );   
                int j = 0;
                while( j < answerHeader.length )
                   src.append( "   writeLineByLine( ' " + answerHeader[ j++ ] + "' );\n" ); 
                src.append( "   writeLineByLine( ' ' );\n" ); 
                
     //         answer         
                String[] answer = beautify( e[ i ].getAnswer().replaceAll( "'", "`" ), 70 );
                j = 0;
                while( j < answer.length )
                    src.append( "   writeLineByLine( '    " + answer[ j++ ] + "' );\n" );             

                src.append( "   writeLineByLine( ' ' );\n" );           
                Class clazz = Example.getClass( e[ i ].getReturnType() );

                if( null != clazz &&
                   !void.class.equals( clazz ) )
                  if( clazz.isArray() )
                  {
                      // Two-dimensional results are printed row by row through displayArray,
                      // because the result variable is a fixed outer array of open rows.
                      if( 2 == MethodInvoker.getArrayDimensionFromClass( clazz ) )
                      {
                          src.append( "   writeIncompleteLine( '       ' );\n" );        
                          String id = e[ i ].getCallId();
                          // The result variable is declared as Array[0..1000], so high() is always
                          // 1000. Unassigned rows are empty (high = -1), and the break stops at
                          // the first such row.
                          src.append( "   for i := 0 to high(" + id + ") do\n"); 
                          // These statements end without a semicolon because they are the last
                          // ones before "end;". Anything appended after them would need a
                          // separator added.
                          src.append( "      if 0 > high(" + id + "[i]) then break\n" );
                          src.append( "      else displayArray(" + id + "[i]);\n" );
                      }
                      else
                      {
                          src.append( "   writeIncompleteLine( '       ' );\n" );  
                          src.append( "   displayArray( " + e[ i ].getCallId() + " );\n" );
                      }
                  }
                  else
                  {
                      String id = "";
                      // float and double results are printed with width 1 and four decimals. Other
                      // results use the single-argument overloads.
                      if( float.class.equals( clazz ) ||
                          double.class.equals( clazz ) )
                      {
                          id += e[  i  ].getCallId();
                          src.append( "   writeIncompleteLine( '       ' );\n" );  
                          src.append( "   writeLineByLine( " + id + ",1,4 )\n" );
                      }
                      else
                      {
                          id += e[  i  ].getCallId();
                          src.append( "   writeIncompleteLine( '       ' );\n" );  
                          src.append( "   writeLineByLine( " + id + " )\n" );
                      } 
                  } 
            }
            src.append( "end;\n" );
        }
      
//  main program
        src.append( "\nbegin\n" );
        // The pager is started before the first write, since every write helper uses myProcess.
        src.append( "   initializeWriteByLinePrinter;\n" );
        src.append( "   writeLineByLine( ' ' );\n" );
        src.append( "   writeLineByLine( ' ' );\n" );
        src.append( "   writeLineByLine( ' ' );\n" );
        
        // The title box is built like the example boxes, but with "#" as the border character.
        String[] exampleDesc = boxText( beautify( packageName  + " Console Client Example",70 ), "#" );
        
        // The first box line is centered in an 80-column console. A 40-character line gets (80 -
        // 40) / 2 = 20 spaces. A line wider than 80 gives a negative offset, so no padding is
        // added.
        int offset = ( 80 - exampleDesc[0].length()) / 2;
        String prefix = "";
        while( offset-- > 0 ) prefix += ' ';
        i = 0;
        while( i < exampleDesc.length )
          src.append( "   writeLineByLine( ' " + prefix + exampleDesc[ i++ ] + "' );\n" );
        src.append( "   writeLineByLine( ' ' );\n" );

        // The overview section is written only when the QuestionAnswer has a non-empty overview.
        // Its markup is rendered the same way as the questions.
        if( 0 < qa.getOverview().length() )
        {
            String[] overviewHeader = doubleLine( new String[] { "Overview" } );
            i = 0;
            while( i < overviewHeader.length )
                src.append( "   writeLineByLine( ' " + overviewHeader[ i++ ] + "' );\n" );
            src.append( "   writeLineByLine( ' ' );\n" );
            italics:
            {
                try
                {
                    Line[] formattedText = formatHTML( "{html}" + qa.getOverview().replaceAll( "'", "`" ) + "{/html}" ); 
                    i = 0;
                    while( i < formattedText.length )
                        src.append( "   writeLineByLine( '   " + formattedText[ i++ ].getOutput() + "' );\n" ); 
                }
                catch( StringIndexOutOfBoundsException ex )
                { ex = null; }
            }
            src.append( "   writeLineByLine( ' ' );\n" );
        }
        src.append( "   writeLineByLine( ' Press ENTER or SPACE to scroll down.' );\n" );
        src.append( "   writeLineByLine( ' ' );\n" );
        
        // All example procedures run inside one try block. The first exception stops the remaining
        // examples, and its text is printed before the closing message.
        src.append( "   try\n" );
        for( i = 0; i < e.length; i++ )
        {
            src.append( "      p_" + i + ";\n" );
        }
        src.append( "   except\n" );
        src.append( "      on E : Exception do writeLineByLine( E.ToString );\n" );
        src.append( "   end;\n" );
        src.append( "   writeLineByLine( ' ' );\n" );
        
        String[] exampleInfo =  boxText( beautify( "Please scroll up to the top of the console to view the examples", 70 ), "-" );
        offset = ( 80 - exampleInfo[0].length()) / 2;
        prefix = "";
        while( offset-- > 0 ) prefix += ' ';
        i = 0;
        while( i < exampleInfo.length )
           src.append( "   writeLineByLine( ' " + prefix + exampleInfo[ i++ ] + "' );\n" );
        src.append( "   writeLineByLine( ' ' );\n" );    
        src.append( "   shutDownWriteLineByLinePrinter;\n" );           
        src.append( "end.\n\n" );
        
        // The .dpr is written with the platform default charset from getBytes. The finally block
        // closes the stream even if the write fails.
        FileOutputStream dprOut = new FileOutputStream( exampleDir + System.getProperty( "file.separator" ) + qa.getName() + "Client.dpr");
        try
        {
            dprOut.write( src.toString().getBytes() );
            dprOut.flush();
        }
        finally
        {
            dprOut.close();
        }
        
        // The buffer is cleared and reused for the compiler configuration. The .dpr has already
        // been written from it.
        src.delete(0, src.length() );
        // The .cfg holds a fixed list of compiler switches that does not depend on the examples.
        src.append( "-$A-\n" );
        src.append( "-$B-\n" );
        src.append( "-$C+\n" );
        src.append( "-$D+\n" );
        src.append( "-$E-\n" );
        src.append( "-$F-\n" );
        src.append( "-$G+\n" );
        src.append( "-$H+\n" );
        src.append( "-$I+\n" );
        src.append( "-$J-\n" );
        src.append( "-$K-\n" );
        src.append( "-$L+\n" );
        src.append( "-$M-\n" );
        src.append( "-$N+\n" );
        src.append( "-$O+\n" );
        src.append( "-$P+\n" );
        src.append( "-$Q-\n" );
        src.append( "-$R-\n" );
        src.append( "-$S-\n" );
        src.append( "-$T-\n" );
        src.append( "-$U-\n" );
        src.append( "-$V+\n" );
        src.append( "-$W-\n" );
        src.append( "-$X+\n" );
        src.append( "-$YD\n" );
        src.append( "-$Z1\n" );
        src.append( "-cg\n" );
        src.append( "-vn\n" );
        src.append( "-AWinTypes=Borland.Vcl.Windows;WinProcs=Borland.Vcl.Windows;DbiTypes=BDE;DbiProcs=BDE;DbiErrs=BDE;\n" );
        src.append( "-H+\n" );
        src.append( "-W+\n" );
        src.append( "-M\n" );
        src.append( "-$M4096,1048576\n" );
        src.append( "-K$00400000\n" );
        
        FileOutputStream cfgOut = new FileOutputStream( exampleDir + System.getProperty( "file.separator" ) + qa.getName() + "Client.cfg");
        try
        {
            cfgOut.write( src.toString().getBytes() );
            cfgOut.flush();
        }
        finally
        {
            cfgOut.close();
        }
      
        // The project file names the .dpr as its main source and lists the assembly with the same
        // relative path and name used in the directive at the top of the program.
        src.delete(0, src.length() );
        src.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" );
        src.append( "<BorlandProject>\n" );
        src.append( "\t<PersonalityInfo>\n" );
        src.append( "\t\t<Option>\n" );
        src.append( "\t\t\t<Option Name=\"Personality\" Type=\"String\">DelphiDotNet.Personality</Option>\n" );
        src.append( "\t\t\t<Option Name=\"ProjectType\" Type=\"String\"></Option>\n" );
        src.append( "\t\t\t<Option Name=\"Version\" Type=\"String\">1.0</Option>\n" );
        src.append( "    </Option>\n" );  
        src.append( "\t</PersonalityInfo>\n" );
        
        src.append( "\t<DelphiDotNet.Personality>\n" );
        src.append( "\t\t<Source>\n" );
        src.append( "\t\t\t<Source Name=\"MainSource\" Type=\"String\">" + qa.getName() + "Client.dpr</Source>\n" );
        src.append( "\t\t</Source>\n" );
        src.append( "\t\t<FileVersion>\n" );
        src.append( "\t\t\t<FileVersion Name=\"Version\" Type=\"String\">7.0</FileVersion>\n" );
        src.append( "\t\t</FileVersion>\n" );
        src.append( "    <FileList>\n" );
        src.append( "      <File FileName=\"\" ContainerId=\"\" ModuleName=\"SysUtils\"/>\n" );
        src.append( "      <File FileName=\"" + prefixPath( exampleDir ) + dllName( qa.getAssembly() ) + 
                          "\" ContainerId=\"" + dllName( qa.getAssembly() ) + 
                         "\" ModuleName=\"" + dllName( qa.getAssembly() ) +  "\"/>\n" );
        src.append( "    </FileList>\n" );
        src.append( "  </DelphiDotNet.Personality>\n" );
        src.append( "</BorlandProject>\n" );

        FileOutputStream bdsprojOut = new FileOutputStream( exampleDir + System.getProperty( "file.separator" ) + qa.getName() + "Client.bdsproj");
        try
        {
            bdsprojOut.write( src.toString().getBytes() );
            bdsprojOut.flush();
        }
        finally
        {
            bdsprojOut.close();
        }
    }
    
    /**
     * Splits the assembly name at dots, replaces each token that equals "Libraries" with
     * "DelphiLibraries", and joins the tokens with dots again. "Foo.Libraries.Bar" becomes
     * "Foo.DelphiLibraries.Bar". Empty tokens are dropped, so "a..b" becomes "a.b".
     */
    private static final String dllName( String assembly )
    {
        StringTokenizer st = new StringTokenizer( assembly, "." );
        Vector v = new Vector();
        while( st.hasMoreTokens() )
            v.add( st.nextToken() );
        String[] a = (String[]) v.toArray( new String[ 0 ] );
        StringBuffer sb = new StringBuffer();
 
        for( int i = 0; i < a.length; i++ )
        {
            if( "Libraries".equals( a[ i ] ) )
                sb.append( "DelphiLibraries" );
            else 
                sb.append( a[ i ] );
            if( i < a.length - 1 )
                sb.append( "." );
        }
        return sb.toString();
    }
    
    /**
     * Emits the call in one of three forms. With a business class instance it calls the component
     * constant, with an instance name it calls that object, and otherwise it constructs the named
     * class with Create. Non-void calls assign their result to the example's call id. Each
     * argument goes on its own line followed by a "// name" comment.
     */
    private void printCall( Example e, String mName, String[] values, String[] valueLiterals, String[] names, Type[] types, 
                            boolean[] isRef, StringBuffer sb )
    {
//      call comment
        if( !"".equals( e.getComment() )  )
        {
            String[] comment = beautify( e.getComment(), 70  ); 
            if( 1 == comment.length )
              sb.append( "   { " + comment[ 0 ] + " }\n" );
            else
            {
                sb.append( "   { " + comment[ 0 ] + "\n" );
                int j = 1; 
                while( j < comment.length - 1 )
                  sb.append( "     " + comment[ j++ ] + "\n" );
                sb.append( "     " + comment[ comment.length - 1 ] + " }\n" );
            }
        }
        
        String retType = "";
        if( null != e.getBusinessClassInstance() )
        {
            Class clazz = Example.getClass( e.getReturnType() );
            
            if( void.class.equals( clazz ) )
                retType = "   instanceOf" + e.getShortName()+ "." + mName + "( ";
            else
            {
                if( null == clazz ) retType = e.getReturnType().name;
                else 
                    retType = MethodInvoker.getTypeString( clazz );
                // The result goes to the call id that printVar declared, and the method is called
                // on the constant that generate declared for this short name.
                retType = "   " + e.getCallId() + " := instanceOf" + e.getShortName() + "." + mName + "( ";
            }
        }
        else if( null != e.getInstanceName() )
        {
            Class clazz = Example.getClass( e.getReturnType() );
            
            if( void.class.equals( clazz ) )
                retType = "   " + e.getInstanceName() + "." + mName + "( ";
            else
            {
                if( null == clazz ) retType = e.getReturnType().name;
                else 
                    retType = MethodInvoker.getTypeString( clazz );
                retType = "      " + e.getCallId() + " := " + e.getInstanceName() + "." + mName + "( ";
            }
        }
        else
        {
            // With neither a business class instance nor an instance name, the capitalized method
            // name is treated as a class and constructed. printVar declares the call id with the
            // same name; Delphi identifiers are case-insensitive, so the differing capitalization
            // still matches.
            retType = "   " + e.getCallId() + " := " + mName + ".Create( ";
        }
        
        sb.append( retType );
        sb.append( "\n" );
        for( int j = 0; j < names.length; j++ )
        {
           
            // Reference parameters are passed as their literal text. All other parameters are
            // passed by the name of the constant that printConstant declared.
            if( isRef[ j ] )
                sb.append( "      " + valueLiterals[ j ]  );
            else
            {
                Class pClass = Example.getClass( types[ j ] );
                if( null != pClass )
                {
                    if( pClass.isArray() )
                    {
                        try
                        {
                            Object o = MethodInvoker.initArray( pClass.getComponentType(), values[ j ] );
                            // An array whose first dimension is zero has no constant, because
                            // printConstant skips it, so nil is passed instead.
                            if( 0 == MethodInvoker.getArrayDimensions( o )[ 0 ] )
                            {
                                if( 1 == MethodInvoker.getArrayDimension( o) )
                                    sb.append( "      nil" );
                                else if( 2 == MethodInvoker.getArrayDimension( o ) )
                                    sb.append( "      nil" );
                            }
                            else
                            {
                                // Two-dimensional constants are passed by name when VER160 is
                                // defined, and otherwise cast to the alias declared near the top
                                // of the program.
                                if( 1 == MethodInvoker.getArrayDimension( o) )
                                    sb.append( "      " + names[ j ] );
                                else if( 2 == MethodInvoker.getArrayDimension( o ) )
                                    sb.append( "      {$IFDEF VER160}" + names[ j ] 
                                               + "{$ELSE}TArrayOfArrayOfSystem_Double(" + names[ j ] + "){$ENDIF}" );
                            }
                        }
                        catch( Exception ex )
                        {
                           throw new IllegalArgumentException( names[ j ] + " = " + values[ j ], ex );
                        }
                    }
                    else
                       sb.append(  "      " + names[ j ] );
                }
                else
                   sb.append(  "      " + names[ j ] );
            }  
            // The comma comes before the trailing "// name" comment, so a line reads "      x,  //
            // x". Only the last argument has no comma.
            if( j < names.length - 1 )
                sb.append( ", " );
            sb.append( " // " + names[ j ] + "\n");  
        }
        sb.append( "   );\n" );
    }

    /**
     * Declares myProcess and one result variable per example. Examples called on a component or
     * instance get a variable only when their return type is not void.
     */
    private void printVar( Example[] examples, StringBuffer sb )
    {
        sb.append( "\nvar\n" );
        sb.append( "   myProcess : Process;\n" );
        
        for( int i = 0; i < examples.length; i++ )
        {
            String type = "";     
            if( null == examples[ i ].getBusinessClassInstance() 
               && null == examples[ i ].getInstanceName() ) 
            {
                
                // Constructor examples declare the call id with the method name as its type,
                // because printCall assigns the new object to it.
                sb.append( "   " + examples[ i ].getCallId() + " : " + examples[ i ].getMethodName() + ";\n" );
            }
            else
            {
                Class retType = Example.getClass( examples[ i ].getReturnType() );
                if( !void.class.equals( retType ) )
                {
                    // A return type without a Java class is declared by its own name.
                    if( null == retType )
                        type = "   " + examples[ i ].getCallId() + " : " + examples[ i ].getReturnType().name + ";\n";
                    else if( retType.isArray() && 2 == MethodInvoker.getArrayDimensionFromClass( retType ) )
                    {  
                        // Two-dimensional results use a fixed outer bound of 1000 with open inner
                        // rows. The comment at the print loop explains how that loop stops at the
                        // first empty row.
                        type = "   " + examples[ i ].getCallId() + " : " +
                        "Array[0..1000] of Array of " + MethodInvoker.getLanguageSpecificTypeName( MethodInvoker.getArrayClassFromClass( retType ), "delphi") + ";\n";
                    }
                    else
                        type = "   " + examples[ i ].getCallId() + " : " +    MethodInvoker.getLanguageSpecificTypeName( retType, "delphi" ) + ";\n";
                    sb.append( type );
                }
            }        
        }

    }

    /**
     * Declares one typed constant per non-reference parameter, named after the parameter, so
     * printCall can pass it by name. Reference parameters get nothing here, since their literal is
     * passed directly. Nothing is written when there are no parameters.
     */
    private void printConstant( Example e, String[] values, String[] valueLiterals, 
                       String[] names, Type[] types, boolean[] isRef, StringBuffer sb )    
    {
 
        if( null == names || 0 == names.length ) return; 
        for( int i = 0; i < names.length; i++ )
        {
            if( !isRef[ i ] )
            {
                Class pClass = Example.getClass( types[ i ] );
                if( null == pClass )
                {
                    // A type with no Java class is declared by its own name, with the literal text
                    // as its value.
                    sb.append( "   " +  names[ i ] + " : " + 
                            types[ i ].name + " = " + valueLiterals[ i ] + ";\n" );
                }
                else if( pClass.isArray() )
                {
                    try
                    {
                        // The array is built from the value so its real dimensions can be read.
                        // Each dimension becomes a static bound, so dims [2, 3] give "Array[0..1]
                        // of Array[0..2] of " followed by the element type.
                        Object o = MethodInvoker.initArray( pClass.getComponentType(), values[ i ] );
                        int[] dim = MethodInvoker.getArrayDimensions( o );
                        
                        // An empty first dimension writes no constant at all. printCall passes nil
                        // in that case.
                        if( 0 != dim[ 0 ] )
                        {   
                            sb.append( "   " +  names[ i ] + " : " ); 
                            for( int j = 0; j < dim.length; j++ )
                                sb.append( "Array[0.." + ( dim[ j ] - 1 ) + "] of " );
                            sb.append( MethodInvoker.getLanguageSpecificTypeName( 
                                       MethodInvoker.getTypeString( MethodInvoker.getArrayClassFromClass( pClass ) ) , "delphi" ) + " = " );             
                               
                            if( 1 == MethodInvoker.getArrayDimension( o ) )
                            {
                                sb.append( MethodInvoker.arrayInitString( o, "delphi" ) );
                            }
                            else
                            {  
                                // Rows of a two-dimensional initializer are placed on separate
                                // lines indented by six spaces. The closing parentheses removed by
                                // beautify2DArray are put back after each row.
                                int k = 0;
                                String separator = "      ";
                                String array = MethodInvoker.arrayInitString( o, "delphi" );
                                String[] ary = beautify2DArray( array );

                                if( 1 == ary.length && 1 == ary[ 0 ].length() )
                                    sb.append( "( )" );
                                else
                                   for( k = 0; k < ary.length; k++ )
                                   {
                                       if( k != 0 )
                                           sb.append( " " + separator + ary[ k ].substring( 2 ) );
                                       else
                                           sb.append( "\n" + separator + ary[ k ] );
                                       if( k != ary.length - 1 )
                                           sb.append( "),\n" ); 
                                       else
                                           sb.append( "))" );
                                   }
                            } 
                            sb.append( ";\n" );
                        }
                    }
                    catch( Exception ex )
                    {
                        throw new IllegalArgumentException( names[ i ] + " = " + values[ i ], ex );
                    }
                }
                else
                {                 
                    // Scalars are declared with their Delphi type name and the raw value, not the
                    // display literal.
                    sb.append( "   " + names[ i ] + " : " + MethodInvoker.getLanguageSpecificTypeName(
                               MethodInvoker.getTypeString( pClass ),"delphi") + " = " + values[ i ] + ";\n" );
                } 
            }
        }
        // The buffer starts empty for each example, so a non-zero length means at least one
        // constant was written and a "const" heading is needed.
        if( 0 != sb.length() )
           sb.insert( 0, "const\n" );
    }    
    
    /**
     * Null or empty input is returned unchanged. Otherwise only the first character is
     * upper-cased, so "add" becomes "Add".
     */
    private static String capitalize( String s )
    {
       if( null == s || 0 == s.length() ) 
          return s;
       else
          return "" + Character.toUpperCase( s.charAt( 0 ) ) + s.substring( 1 );
    }
    
    /**
     * The ')' characters themselves are not kept, and the tokenizer skips empty pieces, so callers
     * must add the closing parentheses back.
     */
    public static final String[] beautify2DArray( String code )
    {
        StringTokenizer st = new StringTokenizer( code, ")" );
        Vector v = new Vector();
        while( st.hasMoreTokens() )
            v.add( st.nextToken() );
        return (String[]) v.toArray( new String[ 0 ] );
    }
    
    /**
     * Prints a two-dimensional array to standard output, one row per line. The first row drops the
     * first character of the prefix, and later rows drop their leading ", ". A single piece of
     * length one prints "{ }".
     */
    public static final void display2DArray( String prefix, Object ary )
    {
        String[] sary = beautify2DArray( MethodInvoker.arrayToString( ary, ", " ) );

        if( 1 == sary.length && 1 == sary[ 0 ].length() )
            System.out.println( "{ }" );
        else
            for( int i = 0; i < sary.length; i++ )
            {
               if( i != 0 )
                    System.out.print( prefix + sary[ i ].substring( 2 ) );
               else
                    System.out.print( prefix.substring( 1 ) + sary[ i ] );
               if( i != sary.length - 1 ) System.out.println( "}," );
               else System.out.println( "}}" );
           }
    }

    /**
     * Keeps the directory entries whose names end in ".pas". File.list returns null when the path
     * is not a readable directory, so exampleDir must be one. The order of the entries, and
     * therefore of the uses clause, is not specified by File.list.
     */
    private static final String[] unitList( String exampleDir )
    {
        String[] list = new File( exampleDir + System.getProperty( "file.separator" ) ).list();

        Vector v = new Vector();

        for( int i = 0; i < list.length; i++ )
            if( list[ i ].matches( ".*\\.pas" ) )
                v.add( list[ i ] );
        return (String[]) v.toArray( new String[ 0 ]  );
    }
    
    /**
     * Counts the separators after the last "Full" in the path and returns one "..\" per separator.
     * For "C:\x\Full\a\b" with "\" as the separator, the rest is "\a\b", which gives "..\..\". A
     * trailing separator counts too. Without "Full" the result is empty.
     */
    private static final String prefixPath( String exampleDir )
    {
        int i = exampleDir.lastIndexOf( "Full" );
        if( -1 == i ) return "";
        String result = "";
        String rest = exampleDir.substring( i + 4 );
        String separator = System.getProperty("file.separator");

        while( true )
        {
            i = rest.indexOf( separator );
            if( -1 == i ) return result;
            result += "..\\";
            rest = rest.substring( i + separator.length() );
        }
    }

}
