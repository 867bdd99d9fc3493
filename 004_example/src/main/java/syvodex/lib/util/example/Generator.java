package syvodex.lib.util.example;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The base of the language generators: each writes the example client files of a QuestionAnswer
 * into a folder. The text layout that they share stands here.
 */
public abstract class Generator {

    /**
     * One line of formatted text: indent spaces, then the text.
     */
    public static class Line {
        public int indent;
        public String text;

        public Line(int indent, String text) {
            this.indent = indent;
            this.text = text;
        }

        public String getOutput() {
            return spaces(indent) + text;
        }
    }

    public abstract void generate(QuestionAnswer qa, String dir) throws IOException;

    // wraps text into lines shorter than maxLength, padding spaces to justify them
    public static String[] beautify(String text, int maxLength){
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

  /**
   * Text as it may stand between the double quotes of a string literal in lang: "vb" doubles each
   * quote, the other languages (java, cs, cpp) escape each backslash and quote.
   */
  public static String escape(String text, String lang) {
    if ("vb".equals(lang))
      return text.replace("\"", "\"\"");
    return text.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  public static String[] beautifyMethod(String text, String lang) {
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


  /**
   * Draws a box of the border character round the lines, all rows as wide as the widest one.
   */
  public static String[] boxText(String[] lines, String border) {
    int width = widest(lines);
    StringBuffer edge = new StringBuffer();
    while (edge.length() < width + 4)
      edge.append(border);
    String[] res = new String[lines.length + 2];
    res[0] = edge.toString();
    for (int i = 0; i < lines.length; i++)
      res[i + 1] = border + " " + lines[i] + spaces(width - lines[i].length()) + " " + border;
    res[lines.length + 1] = res[0];
    return res;
  }

  /**
   * Sets off a heading by a double line under it, as long as its longest line.
   */
  public static String[] doubleLine(String[] lines) {
    int width = widest(lines);
    String[] res = new String[lines.length + 1];
    System.arraycopy(lines, 0, res, 0, lines.length);
    res[lines.length] = spaces(width).replace(' ', '=');
    return res;
  }

  /**
   * Breaks text marked up as {html}...{/html} into lines of at most 70 characters. {br} breaks
   * the line, {p} leaves a blank line and {li} starts an indented list item; other tags are
   * dropped. A brace that is not closed, or text after {/html}, throws
   * StringIndexOutOfBoundsException.
   */
  public static Line[] formatHTML(String text) {
    Vector res = new Vector();
    StringBuffer para = new StringBuffer();
    int indent = 0;
    int pos = 0;
    while (pos < text.length()) {
      int open = text.indexOf('{', pos);
      para.append(text.substring(pos, open));
      String tag = text.substring(open + 1, text.indexOf('}', open));
      pos = open + tag.length() + 2;
      if ("br".equals(tag) || "p".equals(tag) || "li".equals(tag) || "/html".equals(tag)) {
        if (0 < para.toString().trim().length()) {
          String[] lines = beautify(para.toString(), 70 - indent);
          for (int i = 0; i < lines.length; i++)
            res.add(new Line(indent, lines[i]));
        }
        para.setLength(0);
        if ("p".equals(tag))
          res.add(new Line(0, ""));
        indent = "li".equals(tag) ? 3 : 0;
        if ("li".equals(tag))
          para.append("- ");
      }
    }
    return (Line[])res.toArray(new Line[0]);
  }

  private static int widest(String[] lines) {
    int width = 0;
    for (int i = 0; i < lines.length; i++)
      width = Math.max(width, lines[i].length());
    return width;
  }

  private static String spaces(int n) {
    StringBuffer res = new StringBuffer();
    while (res.length() < n)
      res.append(' ');
    return res.toString();
  }
}
