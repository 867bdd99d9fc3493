/*
 * Command-line entry point that turns a QuestionAnswer's examples into sample code for a chosen
 * language. A static table maps language codes to generator instances. main instantiates the named
 * QuestionAnswer class by reflection and passes it, with an output folder and a language code, to
 * run. run first links and validates the examples, which must precede generation because
 * validation sets the method each example calls, then hands the application and folder to the
 * matching generator. The remaining helpers format text: splitting long strings, breaking array
 * text on braces, rendering results as strings and printing indented lines.
 */
package syvodex.lib.util.example;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class GenerateFile {

    /**
     * Filled once when the class loads, so every generator is created then, whatever language is
     * requested.
     */
    private static Hashtable generators = new Hashtable();

    static{
        generators.put("java", new JavaGenerator());
        generators.put("cs", new CSGenerator());
        generators.put("mcpp", new MCPPGenerator());
        generators.put("mcppdemo", new MCPPDemoGenerator());
        generators.put("vb", new VBGenerator());
        generators.put("vbxml", new VBXMLGenerator());
        generators.put("delphi", new DelphiGenerator());
        generators.put("delphics", new DelphiCSGenerator());
        generators.put("delphivb",new DelphiVBGenerator());
        generators.put("delphidemo", new DelphiDemoGenerator());
        generators.put("delphicsdemo", new DelphiCSDemoGenerator());
        generators.put("delphivbdemo",new DelphiVBDemoGenerator());
    }


    private static void run(QuestionAnswer app, String dir, String lang) throws Exception {
        // join the examples: each learns the others' call ids and the method that it calls
        Example[] examples = app.getExamples();
        for (int i = 0; i < examples.length; i++) {
            examples[i].setAll(examples);
            examples[i].validate();
        }
        // Only codes with a table entry generate anything. cppnet, appcomposer, xl and any unknown
        // code leave run with no output after validation.
        if ("java".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("cs".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("mcpp".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("mcppdemo".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("cppnet".equals(lang)) {
        } else if ("vb".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("vbxml".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("delphi".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("delphics".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("delphivb".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("delphidemo".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("delphicsdemo".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("delphivbdemo".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, dir);
        } else if ("appcomposer".equals(lang)) {
        } else if ("xl".equals(lang)) {
        }
    }

    // splits s into chunks of at most 255 chars joined by "' + '"
    private static String to255(String s) {
        int len = s.length();
        StringBuffer buff = new StringBuffer();
        // Number of 255-char chunks, rounded up. A 600-char string gives 3 chunks (0-255, 255-510,
        // 510-600) joined by two separators. 255 chars give one chunk, and an empty string gives
        // none, so the result is empty.
        int n = 0 == len % 255 ? len / 255 : len / 255 + 1;
        for (int i = 0; i < n; i++) {
            if (i > 0)
                buff.append("' + '");
            if (i < n - 1)
                buff.append(s.substring(i * 255, (i + 1) * 255));
            else
                buff.append(s.substring(i * 255, len));
        }
        return buff.toString();
    }

  /**
   * For java the text is split at each '}' and the braces are dropped: "{1,2},{3,4}" gives "{1,2"
   * and ",{3,4". For other languages the delimiter set is empty, so a non-empty text comes back as
   * a single element and an empty text as an empty array.
   */
  private static String[] beautify2DArray(String text, String lang) {
      String delim = "";
      if("java".equals(lang)){
          delim = "}";
      }
      StringTokenizer st = new StringTokenizer(text,delim);
      Vector res = new Vector();
      while(st.hasMoreTokens()){
          res.add(st.nextToken());
      }
      return (String[])res.toArray(new String[0]);
  }

    /**
     * Each primitive overload renders its value by string concatenation; for example, 2.5f gives
     * "2.5".
     */
    public static String getResult(char o){return "" + o;}
    public static String getResult(byte o){return "" + o;}
    public static String getResult(short o){return "" + o;}
    public static String getResult(int o){return "" + o;}
    public static String getResult(long o){return "" + o;}
    public static String getResult(float o){return "" + o;}
    public static String getResult(double o){return "" + o;}
    /**
     * Arrays are joined with ", ", and any other object gives an empty string. A null argument
     * throws NullPointerException from getClass.
     */
    public static String getResult(Object o){
        if(o.getClass().isArray()){
            return MethodInvoker.arrayToString(o, ", ");
        }
        return "";
    }



  public static void main(String[] args) throws Exception {
    try {
        // args are the QuestionAnswer class name (which needs a public no-arg constructor), the
        // output folder and the language code. Failures, including missing arguments, are printed
        // rather than rethrown.
        run((QuestionAnswer) Class.forName(args[0]).newInstance(), args[1], args[2]);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
  }

  /**
   * Prints each line to standard output, preceded by as many spaces as its indent.
   */
  private static void output(Generator.Line[] res){
    for(int i=0; i<res.length; i++){
      for(int j=0; j<res[i].indent; j++){
        System.out.print(" ");
      }
      System.out.println(res[i].text);
    }
  }


}
