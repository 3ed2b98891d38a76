package org.velreto.cmds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.velreto.exec.JavaRTExecutable;

/**
 * javaline wants to allow the user to use raw java on the cmd line, c. f.
 * bang.
 * <p>
 * javaline doesn't want to learn all the non-java stuff needed to handle a
 * java source file, like package, import statements, or the method wrapper.
 * </p>
 * <p>
 * so ... just take a block of java statements from the command line and
 * do the messy work of generating a source file and compiling it, so the
 * user can experiment uninterrupted with language syntax.
 * </p>
 */
public class dojava {

    private static String javaHome = null;

    // locate a 1.7 java home and use its jre
    static
    {
        // rtexec returns "-" on failure
        if (javaHome == null && new File("/usr/libexec/java_home").canExecute())
        {
            String home = rtexec(System.out, new String[] { "/usr/libexec/java_home",
                            "-v", "1.7" }).trim();
            javaHome = new StringBuilder(home).append("/jre").toString();

            if (home.equals("-"))
            {
                javaHome = null;
            }
            else
            {
                System.setProperty("java.home", javaHome);
            }
        }
    }

    /**
     * Reads line delimited statements from std io or the arg list and
     * generates a java code. Compiles source and runs it. It should be the
     * case that any java statement in a single normal method should work
     * from here, each basically acting like a statement line from a java
     * src file.
     *
     * @param args
     */
    public static void main(String[] args)
    {

        String dest = System.getProperty("java.io.tmpdir");

        // gimme fresh java file
        File source = null;
        try
        {
            source = File.createTempFile("Dojava", ".java");
        }
        catch(IOException ioex)
        {
            ioex.printStackTrace();
        }
        String srcfile = source.getName();
        String name = srcfile.substring(0, srcfile.lastIndexOf(".java"));

        StringBuffer code = new StringBuffer();
        // generate class name
        code.append("public class ").append(name).append(" {\n");
        code.append("\tpublic static void main(String[] args) {\n");
        // now factor line of args
        if (args.length == 0)
        {
            // user from keyboard
            BufferedReader kb = new BufferedReader(new InputStreamReader(
                    System.in));
            String line = "";
            while (line != null)
            {
                line = null;
                try
                {
                    line = kb.readLine();
                }
                catch(IOException ioex)
                {
                    ioex.printStackTrace();
                }
                if (line != null)
                {
                    code.append("\t\t").append(line).append("\n");
                }
            }
        }
        else
        {
            for (int i = 0; i < args.length; i++)
            {
                code.append("\t\t").append(args[i]).append("\n");
            }
            // the command line takes a trailing ";" as the end of the command
            String last = args[args.length - 1];
            if (!last.endsWith(";") && !last.endsWith("}"))
                code.append("\t\t;\n");
        }
        code.append("\t}\n");
        code.append("}");

        // write
        try
        {
            FileWriter writer = new FileWriter(source);
            writer.write(code.toString(), 0, code.length());
            writer.flush();
            writer.close();
        }
        catch(IOException ioex)
        {
            ioex.printStackTrace();
            return;
        }

        // compile
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(
                diagnostics, null, null);
        Iterable<? extends JavaFileObject> compilationUnits = fileManager.getJavaFileObjectsFromStrings(Arrays.asList(source.getPath()));
        JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager,
                diagnostics, null, null, compilationUnits);
        boolean success = task.call();

        if (!success)
        {
            for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics())
            {
                System.out.println(new StringBuilder("Error on line ").append(
                        diagnostic.getLineNumber()).append(" in ").append(
                        diagnostic.getSource().toUri()).append(" with ").append(
                        diagnostic.getMessage(null)).toString());
            }
        }

        try
        {
            fileManager.close();
        }
        catch(IOException ioex)
        {
            ioex.printStackTrace();
        }

        if (success)
        {
            try
            {
                // run
                StringBuilder cp = new StringBuilder(dest);
                cp.append(System.getProperty("path.separator"));
                cp.append(System.getProperty("java.class.path"));
                new JavaRTExecutable().exec(new String[] { "-cp",
                        cp.toString(), name });
            }
            catch(Throwable tossed)
            {
                tossed.printStackTrace();
            }

        }

        System.out.println("dojava: done");
        source.delete();
    }

    private static String rtexec(PrintStream out, String[] args)
    {
        try
        {
            StringBuffer execout = new StringBuffer();
            Process proc = Runtime.getRuntime().exec(args);
            proc.waitFor();
            InputStream inout = proc.getInputStream();
            InputStream inerr = proc.getErrorStream();
            int stderrLen, stdoutLen;
            byte[] buffer = new byte[256];
            do
            {
                stderrLen = inerr.read(buffer, 0, buffer.length);
                if (stderrLen > 0)
                {
                    execout.append(new String(buffer, 0, stderrLen));
                }
                stdoutLen = inout.read(buffer, 0, buffer.length);
                if (stdoutLen > 0)
                {
                    execout.append(new String(buffer, 0, stdoutLen));
                }
            }
            while(stderrLen >= 0 || stdoutLen >= 0);
            if (proc.exitValue() != 0)
            {
                return "-";
            }
            return execout.toString();
        }
        catch(Throwable tossed)
        {
            tossed.printStackTrace(out);
        }
        return "-";
    }

}
