package syvodex.lib.util.example;

import java.io.IOException;

/**
 *  Generator for XL code; produces no output.
 *
 */
public class XLGenerator extends Generator {
	/**
	 * Writes nothing and ignores dir; callers get no file.
	 */
	public void generate( QuestionAnswer qa, String dir ) throws IOException {
	}
}
