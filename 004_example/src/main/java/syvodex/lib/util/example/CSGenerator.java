/*
 * Generates the source of a C# console program from a QuestionAnswer and its Example array, and
 * writes it to <name>Client.cs under targetPath. generate builds the whole text in one
 * StringBuffer: using directives, then a Main that declares one instance per distinct short name,
 * a boxed title and optional overview, and then a section for each non-param-call example. Each
 * section holds a description, the method signature, the question, the parameter values, the call
 * and the answer. printCall renders the calls. Param-call examples that share an example id are
 * emitted once, before the first main example with that id. beautify2DArray splits array text into
 * rows, and display2DArray prints those rows to standard output.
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
 * Text layout relies on helpers from the superclass chain: boxText, doubleLine and formatHTML are
 * called statically, and beautify, escape and beautifyMethod are called unqualified.
 */
public class CSGenerator extends Generator {

  public void generate(QuestionAnswer answer, String targetPath) throws IOException {
    // Holds the example ids whose parameter calls have already been emitted, so several main
    // examples with the same id produce the preparatory calls only once.
    TreeSet set = new TreeSet();
    Example examples[] = answer.getExamples();
    String questionName = answer.getName();

    StringBuffer output = new StringBuffer();

    output.append("using System;\n");
    output.append("using SyvoDex.Lib.Util.Example;\n\n");


    // The cast means a missing "net" key leads to a NullPointerException. The namespace's own
    // using line is added only when the import list lacks it, so that directive is not written
    // twice.
    if (!((List)answer.imports().get("net")).contains(answer.getNamespace())) {
      output.append("using " + answer.getNamespace() + ";\n");
    }

    for (Iterator iter = ((List)answer.imports().get("net")).iterator(); iter.hasNext();) {
      output.append("using " + iter.next() + ";\n");
    }

    output.append("\n" + "public class " + questionName + "Client {\n");

    output.append("   public static void Main( String[] args ) {\n");

    output.append("      // used components\n");

    // init business class instances
    TreeSet componentsUsed = new TreeSet();
    // The TreeSet drops duplicates and sorts the names, so short names B, A, B yield declarations
    // for A and then B. printCall refers to these variables as instanceOf<ShortName>.
    for (int i = 0; i < examples.length; i++) {
      String businessClassType = examples[i].getShortName();
      if (null != businessClassType) {
        componentsUsed.add(businessClassType);
      }
    }
    for (Iterator it = componentsUsed.iterator(); it.hasNext();) {
      Object name = it.next();
      output.append("      " + name + " instanceOf" + name + " = new " + name + "();\n");
    }

    output.append("      //\n");

    output.append("      System.Console.WriteLine( \" \" );\n");
    output.append("      System.Console.WriteLine( \" \" );\n");
    output.append("      System.Console.WriteLine( \" \" );\n");

    String title = questionName + " Console Client Example";
    // The title is wrapped to 70 columns and framed with '#'. The width of its first line decides
    // the centering below.
    String box[] = Generator.boxText(beautify(title, 70), "#");

    String pre = "";
    // Centers the box in an 80-column console, so a 40-character box line gets (80 - 40) / 2 = 20
    // leading spaces. A box wider than 80 makes j negative, and no padding is added.
    for (int i = 0, j = (80 - box[0].length()) / 2; i < j; i++) {
      pre += ' ';
    }
    for (int i = 0; i < box.length; i++) {
      output.append("      System.Console.WriteLine( \" " + pre + box[i] + "\" );\n");
    }

    output.append("      System.Console.WriteLine( \" \" );\n");
    if (0 < answer.getOverview().length()) {
      // print overview of question
      String heading[] = Generator.doubleLine(new String[] {"Overview"});
      for (int i = 0; i < heading.length; i++) {
        output.append("      System.Console.WriteLine( \" " + heading[i] + "\" );\n");
      }
      output.append("      System.Console.WriteLine( \" \" );\n");
      // If formatHTML throws StringIndexOutOfBoundsException, the overview text is skipped and
      // generation carries on with the blank line after it.
      try {
        Generator.Line fmt[] = Generator.formatHTML("{html}" + escape(answer.getOverview(), "cs") + "{/html}");
        for (int i = 0; i < fmt.length; i++) {
          output.append("      System.Console.WriteLine( \"   " + fmt[i].getOutput() + "\" );\n");
        }
      } catch (StringIndexOutOfBoundsException sioobe) {
      }
      output.append("      System.Console.WriteLine( \" \" );\n");
    }
    output.append("      System.Console.WriteLine( \" Press ENTER or SPACE to scroll down.\" );\n");
    output.append("      System.Console.WriteLine( \" \" );\n");
    output.append("\n");

    // Only main examples drive this loop. Param-call examples are reached through the inner scan
    // by example id further down.
    for (int i = 0; i < examples.length; i++) {
      if (!examples[i].isParamCall()) {
        String methodName = capitalize(examples[i].getMethodName());
        String paramValues[] = examples[i].getParamValues();
        String paramValuesCopy[] = examples[i].getParamValuesCopy();
        final String paramNames[] = examples[i].getParamNames();
        Type paramTypes[] = examples[i].getParamTypes();
        boolean isRef[] = examples[i].getIsRef();

        if (!examples[i].isParamCall()) {
          // print a description for the given fragment
          output.append("      System.Console.WriteLine( \" \" );\n");
          output.append("      System.Console.WriteLine( \" \" );\n");

          // The description is escaped in "cs" mode before wrapping, because it ends up inside a
          // C# string literal.
          String desc[] = Generator.boxText(beautify(escape(examples[i].getExampleDesc(), "cs"), 70), "+");

          for (int j = 0; j < desc.length; j++) {
            output.append("      System.Console.WriteLine( \"" + desc[j] + "\" );\n");
          }
          output.append("      System.Console.WriteLine( \" \" );\n");

          // print method under test
          output
              .append("      System.Console.WriteLine( \" Within this example we test the following method:\" );\n");
          output.append("      System.Console.WriteLine( \" \" );\n");
          // The signature comes back as several lines. The first line follows four spaces, later
          // lines follow two spaces plus pad, and every line but the last ends with a comma.
          String methodUnderTest[] = beautifyMethod(MethodInvoker.methodString(examples[i].getMethodName(), examples[i]
              .getParamTypes(), examples[i].getParamNames()), "java");

          // For a method named "add", padding is 3 + 3 = 6 spaces, added after the two literal
          // spaces on each continuation line.
          int padding = 3 + examples[i].getMethodName().length();
          StringBuffer pad = new StringBuffer();
          for (int j = 0; j < padding; j++) {
            pad.append(' ');
          }
          output.append("      System.Console.WriteLine( \"    " + methodUnderTest[0]);
          if (methodUnderTest.length > 1) {
            output.append(",\" );\n");
          } else {
            output.append("\" );\n");
          }
          for (int j = 1; j < methodUnderTest.length; j++) {
            if (j < methodUnderTest.length - 1) {
              output.append("      System.Console.WriteLine( \"  " + pad.toString() + methodUnderTest[j] + ",\" );\n");
            } else {
              output.append("      System.Console.WriteLine( \"  " + pad.toString() + methodUnderTest[j] + "\" );\n");
            }
          }
          output.append("      System.Console.WriteLine( \" \" );\n");

          // show question
          if (0 < examples[i].getQuestion().length()) {
            String heading[] = Generator.doubleLine(new String[] {"Question:"});
            for (int j = 0; j < heading.length; j++) {
              output.append("      System.Console.WriteLine( \" " + heading[j] + "\" );\n");
            }
            output.append("      System.Console.WriteLine( \" \" );\n");
            try {
              Generator.Line fmt[] = Generator.formatHTML("{html}" + escape(examples[i].getQuestion(), "cs") + "{/html}");
              for (int j = 0; j < fmt.length; j++) {
                output.append("      System.Console.WriteLine( \"    " + fmt[j].getOutput() + "\" );\n");
              }
            } catch (StringIndexOutOfBoundsException sioobe) {
            }
            output.append("      System.Console.WriteLine( \" \" );\n");
          }

          // show parameters
          String paramTitle[] = Generator.doubleLine(new String[] {"Parameter values required to solve this problem:"});
          for (int j = 0; j < paramTitle.length; j++) {
            output.append("      System.Console.WriteLine( \" " + paramTitle[j] + "\" );\n");
          }
          output.append("      System.Console.WriteLine( \" \" );\n");
          // isRef, paramTypes, paramNames and paramValuesCopy are indexed by j, so each must be at
          // least as long as paramValues.
          for (int j = 0; j < paramValues.length; j++) {
            // Referenced parameters skip the type lookup and are printed unescaped, exactly as
            // given in paramValuesCopy.
            if (!isRef[j]) {
              // no referenced parameter
              Class paramType = Example.getClass(paramTypes[j]);
              // A null class means Example.getClass could not resolve the type. The raw value is
              // then printed escaped, without parsing.
              if (null == paramType) {
                // custom type which was not specified
                output.append("      System.Console.WriteLine( \"    " + paramNames[j] + " = " + escape(paramValuesCopy[j], "cs")
                    + "\" );\n");
              } else if (paramType.isArray()) {
                // array parameter
                if (2 == MethodInvoker.getArrayDimensionFromClass(paramType)) {
                  output.append("      System.Console.WriteLine( \"    " + paramNames[j] + " = " );

                  // prepare padding for additional rows of the 2d array
                  String verticalAlignPadding = "       ";
                  for (int k = 0, l = paramNames[j].length(); k < l; k++) {
                    verticalAlignPadding += " ";
                  }

                  try {
                    Object arrayObject = MethodInvoker.initArray(paramType.getComponentType(), paramValuesCopy[j]);
                    String arrayString = MethodInvoker.arrayToString(arrayObject, ", ");

                    String arrayLines[] = beautify2DArray(arrayString);

                    // An empty 2D array prints as the single token "{", which has length 1. It is
                    // shown as "{ }".
                    if (1 == arrayLines.length && 1 == arrayLines[0].length()) {
                      output.append("{ }\" );\n");
                    } else {
                      for (int k = 0; k < arrayLines.length; k++) {
                        if (0 != k) {
                          output.append("      System.Console.WriteLine( \" " + verticalAlignPadding
                              + arrayLines[k].substring(2));
                        } else {
                          output.append(arrayLines[k]);
                        }
                        if (k != arrayLines.length - 1) {
                          output.append("},\" );\n");
                        } else {
                          output.append("}}\" );\n");
                        }
                      }
                    }
                  } catch (Exception ex) {
                    // A value that cannot be parsed into the declared array type aborts
                    // generation. The exception names the parameter and its raw text.
                    throw new IllegalArgumentException(paramNames[j] + " = " + paramValuesCopy[j], ex);
                  }
                } else if (1 == MethodInvoker.getArrayDimensionFromClass(paramType)) {
                  try {
                    Object arrayObject = MethodInvoker.initArray(paramType.getComponentType(), paramValuesCopy[j]);

                    output.append("      System.Console.WriteLine( \"    " + paramNames[j] + " = ");
                    output.append(MethodInvoker.arrayToString(arrayObject, ", "));
                    output.append("\" );\n");
                  } catch (Exception ex) {
                    throw new IllegalArgumentException(paramNames[j] + " = " + paramValuesCopy[j], ex);
                  }
                }
                // end array handling
              } else {
                // no array
                output.append("      System.Console.WriteLine( \"    " + paramNames[j] + " = " + escape(paramValuesCopy[j], "cs")
                    + "\" );\n");
              }
            } else {
              // referenced parameter
              output.append("      System.Console.WriteLine( \"    " + paramNames[j] + " = " + paramValuesCopy[j]
                  + "\" );\n");
            }
          }
        }

        // print the method call
        StringBuffer methodCall = new StringBuffer();

        // first print all calls of methods which are executed before the method call
        // with which the example will primarily be concerned
        if (!set.contains(examples[i].getExampleId())) {

          // The id is recorded before its parameter calls are printed, so later main examples with
          // this id go straight to their own call.
          String exampleId = examples[i].getExampleId();
          set.add(exampleId);

          // loop over all parameter calls belonging to this example
          for (int k = 0; k < examples.length; k++) {
            // Scans every example in array order, so the parameter calls come out in the order
            // they appear in examples.
            if (examples[k].isParamCall() && examples[k].getExampleId().equals(exampleId)) {
              printCall(examples, examples[k], capitalize(examples[k].getMethodName()), examples[k].getParamValues(),
                  examples[k].getParamValuesCopy(), examples[k].getParamNames(), examples[k].getParamTypes(), examples[k]
                      .getIsRef(), methodCall);
            }
          }
        }

        // The main call is appended to the same buffer after its parameter calls. The variables
        // those calls create are therefore declared before the main call uses them.
        printCall(examples, examples[i], methodName, paramValues, paramValuesCopy, paramNames, paramTypes, isRef,
            methodCall);

        output.append(methodCall.toString());

        // The answer block is printed for any return type that is not void. That includes
        // unresolved types, whose value line is then skipped by the null check below.
        if (!examples[i].isParamCall() && !void.class.equals(Example.getClass(examples[i].getReturnType()))) {
          output.append("      System.Console.WriteLine( \" \" );\n");

          // print answer
          String titleAnswer[] = Generator.doubleLine(new String[] {"Answer evaluated:"});
          for (int j = 0; j < titleAnswer.length; j++) {
            output.append("      System.Console.WriteLine( \" " + titleAnswer[j] + "\" );\n");
          }
          output.append("      System.Console.WriteLine( \" \" );\n");
          // The expected answer text is escaped and wrapped to 70 columns, then printed under the
          // heading with a four-space indent.
          String answerString[] = beautify(escape(examples[i].getAnswer(), "cs"), 70);
          for (int j = 0; j < answerString.length; j++) {
            output.append("      System.Console.WriteLine( \"    " + answerString[j] + "\" );\n");
          }

          output.append("      System.Console.WriteLine( \" \" );\n");

          Class type = Example.getClass(examples[i].getReturnType());
          if (null != type && !void.class.equals(type)) {
            if (type.isArray()) {
              // In the generated program, two-dimensional results are printed row by row through
              // display2DArray. Arrays of any other dimension are printed on one line through
              // arrayToString.
              if (2 == MethodInvoker.getArrayDimensionFromClass(type)) {
                // The generated code calls CSGenerator and MethodInvoker at run time, which relies
                // on the SyvoDex.Lib.Util.Example using directive at the top.
                output.append("      CSGenerator.display2DArray( \"       \", " + examples[i].getCallId() + " );\n");
              } else {
                output.append("      System.Console.WriteLine( \"       \" + MethodInvoker.arrayToString( "
                    + examples[i].getCallId() + ", \", \" ) );\n");
              }
            } else {
              String valueToPrint = "";
              if (float.class.equals(type) || double.class.equals(type)) {
                // Truncates to 4 decimals rather than rounding, e.g. 3.14159265 becomes
                // (long)31415.9265 / 10000.0 = 3.1415.
                valueToPrint = "( long )( 10000 * " + examples[i].getCallId() + " ) / 10000.0";
              } else {
                // The call id is the name of the local variable that printCall assigned the result
                // to. Printing it emits the run-time value.
                valueToPrint = "" + examples[i].getCallId();
              }

              output.append("      System.Console.WriteLine( \"       \" + " + valueToPrint + " );\n");
            }
          }

          output.append("      System.Console.WriteLine( \" \" );\n\n");
        } else {
          output.append("\n");
        }
      }
    }
    output.append("      System.Console.WriteLine( \" \" );\n");
    title = "Please scroll up to the top of the console to view the examples";
    // The closing note is boxed with '-' and centered the same way as the title, using the
    // 80-column formula.
    box = Generator.boxText(beautify(title, 70), "-");

    pre = "";
    for (int i = 0, j = (80 - box[0].length()) / 2; i < j; i++) {
      pre += ' ';
    }
    for (int i = 0; i < box.length; i++) {
      output.append("      System.Console.WriteLine( \" " + pre + box[i] + "\" );\n");
    }
    output.append("      System.Console.WriteLine( \" \" );\n");

    output.append("   }\n");
    output.append("}\n\n");

    // The output file is targetPath, the platform separator, the answer name and "Client.cs".
    FileOutputStream fos = new FileOutputStream(targetPath + System.getProperty("file.separator") + answer.getName()
        + "Client.cs");
    try {
      // getBytes uses the platform default charset. The finally block closes the stream even when
      // the write fails.
      fos.write(output.toString().getBytes());
      fos.flush();
    } finally {
      fos.close();
    }
  }

