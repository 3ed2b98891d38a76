/*
 * Runs a target class's public static main(String[]) on its own named thread with per-runner input
 * and output streams, and reports completion back to the invoking GestaltInvoker. The constructor
 * decides synchronous or asynchronous mode, detects styling and command-server interfaces on the
 * target, and assigns a sequential runner id. Setters can then change the streams and the pipe and
 * redirect flags before the thread starts. When run finishes, it closes only streams flagged as
 * piped or redirected, wakes the invoker in synchronous mode and sets complete. shutdown stops the
 * thread and wakes a synchronous invoker the same way.
 */
package org.velreto.psuedoGestalt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.text.DefaultStyledDocument;

import org.velreto.common.Configuration;
import org.velreto.logging.Logger;
import org.velreto.widgets.impl.StyledInterface;

import us.ixtaro.osx.LogOut;

import weka.core.Tee;

public class Runner extends Thread implements Runnable {

    /**
     * Option bit passed to the constructor to force asynchronous mode regardless of the target.
     */
    public static final int ASYNC = 1;
    /**
     * Shared counter for runner ids, incremented only under the Runner class lock.
     */
    static int runners = 0;
    private int rid = 0;
    Class<?> [] parameters;
    Class<?> currClass;
    InputStream in;
    PrintStream out;
    PrintStream err;
    boolean async = false;
    boolean macsbug = false;
    boolean complete = false;
    boolean piped_in = false;
    boolean piped_out = false;
    boolean redirect_in = false;
    boolean redirect_out = false;
    boolean commandServer = false;
    boolean done = false;
    Object invoker;
    Object retVal;
    String [] mainArgs;
    String name;
    Class<RunnerInterface> classopts = RunnerInterface.class;
    StyledInterface styled = null;

    /**
     * Static and reassigned by every constructor, so all runners log to the stream chosen by the
     * most recent construction.
     */
    public static PrintStream syslog = null;
    
    public Runner(int options, Class<?> target, String[] arguments, Object invoker, InputStream in, PrintStream out) {
            // Without the ASYNC bit, the mode comes from the target's own isAsync, and only when
            // the target directly extends RunnerInterface.
            if((options & ASYNC) != 0)
                async = true;
            else
                async = isInterfaceAsync(target);
            
            // Mac OS X logs through LogOut; other systems log to the current System.out.
            if(System.getProperty("os.name").equals("Mac OS X"))
                syslog = LogOut.getInstance();
            else
                syslog = System.out;
            currClass = target;
            Class[] interfaces = currClass.getInterfaces();
            if(interfaces != null && interfaces.length > 0)
            for(int i=0;i<interfaces.length;i++){
                // A target implementing StyledInterface is also instantiated with its no-argument
                // constructor to serve styling requests; a failed construction is printed and
                // leaves styled null.
                if(interfaces[i].getName().equals("org.velreto.widgets.impl.StyledInterface")){
                try{
                    styled = (StyledInterface) currClass.getDeclaredConstructor().newInstance();
                }
                catch(Throwable tossed){
                    tossed.printStackTrace();
                }
                    // Ends the scan early only when the command interface appeared earlier in the
                    // interface list.
                    if(commandServer)break;
                }
                if(interfaces[i].getName().equals("org.velreto.psuedoGestalt.CommandInteface")){
                    commandServer = true;
                }
            }
            mainArgs = arguments;
            this.invoker = invoker;
            this.in = in;
            this.out = out;
            // The class lock keeps ids unique and increasing across threads; for example, the
            // third runner built gets id 3 and the name Runner - [3] followed by the class name.
            synchronized(Runner.class){
                rid = ++runners;
                name = "Runner - [" + rid + "] " + target.getName();
            }
            // Uncaught throwables are written to a runner_uncaught file in the working directory,
            // replacing its contents, then to standard error and to syslog.
            Runner.UncaughtExceptionHandler ueHandler = 
                new Runner.UncaughtExceptionHandler(){
                    public void uncaughtException(Thread t, Throwable e) {
                        try{
                            e.printStackTrace(
                                new PrintStream(
                                    new FileOutputStream("runner_uncaught")));
                        }
                        catch(IOException ioex){e.printStackTrace();}
                        e.printStackTrace();
                        e.printStackTrace(syslog);
                   }
                };
            setUncaughtExceptionHandler(ueHandler);
            setName(name);
   }
    
    public boolean isComplete(){
        return complete;
    }
    
    public int getRunnerID(){
        return rid;
    }

    public void setRedirectIn(boolean redirect){
        redirect_in = redirect;
    }

    public boolean isRedirectIn(){
        return redirect_in;
    }

    public void setRedirectOut(boolean redirect){
        redirect_out = redirect;
    }

    public boolean isRedirectOut(){
        return redirect_out;
    }

    public void setPipedIn(boolean piped){
        piped_in = piped;
    }

    public boolean isPipedIn(){
        return piped_in;
    }

    public void setPipedOut(boolean piped){
        piped_out = piped;
    }

    public boolean isPipedOut(){
        return piped_out;
    }

    public String getStyleName(){
        if(styled != null)
            return styled.getStyleName();
        return null;
    }

    /**
     * Delegates to the styled helper; the guard refuses a delegate that equals this runner itself.
     */
    public boolean style(String text, 
                         DefaultStyledDocument doc, int offset){
        if(styled != null && styled.equals(this))
                throw new IllegalStateException("Runner recursive???");
        if(styled != null)
            return styled.style(text,doc,offset);
        else return false;
    }

