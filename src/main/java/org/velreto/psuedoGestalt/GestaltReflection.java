/*
 * Static reflection helpers that create objects and call methods by class name or by Class object,
 * choosing a named context for a class name when none is given. Name-based entry points ask sniff
 * for the context that defines the class and fall back to GestaltLoader's current context. They
 * then lead either into the six-argument newInstance, or into cload followed by a static invoke.
 * Constructor and method lookups use the exact runtime classes of the arguments unless explicit
 * parameter types are passed, and target exceptions are rethrown as plain Exceptions carrying the
 * target's text. The remaining methods print constructor signatures to standard output, for
 * diagnosing lookups that do not match.
 */
package org.velreto.psuedoGestalt;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.velreto.common.Configuration;
import org.velreto.files.FileUtils;
import org.velreto.psuedoGestalt.context.PropertyParser;

public class GestaltReflection implements Serializable
{
   Object retVal;

   /**
    * Resolves a context for the class with sniff, using the current loader context when no context
    * lists the class, then builds the instance with constructor types taken from the arguments.
    */
   public static Object newInstance(String className,
                                    Object[] cnstargs) throws Exception{

      String context = GestaltReflection.sniff(className);
      if (context == null)
         context = GestaltLoader.getCurrentContext();
      return newInstance(context,className,cnstargs,false);
   }

   /**
    * Uses the current context directly without consulting sniff, unlike the two-argument form.
    */
   public static Object newInstance(String className, 
                                    Object[] cnstargs, 
                                    boolean find) 
                                       throws Exception{

      return newInstance(GestaltLoader.getCurrentContext(),
                                                  className,cnstargs,find);
   }

   public static Object newInstance(String contextName, 
                                    String className,
                                    Object[] cnstargs) 
                                       throws Exception{

      return newInstance(contextName, className, cnstargs, false);
   }

   public static Object newInstance(String contextName, 
                                    String className,
                                    Object[] cnstargs, 
                                    boolean find) 
                                       throws Exception{
      // Parameter types are the runtime classes of the arguments, so a null element throws
      // NullPointerException here. A constructor declared with a supertype, interface or primitive
      // parameter is not matched; for example, an Integer argument never selects a constructor
      // taking int.
      Class carray[] = new Class[cnstargs.length];
      for(int i=0;i<cnstargs.length;i++){
         carray[i] = cnstargs[i].getClass();
      }
      return newInstance(contextName,className,cnstargs,carray,find);
   }

   /**
    * Same type derivation as the context form, but the class is already resolved, so no context
    * lookup happens.
    */
   public static Object newInstance(Class<?> c,
                                    Object[] cnstargs) 
                                       throws Exception{
      Class carray[] = new Class[cnstargs.length];
      for(int i=0;i<cnstargs.length;i++){
         carray[i] = cnstargs[i].getClass();
      }
      return newInstance(c,cnstargs,carray);
   }

   public static Object newInstance(Class<?> c,
                                    Object[] cnstargs,
                                    Class<?>[] carray) 
                                       throws Exception{

      // Every construction attempt through a Class object is logged to the configured system
      // output before the lookup.
      Configuration.getSysOut().println("GestaltReflection: newInstance - class " + c.getName());

      try{
         // getConstructor finds only public constructors whose declared types equal carray
         // exactly; a miss throws NoSuchMethodException to the caller unwrapped.
         Constructor<?> cnst = c.getConstructor(carray);
         return (cnst.newInstance(cnstargs));
      }
      catch(InvocationTargetException ite){
         // Only the target's toString survives; its cause chain and stack trace are not carried
         // into the new Exception.
         throw new Exception(ite.getTargetException().toString());
      }
   }


   public static Object newInstance(String className,
                                    Object[] cnstargs,
                                    Class<?>[] carray, boolean find) 
                                             throws Exception{

      return newInstance(GestaltLoader.getCurrentContext(),
                              className,cnstargs,carray,find);

   }

