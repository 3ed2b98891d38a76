/*
 * Renders the "contents" template to a temporary HTML file and shows it in a read-only editor
 * pane. Clicked links go to a CmdJLinkFollower, which gets the pane and that file's path.
 * Templates come from one StringTemplateGroup shared by every instance, loaded on first use under
 * the class lock.
 */
package org.velreto.cmdIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JEditorPane;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.velreto.common.Configuration;

/**
 * CmdJHTML -- the Resources tab: shows the contents page of the program's
 * resources. The pages are templates of Templates/hp/cmdjhtml.stg.
 */
public class CmdJHTML extends JEditorPane {

  static final long serialVersionUID = 7L;
  private static StringTemplateGroup stgCmdJHTML = null;
  String contentsPath;

  public CmdJHTML() throws IOException {
    setEditable(false);
    File contents = File.createTempFile("contents", ".html");
    contents.deleteOnExit();
    contentsPath = contents.getPath();
    String page = getStringTemplate("contents").toString();
    FileWriter writer = new FileWriter(contents);
    writer.write(page, 0, page.length());
    writer.close();
    // The file is written and closed before setPage reads it through a file URL.
    setPage(new URL("file:///" + contentsPath));
    addHyperlinkListener(new CmdJLinkFollower(this, contentsPath));
  }

  /**
   * @param name template of Templates/hp/cmdjhtml.stg
   * @return a new instance of the template
   */
  public static synchronized StringTemplate getStringTemplate(String name) {
    if (stgCmdJHTML == null) {
      try {
        BufferedReader rdr = new BufferedReader(new InputStreamReader(
            Configuration.getResourceAsStream("Templates/hp/cmdjhtml.stg")));
        stgCmdJHTML = new StringTemplateGroup(rdr, DefaultTemplateLexer.class);
        rdr.close();
      } catch (IOException ioex) {
        // Only the message is kept. stgCmdJHTML stays null, so the next call reads the group
        // again.
        throw new IllegalStateException(ioex.getMessage());
      }
    }
    return stgCmdJHTML.getInstanceOf(name);
  }
}