  /**
   * Appends one call statement to methodCall: optional comment lines, the target and assignment,
   * then one parameter per line, each followed by a trailing comment with its name.
   */
  private void printCall(Example examples[], Example example, String methodName, String paramValues[],
      String paramValuesCopy[], String paramNames[], Type paramTypes[], boolean isRef[], StringBuffer methodCall) {

    if (!"".equals(example.getComment())) {
      // add a comment to the method call if specified
      String comment[] = beautify(example.getComment(), 70);
      for (int j = 0; j < comment.length; j++) {
        methodCall.append("      // " + comment[j] + "\n");
      }
    }

    // print the call of the method
    // the return type may be void in which case no assignment must
    // be added to the method call
    String methodCallPart = "";
    // Three shapes are possible. A business-class example calls the instanceOf<ShortName> variable
    // declared in Main. A named instance calls that name. Anything else constructs a new object
    // whose type name is methodName, stored in the call-id variable.
    if (null != example.getBusinessClassInstance()) {
      Class retType = Example.getClass(example.getReturnType());
      if (void.class.equals(retType)) {
        methodCallPart = "      instanceOf" + example.getShortName() + "." + methodName + "( ";
      } else {
        // An unresolved return type falls back to the Type's own name. Otherwise the C#-specific
        // name is looked up.
        String retTypeStr = null == retType ? example.getReturnType().name : MethodInvoker.getLanguageSpecificTypeName(
            retType, "cs");
        methodCallPart = "      " + retTypeStr + " " + example.getCallId() + " = instanceOf" + example.getShortName()
            + "." + methodName + "( ";
      }
    } else if (null != example.getInstanceName()) {
      Class retType = Example.getClass(example.getReturnType());
      if (void.class.equals(retType)) {
        methodCallPart = "      " + example.getInstanceName() + "." + methodName + "( ";
      } else {
        // Unlike the business-class branch, this branch names the return type with
        // MethodInvoker.getTypeString and not with the "cs" language-specific name.
        String retTypeStr = null == retType ? example.getReturnType().name : MethodInvoker.getTypeString(retType);
        methodCallPart = "      " + retTypeStr + " " + example.getCallId() + " = " + example.getInstanceName() + "."
            + methodName + "( ";
      }
    } else {
      methodCallPart = "      " + methodName + " " + example.getCallId() + " = new " + methodName + "( ";
    }

    methodCall.append(methodCallPart);

    // Each argument goes on its own line. All arguments but the last end with a comma, and each is
    // followed by // and its parameter name.
    for (int i = 0; i < paramNames.length; i++) {
      methodCall.append("\n         ");

      if (!isRef[i]) {
        Class paramType = Example.getClass(paramTypes[i]);

        if (null == paramType) {
          // in case of an undefined data type we only print
          // the value of the parameter and do not try to typecast the value
          methodCall.append(paramValuesCopy[i]);
        } else if (paramType.isArray()) {
          // print alternative initializer for CSharp
          String initString = "";
          // The value is parsed into a real array and rendered as a C# initializer. A parse
          // failure aborts generation and names the parameter.
          try {
            initString = MethodInvoker.arrayInitString(MethodInvoker.initArray(paramType.getComponentType(),
                paramValuesCopy[i]), "cs");
          } catch (Exception ex) {
            throw new IllegalArgumentException(paramNames[i] + " = " + paramValuesCopy[i], ex);
          }

          // do some beautification
          if (1 == MethodInvoker.getArrayDimensionFromClass(paramType)) {
            methodCall.append(initString);
          } else {
            // Only the length of pre is used: indent gets one space per character of the "new
            // <type>" prefix, to line up later rows.
            String pre = "         new " + MethodInvoker.getLanguageSpecificTypeName(paramType, "cs") + "  ";
            StringBuffer indent = new StringBuffer("");
            for (int k = 0; k < pre.length(); k++) {
              indent.append(" ");
            }

            String arrayLines[] = beautify2DArray(initString);
            // A lone row ending in '{' is an empty 2D initializer, so it is closed with " }" and
            // not laid out row by row.
            if (1 == arrayLines.length && '{' == arrayLines[0].charAt(arrayLines[0].length() - 1)) {
              methodCall.append(arrayLines[0] + " }");
            } else {
              for (int k = 0; k < arrayLines.length; k++) {
                if (0 != k) {
                  // As in generate, substring(2) drops the ", " left between rows after splitting
                  // at '}'. The closing braces are appended again below.
                  methodCall.append(indent + arrayLines[k].substring(2));
                } else {
                  methodCall.append(arrayLines[k]);
                }
                if (k != arrayLines.length - 1) {
                  methodCall.append("},\n");
                } else {
                  methodCall.append("}}");
                }
              }
            }
          }
        } else {
          // ordinary parameter

          methodCall.append(paramValuesCopy[i]);

          // in case of double or float we need some special handling
          // in order to create compilable code

          if (double.class.equals(paramType) && -1 == paramValues[i].indexOf('.')) {
            methodCall.append(".0");
          }
          // a literal with a point is a double in C#, and a float takes no double
          if (float.class.equals(paramType) && -1 != paramValues[i].indexOf('.')) {
            // For example, a float value "2.5" is emitted as "2.5f". A float without a point is
            // left as an integer literal.
            methodCall.append("f");
          }
        }
      } else {
        methodCall.append(paramValuesCopy[i]);
      }

      if (i == paramNames.length - 1) {
        methodCall.append(" // " + paramNames[i]);
      } else {
        methodCall.append(", // " + paramNames[i]);
      }
    }

    methodCall.append("\n      );\n");
  }

