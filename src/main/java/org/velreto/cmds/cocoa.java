/*
 * Builds one Objective-C main function from the argument list, or from standard input lines when
 * there are no arguments, writes it to a temporary .m file, compiles it with gcc into "bridge" in
 * the temp directory and runs it. The generated code opens an autorelease pool, touches the
 * default Java virtual machine object, runs the given statements in order and releases the pool.
 * The source file is removed when the JVM exits and the executable is deleted after the run.
 */
package org.velreto.cmds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.velreto.exec.RuntimeExecutable;

/**
 * <p>
 * Wraps Objective-C statements in a generated main, compiles it with gcc and
 * runs the result.
 * </p>
 *
 * <p>
 * accepts as input one statement per linefeed delimited record
 * </p>
 */
public class cocoa
{

    public static void main(String[] args)
    {

        // gimme
        File source = null;
        try
        {
            source = File.createTempFile("bridge", ".m");
            source.deleteOnExit();
        }
        catch(IOException ioex)
        {
            ioex.printStackTrace();
        }

        StringBuffer code = new StringBuffer("#import <JavaVM/JavaVM.h>\n\n");
        code.append("main() {\n");
        code.append("\tNSAutoreleasePool *ar = [[NSAutoreleasePool alloc] init];\n");
        // instantiate, no need to use return val
        code.append("\t[NSJavaVirtualMachine defaultVirtualMachine];\n");
        // now factor line of args
        if (args.length == 0)
        {
            // user from keyboard
            BufferedReader kb = new BufferedReader(
                    new InputStreamReader(System.in));
            // Starts non-null so the loop is entered; each pass resets it to null, so a read error
            // ends input just as end of stream does.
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
                    // Each statement is copied as is, tab-indented, in input order, so each one
                    // must be a complete Objective-C statement.
                    code.append("\t").append(line).append("\n");
                }
            }
        }
        else
        {
            for (int i = 0; i < args.length; i++)
            {
                code.append("\t").append(args[i]).append("\n");
            }
        }
        // The pool release closes main after all statements, so objects autoreleased by them are
        // freed here.
        code.append("\t[ar release];\n");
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

        // compile & link
        String tmpdir = System.getProperty("java.io.tmpdir");
        String executable = new StringBuffer(tmpdir).append(File.separator).append("bridge").toString();
        RuntimeExecutable rt;

        rt = new RuntimeExecutable("gcc");
        // Links the Foundation and JavaVM frameworks, writing the output to the fixed path that
        // the next step runs and the last step deletes.
        rt.exec(new String[] { "-framework", "Foundation", "-framework",
                "JavaVM", "-o", executable,
                source.getPath() });
        // run
        rt = new RuntimeExecutable(executable);
        rt.exec(new String[0]);

        System.out.println("cocoa: done");

        // clean up temp obj
        new File(executable).delete();

    }

}