   public static Object newInstance(String contextName, 
                                       String className, 
                                       Object[] cnstargs, 
                                       Class<?>[] carray) 
                                          throws Exception{
  
      return newInstance(contextName,className,cnstargs,carray,false,false);
   }

   public static Object newInstance(String contextName, 
                                    String className, 
                                    Object[] cnstargs, 
                                    Class<?>[] carray,
                                    boolean find) 
                                       throws Exception{
  
      return newInstance(contextName, className, 
                              cnstargs, carray, find, false);
   }

   /**
    * Resolves className with Class.forName using this class's defining loader, which also
    * initializes the class, then calls the public constructor whose parameter types match carray
    * exactly.
    */
   public static Object newInstance(String contextName, 
                                    String className, 
                                    Object[] cnstargs, 
                                    Class<?>[] carray,
                                    boolean find,
                                    boolean best) 
                                          throws Exception{

      try{
         Class<?> c = Class.forName(className);
         if (c == null)
            throw new NullPointerException(
                     "GestaltReflection: newInstance "
                     + "failed to load class "
                     + className + " in context "
                     + contextName);
         Constructor<?> cnst = c.getConstructor(carray);
         return (cnst.newInstance(cnstargs));
      }
      catch(InvocationTargetException ite){
         // The target's stack trace is printed to both the configured output and standard error
         // before it is reduced to text in the rethrown Exception.
         ite.printStackTrace(Configuration.getSysOut());
         ite.printStackTrace();
         throw new Exception("GestaltReflection: new instance for " 
                        + "context " + contextName + " class " 
                        + className + "\n"
                        + ite.getTargetException().toString());
      }
   
  }

   public static Class<?> cload(String context, String name){

      return cload(context, name, false);
   }

   /**
    * Tries first the loader of the current thread object's class, without initializing the class;
    * that is the loader of Thread or its subclass, not the thread's context loader.
    */
   public static Class<?> cload(String context, String name, boolean best){

      Class<?> clazz = null;
      try{
         clazz = Class.forName(name,false,
            Thread.currentThread().getClass().getClassLoader());
	   }
      catch(ClassNotFoundException cnfe){
         // not visible to that loader, fall back to the default one
         try {
            // The fallback uses this class's own loader and initializes the class.
            clazz = Class.forName(name);
         }
         catch(ClassNotFoundException cnfex){cnfex.printStackTrace();}
      }
	   // Returns null when neither loader finds the class, after printing the trace; the
	   // Class-based static invoke turns that null into ClassNotFoundException.
	   return clazz;
   }

   /**
    * Obtains the class from FileUtils for the given context instead of the loader chain, and fails
    * with NullPointerException when none is returned.
    */
   public static Object contextInstance(String contextName, 
                                          String className, 
                                          Object[] cnstargs) 
                                             throws Exception{

      Class<?> c = FileUtils.fileFromClasspath(contextName,className);
      if (c == null)
         throw new NullPointerException(
                  "Unable to obtain " + contextName + " "
                  + className + " class from classpath" );
      return(newInstance(c,cnstargs));
   }

   /**
    * Prints to standard output the requested parameter types next to every public constructor the
    * class declares, so a failed exact-type lookup can be compared by eye.
    */
   public static void newInstanceInfo(Class<?> c, 
                                       Object[] cnstargs, 
                                       Class<?>[] carray){

      System.out.println("GestaltReflection: newInstance for " + c.getName() 
                           + " loader is " + c.getClassLoader());

      System.out.print("Passed parameter types (");
      // The first name is printed bare and the rest comma-prefixed, so an empty array prints as
      // ().
      if(carray.length > 0)
         System.out.print(carray[0].getName());
      for(int i=1;i<carray.length;i++){
         System.out.print("," + carray[i].getName());
      }
      System.out.println(")");
      printClassInfo(c);
   }
   
   /**
    * Same dump for an existing object; its toString is called, so o must not be null.
    */
   public static void instanceInfo(Object o){

      Class<?> c = o.getClass();
      System.out.println("GestaltReflection: instance info for " 
               + o.toString() + " class " + c.getName() 
               + " loader is " + c.getClassLoader());
      printClassInfo(c);
   }

