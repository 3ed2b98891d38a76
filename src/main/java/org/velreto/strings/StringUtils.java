package org.velreto.strings;

/**
 * Static methods for manipulation of Strings
 */
public class StringUtils {
    /**
     * strip noise chars from a string
     * @param s String to strip
     * @param opt Argument valid values are:
     * <ul>
     * <li>L - strip leading noise chars
     * <li>T - strip trailing noise chars
     * <li>B - strip both leading and trailing noise chars
     * </ul>
     * @param noise the char to strip
     */
    public static String strip (String s, char opt, char noise) {
        if (opt == 'L' || opt == 'B') {
            int i;
            for (i=0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != noise) break;
            }
            if (i > 0) {
                s = s.substring(i);
            }
        }
        if (opt == 'T' || opt == 'B') {
            int i;
            // When the loop ends, i is the number of characters to keep.
            for (i=s.length(); i > 0; i--) {
                char c = s.charAt(i - 1);
                if (c != noise) break;
            }
            if (i != s.length()) {
                s = s.substring(0, i);
            }
            return s;
        } else return s;
    }
    
    public static String strip(String s, char opt) {
        return strip(s, opt, ' ');
    }

    /**
     * By default only trailing spaces are stripped.
     */
    public static String strip(String s) {
        return strip(s, 'T', ' ');
    }

    /**
     * Strips end string chars
     */
    public static String stripln(String s, char opt, char noise) {
        // Line ends are removed before stripping so that noise in front of them can be reached.
        // The second call removes what the first call left behind.
        return delends(strip(delends(s), opt, noise));
    }

    /**
     * Strips end string chars
     */
    public static String stripln(String s, char opt) {
        return delends(strip(delends(s), opt, ' '));
    }

    /**
     * Strips end string chars
     */
    public static String stripln(String s) {
        return delends(strip(delends(s), 'T', ' '));
    }

    private static String delends(String s) {
        // This removes one trailing "\r" and then one trailing "\n". For a "\r\n" ending, only the
        // "\n" goes, leaving "\r".
        if (s.endsWith("\r"))
            s = s.substring(0,s.lastIndexOf("\r"));
        if (s.endsWith("\n"))
            s = s.substring(0,s.lastIndexOf("\n"));
        return s;
    }

    public static String tokenSwap(String in, String from, String to, boolean leading) {
        StringBuffer fOut = new StringBuffer();
        StringParser pTrans = new StringParser(in, from);
        int num = pTrans.countTokens();
        // When there are no tokens, the result is null, not "".
        if (num == 0) return null;
        if (leading) fOut.append(to);
        fOut.append(pTrans.nextToken());
        // The first token gets no separator; each later token has to prepended.
        if (--num > 0) {
            for (int i=0; i<num; i++) {
                fOut.append(to+pTrans.nextToken());
            }
        }
        return new String(fOut);
    }
    
}
