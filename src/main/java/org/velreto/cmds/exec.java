package org.velreto.cmds;

import org.velreto.exec.ExecutableInterface;
import org.velreto.exec.RuntimeExecutable;

/**
 * Execute a non-interactive command that's not reimplemented as
 * a JLE operation
 * <p>
 * example: exec vim
 * <p>
 * example: exec echo 'hello, jle!'
 */
public class exec
{

    /*
     * Runs the named command, first resolving it through an "alias." system
     * property, with the remaining arguments.
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            System.out.println("exec: Missing or invalid arguments");
            return;
        }

        // aliases are looked up from system properties
        String alias = System.getProperty(new StringBuilder("alias.").append(
                args[0]).toString());
        // alias excludes exec, spaces
        if (alias != null && !alias.startsWith("exec") && alias.indexOf(' ') == -1)
        {
            args[0] = alias;
        }

        ExecutableInterface editor = new RuntimeExecutable(args[0]);

        String[] execargs;
        if (args.length > 1)
        {
            execargs = new String[args.length - 1];
            System.arraycopy(args, 1, execargs, 0, execargs.length);
        }
        else
        {
            execargs = new String[0];
        }

        editor.exec(execargs);
    }

}