   private final static void printClassInfo(Class<?> c){
   
      System.out.println("GestaltReflection: print class info - "
                              + " constructors...");
      Constructor[] cnsts = c.getConstructors();
      String tab = "     ==> ";
      for(int i=0;i<cnsts.length;i++){
         System.out.print(tab + "Parameter types (");
         Class[] ptypes = cnsts[i].getParameterTypes();
         if(ptypes.length > 0)
            System.out.print(ptypes[0].getName());
         for(int j=1;j<ptypes.length;j++){
            System.out.print("," + ptypes[j].getName());
         }
         System.out.println(")");
      }
   }

   /**
    * Picks the context for className in priority order. A context.alias.<className> system
    * property wins, then the current context if it defines the class, then the default context,
    * then the first listed context that does, else null. For example, with contexts a, b, c where
    * b and c define the class, a is current and c is default: the loop records b as first found
    * and c as default, and returns c.
    */
   public static String sniff(String className){
      String firstFound = null;
      String defaultContext = null;
      String[] contexts = GestaltLoader.list();
      String context = System.getProperty("context.alias." + className);
      if(context != null) return context;
      for(int i=0;i<contexts.length;i++){
         // A non-null result from parseProp is taken to mean this context defines the class.
         String source = PropertyParser.parseProp(contexts[i],className);
         // A match in the current context returns at once; default and first-found matches are
         // only remembered, so the whole list is scanned.
         if(source != null && contexts[i].equals( GestaltLoader.getCurrentContext())){
            return contexts[i];
         }
         if(source != null && 
                  contexts[i].equals(GestaltLoader.getDefaultContext())){
            defaultContext = contexts[i];
         }
         if (source != null && firstFound == null){
            firstFound = contexts[i];
         }
     }
     if(defaultContext != null)return defaultContext;
     if(firstFound != null)return firstFound;
     return null;
   }

   /**
    * Calls a public instance method whose declared parameter types equal the arguments' runtime
    * classes. getMethod also finds inherited public methods, but not ones declared with wider or
    * primitive parameter types, and a null argument throws NullPointerException while deriving
    * types.
    */
   public static Object invoke(Object instance,
                               String method,
                               Object[] args) throws Exception{

      try{
         Class carray[] = new Class[args.length];
         for(int i=0;i<args.length;i++){
	         carray[i] = args[i].getClass();
         }
         Method m = instance.getClass().
                              getMethod(method,carray);
         return(m.invoke(instance,args));
      }
      catch(NoSuchMethodException nsme){
         // The missing-method case is logged and rethrown unchanged, while target exceptions are
         // flattened to text with a target: prefix.
         Configuration.getSysOut().println("GestaltReflection: invoke - object "
            + instance + " has no method " + method);
         throw nsme;
      }
      catch(InvocationTargetException ite){
         throw new Exception("target: " 
            + ite.getTargetException().toString());
      }
   }

   /**
    * Explicit types let a caller match methods declared with interfaces, supertypes or primitives,
    * which the derived-type form cannot reach.
    */
   public static Object invoke(Object instance,
                               String method,
                               Object[] args,
                               Class<?>[] carray) throws Exception{

      try{
         Method m = instance.getClass().
                              getMethod(method,carray);
         return(m.invoke(instance,args));
      }
      catch(NoSuchMethodException nsme){
         Configuration.getSysOut().println("GestaltReflection: invoke - object "
            + instance + " has no method " + method);
         throw nsme;
      }
      catch(InvocationTargetException ite){
         throw new Exception(ite.getTargetException().toString());
      }
   }

   /**
    * A fresh instance is created for each call, so any state the method leaves on it is discarded
    * afterwards.
    */
   public static Object invoke(String context,
                               String className,
                               Object[] cnstargs,
                               String method,
                               Object[] args)  throws Exception{

      Object instance = newInstance(context,className,cnstargs, false);
      return invoke(instance,method,args);
   }

