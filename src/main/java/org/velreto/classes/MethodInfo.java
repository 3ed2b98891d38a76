/*
 * Holds one method's access flags, name and JVM descriptor as ClassFile read them, and renders
 * them as a Java source declaration. toString prints the modifiers, then the return type, then
 * walks the descriptor's parameter section one field descriptor at a time. Each descriptor goes to
 * type, which turns it into a type name with the parameter's letter placed before any array
 * brackets.
 */
package org.velreto.classes;

import java.lang.reflect.Modifier;

/**
 * MethodInfo is one method read by ClassFile; toString gives its
 * declaration with the parameters named a, b, c...
 * e.g. public static void main(java.lang.String a[]);
 */
public class MethodInfo {

    int access;
    String name;
    String descriptor;

    /**
     * FLAGS and WORDS are parallel arrays, and modifiers print in this order; access 0x0009 gives
     * "public static ".
     */
    static final int[] FLAGS = { Modifier.PUBLIC, Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC,
                                 Modifier.FINAL, Modifier.SYNCHRONIZED, Modifier.NATIVE, Modifier.ABSTRACT };
    static final String[] WORDS = { "public", "private", "protected", "static", "final",
                                    "synchronized", "native", "abstract" };

    MethodInfo(int access, String name, String descriptor) {
        this.access = access;
        this.name = name;
        this.descriptor = descriptor;
    }

    public String toString() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < FLAGS.length; i++) {
            if ((access & FLAGS[i]) != 0)
                out.append(WORDS[i]).append(' ');
        }
        // For "([Ljava/lang/String;)V", close is 20 and the return type "V" becomes "void". In the
        // loop, end skips '[' to 2, then 'L' jumps to the ';' at 19, so substring(1, 20) gives
        // "java.lang.String a[]".
        int close = descriptor.indexOf(')');
        out.append(type(descriptor.substring(close + 1), "").trim());
        out.append(' ').append(name).append('(');
        char param = 'a';
        int i = 1;
        while (i < close) {
            int end = i;
            while (descriptor.charAt(end) == '[')
                end++;
            if (descriptor.charAt(end) == 'L')
                end = descriptor.indexOf(';', end);
            // param passes 'a' only after the first parameter, so commas go between parameters
            // only.
            if (param > 'a')
                out.append(", ");
            out.append(type(descriptor.substring(i, end + 1), " " + param++));
            i = end + 1;
        }
        return out.append(");").toString();
    }

    /** a field descriptor as java source, dims after the parameter name */
    static String type(String d, String pname) {
        int dims = 0;
        while (d.charAt(dims) == '[')
            dims++;
        String base;
        switch (d.charAt(dims)) {
        case 'B': base = "byte"; break;
        case 'C': base = "char"; break;
        case 'D': base = "double"; break;
        case 'F': base = "float"; break;
        case 'I': base = "int"; break;
        case 'J': base = "long"; break;
        case 'S': base = "short"; break;
        case 'Z': base = "boolean"; break;
        case 'V': base = "void"; break;
        // An object descriptor such as "Ljava/lang/String;" loses its leading L and trailing ';',
        // and its slashes become dots.
        default: base = d.substring(dims + 1, d.length() - 1).replace('/', '.');
        }
        return base + pname + "[]".repeat(dims);
    }
}
