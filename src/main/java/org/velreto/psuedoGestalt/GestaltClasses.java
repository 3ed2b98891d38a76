package org.velreto.psuedoGestalt;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.context.RunnerContext;

/**
 * Static entry to the Gestalt runtime: finds classes through the GestaltLoader
 * contexts and builds the Runners that run their main methods.
 */

public final class GestaltClasses {

  private static Hashtable<String,Class<?>> last = new Hashtable<String,Class<?>>();

  /**
   * <p>
   * Build a Runner for the main method of the named class, loaded in the current context.
   * </p>
   * @return Runner or null when no runnable class has that name
   */
  public static Runner getRunner(String cls, String[] args, int opts, Object invoker, InputStream in, PrintStream out) {
    return runner(load(GestaltLoader.getCurrentContext(), cls, false), args, opts, invoker, in, out);
  }

  public static Runner getRunner(String cls, String[] args) {
    return getRunner(cls, args, Runner.ASYNC, new GestaltInvoker(), System.in, System.out);
  }

  public static Runner getRunner(String cls, String[] args, int opts, boolean bestMatch) {
    return runner(load(GestaltLoader.getCurrentContext(), cls, bestMatch), args, opts, null, System.in, System.out);
  }

  private static Runner runner(Class<?> c, String[] args, int opts, Object invoker, InputStream in, PrintStream out) {
    if (c == null) {
      return null;
    }
    try {
      Method m = c.getMethod("main", String[].class);
      if (!Modifier.isStatic(m.getModifiers())) {
        return null;
      }
    }
    catch (NoSuchMethodException nsme) {
      return null;
    }
    return new Runner(opts, c, args, invoker, in, out);
  }

  public static Object invoke(String cls, String m, Object[] p, boolean best) throws Exception {
    return GestaltReflection.invoke(cls, m, p, best);
  }

  public static Object invoke(String cls, Object[] cargs, String m, Object[] p, boolean best) throws Exception {
    return GestaltReflection.invoke(cls, cargs, m, p, best);
  }

  public static Object newInstance(String cls, Object[] cargs) throws Exception {
    return GestaltReflection.newInstance(cls, cargs);
  }

  public static String sniff(String cls) {
    return GestaltReflection.sniff(cls);
  }

  public static RunnerContext getContext(String name) {
    return GestaltLoader.getInstance().getContext(name);
  }

  /**
   * <p>
   * Load the named class in the named context.
   * </p>
   * @return Class or null when it is not found
   */
  public static Object load(String ctx, String cls) {
    return load(ctx, cls, false);
  }

  private static Class<?> load(String ctx, String cls, boolean bestMatch) {
    try {
      Class<?> c = GestaltLoader.getInstance().loadClass(ctx, cls, bestMatch);
      if (c != null) {
        last.put(cls, c);
      }
      return c;
    }
    catch (ClassNotFoundException cnfe) {
      return null;
    }
  }

  /**
   * <p>
   * The class of the caller below the named class's frames on the current stack.
   * </p>
   */
  public static Class classBefore(String cls) {
    return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
        .map(StackWalker.StackFrame::getDeclaringClass)
        .dropWhile(c -> !c.getName().equals(cls))
        .dropWhile(c -> c.getName().equals(cls))
        .findFirst().orElse(null));
  }

  /**
   * <p>
   * The class last loaded under the name, else the one the current context has loaded.
   * </p>
   */
  public static Class getLast(String cls) {
    Class<?> c = last.get(cls);
    if (c == null) {
      c = getContext(GestaltLoader.getCurrentContext()).getLoaded(cls);
    }
    return c;
  }

  /**
   * <p>
   * Run the exit listeners and end the program.
   * </p>
   */
  public static void exit() {
    Configuration.shutdown();
    System.exit(0);
  }
}
