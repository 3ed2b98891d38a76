package org.velreto.widgets;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * A button showing a file's icon, as the system shows it.
 */
public class IconButton extends SwingButton implements ButtonInterface {
  static final long serialVersionUID = 1L;

  public IconButton(File file) {
    super(FileSystemView.getFileSystemView().getSystemIcon(file));
    setToolTipText(file.getPath());
  }
}
