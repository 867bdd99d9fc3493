package syvodex.lib.util.example;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Calls an example's method with parameters given as text, and spells arrays and types as Java,
 * C#, VB and Delphi code writes them. Generated Java clients call arrayToString at run time.
 */
public class MethodInvoker {

    private static final String[] JAVA_TYPES =
        { "boolean", "byte", "short", "int", "long", "float", "double", "char", "String" };
    private static final String[] CS_TYPES =
        { "bool", "sbyte", "short", "int", "long", "float", "double", "char", "string" };
    private static final String[] VB_TYPES =
        { "Boolean", "SByte", "Short", "Integer", "Long", "Single", "Double", "Char", "String" };
    private static final String[] DELPHI_TYPES =
        { "Boolean", "ShortInt", "SmallInt", "Integer", "Int64", "Single", "Double", "Char", "String" };

    /**
     * Turns each text into the type of its parameter, e.g. "{1, 2}" into a double[], and calls m.
     */
    public static Object invokeMethod(Object instance, Method m, String[] values) throws Exception {
        Class[] types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i].isArray() ? initArray(types[i].getComponentType(), values[i])
                : Example.box(types[i], values[i]);
        }
        return m.invoke(instance, args);
    }

    /**
     * Cuts a double or float to four decimals, as the generated clients print them; 3.14159 gives
     * 3.1415. Other objects come back as they are.
     */
    public static Object trunc(Object o) {
        if (o instanceof Double || o instanceof Float)
            return new Double((long) (10000 * ((Number) o).doubleValue()) / 10000.);
        return o;
    }

    /**
     * {1.0, 2.0} for a double[], {{1.0, 2.0}, {3.0, 4.0}} for a double[][].
     */
    public static String arrayToString(Object array, String sep) {
        return join(array, sep, "{", "}");
    }

    /**
     * As above, in parentheses for "delphi": ((1.0, 2.0), (3.0, 4.0)).
     */
    public static String arrayToString(Object array, String sep, String lang) {
        return "delphi".equals(lang) ? join(array, sep, "(", ")") : arrayToString(array, sep);
    }

    private static String join(Object array, String sep, String open, String close) {
        StringBuffer res = new StringBuffer(open);
        for (int i = 0; i < Array.getLength(array); i++) {
            if (0 < i)
                res.append(sep);
            Object o = Array.get(array, i);
            res.append(o.getClass().isArray() ? join(o, sep, open, close) : "" + o);
        }
        return res.append(close).toString();
    }

    /**
     * The array of component elements that a text such as {1, 2} or {{1, 2}, {3, 4}} stands for.
     */
    public static Object initArray(Class component, String text) throws Exception {
        String body = text.trim();
        body = body.substring(1, body.length() - 1);
        // split at the commas outside inner braces
        Vector items = new Vector();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if ('{' == c)
                depth++;
            else if ('}' == c)
                depth--;
            else if (',' == c && 0 == depth) {
                items.add(body.substring(start, i));
                start = i + 1;
            }
        }
        if (0 < body.trim().length())
            items.add(body.substring(start));
        Object array = Array.newInstance(component, items.size());
        for (int i = 0; i < items.size(); i++) {
            String item = ((String) items.get(i)).trim();
            Array.set(array, i, component.isArray() ? initArray(component.getComponentType(), item)
                : Example.box(component, item));
        }
        return array;
    }

    public static int getArrayDimensionFromClass(Class c) {
        int dim = 0;
        for (; c.isArray(); c = c.getComponentType())
            dim++;
        return dim;
    }

    public static int getArrayDimension(Object array) {
        return getArrayDimensionFromClass(array.getClass());
    }

    /**
     * The length along each dimension, read from the first element: {{1, 2, 3}, {4, 5, 6}} gives
     * {2, 3}.
     */
    public static int[] getArrayDimensions(Object array) {
        int[] dims = new int[getArrayDimension(array)];
        for (int i = 0; i < dims.length && null != array; i++) {
            dims[i] = Array.getLength(array);
            array = 0 < dims[i] ? Array.get(array, 0) : null;
        }
        return dims;
    }

    /**
     * The element class of an array class: double for double[][].
     */
    public static Class getArrayClassFromClass(Class c) {
        while (c.isArray())
            c = c.getComponentType();
        return c;
    }

    /**
     * The Java spelling of a class, e.g. double[][] or String.
     */
    public static String getTypeString(Class c) {
        return c.getSimpleName();
    }

    public static String getLanguageSpecificTypeName(Class c, String lang) {
        return getLanguageSpecificTypeName(getTypeString(c), lang);
    }

    /**
     * Spells a Java type, such as double[][], in lang: "cs" gives double[,], "vb" Double(,) and
     * "delphi" Array of Array of Double. A name that is not a primitive or String stays as it is.
     */
    public static String getLanguageSpecificTypeName(String javaType, String lang) {
        int brackets = javaType.indexOf('[');
        String name = -1 == brackets ? javaType : javaType.substring(0, brackets);
        int dim = -1 == brackets ? 0 : (javaType.length() - brackets) / 2;
        String[] types = "cs".equals(lang) ? CS_TYPES : "vb".equals(lang) ? VB_TYPES : DELPHI_TYPES;
        for (int i = 0; i < JAVA_TYPES.length; i++) {
            if (JAVA_TYPES[i].equals(name))
                name = types[i];
        }
        if (0 == dim)
            return name;
        String commas = "";
        for (int i = 1; i < dim; i++)
            commas += ",";
        if ("cs".equals(lang))
            return name + "[" + commas + "]";
        if ("vb".equals(lang))
            return name + "(" + commas + ")";
        for (int i = 0; i < dim; i++)
            name = "Array of " + name;
        return name;
    }

    /**
     * The initialiser of an array in lang: new double[,] {{1.0, 2.0}, {3.0, 4.0}} in "cs",
     * new Double(,) {{1.0, 2.0}, {3.0, 4.0}} in "vb", ((1.0, 2.0), (3.0, 4.0)) in "delphi".
     */
    public static String arrayInitString(Object array, String lang) {
        if ("delphi".equals(lang))
            return arrayToString(array, ", ", lang);
        return "new " + getLanguageSpecificTypeName(array.getClass(), lang) + " " + arrayToString(array, ", ");
    }

    /**
     * name( double a, double[] b ), the form that beautifyMethod splits at the commas.
     */
    public static String methodString(String name, Type[] types, String[] names) {
        StringBuffer res = new StringBuffer(name + "(");
        for (int i = 0; i < types.length; i++) {
            res.append(0 == i ? " " : ", ").append(types[i].name);
            for (int d = 0; d < types[i].dim; d++)
                res.append("[]");
            res.append(" " + names[i]);
        }
        return res.append(0 == types.length ? ")" : " )").toString();
    }
}
