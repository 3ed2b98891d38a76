/*
 * Matches a string against a mask where "?" takes exactly one character and "*" any run, by
 * peeling a literal prefix or wildcard off the mask and recursing on the remainders; firstWildcard
 * finds where the next literal segment ends.
 */
package org.velreto.strings;

/**
 * Simple java file/string pattern matcher. 
 */
public class PatternMatcher {
    public static boolean match (String mask, String str) {
        // An empty side matches only an equal string or a lone "*", so "?" against "" is false.
        if (str.length() == 0 || mask.length() == 0) return mask.equals(str) || mask.equals("*");
        if (mask.equals(str)) {
            return true;
        }
        if (mask.startsWith("?")) {
            mask = mask.substring(1);
            str = str.substring(1);
            return match(mask, str);
        }
        int mindex = 0;
        if (mask.startsWith("*")) {
            if (mask.equals("*")) return true;
        	mask = mask.substring(1);
        	mindex = firstWildcard(mask);
        	// The next mask character is another wildcard, so every suffix of str is tried.
        	if (mindex == 0) {
        		for (int i = 0; i < str.length(); i++)
        			if (match(mask, str.substring(i))) return true;
        		return false;
        	} else if (mindex < 0) {
        		return str.endsWith(mask);
        	} else {
        		String rest = mask.substring(mindex);
        		String next = mask.substring(0, mindex);
        		if (next.length() > str.length()) {
        			return false;
        		}
        		// Each occurrence of the literal segment is tried in turn, e.g. "*b*" on "abcb"
        		// tries after index 1, then 3.
        		int matchat = str.indexOf(next);
        		while (matchat >= 0) {
        			if (match(rest, str.substring(matchat+next.length()))) return true;
        			matchat = str.indexOf(next, matchat + 1);
        		}
        		return false;
        	}
        } else {
            mindex = firstWildcard(mask);
            // With no wildcard left and the equality check already failed, a literal mask cannot
            // match.
            if (mindex < 0) return false;
        	if (str.length() < mindex) return false;
        	if (str.substring(0, mindex).equals(mask.substring(0, mindex))) {
        		return match(mask.substring(mindex), str.substring(mindex));
        	} else return false;
        }
    }
    
    private static int firstWildcard (String s) {
    	int single = s.indexOf("?");
    	int any = s.indexOf("*");
    	if (single == -1 && any == -1) return -1;
    	// A missing wildcard is pushed past the end so Math.min returns the other one's index.
    	if (single == -1) single = s.length()+1;
    	else if (any == -1) any = s.length()+1;;
    	return Math.min(single, any);
    }
}
