/*
 * Holds one operating-system process record, filled field by field through setters and read back
 * through getters, with no checks or derived values in between. toString renders a fixed subset of
 * the fields as labelled lines, so a list of records can be printed one after another.
 */
package org.velreto.monitor;

import java.net.URL;

/**
 * <p>
 * Class containing the data and utility methods for operating system process information 
 * for task management tools on Mac OS X
 * </p>
 */
public class SysctlInfo {

  /**
   * Fields are package-private, so code in org.velreto.monitor can also read and write them
   * directly; every int starts at 0 until set.
   */
  int processid;
  int parentid;
  int groupid;
  int estcpu;
  int cputicks;
  int cpupct;
  
  /**
   * Every String starts as null, and toString prints "null" for an unset cmd or user.
   */
  String name;
  String cmd;
  String creator;
  String path;
  String user;
  String bundleid;

  /**
   * Both flags start false until their setters are called.
   */
  boolean isJava;
  boolean isOwn;
  
  /**
   * Optional link with no part in toString; stays null unless setPage is called.
   */
  URL page;
  
  // Accessors
  
  public void setProcessID(int id) {
    this.processid = id;
  }
  
  public int getProcessID() {
    return processid;
  }

  public void setName(String name) {
    this.name = name;
  }
  
  public String getName() {
    return name;
  }
  
  public void setProcessCmd(String cmd) {
    this.cmd = cmd;
  }
  
  public String getProcessCmd() {
    return cmd;
  }
  
  public void setParentID(int id) {
    this.parentid = id;
  }
  
  public int getParentID() {
    return parentid;
  }
  
  public void setGroupID(int id) {
    this.groupid = id;
  }

  public int getGroupID() {
    return groupid;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }
  
  public String getCreator() {
    return creator;
  }
  
  public void setPath(String path) {
    this.path = path;
  }
  
  public String getPath() {
    return path;
  }
  
  public void setUser(String user) {
    this.user = user;
  }
  
  public String getUser() {
    return user;
  }
  
  public void setCpuEst(int estcpu) {
    this.estcpu = estcpu;
  }
  
  public int getCpuEst() {
    return estcpu;
  }

  public void setCpuTicks(int cputicks) {
    this.cputicks = cputicks;
  }
  
  public int getCpuTicks() {
    return cputicks;
  }
  
  public void setCpuPct(int cpupct) {
    this.cpupct = cpupct;
  }
  
  public int getCpuPct() {
    return cpupct;
  }
  
  public void setBundleID(String bundleid) {
    this.bundleid = bundleid;
  }

  public String getBundleID() {
    return bundleid;
  }
  
  public void setJavaProcess(boolean isJava) {
    this.isJava = isJava;
  }

  public boolean isJavaProcess() {
    return isJava;
  }
  
  public void setOwnProcess(boolean isOwn) {
    this.isOwn = isOwn;
  }
  
  public boolean isOwnProcess() {
    return isOwn;
  }
  
  public void setPage(URL page) {
    this.page = page;
  }
  
  public URL getPage() {
	return page;
  }
  
  /**
   * Emits one labelled line per field in a fixed order, leaving out name, creator, path, bundleid,
   * both flags and page.
   */
  public String toString() { 
    StringBuffer sb = new StringBuffer();
    sb.append("Process ID: ").append(processid).append("\n");
    sb.append("Process Cmd: ").append(cmd).append("\n");
    sb.append("User: ").append(user).append("\n");
    sb.append("Parent ID: ").append(parentid).append("\n");
    sb.append("Group ID: ").append(groupid).append("\n");
    // The three CPU values share one line in estcpu, cputicks, cpupct order: for example 3, 120
    // and 5 give "CPU%: (3,120,5)".
    sb.append("CPU%: (").append(estcpu).append(",").append(cputicks).append(",").append(cpupct).append(")\n");
    // The extra newline leaves a blank line after each record, keeping consecutive records apart
    // when printed.
    sb.append("\n");
    
    return sb.toString();
  }
}
