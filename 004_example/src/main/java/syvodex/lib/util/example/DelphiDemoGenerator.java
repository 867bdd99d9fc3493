/*
 * Generates a Delphi for .NET console client for a list of examples and writes three files into
 * the output directory: a .dpr program, a .cfg compiler switch file and a .bdsproj project file.
 * generate builds the whole program in one StringBuffer in a fixed order: uses clause, a type, the
 * instance constants, global variables from printVar, output helpers, one procedure p_i per
 * example and a main block that calls them. Each p_i gets its local constants from printConstant
 * and its call statement from printCall. printVar, printConstant and printCall must agree on the
 * call ids, the "instanceOf" constant names and which arrays get constants or nil. After the .dpr
 * is written, the buffer is cleared and reused for the other two files.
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

public class DelphiDemoGenerator
extends Generator
{

  /**
   * Writes <name>Client.dpr, <name>Client.cfg and <name>Client.bdsproj into outputDir, encoding
   * the text with the platform default charset through getBytes(). Each stream is closed in a
   * finally block, so an IOException during a write still closes that file, but the files after it
   * are not written. An IllegalArgumentException naming the parameter and its value is thrown when
   * an array parameter value cannot be turned into an array.
   */
  public void generate(QuestionAnswer answerDefinition, String outputDir)
  throws IOException
  {
    // generate unit includes
    String[] units = unitList(outputDir);

    // generate console dpr
    TreeSet packages = new TreeSet();
    Example[] examples = answerDefinition.getExamples();
    String app = answerDefinition.getName();
    StringBuffer buf = new StringBuffer();
    buf.append("program " + app + "Client;\n");
    buf.append("\n{$APPTYPE CONSOLE}\n");
    // The compiler directive references the assembly by a path relative to the "Demo" directory:
    // prefixPath gives one "..\" per level below it, and dllName renames the assembly (see dllName
    // for a traced example).
    buf.append("\n{%DelphiDotNetAssemblyCompiler '" + prefixPath(outputDir));
    buf.append(dllName(answerDefinition.getAssembly()));
    buf.append("'}\n");
    buf.append("\nuses\n");
    buf.append("   SysUtils,\n");
    buf.append("   System.Diagnostics,\n");
    buf.append("   System.ComponentModel,\n");
    // imports() must map "delphi" to a List, or the cast and the call fail. The namespace is added
    // only when the list does not already contain it, so it never appears twice in the uses
    // clause.
    if (!((List)answerDefinition.imports().get("delphi")).contains(answerDefinition.getNamespace()))
      buf.append("   " + answerDefinition.getNamespace() + ",\n");
    for (Iterator i = ((List)answerDefinition.imports().get("delphi")).iterator(); i.hasNext(); )
      buf.append("   " + i.next() + ",\n");
    // substring drops the four characters of ".pas". i is incremented only inside units[i++],
    // which Java evaluates after the substring call, so both parts of the entry use the same file
    // name.
    for (int i = 0; i < units.length; )
      buf.append("   " + units[i].substring(0, units[i].length() - 4) + " in '" + units[i++] + "',\n");
    // Every uses entry ends with ",\n", and the three fixed units guarantee at least one such
    // entry. Replacing the character two places from the end turns the last comma into the
    // semicolon that closes the clause.
    buf.replace(buf.length() - 2, buf.length() - 1, ";");

    // define arrays
    buf.append("\ntype\n");
    // printCall casts two-dimensional constant arguments to this type when VER160 is not defined.
    buf.append("   TArrayOfArrayOfSystem_Double = Array of Array of Double;\n");

    // define business class instances
    buf.append("\n{used components}\n");
    buf.append("const\n");
    // The TreeSet removes duplicate short names and sorts them, so each class gets exactly one
    // instance constant, and the declarations come out in alphabetical order.
    TreeSet instances = new TreeSet();
    for (int i = 0; i < examples.length; i++)
    {
      if (null != examples[i].getShortName()) instances.add(examples[i].getShortName());
    }
    for (Iterator i = instances.iterator(); i.hasNext(); )
    {
      Object instance = i.next();
      // For a short name "Calc" this emits "instanceOfCalc : Calc = Calc.Create();". printCall
      // refers to the same "instanceOf" name.
      buf.append("   instanceOf" + instance + " : " + instance + " = " + instance + ".Create();\n");
    }
    StringBuffer varBuf = new StringBuffer();
    // The global var section must come before the procedures, because they all use myProcess and
    // the call-id variables.
    printVar(examples, varBuf);
    buf.append(varBuf.toString());

    // create initialize procedure
    buf.append("procedure initializeWriteByLinePrinter ();\n");
    buf.append("begin\n");
    buf.append("  myProcess := Process.Create;\n");
    buf.append("  myProcess.StartInfo.FileName := 'more.com';\n");
    buf.append("  myProcess.StartInfo.UseShellExecute := False;\n");
    buf.append("  myProcess.StartInfo.RedirectStandardInput := True;\n");
    buf.append("  myProcess.Start();\n");
    buf.append("  myProcess.StandardInput.AutoFlush := True;\n");
    buf.append("end;\n\n");

    // create shutdown procedure
    buf.append("procedure shutDownWriteLineByLinePrinter();\n");
    buf.append("begin\n");
    buf.append("   myProcess.StandardInput.Close;\n");
    buf.append("   myProcess.WaitForExit;\n");
    buf.append("\n");
    buf.append("   writeln( 'Press Return to continue...' );\n");
    buf.append("   readln;\n");
    buf.append("end;\n\n");

    // create helper procedures
    buf.append("function numberToStr (number : Double; first : Integer; last : Integer) : String;\n");
    buf.append("var\n");
    buf.append("  text : String;\n");
    buf.append("begin\n");
    buf.append("  Str (number:first:last, text);\n");
    buf.append("  Result := text;\n");
    buf.append("end;\n");
    buf.append("\n");
    buf.append("procedure writeLineByLine (text : String) overload;\n");
    buf.append("begin\n");
    buf.append("  myProcess.StandardInput.WriteLine (text);\n");
    buf.append("end;\n");
    buf.append("\n");
    buf.append("procedure writeLineByLine (number : Double; first : Integer; last : Integer) overload;\n");
    buf.append("begin\n");
    buf.append("  writeLineByLine(numberToStr (number, first, last));\n");
    buf.append("end;\n");
    buf.append("\n");
    buf.append("procedure writeLineByLine (number : Integer) overload;\n");
    buf.append("begin\n");
    buf.append("  writeLineByLine(IntToStr(number));\n");
    buf.append("end;\n");
    buf.append("\n");
    buf.append("procedure writeIncompleteLine (text : String) overload;\n");
    buf.append("begin\n");
    buf.append("  myProcess.StandardInput.Write (text);\n");
    buf.append("end;\n");
    buf.append("\n");
    buf.append("procedure writeIncompleteLine (number : Double; first : Integer; last : Integer) overload;\n");
    buf.append("begin\n");
    buf.append("  writeIncompleteLine(numberToStr (number, first, last));\n");
    buf.append("end;\n");
    buf.append("\n");
    buf.append("procedure writeIncompleteLine (number : Integer) overload;\n");
    buf.append("begin\n");
    buf.append("  writeIncompleteLine(IntToStr(number));\n");
    buf.append("end;\n");

    // display array
    buf.append("\nprocedure displayArray( var a : Array of Double );\n");
    buf.append("var\n");
    buf.append("   i : Integer;\n");
    buf.append("begin\n");
    buf.append("   writeIncompleteLine( '(' );\n");
    buf.append("   for i := low(a) to high(a) do\n");
    buf.append("      if i < high(a) then writeIncompleteLine( numberToStr(a[i],1,4) + ', ' )\n");
    buf.append("      else writeIncompleteLine(a[i],1,4);\n");
    buf.append("   writeIncompleteLine( ')' );\n");
    buf.append("   writeLineByLine( ' ' );\n");
    buf.append("end;\n\n");

    // create procedures for examples 
    for (int i = 0; i < examples.length; i++)
    {
      if (examples[i].isParamCall())
      {
      }
      // The capitalized name is used only in the generated call. The description and signature
      // lines use the name unchanged.
      String method = capitalize(examples[i].getMethodName());
      String[] values = examples[i].getParamValues();
      // values feeds the array and typed constants and the array arguments. initStr feeds the
      // printed "name = value" lines, constants whose type has no Java class, and by-reference
      // arguments.
      String[] initStr = examples[i].getParamValuesCopy();
      String[] names = examples[i].getParamNames();
      for (int j = 0; j < names.length; j++)
      {
        // "function" is a reserved word in Delphi, so a parameter with that name becomes
        // "function1" in every constant, argument and printed line.
        if ("function".equals(names[j])) names[j] = names[j] + '1';
      }
      Type[] types = examples[i].getParamTypes();
      boolean[] isRef = examples[i].getIsRef();

      // build procedure routine
      buf.append("\nprocedure p_" + i + ";\n");

      // declare constants
      StringBuffer constBuf = new StringBuffer();
      // constBuf is fresh for each example, so the "const" keyword that printConstant adds depends
      // only on this example's parameters.
      printConstant(examples[i], values, initStr, names, types, isRef, constBuf);
      buf.append(constBuf.toString());

      // declare loop counter for two-dimensional results
      Class clazz = Example.getClass(examples[i].getReturnType());
      // Only a two-dimensional result needs the loop counter i, because it is printed by a for
      // loop. One-dimensional and scalar results are printed without one.
      if (null != clazz && clazz.isArray() && 2 == MethodInvoker.getArrayDimensionFromClass(clazz))
      {
        buf.append("var\n");
        buf.append("   i : Integer;\n");
      }

      // start procedure body
      buf.append("begin\n");
      // For examples where isParamCall is true, the description, signature, question, parameters
      // and answer are all skipped, and only the call is emitted.
      if (!examples[i].isParamCall())
      {
        buf.append("   writeLineByLine( ' ' );\n");
        buf.append("   writeLineByLine( ' ' );\n");

        // add description header and text
        String[] desc = beautify(examples[i].getExampleDesc().replaceAll("'", "`"), 70);
        String[] box = boxText(desc, "+");
        for (int k = 0; k < box.length; )
          buf.append("   writeLineByLine( '" + box[k++] + "' );\n");
        buf.append("   writeLineByLine( ' ' );\n");
        buf.append("   writeLineByLine( ' Within this example we test the following method:' );\n");
        buf.append("   writeLineByLine( ' ' );\n");

        // add method signature
        String[] declare = beautifyMethod(MethodInvoker.methodString(examples[i].getMethodName(),
                                          examples[i].getParamTypes(),
                                          examples[i].getParamNames()), "java");
        // The continuation lines of the signature are indented by 3 plus the method name length,
        // so that they line up under the first parameter.
        int indent = 3 + examples[i].getMethodName().length();
        StringBuffer indentBuf = new StringBuffer();
        for (int k = 0; k < indent; k++) indentBuf.append(' ');
        // Every signature line except the last ends with a comma inside the literal.
        buf.append("   writeLineByLine( '    " + declare[0]);
        if (declare.length > 1) buf.append(",' );\n");
        else buf.append("' );\n");
        for (int k = 1; k < declare.length; k++)
          if (k < declare.length - 1) buf.append("   writeLineByLine( '  " + indentBuf.toString() + declare[k] + ",' );\n");
          else buf.append("   writeLineByLine( '  " + indentBuf.toString() + declare[k] + "' );\n");
        buf.append("   writeLineByLine( ' ' );\n");

        // add question to exercise
        if (0 < examples[i].getQuestion().length())
        {
          String[] qHeading = doubleLine(new String[] { "Question:" });
          for (int k = 0; k < qHeading.length; )
            buf.append("   writeLineByLine( ' " + qHeading[k++] + "' );\n");
          buf.append("   writeLineByLine( ' ' );\n");
          try
          {
            // If formatting throws StringIndexOutOfBoundsException, the question text is left out,
            // but its heading and the blank lines around it stay.
            Line[] line = formatHTML("{html}" + examples[i].getQuestion().replaceAll("'", "`") + "{/html}");
            for (int k = 0; k < line.length; )
              buf.append("   writeLineByLine( '    " + line[k++].getOutput() + "' );\n");
          }
          catch (StringIndexOutOfBoundsException e)
          {}
          buf.append("   writeLineByLine( ' ' );\n");
        }

        // The parameter heading appears only when the method takes parameters.
        if (0 < values.length)
        {
          String[] qHeading = doubleLine(new String[] { "Parameter values required to solve this problem:" });
          // add parameter heading
          for (int k = 0; k < qHeading.length; )
            buf.append("   writeLineByLine( ' " + qHeading[k++] + "' );\n");
          buf.append("   writeLineByLine( ' ' );\n");
        }

        // add parameter pre-definition output code
        for (int j = 0; j < values.length; j++)
          if (!isRef[j])
            if (null != Example.getClass(types[j]))
              if (Example.getClass(types[j]).isArray())
                // generate array creation output
                if (2 == MethodInvoker.getArrayDimensionFromClass(Example.getClass(types[j]))) // only two-dimensional arrays so far
                {
                  // The padding is six spaces plus the name length, so rows after the first start
                  // under the first row, past "name = ".
                  buf.append("   writeLineByLine( '    " + names[j] + " = ");
                  String padding = "      ";
                  for (int k = 0; k < names[j].length(); k++)
                    padding += ' ';
                  try
                  {
                    // beautify2DArray splits on ')', which removes every closing parenthesis. The
                    // loop below adds them back: ")," after each row and "))" after the last one.
                    // substring(2) drops the separator that is left at the start of each later
                    // row.
                    String[] dimInit = beautify2DArray(MethodInvoker.arrayToString(MethodInvoker.initArray(Example.getClass(types[j]).getComponentType(), initStr[j]), ", ", "delphi"));
                    // A single token of length 1 means the array has no rows, and it is printed as
                    // "( )".
                    if (1 == dimInit.length && 1 == dimInit[0].length()) buf.append("( )' );\n");
                    else
                      for (int k = 0; k < dimInit.length; k++)
                      {
                        if (k != 0) buf.append("   writeLineByLine( ' " + padding + dimInit[k].substring(2));
                        else buf.append(dimInit[k]);
                        if (k != dimInit.length - 1) buf.append("),' );\n");
                        else buf.append("))' );\n");
                      }
                  }
                  catch (Exception e) { throw new IllegalArgumentException(names[j] + " = " + initStr[j], e); }
                }
                else
                // one-dimensional arrays
                  try
                  {
                    // A one-dimensional parameter is printed on a single line, using arrayToString
                    // without the "delphi" argument.
                    Object init = MethodInvoker.initArray(Example.getClass(types[j]).getComponentType(), initStr[j]);
                    buf.append("   writeLineByLine( '    " + names[j] + " = ");
                    buf.append(MethodInvoker.arrayToString(init, ", "));
                    buf.append("' );\n");
                  }
                  catch (Exception e) { throw new IllegalArgumentException(names[j] + " = " + initStr[j], e); }
              else buf.append("   writeLineByLine( '    " + names[j] + " = " + initStr[j] + "' );\n");
            else buf.append("   writeLineByLine( '    " + names[j] + " = " + initStr[j] + "' );\n");
          else buf.append("   writeLineByLine( '    " + names[j] + " = " + initStr[j] + "' );\n");
      }

      // generate call of method
      StringBuffer call = new StringBuffer();
      // Emits an optional brace comment, then the call assigned to the call id, with one argument
      // per line.
      printCall(examples[i], method, values, initStr, names, types, isRef, call);
      buf.append(call.toString());

      // print function/method return value
      if (!examples[i].isParamCall() && !void.class.equals(Example.getClass(examples[i].getReturnType())))
      {
        // add answer heading
        String[] aHeading = doubleLine(new String[] { "Answer evaluated:" });
        for (int k = 0; k < aHeading.length; )
          buf.append("   writeLineByLine( ' " + aHeading[k++] + "' );\n");
        buf.append("   writeLineByLine( ' ' );\n");
        String[] line = beautify(examples[i].getAnswer().replaceAll("'", "`"), 70);
        for (int k = 0; k < line.length; )
          buf.append("   writeLineByLine( '    " + line[k++] + "' );\n");
        buf.append("   writeLineByLine( ' ' );\n");
        clazz = Example.getClass(examples[i].getReturnType());
        if (null != clazz && !void.class.equals(clazz))
        {
          // print return value
          if (clazz.isArray())
          {
            // see if it is a two dimensional array
            if (2 == MethodInvoker.getArrayDimensionFromClass(clazz))
            {
              buf.append("   writeIncompleteLine( '       ' );\n");
              String id = examples[i].getCallId();
              // The outer array has 1001 fixed rows (see printVar), so the loop stops at the first
              // unused empty row, whose high() is -1.
              buf.append("   for i := 0 to high(" + id + ") do\n");
              buf.append("      if 0 > high(" + id + "[i]) then break\n");
              buf.append("      else displayArray(" + id + "[i]);\n");
            }
            else
            {
              // one-dim
              buf.append("   writeIncompleteLine( '       ' );\n");
              buf.append("   displayArray( " + examples[i].getCallId() + " );\n");
            }
          }
          else
          {
            String prefix = "";
            String postfix = "";
            // Float and double results get ",1,4", which selects the Double overload. A result of
            // 2.5 prints as 2.5000. Other results use the single-argument Integer or String
            // overload.
            if (float.class.equals(clazz) || double.class.equals(clazz))
            {
              // act as if printing with "printf( "%0.4f" );
              postfix = ",1,4";
            }
            prefix += examples[i].getCallId();
            prefix += postfix;
            buf.append("   writeIncompleteLine( '       ' );\n");
            buf.append("   writeLineByLine( " + prefix + " )\n");
          }
        }
      }
      buf.append("end;\n");
    }

    // generate main driver method
    buf.append("\nbegin\n");

    // initialize I/O
    buf.append("   initializeWriteByLinePrinter;\n");

    // write examples header
    buf.append("   writeLineByLine( ' ' );\n");
    buf.append("   writeLineByLine( ' ' );\n");
    buf.append("   writeLineByLine( ' ' );\n");
    // The banner is centred in 80 columns by integer division. A box 41 wide gets (80 - 41) / 2 =
    // 19 spaces. A box wider than 80 gives a negative count, so the loop adds no padding.
    String[] heading = boxText(beautify(app + " Console Client Example", 70), "#");
    int indent = (80 - heading[0].length()) / 2;
    String blank = "";
    for (int i = 0; i < indent; i++) blank += ' ';
    for (int i = 0; i < heading.length; )
      buf.append("   writeLineByLine( ' " + blank + heading[i++] + "' );\n");

    // append overview from question and answer header file
    buf.append("   writeLineByLine( ' ' );\n");
    // The Overview section is emitted only when the overview text is not empty. Its quotes are
    // replaced as in the questions.
    if (0 < answerDefinition.getOverview().length())
    {
      heading = doubleLine(new String[] { "Overview" });
      for (int i = 0; i < heading.length; )
        buf.append("   writeLineByLine( ' " + heading[i++] + "' );\n");
      buf.append("   writeLineByLine( ' ' );\n");
      {
        try
        {
          Line[] line = formatHTML("{html}" + answerDefinition.getOverview().replaceAll("'", "`") + "{/html}");
          for (int i = 0; i < line.length; )
            buf.append("   writeLineByLine( '   " + line[i++].getOutput() + "' );\n");
        }
        catch (StringIndexOutOfBoundsException e)
        {}
      }
      buf.append("   writeLineByLine( ' ' );\n");
    }
    buf.append("   writeLineByLine( ' Press ENTER or SPACE to scroll down.' );\n");
    buf.append("   writeLineByLine( ' ' );\n");

    // execute example procedures
    buf.append("   try\n");
    // All p_i calls share one try block. An exception in one example skips the examples after it,
    // and its text is printed. The closing banner and shutdown still run.
    for (int i = 0; i < examples.length; i++)
    {
      buf.append("      p_" + i + ";\n");
    }
    buf.append("   except\n");
    buf.append("      on E : Exception do writeLineByLine( E.ToString );\n");
    buf.append("   end;\n");
    buf.append("   writeLineByLine( ' ' );\n");

    // This banner is centred the same way as the opening one.
    heading = boxText(beautify("Please scroll up to the top of the console to view the examples", 70), "-");
    indent = (80 - heading[0].length()) / 2;
    blank = "";
    for (int i = 0; i < indent; i++) blank += ' ';
    for (int i = 0; i < heading.length; )
      buf.append("   writeLineByLine( ' " + blank + heading[i++] + "' );\n");
    buf.append("   writeLineByLine( ' ' );\n");
    buf.append("   shutDownWriteLineByLinePrinter;\n");

    // close procedure
    buf.append("end.\n\n");

    // output buffer to console's dpr
    FileOutputStream out = new FileOutputStream(outputDir + System.getProperty("file.separator") + answerDefinition.getName() + "Client.dpr");
    try
    {
      out.write(buf.toString().getBytes());
      out.flush();
    }
    finally
    {
      out.close();
    }

    // generate cfg
    buf.delete(0, buf.length());
    buf.append("-$A-\n");
    buf.append("-$B-\n");
    buf.append("-$C+\n");
    buf.append("-$D+\n");
    buf.append("-$E-\n");
    buf.append("-$F-\n");
    buf.append("-$G+\n");
    buf.append("-$H+\n");
    buf.append("-$I+\n");
    buf.append("-$J-\n");
    buf.append("-$K-\n");
    buf.append("-$L+\n");
    buf.append("-$M-\n");
    buf.append("-$N+\n");
    buf.append("-$O+\n");
    buf.append("-$P+\n");
    buf.append("-$Q-\n");
    buf.append("-$R-\n");
    buf.append("-$S-\n");
    buf.append("-$T-\n");
    buf.append("-$U-\n");
    buf.append("-$V+\n");
    buf.append("-$W-\n");
    buf.append("-$X+\n");
    buf.append("-$YD\n");
    buf.append("-$Z1\n");
    buf.append("-cg\n");
    buf.append("-vn\n");
    buf.append("-AWinTypes=Borland.Vcl.Windows;WinProcs=Borland.Vcl.Windows;DbiTypes=BDE;DbiProcs=BDE;DbiErrs=BDE;\n");
    buf.append("-H+\n");
    buf.append("-W+\n");
    buf.append("-M\n");
    buf.append("-$M4096,1048576\n");
    buf.append("-K$00400000\n");
    out = new FileOutputStream(outputDir + System.getProperty("file.separator") + answerDefinition.getName() + "Client.cfg");
    try
    {
      out.write(buf.toString().getBytes());
      out.flush();
    }
    finally
    {
      out.close();
    }

    // generate bdsproj
    buf.delete(0, buf.length());
    buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    buf.append("<BorlandProject>\n");
    buf.append("\t<PersonalityInfo>\n");
    buf.append("\t\t<Option>\n");
    buf.append("\t\t\t<Option Name=\"Personality\" Type=\"String\">DelphiDotNet.Personality</Option>\n");
    buf.append("\t\t\t<Option Name=\"ProjectType\" Type=\"String\"></Option>\n");
    buf.append("\t\t\t<Option Name=\"Version\" Type=\"String\">1.0</Option>\n");
    buf.append("    </Option>\n");
    buf.append("\t</PersonalityInfo>\n");
    buf.append("\t<DelphiDotNet.Personality>\n");
    buf.append("\t\t<Source>\n");
    buf.append("\t\t\t<Source Name=\"MainSource\" Type=\"String\">" + answerDefinition.getName() + "Client.dpr</Source>\n");
    buf.append("\t\t</Source>\n");
    buf.append("\t\t<FileVersion>\n");
    buf.append("\t\t\t<FileVersion Name=\"Version\" Type=\"String\">7.0</FileVersion>\n");
    buf.append("\t\t</FileVersion>\n");
    buf.append("    <FileList>\n");
    buf.append("      <File FileName=\"\" ContainerId=\"\" ModuleName=\"SysUtils\"/>\n");
    buf.append("      <File FileName=\"" + prefixPath(outputDir) + dllName(answerDefinition.getAssembly()) + "\" ContainerId=\"" + dllName(answerDefinition.getAssembly()) + "\" ModuleName=\"" + dllName(answerDefinition.getAssembly()) + "\"/>\n");
    buf.append("    </FileList>\n");
    buf.append("  </DelphiDotNet.Personality>\n");
    buf.append("</BorlandProject>\n");
    out = new FileOutputStream(outputDir + System.getProperty("file.separator") + answerDefinition.getName() + "Client.bdsproj");
    try
    {
      out.write(buf.toString().getBytes());
      out.flush();
    }
    finally
    {
      out.close();
    }
  }

  /**
   * Splits the name at dots, replaces a "Libraries" segment with "DelphiLibraries" and appends
   * "Demo" to the second-to-last segment. "X.Libraries.Stats.dll" becomes
   * "X.DelphiLibraries.StatsDemo.dll". StringTokenizer skips empty segments, so "a..b" is treated
   * as "a.b".
   */
  private final static String dllName(String name)
  {
    StringTokenizer t = new StringTokenizer(name, ".");
    Vector v = new Vector();

    while (t.hasMoreTokens()) v.add(t.nextToken());
    String[] s = (String[])v.toArray(new String[0]);
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < s.length; i++)
    {
      // A "Libraries" segment in second-to-last position is renamed only to "DelphiLibraries",
      // because this check comes first and blocks the "Demo" suffix.
      if ("Libraries".equals(s[i])) buf.append("DelphiLibraries");
      else if (i == s.length - 2) buf.append(s[i] + "Demo");
      else buf.append(s[i]);
      if (i < s.length - 1) buf.append(".");
    }
    return buf.toString();
  }

  /**
   * Chooses one of three call forms: through the business-class instance constant, through a named
   * instance, or as a constructor call. Only the constructor form always assigns to the call id.
   * The other two assign only when the return type is not void.
   */
  private void printCall(Example example,
                         String method,
                         String[] values,
                         String[] initStr,
                         String[] names,
                         Type[] types,
                         boolean[] isRef,
                         StringBuffer rc)
  {
    String call = "";
    Class clazz;

    // A one-line comment gets "{ ... }" on one line. A longer comment opens the brace on the first
    // line and closes it after the last.
    if (!"".equals(example.getComment()))
    {
      String[] line = beautify(example.getComment(), 70);
      if (1 == line.length) rc.append("   { " + line[0] + " }\n");
      else
      {
        rc.append("   { " + line[0] + "\n");
        for (int i = 1; i < line.length - 1; )
          rc.append("     " + line[i++] + "\n");
        rc.append("     " + line[line.length - 1] + " }\n");
      }
    }
    if (null != example.getBusinessClassInstance())
    {
      clazz = Example.getClass(example.getReturnType());
      if (void.class.equals(clazz))
        call += "   instanceOf" + example.getShortName() + "." + method + "( ";
      else
      {
        call += "   " + example.getCallId() + " := instanceOf" + example.getShortName() + "." + method + "( ";
      }
    }
    else if (null != example.getInstanceName())
    {
      clazz = Example.getClass(example.getReturnType());
      if (void.class.equals(clazz))
      {
        call += "   " + example.getInstanceName() + "." + method + "( ";
      }
      else
      {
        call += "      " + example.getCallId() + " := " + example.getInstanceName() + "." + method + "( ";
      }
    }
    else
    {
      // The constructor form assigns to the call id, which printVar declares with the method name
      // as its type.
      call = "   " + example.getCallId() + " := " + method + ".Create( ";
    }

    rc.append(call + "\n");

    // Each argument goes on its own line with a trailing "// name" comment. The separating comma
    // is written before that comment so the comment does not hide it.
    for (int i = 0; i < names.length; i++)
    {
      // By-reference parameters get no constant from printConstant, so their init string is
      // written as the argument verbatim.
      if (isRef[i])
        rc.append("      " + initStr[i]);
      else
      {
        if (null != Example.getClass(types[i]))
          if (Example.getClass(types[i]).isArray())
          {
            // array output
            try
            {
              // The array is rebuilt from its value only to find its dimension and outer length.
              // An outer length of 0 means printConstant declared no constant for it.
              Object init = MethodInvoker.initArray(Example.getClass(types[i]).getComponentType(), values[i]);
              int j = MethodInvoker.getArrayDimensions(init)[0];
              // An empty array is passed as nil. printConstant declares no constant for it.
              if (0 == j)
              {
                if (1 == MethodInvoker.getArrayDimension(init))
                  rc.append("      nil");
                else if (2 == MethodInvoker.getArrayDimension(init))
                  rc.append("      nil");
              }
              else
              {
                // A two-dimensional constant is passed as it is when VER160 is defined. Otherwise
                // it is cast to TArrayOfArrayOfSystem_Double.
                if (1 == MethodInvoker.getArrayDimension(init))
                  rc.append("      " + names[i]);
                else if (2 == MethodInvoker.getArrayDimension(init))
                  rc.append("      {$IFDEF VER160}" + names[i] + "{$ELSE}TArrayOfArrayOfSystem_Double(" + names[i] + "){$ENDIF}");
              }
            }
            catch (Exception e) { throw new IllegalArgumentException(names[i] + " = " + values[i], e); }
          }
          else
            rc.append("      " + names[i]);
        else
          rc.append("      " + names[i]);
      }

      if (i < names.length - 1) rc.append(", ");
      rc.append(" // " + names[i] + "\n");
    }
    rc.append("   );\n");
  }

  /**
   * Declares the global variables: myProcess, a call-id variable of the method-name type for each
   * constructor example, and a result variable for each other example that is not void.
   */
  private void printVar(Example[] examples, StringBuffer buf)
  {
    buf.append("\nvar\n");
    buf.append("   myProcess : Process;\n");
    for (int i = 0; i < examples.length; i++)
    {
      Class clazz;
      // An example with neither a business-class instance nor an instance name is a constructor
      // call, as in printCall, so its variable takes the method name as its type.
      if (null == examples[i].getBusinessClassInstance() && null == examples[i].getInstanceName())
        buf.append("   " + examples[i].getCallId() + " : " + examples[i].getMethodName() + ";\n");
      else
      {
        clazz = Example.getClass(examples[i].getReturnType());
        if (void.class.equals(clazz))
        {
          // do nothing - no method calls in procedural variables if no return value is defined
        }
        else
        {
          String text = "";
          // Two-dimensional results get a fixed outer range 0..1000 with dynamic rows. The
          // printing loop in generate relies on this.
          // A return type without a Java class is declared by its own name.
          if (null == clazz) text += "   " + examples[i].getCallId() + " : " + examples[i].getReturnType().name + ";\n";
          else if (clazz.isArray() && 2 == MethodInvoker.getArrayDimensionFromClass(clazz)) text += "   " + examples[i].getCallId() + " : Array[0..1000] of Array of " + MethodInvoker.getLanguageSpecificTypeName(MethodInvoker.getArrayClassFromClass(clazz), "delphi") + ";\n";
          else text += "   " + examples[i].getCallId() + " : " + MethodInvoker.getLanguageSpecificTypeName(clazz, "delphi") + ";\n";
          buf.append(text);
        }
      }
    }

  }

  /**
   * Writes one typed constant for each parameter that is not by reference. Empty arrays get no
   * constant, and printCall passes nil for them. The "const" keyword is inserted only if at least
   * one constant was written.
   */
  private void printConstant(Example example,
                         String[] values,
                         String[] initStr,
                         String[] names,
                         Type[] types,
                         boolean[] isRef,
                         StringBuffer buf)
  {
    String param;
    Class clazz;

    if (null != names && 0 != names.length)
    {
      for (int i = 0; i < names.length; i++)
      {
        if (!isRef[i])
        {
          clazz = Example.getClass(types[i]);
          // A type with no Java class keeps its own name and takes its value from initStr
          // verbatim.
          if (null == clazz)
          {
            param = "   " + names[i] + " : " + types[i].name + " = " + initStr[i] + ";\n";
            buf.append(param);
          }
          else
          {
            if (clazz.isArray())
            {
              // array output
              try
              {
                Object init = MethodInvoker.initArray(Example.getClass(types[i]).getComponentType(), values[i]);
                int[] j = MethodInvoker.getArrayDimensions(init);
                // Each dimension length n becomes "Array[0..n-1] of". A 2 by 3 value gives
                // "Array[0..1] of Array[0..2] of" followed by the Delphi element type name.
                if (0 != j[0])
                {
                  param = "   " + names[i] + " : ";
                  buf.append(param);
                  for (int k = 0; k < j.length; k++)
                    buf.append("Array[0.." + (j[k] - 1) + "] of ");
                  buf.append(MethodInvoker.getLanguageSpecificTypeName(MethodInvoker.getTypeString(MethodInvoker.getArrayClassFromClass(clazz)), "delphi") + " = ");
                  if (1 == MethodInvoker.getArrayDimension(init))
                    buf.append(MethodInvoker.arrayInitString(init, "delphi"));
                  else
                  {
                    String padding = "      ";
                    String[] dimInit = beautify2DArray(MethodInvoker.arrayInitString(init, "delphi"));
                    if (1 == dimInit.length && 1 == dimInit[0].length()) buf.append("( )");
                    else
                      for (int k = 0; k < dimInit.length; k++)
                      {
                        if (k != 0) buf.append(' ' + padding + dimInit[k].substring(2));
                        else buf.append('\n' + padding + dimInit[k]);
                        if (k != dimInit.length - 1) buf.append("),\n");
                        else buf.append("))");
                      }
                  }
                  buf.append(";\n");
                }
              }
              catch (Exception e) { throw new IllegalArgumentException(names[i] + " = " + values[i], e); }
            }
            else
              buf.append("   " + names[i] + " : " + MethodInvoker.getLanguageSpecificTypeName(MethodInvoker.getTypeString(clazz), "delphi") + " = " + values[i] + ";\n");
          }
        }
      }
      // buf is empty whenever nothing was written, because generate passes a new buffer, so an
      // example with only by-reference or empty-array parameters gets no "const" section.
      if (0 != buf.length()) buf.insert(0, "const\n");
    }
  }

  /**
   * Returns null and the empty string unchanged. "add" becomes "Add".
   */
  private static String capitalize(String str)
  {
    return null == str || 0 == str.length() ? str : "" + Character.toUpperCase(str.charAt(0)) + str.substring(1);
  }

  /**
   * Splits on ')' and drops every parenthesis it splits at. StringTokenizer skips empty tokens, so
   * "((1, 2), (3, 4))" gives "((1, 2" and ", (3, 4", and "()" gives the single token "(".
   */
  public final static String[] beautify2DArray(String text)
  {
    StringTokenizer t = new StringTokenizer(text, ")");
    Vector v = new Vector();

    while (t.hasMoreTokens()) v.add(t.nextToken());
    return (String[])v.toArray(new String[0]);
  }

  /**
   * Prints a two-dimensional array to standard output, one row per line. It uses the same split as
   * the generated code, with "}," and "}}" closers, and prints "{ }" when there are no rows. The
   * first row uses the prefix without its first character.
   */
  public final static void display2DArray(String prefix, Object array)
  {
    String[] a = beautify2DArray(MethodInvoker.arrayToString(array, ", "));

    if (1 == a.length && 1 == a[0].length()) System.out.println("{ }");
    else
      for (int j = 0; j < a.length; j++)
      {
        if (j != 0) System.out.print(prefix + a[j].substring(2));
        else System.out.print(prefix.substring(1) + a[j]);
        if (j != a.length - 1) System.out.println("},");
        else System.out.println("}}");
      }
  }

  /**
   * The pattern must match the whole name, so only names ending in lower-case ".pas" are kept.
   * File.list gives no guaranteed order, so the uses clause may list units in any order.
   */
  private final static String[] unitList(String outputDir)
  {
    String sep = System.getProperty("file.separator");
    File directory = new File(outputDir + sep);
    String[] files = directory.list();
    Vector v = new Vector();

    for (int i = 0; i < files.length; i++)
      if (files[i].matches(".*\\.pas")) v.add(files[i]);
    return (String[])v.toArray(new String[0]);
  }

  // one "..\" for each directory level below the "Demo" directory
  private final static String prefixPath(String outputDir)
  {
    // Uses the last "Demo" in the path. A path without "Demo" gives an empty prefix.
    // "C:\w\Demo\a\b" leaves "\a\b", which has two separators and gives "..\..\". A trailing
    // separator would add one more level. The prefix always uses backslashes.
    String prefix = "";
    int i = outputDir.lastIndexOf("Demo");
    if (-1 == i) return prefix;
    outputDir = outputDir.substring(i + 4);
    String sep = System.getProperty("file.separator");
    while (-1 != (i = outputDir.indexOf(sep)))
    {
      prefix += "..\\";
      outputDir = outputDir.substring(i + sep.length());
    }

    return prefix;
  }

}
