/*
 * Splits a string on a literal delimiter (a single space by default), doing all the splitting in
 * the constructor, then hands the pieces out in order through the Enumeration methods; nextToken
 * is nextElement typed as String.
 */
package org.velreto.strings;

import java.util.Enumeration;
import java.util.Vector;

public class StringParser implements Enumeration {
    private Vector tokens;
    private int tcnt, ccnt;

    public StringParser(String string, String token) {
        tokens = new Vector();
        String tmpsrc = string;
        // Only one leading delimiter is dropped. Consecutive or trailing delimiters still yield
        // empty tokens: "a,,b," split on "," gives "a", "", "b", "".
        if (tmpsrc.startsWith(token))
            tmpsrc = tmpsrc.substring(token.length());
        tcnt = 0;
        for (int i = tmpsrc.indexOf(token); i > -1; i = tmpsrc.indexOf(token)){
            tokens.addElement(tmpsrc.substring(0,i));
            tmpsrc = tmpsrc.substring(i+token.length());
        }
        tokens.addElement(tmpsrc);
        tcnt = tokens.size();
    }

    public StringParser(String string) {
        this(string, " ");
    }

    /**
     * returns true if there are additional tokens
     */
    public boolean hasMoreElements() {
        if (ccnt >= tcnt) return false;
        return true;
    }
    /**
     * returns next token
     */
    public Object nextElement() {
        return tokens.elementAt(ccnt++);
    }

    /**
     * This is the total number of tokens, not the number left; reading past it makes
     * Vector.elementAt throw.
     */
    public int countTokens() {
        return tcnt;
    }

    public String nextToken() {
        return (String)nextElement();
    }
}