    /**
     * Input is treated as the runner's own, and is closed after run, only when piped or
     * redirected.
     */
    public boolean isRunnerIn(){
        if(piped_in || redirect_in) 
            return true;

        return false;
    }

    /**
     * Output counts as the runner's own unless it is neither piped nor redirected and is the
     * console, a branch of a Tee system output, or Configuration's system output.
     */
    public boolean isRunnerOut(){
        if(!piped_out && !redirect_out && (isSystemOut() || out.equals(Configuration.getSysOut()))) 
            return false;
        return true;
    }

    private boolean isSystemOut(){
        if(out.equals(System.out))
            return true;

        // When System.out is a Tee, each branch is compared, so a console reached through the Tee
        // still counts as system output.
        if(System.out instanceof Tee){
            Tee tee = (Tee)System.out;
            for(int i=0;i<tee.size();i++){
                if(out.equals(tee.get(i)))
                    return true;
            }
            return false;
        }
        return false;
    }
    
    public boolean isCommandServer(){
        return commandServer;
    }
    
    /**
     * Anything thrown while running the target is caught so the cleanup below always runs.
     */
    public void run() {
        try{
            runMain(currClass,mainArgs);
        }
        catch(Throwable tossed){
            tossed.printStackTrace();
        }
        
        // Only piped or redirected output is closed; shared console streams are just flushed so
        // other users can keep writing.
        if(piped_out || redirect_out){
            out.flush();
            out.close();
        }else
            out.flush();
        
        try{
            if(isRunnerIn())
                in.close();
        }
        catch(IOException ioex){
            ioex.printStackTrace();
        }

        // In synchronous mode the invoker must be a GestaltInvoker, since it is cast and woken
        // here before complete becomes true.
        if(!async){
            ((GestaltInvoker)invoker).wakeUp();
        }
        complete = true;
    }

    public void setOut(PrintStream out){
        this.out = out;
    }

    public void setErr(PrintStream err){
        this.err = err;
    }

    public void setIn(InputStream in){
        this.in = in;
    }

    public void setInvoker(GestaltInvoker invoker){
        this.invoker = invoker;
    }
    public void setArgs(String [] args){
        mainArgs = args;
    }

    public void setAsync(boolean async){
        this.async = async;
    }

    public boolean isInterfaceAsync(){
        return isInterfaceAsync(currClass);
    }

    /**
     * Only a direct subclass of RunnerInterface is asked. Its public static isAsync, or the
     * inherited one returning false, is called reflectively, and any failure yields false.
     */
    public boolean isInterfaceAsync(Class<?> c){
    
        if(c.getSuperclass().equals(classopts)){
         try{
            return((Boolean) 
             GestaltReflection.invoke(c,"isAsync", new Object[]{}));
          }catch(Exception ex){
              ex.printStackTrace();
          }
        }
        return false;
    }
   
    public PrintStream getOut(){
        return out;
    }

    public PrintStream getErr(){
        return err;
    }

    public InputStream getIn(){
        return in;
    }

    public boolean getAsync(){
        return async;
    }
    
    public String getTarget(){
        return currClass.getName();
    }

    public String[] getArgs(){
        return mainArgs;
    }

    public int getPid(){
        return rid;
    }

    /**
     * Stores the result in retVal; a ThreadDeath from the target, as raised by stop in shutdown,
     * is logged as an exit rather than printed.
     */
    public void invoke(Method m, Object target, Object[] args){
        try{
            retVal = m.invoke(target,args);
        }
        catch(IllegalAccessException iae){
            iae.printStackTrace();
        }
        catch(InvocationTargetException ite){
            Throwable targetX = ite.getTargetException();
            if(targetX instanceof ThreadDeath){
                Logger.getInstance("root.org.utils.exec").info("Runner: " + name + " >>> Exited");
            }
            else{     
               targetX.printStackTrace();
            }
        }
        catch(Throwable tossed){
            tossed.printStackTrace();
        }
    }

    /**
     * The whole argument array is passed as the single parameter of main(String[]).
     */
    public void runMain(Class<?> c, String[] args){
        Class[] cargs = {args.getClass()};
        Object[] iargs = {args};
        String method = new String("main");
        runStatic(c,method,cargs,iargs);
    }

    /**
     * A missing method is only logged, so run still reaches its cleanup and wakes the invoker.
     */
    public void runStatic(Class<?> c, String method, Class<?>[] passargs, Object [] invargs){
        Method m;
        try{
            m = c.getMethod(method,passargs);
            invoke(m,null,invargs);
        }
        catch(NoSuchMethodException nsme){
            Logger.getInstance("root.org.utils.exec").error("No such method for class " + c.getName() + " method " + method);
        }
    }

    /**
     * stop raises ThreadDeath in the running thread; a synchronous invoker is woken here directly
     * as well.
     */
    public void shutdown(){
        stop();
        if(!async)
            ((GestaltInvoker)invoker).wakeUp();
        Logger.getInstance("root.org.utils.exec").info("Runner: " + name + " stopped");
    }


    protected void finalize(){
    }

    public String toString(){
        return new String("Runner: " + name + " class is " + currClass + " async is " 
                    + async + " InputStream " + in
                    + " PrintStream " + out);
    }
}
