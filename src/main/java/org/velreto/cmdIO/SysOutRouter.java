/*
 * Routes standard-output calls by the calling thread. When the current thread's name starts with
 * "Runner", print, println, write and flush go to that Runner's own output stream; otherwise they
 * go to Configuration.getSysOut(). Each call looks the thread up afresh, so one router can be
 * shared by many threads and each sees its own output. A thread whose name has the "Runner" prefix
 * must really be a Runner, or the cast throws ClassCastException.
 */
package org.velreto.cmdIO;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.velreto.common.Configuration;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.Runner;

/**
 * Sends output from Runner threads to the runner's own stream and everything
 * else to the configured system output.
 */
public class SysOutRouter extends PrintStream implements Serializable
{
  PrintStream original = null;

  public SysOutRouter(PrintStream original) throws IOException
  {
    // The given stream becomes the PrintStream's underlying stream, but the methods overridden
    // here bypass it and pick a target on every call.
    super(original);
  }
  /**
   * Supplies the value that getCursorLoc reports.
   */
  TextInterfaceOut textout;

  private static final LoggerInterface logger = Logger.getInstance("org.javacWrap");
  /**
   * Closes only the calling Runner's own stream. On any other thread the call does nothing, so the
   * system output is never closed through this router.
   */
  public void close()
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
    {
      ((Runner) t).getOut().close();
    }
  }

  /**
   * The overloads below, except println(), repeat this test: the name prefix picks the Runner's
   * stream, and anything else goes to Configuration.getSysOut(). That stream is fetched on every
   * call, so a change in configuration applies at once.
   */
  public void print(boolean b)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().print(b);
    else
      Configuration.getSysOut().print(b);
  }

  public void print(char c)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().print(c);
    else
      Configuration.getSysOut().print(c);
  }

  public void print(int i)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().print(i);
    else
      Configuration.getSysOut().print(i);
  }

  public void print(long l)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().print(l);
    else
      Configuration.getSysOut().print(l);
  }

  public void print(float f)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().print(f);
    else
      Configuration.getSysOut().print(f);
  }

  public void print(double d)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().print(d);
    else
      Configuration.getSysOut().print(d);
  }

  public void print(char[] s)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().print(s);
    else
      Configuration.getSysOut().print(s);
  }

  public void print(String s)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().print(s);
    else
      Configuration.getSysOut().print(s);
  }

  public void print(Object o)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().print(o);
    else
      Configuration.getSysOut().print(o);
  }

  public void println(boolean b)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().println(b);
    else
      Configuration.getSysOut().println(b);
  }

  public void println(char c)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().println(c);
    else
      Configuration.getSysOut().println(c);
  }

  public void println(int i)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().println(i);
    else
      Configuration.getSysOut().println(i);
  }

  public void println(long l)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().println(l);
    else
      Configuration.getSysOut().println(l);
  }

  public void println(float f)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().println(f);
    else
      Configuration.getSysOut().println(f);
  }

  public void println(double d)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().println(d);
    else
      Configuration.getSysOut().println(d);
  }

  public void println(char[] s)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().println(s);
    else
      Configuration.getSysOut().println(s);
  }

  /**
   * A Runner whose own stream is this router would call straight back into this method without
   * end. So that case goes to the system output too, as do all threads that are not Runners.
   */
  public void println()
  {
    Thread t = Thread.currentThread();
    if (!t.getName().startsWith("Runner")
        || ((Runner) t).getOut().equals(this))
    {
      Configuration.getSysOut().println();
    }
    else
    {
      ((Runner) t).getOut().println();
    }
  }

  public void println(String s)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().println(s);
    else
      Configuration.getSysOut().println(s);
  }

  public void println(Object o)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
      ((Runner) t).getOut().println(o);
    else
      Configuration.getSysOut().println(o);
  }

  /**
   * Delegates to the TextInterfaceOut, which reports the length of the last text it printed.
   */
  public int getCursorLoc()
  {
    return textout.getCursorLoc();
  }

  /**
   * Uses the same self-check as println(), so a Runner writing to this router falls back to the
   * system output and does not recurse.
   */
  public void write(int b)
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner")
        && !((Runner) t).getOut().equals(this))
    {
      ((Runner) t).getOut().write(b);
    }
    else
    {
      Configuration.getSysOut().write(b);
    }
  }

  public void write(byte[] b, int o, int l)
  {
    Thread t = Thread.currentThread();
    // Logs the thread name and the whole buffer at debug level. Only the slice of length l
    // starting at offset o is forwarded.
    logger.debug("SysOutRouter: " + t.getName() + " " + new String(b));
    if (t.getName().startsWith("Runner"))
    {
      ((Runner) t).getOut().write(b, o, l);
    }
    else
    {
      Configuration.getSysOut().write(b, o, l);
    }
  }

  /**
   * Flushes only the stream the calling thread would write to, so a flush from a Runner leaves the
   * system output unflushed.
   */
  public void flush()
  {
    Thread t = Thread.currentThread();
    if (t.getName().startsWith("Runner"))
    {
      ((Runner) t).getOut().flush();
    }
    else
    {
      Configuration.getSysOut().flush();
    }
  }

  /**
   * Custom serialization hook that only prints a line to System.out and writes none of the
   * router's fields to the stream.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    System.out.println("SysOutRouter - writeObject");
  }

  /**
   * The matching hook reads nothing and only prints a line, so the fields of a deserialized router
   * keep their default values.
   */
  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    System.out.println("SysOutRouter - readObject");
  }

}
