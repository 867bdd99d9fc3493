/*
 * Shows the license text with accept and decline choices, and its constructor does not return
 * until the dialog stops showing, so the installer resumes only afterward. A JOptionPane builds
 * the layout, and its unused dialog lends its content pane to this one. Next with acceptance
 * selected disposes the dialog. Next without acceptance, Exit, or the window's close button all
 * call the installer's geddout, which either ends the program or leaves this dialog open.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class LicenseDialog extends JDialog implements ActionListener, WindowListener {

  JRadioButton acceptBox = new JRadioButton("I accept the agreement");
  JRadioButton declineBox = new JRadioButton("I do not accept the agreement");
  JButton nextButton = new JButton("Next");
  JButton exitButton = new JButton("Exit");
  
  private FunctionsInstaller installer;
  // the option pane's own dialog, whose content pane this dialog shows
  private JDialog dialog;
  
  public LicenseDialog(JTextArea message, FunctionsInstaller installer) {
    super(new Frame());
    
    JPanel textPane = new JPanel(new BorderLayout());
    textPane.add("Center", new JScrollPane(message));

    this.installer = installer;
    
    // The group makes the two radio buttons exclusive. Neither starts selected, so Next needs an
    // explicit acceptance.
    ButtonGroup acceptGroup = new ButtonGroup();
    acceptGroup.add(acceptBox);
    acceptGroup.add(declineBox);
    
    nextButton.addActionListener(this);
    exitButton.addActionListener(this);
    ButtonGroup group = new ButtonGroup();
    group.add(nextButton);
    group.add(exitButton);
    
    nextButton.setDefaultCapable(true);
    
    JPanel acceptPanel = new JPanel(new GridLayout(2,1));
    acceptPanel.add(acceptBox);
    acceptPanel.add(declineBox);

    JPanel finalPanel = new JPanel();
    finalPanel.add(nextButton);
    finalPanel.add(exitButton);

    textPane.add("South", finalPanel);
    getRootPane().setDefaultButton(nextButton);
    
    JPanel panel = new JPanel(new BorderLayout());
    panel.add("Center", acceptPanel);
    // finalPanel leaves textPane here, since a component has only one parent. panel then takes
    // textPane's South slot, putting the buttons under the radio choices, below the text.
    panel.add("South", finalPanel);
    textPane.add("South", panel);

    setTitle("Examplesoft Functions Demo: License Agreement");
    Object[] messageArray = {
      textPane,
      };
    // textPane is the sole option, and because it is a component the pane places it in its option
    // row as is. No buttons of the pane's own appear, so Next and Exit come from this class.
    JOptionPane optionPane = new JOptionPane("Please read the following license agreement.\n" +
                                             "You must agree with the license agreement\n" +
                                             " in order to proceed with the installation.",
      JOptionPane.QUESTION_MESSAGE,
      JOptionPane.DEFAULT_OPTION,
      null,
      messageArray,
      messageArray[0]);
    dialog = optionPane.createDialog(new Frame(),
      "Examplesoft Functions Demo: License Agreement");
    // The option pane's dialog is never shown; only its content pane moves into this dialog.
    getContentPane().add(dialog.getContentPane());
    
    pack();
    
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = getSize();
    // Centers the packed dialog, e.g. a 1280x1024 screen and a 600x700 dialog give (340, 162).
    setLocation(
      (screenSize.width - size.width) / 2,
      (screenSize.height - size.height) / 2);

    show();
    
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(this);
    
    while (isShowing()) Thread.yield();
  }
  
  public void actionPerformed(ActionEvent e) {
    // Next without acceptance is handled like Exit. geddout either ends the program or returns and
    // leaves the dialog up.
    if (e.getSource() == exitButton) installer.geddout();
    else if (e.getSource() == nextButton && !acceptBox.isSelected())
      installer.geddout();
    else if (e.getSource() == nextButton) dispose();
  }
  
  public void windowClosed(WindowEvent e) {
    // Both owner frames go once this dialog is closed; the option pane's dialog goes with its
    // owner. Disposed any sooner, that dialog would empty the content pane shown here.
    getOwner().dispose();
    dialog.getOwner().dispose();
  }
  
  public void windowClosing(WindowEvent e) {
    // Because the close operation is DO_NOTHING_ON_CLOSE, choosing Continue in geddout leaves the
    // dialog open.
    installer.geddout();
  }
  
  public void windowOpened(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
}
