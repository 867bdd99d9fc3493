/*
 * Tests Generator.formatHTML on tags that break paragraphs and list items, on wrapping to 70
 * columns, and on an unclosed tag. Each Line is compared as its indent and text together.
 */
package syvodex.lib.util.example;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeneratorTest {

    /**
     * getOutput puts the indent spaces before the text, so list items show their three leading
     * spaces.
     */
    private static String[] output(Generator.Line[] lines) {
        String[] res = new String[lines.length];
        for (int i = 0; i < lines.length; i++)
            res[i] = lines[i].getOutput();
        return res;
    }

    @Test
    public void formatHTMLBreaksParagraphsAndListItems() {
        Generator.Line[] lines = Generator.formatHTML(
            "{html}Two classes.{p}{li}EquationSolver finds roots;{li}Interpolation interpolates.{br}Each example{b} asks.{/html}");
        assertArrayEquals(new String[] {
            "Two classes.", "", "   - EquationSolver finds roots;", "   - Interpolation interpolates.", "Each example asks."},
            output(lines));
        assertEquals(3, lines[2].indent);
    }

    @Test
    public void formatHTMLWrapsLongParagraphsToSeventyColumns() {
        StringBuffer text = new StringBuffer("{html}");
        for (int i = 0; i < 30; i++)
            text.append("word ");
        Generator.Line[] lines = Generator.formatHTML(text.append("{/html}").toString());
        // fourteen words a line, justified to 70 columns but for the last
        assertEquals(3, lines.length);
        assertEquals(70, lines[0].text.length());
        assertEquals(70, lines[1].text.length());
        assertEquals("word word", lines[2].text);
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void formatHTMLRefusesAnUnclosedTag() {
        // "{p" has no closing brace, so indexOf('}') gives -1 and substring throws.
        Generator.formatHTML("{html}Two classes.{p{/html");
    }
}
