package syvodex.lib.util.example;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class GenerateFile {

    /**
     * One shared generator instance per language code; run looks them up by the same keys.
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


    /**
     * "cppnet", "appcomposer", "xl" and any unknown code generate nothing.
     */
    private static void run(QuestionAnswer app, String product, String lang) throws IOException {
        if ("java".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("cs".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("mcpp".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("mcppdemo".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("cppnet".equals(lang)) {
        } else if ("vb".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("vbxml".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("delphi".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("delphics".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("delphivb".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("delphidemo".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("delphicsdemo".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("delphivbdemo".equals(lang)) {
            ((Generator) generators.get(lang)).generate(app, product);
        } else if ("appcomposer".equals(lang)) {
        } else if ("xl".equals(lang)) {
        }
    }

    // splits s into chunks of at most 255 chars joined by "' + '"
    private static String to255(String s) {
        int len = s.length();
        StringBuffer buff = new StringBuffer();
        // For example, 600 chars gives n = 3 chunks of 255, 255 and 90; 510 gives exactly 2; an
        // empty string gives an empty result.
        int n = 0 == len % 255 ? len / 255 : 1 + (len / 255);
        for (int i = 0; i < n; i++) {
            if (i > 0)
                buff.append("' + '");
            if (i < n - 1)
                buff.append(s.substring(i * 255, (1 + i) * 255));
            else
                buff.append(s.substring(i * 255, len));
        }
        return buff.toString();
    }

    // wraps text into lines shorter than maxLength, padding spaces to justify them
    private static String[] beautify(String text, int maxLength){
      StringBuffer line = new StringBuffer();
      StringTokenizer st = new StringTokenizer(text);
      Vector res = new Vector();
      String word;
      while(st.hasMoreTokens()){
        word = st.nextToken();
        // The strict < keeps a line plus the next word below maxLength; a word that does not fit
        // starts the next line.
        if(line.length() + 1 + word.length() < maxLength){
          if(line.length()!=0) line.append(' ');
          line.append(word);
        }
        else{
          if(line.length()<maxLength){
            int abs = 0;
            int polar = -1;
            boolean firstHalf = true;
            // Padding walks from the end to index 0, adding a space at each gap, then turns and
            // walks right. abs counts the turns, so at most two sweeps run, and padding stops once
            // the length reaches maxLength.
            int i = line.length() - 1;
            while(abs<2 && line.length()<maxLength){
              if(' '==line.charAt(i) && line.length()<maxLength) line.insert(i, ' ');
              if(0==i || (!firstHalf && i == line.length()-1)){
                polar = -polar;
                abs++;
                firstHalf = false;
              }
              i = i+polar;
            }
            res.add(line.toString());
            line.delete(0, line.length());
            line.append(word);
          }
          else{
            res.add(line.toString());
            line.delete(0, line.length());
            line.append(word);
          }
        }
      }
      // The last line is never padded; empty text yields one empty string.
      res.add(line.toString());
      return (String[])res.toArray(new String[0]);
    }

  private static String[] beautifyMethod(String text, String lang) {
    String delim = "";
    if("java".equals(lang)){
      delim = ",";
    }
    // With an empty delimiter set the whole text is one token, so other languages get one line, or
    // none for empty text. For Java the commas are dropped.
    StringTokenizer st = new StringTokenizer(text,delim);
    Vector res = new Vector();
    while(st.hasMoreTokens()){
      res.add(st.nextToken());
    }
    return (String[])res.toArray(new String[0]);
  }


  private static String[] beautify2DArray(String text, String lang) {
      String delim = "";
      if("java".equals(lang)){
          // The "}" characters are dropped from the pieces.
          delim = "}";
      }
      StringTokenizer st = new StringTokenizer(text,delim);
      Vector res = new Vector();
      while(st.hasMoreTokens()){
          res.add(st.nextToken());
      }
      return (String[])res.toArray(new String[0]);
  }

    public static String getResult(char o){return "" + o;}
    public static String getResult(byte o){return "" + o;}
    public static String getResult(short o){return "" + o;}
    public static String getResult(int o){return "" + o;}
    public static String getResult(long o){return "" + o;}
    public static String getResult(float o){return "" + o;}
    public static String getResult(double o){return "" + o;}
    /**
     * A non-array object yields empty text.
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
        // product and the language code. Failures, including missing arguments, are printed rather
        // than rethrown.
        run((QuestionAnswer) Class.forName(args[0]).newInstance(), args[1], args[2]);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
  }

  private static void output(Generator.Line[] res){
    for(int i=0; i<res.length; i++){
      // indent is the count of leading spaces.
      for(int j=0; j<res[i].indent; j++){
        System.out.print(" ");
      }
      System.out.println(res[i].text);
    }
  }


}
