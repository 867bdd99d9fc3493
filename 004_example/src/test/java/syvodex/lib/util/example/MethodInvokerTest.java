/*
 * Tests turning array text into arrays and back, reading array dimensions, and spelling types and
 * array initialisers in each language. It also tests the signature that beautifyMethod splits.
 */
package syvodex.lib.util.example;

import static org.junit.Assert.*;

import org.junit.Test;

public class MethodInvokerTest {

    @Test
    public void arrayTextBothWaysInOneAndTwoDimensions() throws Exception {
        // Example.box turns each item into a double, and printing the Double adds ".0" to 1.
        Object line = MethodInvoker.initArray(double.class, "{1, 2.5}");
        assertArrayEquals(new double[] {1, 2.5}, (double[]) line, 0);
        assertEquals("{1.0, 2.5}", MethodInvoker.arrayToString(line, ", "));

        // Outer spaces are trimmed before the braces are cut off. Only commas at depth 0 split
        // items, so each row stays whole and becomes an int[].
        Object table = MethodInvoker.initArray(int[].class, " {{1, 2, 3}, {4, 5, 6}} ");
        assertArrayEquals(new int[][] {{1, 2, 3}, {4, 5, 6}}, (int[][]) table);
        assertEquals("{{1, 2, 3}, {4, 5, 6}}", MethodInvoker.arrayToString(table, ", "));
        assertEquals("((1, 2, 3), (4, 5, 6))", MethodInvoker.arrayToString(table, ", ", "delphi"));
        assertEquals(2, MethodInvoker.getArrayDimension(table));
        // Lengths are read from the first element: 2 rows, then 3 in row 0.
        assertArrayEquals(new int[] {2, 3}, MethodInvoker.getArrayDimensions(table));

        // "{}" leaves an empty body, so no item is added and the double[][] has length 0.
        Object empty = MethodInvoker.initArray(double[].class, "{}");
        assertEquals(0, ((double[][]) empty).length);
        assertEquals("{}", MethodInvoker.arrayToString(empty, ", "));
    }

    @Test
    public void typesAndInitialisersInEachLanguage() throws Exception {
        assertEquals("double[][]", MethodInvoker.getTypeString(double[][].class));
        // In "double[][]" the first bracket is at 6 and the length is 10, so dim is (10-6)/2 = 2,
        // giving one comma.
        assertEquals("double[,]", MethodInvoker.getLanguageSpecificTypeName(double[][].class, "cs"));
        assertEquals("Integer()", MethodInvoker.getLanguageSpecificTypeName(int[].class, "vb"));
        assertEquals("Array of Array of Int64", MethodInvoker.getLanguageSpecificTypeName("long[][]", "delphi"));
        assertEquals("bool", MethodInvoker.getLanguageSpecificTypeName(boolean.class, "cs"));
        // A name not among the primitives or String stays as it is.
        assertEquals("Function", MethodInvoker.getLanguageSpecificTypeName("Function", "vb"));

        Object table = MethodInvoker.initArray(double[].class, "{{1, 2}, {3, 4}}");
        assertEquals("new double[,] {{1.0, 2.0}, {3.0, 4.0}}", MethodInvoker.arrayInitString(table, "cs"));
        assertEquals("new Double(,) {{1.0, 2.0}, {3.0, 4.0}}", MethodInvoker.arrayInitString(table, "vb"));
        assertEquals("((1.0, 2.0), (3.0, 4.0))", MethodInvoker.arrayInitString(table, "delphi"));
        // An empty double[] still has dim 1, so there are no commas and the braces stay empty.
        assertEquals("new Double() {}", MethodInvoker.arrayInitString(new double[0], "vb"));
    }

    @Test
    public void methodStringIsSplitAtItsParameters() {
        String signature = MethodInvoker.methodString("brent",
            new Type[] {new Type("double", 1), new Type("long", 0)}, new String[] {"a", "nmax"});
        assertEquals("brent( double[] a, long nmax )", signature);
        // For "java" the commas are dropped, and the space after each comma starts the next part.
        assertArrayEquals(new String[] {"brent( double[] a", " long nmax )"}, Generator.beautifyMethod(signature, "java"));
    }
}
