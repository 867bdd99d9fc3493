import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the folders of one folder, with ".." for its parent. A click chooses a folder and puts its
 * path in the text field, where a path may also be typed; a double click browses into the folder.
 */
class FolderBrowser implements ListSelectionListener {

  private JList list = new JList();
  private JScrollPane scrollPane = new JScrollPane(list);
  private JTextField pathField = new JTextField();
  private JPanel pathPanel = new JPanel(new BorderLayout(5, 0));
  // entries[i] is the folder shown in row i of the list
  private File[] entries = new File[0];

  public FolderBrowser() {
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(this);
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int index = list.locationToIndex(e.getPoint());
        if (e.getClickCount() == 2 && index >= 0) browseFile(entries[index]);
      }
    });
    pathPanel.add("West", new JLabel("Destination directory:"));
    pathPanel.add("Center", pathField);
  }

  public void setVisibleRowCount(int rows) {
    list.setVisibleRowCount(rows);
  }

  /**
   * Shows the folders in dir, which new File("") makes the working directory. Nothing is chosen
   * afterwards.
   */
  public void browseFile(File dir) {
    File folder = dir.getAbsoluteFile();
    File[] subfolders = folder.listFiles(new FileFilter() {
      public boolean accept(File file) {
        return file.isDirectory();
      }
    });
    if (subfolders == null) subfolders = new File[0];
    Arrays.sort(subfolders);
    File parent = folder.getParentFile();
    int first = parent == null ? 0 : 1;
    entries = new File[first + subfolders.length];
    String[] names = new String[entries.length];
    if (parent != null) {
      entries[0] = parent;
      names[0] = "..";
    }
    for (int i = 0; i < subfolders.length; i++) {
      entries[first + i] = subfolders[i];
      names[first + i] = subfolders[i].getName();
    }
    list.setListData(names);
    pathField.setText("");
  }

  public void valueChanged(ListSelectionEvent e) {
    int index = list.getSelectedIndex();
    if (index >= 0) pathField.setText(entries[index].getPath());
  }

  public JScrollPane getJScrollPane() {
    return scrollPane;
  }

  public JPanel getJTextFieldPanel() {
    return pathPanel;
  }

  /**
   * The folder whose path stands in the text field, or null while it is empty.
   */
  public File getSelectedFolder() {
    String path = pathField.getText().trim();
    return path.length() == 0 ? null : new File(path);
  }
}