   public static Object invoke(String context,
                               String className,
                               Object[] cnstargs,
                               String method,
                               Object[] args,
                               boolean bestMatch)  throws Exception{

      Object instance = newInstance(context,className,cnstargs, bestMatch);
      return invoke(instance,method,args);
   }

   public static Object invoke(Class<?> c,
                               Object[] cnstargs,
                               String method,
                               Object[] args)  throws Exception{

      Object instance = newInstance(c,cnstargs);
      return invoke(instance,method,args);
   }

   public static Object invoke(String className,
                               Object[] cnstargs,
                               String method,
                               Object[] args)  throws Exception{

      return invoke(className,cnstargs,method,args, false);
   }

   /**
    * Constructs an instance in the sniffed context, or the current one, and calls an instance
    * method on it.
    */
   public static Object invoke(String className,
                               Object[] cnstargs,
                               String method,
                               Object[] args,
                               boolean bestMatch)  throws Exception{

      String context = GestaltReflection.sniff(className);
      if (context == null)
         context = GestaltLoader.getCurrentContext();
      return invoke(context,className,cnstargs,method,args, bestMatch);
   }

   public static Object invoke(String className, 
                                    String method, 
                                    Object[] args) throws Exception{

      return invoke(className, method, args, false);
   }

   /**
    * Without constructor arguments the method is treated as static: the class is loaded by cload
    * and invoked with no receiver.
    */
   public static Object invoke(String className, 
                                    String method, 
                                    Object[] args,
                                    boolean bestMatch) throws Exception{

      String context = GestaltReflection.sniff(className);
      if (context == null)
         context = GestaltLoader.getCurrentContext();
      return(invoke(GestaltReflection.cload(context,className, bestMatch),
                                                         method,args));
   }

   /**
    * cload returns null rather than throwing, so the ClassNotFoundException caught here comes from
    * the Class-based invoke and is rethrown with the class and method names.
    */
   public static Object invoke(String context, String className, 
                                 String method, Object[] args,
                                       boolean bestMatch) throws Exception{
      try{
         return(invoke(GestaltReflection.cload(context, className, bestMatch),
                                                            method, args));
      }
      catch(ClassNotFoundException cnfe){
           
         throw new ClassNotFoundException(
            "GestaltReflection: invoke class " + className +
                           " not found to invoke " + method + " against");
      }
   }

   /**
    * A null class, as cload returns on failure, becomes ClassNotFoundException before any argument
    * types are derived.
    */
   public static Object invoke(Class<?> c,
                               String method,
                               Object[] args) throws Exception{
      if(c == null)
         throw new ClassNotFoundException
            ("GestaltReflection: invoke class not found");
      Class carray[] = new Class[args.length];
      for(int i=0;i<args.length;i++){
         carray[i] = args[i].getClass();
      }
      return invoke(c,method,carray,args);
   }

   public static Object invoke(String className,
                               String method,
                               Class<?>[] carray,
                               Object[] args) throws Exception{

      // The class is loaded through cload, and the static lookup uses carray exactly as given.
      Class<?> clazz = cload(null,className);
      return invoke(clazz,method,carray,args);
   }

   public static Object invoke(Class<?> c,
                               String method,
                               Class<?>[] carray,
                               Object[] args) throws Exception{
      try{
         // The method lookup happens before the null check, so a missing method is reported ahead
         // of a null argument.
         Method m = c.getMethod(method,carray);
         for(int i=0;i<args.length;i++){
            if(args[i] == null)
               throw new IllegalArgumentException("GestaltReflection: invoke of " 
                  + c.getName() + "." + method + " with a null argument");

         }
         // A null receiver means m must be static; an instance method reached here fails with
         // NullPointerException from Method.invoke.
         return m.invoke(null,args);
      }
      catch(NoSuchMethodException nsme){
         Configuration.getSysOut().println("GestaltReflection: invoke class " 
            + c + " has no method " + method);
         throw nsme;
      }
      catch(InvocationTargetException ite){
         throw(new Exception(
                  "GestaltReflection: invoke target exception...\n" +
                  ite.getTargetException().toString()));
      }
   }
}
