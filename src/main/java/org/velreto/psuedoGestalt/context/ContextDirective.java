/*
 * Holds one directive naming a target class and a source, and applies() decides whether it matches
 * now. It first compares currentClass with the class that GestaltClasses.classBefore reports.
 * Otherwise it looks up contextClassName through GestaltClasses.getLast and checks that class's
 * loader name.
 */
package org.velreto.psuedoGestalt.context;

import org.velreto.psuedoGestalt.GestaltClasses;

public class  ContextDirective
{
  String forClassName;
  String contextClassName;
  String contextClassLoader;
  String currentClass;
  String source;
  String defaultSource;
  ContextChooser chooser;
  boolean debug=false;
  /**
   * Verbose is on by default, so every constructor call prints the full directive.
   */
  boolean verbose = true;

  public ContextDirective(String forClass, String fromClass, String fromLoader, String current, String source, String defaultSource)      
  {
    if(verbose)
      System.out.println("ContextDirective: for "+ forClass + " from " + fromClass + " loader " + fromLoader + " current " + current + " source " + source + " default source " + defaultSource);
    this.forClassName = forClass;
    this.contextClassName = fromClass;
    this.contextClassLoader = fromLoader;
    this.currentClass = current;
    this.source=source;
    this.defaultSource=defaultSource;
  }

  boolean applies() 
  {
    if(currentClass != null)
    {
      if(verbose)
        System.out.println("ContextDirective: applies - "+forClassName);
      Class c = GestaltClasses.classBefore("org.velreto.psuedoGestalt.context.RunnerContext");
      // When the class found before RunnerContext is ClassLoader itself, the lookup steps one
      // further back, past ClassLoader.
      if(c.getName().equals("java.lang.ClassLoader"))
      {
        c = GestaltClasses.classBefore("java.lang.ClassLoader");
      }
      if(debug)
        System.out.println("ContextDirective: applies checking with class " + c);
      if (c != null && c.getName().equals(currentClass))
      {
        return true;
      }
    }
    if(contextClassName != null)
    {
      Class c = GestaltClasses.getLast(contextClassName);
      if(c == null) 
       return false;
      
      // With no loader name required, finding the class is enough to match.
      if(contextClassLoader == null)
       return true;
      
      ClassLoader loader = c.getClassLoader();
      if(loader == null) 
        return false;
      
      // Only a loader that is a RunnerContext has a name to compare; any other loader ends in
      // false.
      if(loader instanceof RunnerContext)
      {
        if(((RunnerContext)loader).getName().equals(contextClassLoader))
        {
          return true;
        }
      }
     
    }
    return false;
  }

  String getForClass()
  {
    return forClassName;
  }

  String getSource()
  {
    return source;
  }
   
}