  /**
   * A null or empty token is returned unchanged. Otherwise only the first character is
   * upper-cased, so "getValue" becomes "GetValue", the form used in the emitted calls.
   */
  private static String capitalize(String token) {
    if (null == token || 0 == token.length())
      return token;

    return "" + Character.toUpperCase(token.charAt(0)) + token.substring(1);
  }

  /**
   * StringTokenizer splits at every '}' and skips empty tokens. "{{1, 2}, {3, 4}}" gives ["{{1,
   * 2", ", {3, 4"], and "{}" gives ["{"]. Callers re-add the braces themselves.
   */
  public static final String[] beautify2DArray(String array) {
    StringTokenizer st = new StringTokenizer(array, "}");
    Vector v = new Vector();
    while (st.hasMoreTokens()) {
      v.add(st.nextToken());
    }
    return (String[])v.toArray(new String[0]);
  }

  /**
   * Uses the same row layout as generate, but writes to standard output. An empty array prints "{
   * }" with no padding.
   */
  public static final void display2DArray(String padding, Object array) {
    String arrayString = MethodInvoker.arrayToString(array, ", ");
    String arrayLines[] = beautify2DArray(arrayString);
    if (1 == arrayLines.length && 1 == arrayLines[0].length()) {
      System.out.println("{ }");
    } else {
      for (int i = 0; i < arrayLines.length; i++) {
        if (0 != i) {
          System.out.print(padding + arrayLines[i].substring(2));
        } else {
          // The first row uses one less space of padding because its text starts with an extra
          // '{'. With seven spaces, "{{1, 2" and a later "{3, 4" both put their row brace in the
          // same column.
          System.out.print(padding.substring(1) + arrayLines[i]);
        }
        if (i != arrayLines.length - 1) {
          System.out.println("},");
        } else {
          System.out.println("}}");
        }
      }
    }
  }
}
