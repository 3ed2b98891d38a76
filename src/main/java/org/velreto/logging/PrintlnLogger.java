/*
 * Writes log messages to standard output and decides per call whether a level is shown, using a
 * level table shared by every instance. configure fills that table from a log4j style properties
 * file, mapping category names and "root" to level strings. Each check looks up this logger's
 * category first, then falls back to "root". When neither gives a matching level, the instance
 * flags isDebug and isInfo decide, and both start false. Error methods print unconditionally, and
 * warn methods print for any level except "ERROR".
 */
package org.velreto.logging;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class PrintlnLogger implements LoggerInterface {


    /**
     * Fallback switches used only when the looked-up level does not enable output; isDebug is also
     * the fallback for warn.
     */
    boolean isDebug = false;
    boolean isInfo = false;

    /**
     * Static, so a configure call on any instance changes the levels seen by all of them; keys are
     * category names or "root", values the raw level text, cast to String when read.
     */
    static Hashtable cats = new Hashtable();

    String category = null;
    String prefix = null;


    public PrintlnLogger(String prefix){
        // The argument becomes the category used as the lookup key; the prefix field is not set
        // here.
        category = prefix;
    }

    public boolean isDebugEnabled(){
        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        // Only the exact text "DEBUG" enables debug; comparisons are case-sensitive and untrimmed,
        // so "debug" or " DEBUG" from the file does not match.
        if (( level != null ) && ( level.equals("DEBUG"))) {
            return true;
        }

        return isDebug;
    }

    public boolean isInfoEnabled(){
        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        // INFO is on for "DEBUG" or "INFO"; a category set to "WARN" hides info even if root is
        // "DEBUG", because root is read only when the category has no entry.
        if (( level != null ) && (( level.equals("DEBUG")) || (level.equals("INFO")))){
            return true;
        }

        return isInfo;
    }

    public void debug(String string) {
        string = new StringBuffer("[DEBUG] ").append(string).toString();

        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        if (( level != null ) && ( level.equals("DEBUG"))) {
            System.out.println(string);
        } else if ( isDebug ){
            System.out.println(string);
        }
    }

    public void debug(Object tossed) {
        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        if (( level != null ) && ( level.equals("DEBUG"))) {
            System.out.println("*** [DEBUG] ***");
            // A Throwable gets its stack trace, which printStackTrace writes to standard error,
            // while the header line goes to standard output.
            if ( tossed instanceof Throwable ){
                ((Throwable)tossed).printStackTrace();
            } else {
                System.out.println(tossed.toString());
            }
        } else if ( isDebug ){
            System.out.println("*** [DEBUG] ***");
            if ( tossed instanceof Throwable ){
                ((Throwable)tossed).printStackTrace();
            } else {
                System.out.println(tossed.toString());
            }
        }
    }

    public void debug(String string, Throwable tossed) {
        string = new StringBuffer("[DEBUG] ").append(string).toString();
        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        if (( level != null ) && ( level.equals("DEBUG"))) {
            System.out.println(string);
            tossed.printStackTrace();
        } else if ( isDebug ){
            System.out.println(string);
            tossed.printStackTrace();
        }
    }

    public void error(String string ){
        // Error output ignores the level table and both flags.
        System.out.println(new StringBuffer("[ERROR] ").append(string).toString());
    }

    public void error(Object tossed ) {
        System.out.println("*** [ERROR] ***");
        if ( tossed instanceof Throwable ){
            ((Throwable)tossed).printStackTrace();
        } else {
            System.out.println(tossed.toString());
        }
    }

    public void error(String string, Throwable tossed ){
        System.out.println(new StringBuffer("[ERROR] ").append(string).toString());
        tossed.printStackTrace();
    }

    public void warn(String string ){
        string = new StringBuffer("[WARN] ").append(string).toString();
        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        // Any level text other than "ERROR" shows warnings, including "WARN", "INFO", "DEBUG" and
        // unrecognised values; with no entry at all, only isDebug turns them on.
        if (( level != null ) && ( ! level.equals("ERROR"))) {
            System.out.println(string);
        } else if ( isDebug ){
            System.out.println(string);
        }
    }

    public void warn(Object tossed ) {
        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        if (( level != null ) && ( ! level.equals("ERROR"))) {
            System.out.println("*** [WARN] ***");
            if ( tossed instanceof Throwable ){
                ((Throwable)tossed).printStackTrace();
            } else {
                System.out.println(tossed.toString());
            }
        } else if ( isDebug ){
            System.out.println("*** [WARN] ***");
            if ( tossed instanceof Throwable ){
                ((Throwable)tossed).printStackTrace();
            } else {
                System.out.println(tossed.toString());
            }
        }
    }

    public void warn(String string, Throwable tossed ){
        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        // Unlike warn(String), the message gets no "[WARN] " prefix.
        if (( level != null ) && ( ! level.equals("ERROR"))) {
            System.out.println(string);
            // The instanceof test is false only when tossed is null, in which case println writes
            // "null".
            if ( tossed instanceof Throwable ){
                tossed.printStackTrace();
            } else {
                System.out.println(tossed);
            }
        } else if ( isDebug ){
            System.out.println(string);
            if ( tossed instanceof Throwable ){
                tossed.printStackTrace();
            } else {
                System.out.println(tossed);
            }
        }
    }

    public void info(String string) {
        string = new StringBuffer("[INFO] ").append(string).toString();
        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        if (( level != null ) && (( level.equals("DEBUG")) || ( level.equals("INFO")))) {
            System.out.println(string);
        } else if ( isInfo ){
            System.out.println(string);
        }
    }

    public void info(Object tossed) {
        String level = (String)cats.get(category);
        if ( level == null ){
            level = (String)cats.get("root");
        }

        if (( level != null ) && (( level.equals("DEBUG")) || ( level.equals("INFO")))) {
            System.out.println("*** [INFO] ***");
            if ( tossed instanceof Throwable ){
                ((Throwable)tossed).printStackTrace();
            } else {
                System.out.println(tossed.toString());
            }
        } else if ( isInfo ){
            System.out.println("*** [INFO] ***");
            if ( tossed instanceof Throwable ){
                ((Throwable)tossed).printStackTrace();
            } else {
                System.out.println(tossed.toString());
            }
        }
    }

    public void info(String string, Throwable tossed) {

        // Each half is gated separately through the info overloads; the throwable is printed under
        // the "*** [INFO] ***" header.
        info(string);
        info(tossed);
    }

    // Reads category levels out of a log4j style properties file
    public void configure( String filename ){
        // try-with-resources closes the reader; a missing or unreadable file prints the stack
        // trace and leaves the table as it was.
        try ( BufferedReader rdr = new BufferedReader(new FileReader(filename)) ) {
            String line = rdr.readLine();

            String category = null;
            String level = null;

            while ( line != null ){
                // For example, "log4j.category.org.velreto=DEBUG, stdout": ".category." sits at
                // index 5, so the name starts at 15 and runs to the "=", giving "org.velreto", and
                // the level runs from after "=" to the first comma, giving "DEBUG".
                if (( line.indexOf(".category.") > -1 ) && ( line.indexOf("=") > -1 )){
                    System.out.println(line.indexOf(".category.")+" "+line.indexOf("="));
                    category = line.substring(line.indexOf(".category.")+10,line.indexOf("="));
                    // With no comma the level runs to the end of the line; whitespace is kept, so
                    // "= DEBUG" stores " DEBUG".
                    level = line.substring(line.indexOf("=")+1,line.indexOf(",") < 0 ? line.length() : line.indexOf(","));
                    System.out.println(category+" "+level);
                    // A later line for the same category overwrites the earlier level.
                    cats.put(category,level);
                }else if ( line.indexOf("rootCategory") > -1 ){
                    level = line.substring(line.indexOf("=")+1,line.indexOf(",") < 0 ? line.length() : line.indexOf(","));
                    System.out.println("root level="+level);
                    cats.put("root",level);
                }
                line = rdr.readLine();
            }
        } catch ( IOException ioex ){
            ioex.printStackTrace();
        }

    }

}
