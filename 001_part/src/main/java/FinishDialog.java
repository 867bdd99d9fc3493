/*
 * Shows the last installer dialog with two check boxes and hands the user's choices back to the
 * installer, and its constructor does not return until the dialog stops being visible. A
 * JOptionPane builds the layout. Its own dialog is created only to lend its content pane, which
 * this dialog shows, while the Finish button inside it is wired to this class. Finish reports the
 * choices through setFinaleChoice and then disposes. Closing the window disposes without
 * reporting, so the installer's flags stay false.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class FinishDialog extends JDialog implements ActionListener, WindowListener {

  private FunctionsInstaller installer;
  // the option pane's own dialog, whose content pane this dialog shows
  private JDialog dialog;
  
  JCheckBox readmeBox = new JCheckBox("View the README file");
  /**
   * Preselected, so Finish alone leads to the browser launch.
   */
  JCheckBox launchBox = new JCheckBox("Start browsing the package", true);
  JButton finishButton = new JButton("Finish");
  
  public FinishDialog(FunctionsInstaller installer) {
    super(new Frame());
    setTitle("Installation Complete: Final Notes");
    
    this.installer = installer;
    finishButton.addActionListener(this);
    finishButton.setDefaultCapable(true);
    getRootPane().setDefaultButton(finishButton);
    
    String message =
      "Installation complete!\n\n" +
      "Before closing the installer you may want to take a look\n" +
      "at the short introductory README file, by checking the box\n" +
      "below.\n \n \n \n \n ";
    
    Box checkBoxes = new Box(BoxLayout.Y_AXIS);
    checkBoxes.add(readmeBox);
    checkBoxes.add(launchBox);
    
    try {
      // The two strings and the Box are stacked top to bottom. The single option is a component,
      // so the pane places it in its button row as is, and finishButton with this listener handles
      // the click.
      JOptionPane pane = new JOptionPane(new Object[] {
        message,
        checkBoxes,
        "\nPress Finish to end the installation process.\n\n" +
        "Thank you for downloading the Examplesoft Functions v2.0\n" +
        "J2SE Component Demo.\n ",
        },
        JOptionPane.QUESTION_MESSAGE,
        JOptionPane.DEFAULT_OPTION,
        new ImageIcon(
          FunctionsInstaller.tempDirName +
          "/" +
          FunctionsInstaller.finaleOutputName),
        new Object[] { finishButton },
        finishButton);
        
      dialog = pane.createDialog(new Frame(), "Done");
      // The option pane's dialog is never shown; only its content pane moves into this dialog.
      getContentPane().add(dialog.getContentPane());
    } catch (Exception e) {
      // Any failure while building the pane ends the program with status 0 before anything is
      // shown.
      System.exit(0);
    }
    
    pack();
    
    Dimension declaredSize = getSize();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the packed dialog, e.g. a 1024x768 screen and a 400x300 dialog give (312, 234).
    setLocation(
      (screenSize.width - declaredSize.width) / 2,
      (screenSize.height - declaredSize.height) / 2);
    
    show();
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(this);
    
    while (isVisible()) Thread.yield();
  }
  
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == finishButton) {
      // This must run before dispose. The installer reads these flags right after this constructor
      // returns, which happens once disposal hides the dialog.
      installer.setFinaleChoice(
        readmeBox.isSelected(),
        launchBox.isSelected());
      dispose();
    }
  }
  
  public void windowClosed(WindowEvent e) {
    // Both owner frames go once this dialog is closed; the option pane's dialog goes with its
    // owner. Disposed any sooner, that dialog would empty the content pane shown here.
    getOwner().dispose();
    dialog.getOwner().dispose();
  }
  
  public void windowClosing(WindowEvent e) {
    // Closing from the title bar skips setFinaleChoice, so neither the README nor the browser
    // follows.
    dispose();
  }
  
  public void windowOpened(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
}
