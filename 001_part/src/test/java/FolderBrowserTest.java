/*
 * Tests FolderBrowser through the list and the text field it builds: browseFile fills the list,
 * selecting a row writes that row's folder into the field, and getSelectedFolder reads the field
 * back. The list is reached as the view of the scroll pane's viewport and the field as the path
 * panel's second component, so the tests depend on that layout.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FolderBrowserTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private FolderBrowser browser = new FolderBrowser();
  /**
   * The cast holds because the scroll pane was built around the JList, which is its viewport's
   * view.
   */
  private JList list = (JList) browser.getJScrollPane().getViewport().getView();

  /**
   * Joins the model's entries with single spaces and trims the last one, so the rows "..", "a" and
   * "b" read ".. a b".
   */
  private String rows() {
    ListModel model = list.getModel();
    StringBuffer rows = new StringBuffer();
    for (int i = 0; i < model.getSize(); i++) rows.append(model.getElementAt(i)).append(' ');
    return rows.toString().trim();
  }

  @Test
  public void startsInTheWorkingDirectoryWithNothingChosen() {
    browser.browseFile(new File(""));
    // the working directory is this part's folder: its folders are listed, not its files
    assertTrue(rows(), rows().startsWith(".. "));
    // The leading space keeps the match off the first row, so "src" has to be a listed folder
    // name.
    assertTrue(rows(), rows().contains(" src"));
    assertFalse(rows(), rows().contains("pom.xml"));
    assertNull(browser.getSelectedFolder());
  }

  @Test
  public void aClickChoosesAFolderAndBrowsingClearsTheChoice() throws Exception {
    File b = folder.newFolder("b");
    // "a" is made after "b" and a plain file sits beside them, so ".. a b" shows both the sorting
    // by name and the file left out.
    folder.newFolder("a");
    folder.newFile("c.txt");
    browser.browseFile(folder.getRoot());
    assertEquals(".. a b", rows());

    // Row 0 is the parent, so row 2 is "b"; the selection fires valueChanged, which writes the
    // path into the field.
    list.setSelectedIndex(2);
    assertEquals(b, browser.getSelectedFolder());
    list.setSelectedIndex(0);
    assertEquals(folder.getRoot().getParentFile(), browser.getSelectedFolder());

    // b has no subfolders, so only ".." is left, and browsing empties the field.
    browser.browseFile(b);
    assertEquals("..", rows());
    assertNull(browser.getSelectedFolder());
  }

  @Test
  public void aTypedPathIsChosenAndBlanksAreNot() {
    // Component 1 is the field, added to the panel after the label.
    JTextField field = (JTextField) browser.getJTextFieldPanel().getComponent(1);
    field.setText("   ");
    assertNull(browser.getSelectedFolder());
    // The spaces around the path are trimmed by getSelectedFolder.
    field.setText(" " + folder.getRoot().getPath() + " ");
    assertEquals(folder.getRoot(), browser.getSelectedFolder());
  }
}
