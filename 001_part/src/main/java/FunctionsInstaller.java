/*
 * Installs a demo package from a jar through a sequence of modal dialogs shown over a full-screen
 * background window. main first copies the background, icon, license and finale image from the jar
 * into a Temp directory, because the constructor and FinishDialog read them from there. The
 * constructor then runs every step in turn: welcome, license acceptance in LicenseDialog,
 * destination choice, copying the packaged files, FinishDialog, and an optional README view and
 * browser launch. FinishDialog writes the readme and launch fields through setFinaleChoice before
 * its constructor returns, and the constructor reads them right after. Every abort goes through
 * geddout, which asks before exiting.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A borderless window sized to the screen. It is the backdrop and parent of every installer
 * dialog, and the whole installation runs inside its constructor.
 */
public class FunctionsInstaller extends Window {
  
  // installation files
  public static final String tempDirName = "Temp";
  /**
   * A relative path, so every extraction looks for the jar in the working directory.
   */
  public static final String jarName = "FunctionsJ2SEDemo.jar";
  public static final String backgroundFileName = "Images/background.jpg";
  public static final String backgroundOutputName = "background.jpg";
  public static final String iconFileName = "Images/comp_j2se.gif";
  public static final String iconOutputName = "comp_j2se.gif";
  public static final String licenseOutputName = "LICENSE.TXT";
  public static final String finaleFileName = "Images/finale.jpg";
  public static final String finaleOutputName = "finale.jpg";
  /**
   * The entry prefix of the packaged files inside the jar; extractDirFromJar replaces it with
   * destinationDirName.
   */
  public static final String packsDirName = "FunctionsDemo/";
  /**
   * The trailing slash lets extractDirFromJar join entry remainders without adding a separator;
   * the constructor strips the last character to get the name shown in messages.
   */
  public static final String destinationDirName = "Functions2.0-J2SE-Demo/";
  
  private Image bgImage;
  /**
   * Built on the first paint and reused afterwards; null means it has not been built yet.
   */
  private Image offscreen = null;
  private Graphics offscreenGraphics;
  private File destination;
  /**
   * Both stay false unless FinishDialog reports through setFinaleChoice.
   */
  private boolean readme;
  private boolean launch;
  
  public static void main(String[] args) {
    
    // extract all files to temp directory
    File tempDir = new File(tempDirName);
    try {
      // mkdirs signals failure by returning false, which is ignored here; the catch only covers a
      // thrown exception.
      tempDir.mkdirs();
    } catch (Exception e) {}
    // deleteOnExit deletes in reverse order of registration, so this directory, registered first,
    // is removed after the files inside it.
    tempDir.deleteOnExit();

    File background = new File(tempDirName, backgroundOutputName);
    // extractFromJar reports errors only by its result, which is ignored here, so a missing jar or
    // entry leaves the file absent. Later reads of that file fail or exit.
    extractFromJar(jarName, backgroundFileName, background);
    background.deleteOnExit();
    
    File icon = new File(tempDirName, iconOutputName);
    extractFromJar(jarName, iconFileName, icon);
    icon.deleteOnExit();
    
    File license = new File(tempDirName, licenseOutputName);
    extractFromJar(jarName, packsDirName + licenseOutputName, license);
    license.deleteOnExit();

    File finale = new File(tempDirName, finaleOutputName);
    extractFromJar(jarName, finaleFileName, finale);
    finale.deleteOnExit();

    // and let's install this thing
    new FunctionsInstaller();
  }

  /**
   * On success the constructor ends in System.exit inside the destination loop, so it does not
   * return to main.
   */
  public FunctionsInstaller() {
  
    // full-screen background window behind the installer dialogs
    
    super(new Frame());
    try {
      // Picks the third installed look-and-feel. If fewer than three exist or loading fails, the
      // exception is swallowed and the default stays.
      UIManager.setLookAndFeel(
        UIManager.getInstalledLookAndFeels()[2].getClassName());
    } catch (Exception e) {}
    
    try {
      // ImageIcon waits until loading ends, so the image is complete by the first paint.
      bgImage = (new ImageIcon(tempDirName + "/" + backgroundOutputName)).getImage();
    } catch (Exception e) { System.exit(0); }

    // Covers the whole screen from the origin, so the dialogs appear over the background image.
    setSize(Toolkit.getDefaultToolkit().getScreenSize());
    setLocation(0,0);
    show();
    
    // welcome!
    try {
    String[] options = { "   OK   ", "Exit" };
    int result = JOptionPane.NO_OPTION;
    
    // result is the chosen index: 0 (OK_OPTION) for OK, 1 (NO_OPTION) for Exit, or -1
    // (CLOSED_OPTION) when the dialog is closed. If geddout returns because the user picked
    // Continue, result is still 1 or -1, so the welcome is shown again.
    while (result != JOptionPane.OK_OPTION) {
      result = JOptionPane.showOptionDialog(this,
        "This will install the Demo version of the Examplesoft\n" +
        "Functions v2.0 J2SE(TM) Component onto\n" +
        "your system.\n\n" +
        "Press OK to continue or Exit to abort.",
        "Examplesoft Functions Demo Installation",
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.INFORMATION_MESSAGE,
        new ImageIcon(tempDirName + "/" + iconOutputName),
        options,
        options[0]);
        
      if (result == JOptionPane.CLOSED_OPTION ||
          result == JOptionPane.NO_OPTION) geddout();
      }
    } catch (Exception e) { System.exit(0); }

    // present licence
    try {
      BufferedReader licenseStream =
        new BufferedReader(new InputStreamReader(
          new FileInputStream(new File(tempDirName,
            licenseOutputName))));
      JTextArea license = new JTextArea(
        Toolkit.getDefaultToolkit().getScreenSize().height / 32, 47);
      license.setFont(new Font("Monospaced", Font.PLAIN, 12));
    
      String line;
      while ((line = licenseStream.readLine()) != null) {
        license.append(line + "\n");
      }
      licenseStream.close();
    
      // Disabled so the license text can't be edited.
      license.setEnabled(false);
      // The constructor blocks until the dialog is disposed, and only Next with acceptance
      // disposes it, so installation goes on only after the license is accepted.
      new LicenseDialog(license, this);
    } catch (Exception e) { System.exit(0); }
    
    // where to put component?
    String destDir = destinationDirName;
    // Drops the last character when the name holds a slash, so "Functions2.0-J2SE-Demo/" becomes
    // "Functions2.0-J2SE-Demo" for messages.
    if (destinationDirName.indexOf('/') >= 0) {
      destDir = destinationDirName.substring(0, destinationDirName.length() - 1);
    }
    
    String[] choices = { "Next", "Exit" };
    int result;
    
    FolderBrowser browser = new FolderBrowser();
    browser.setVisibleRowCount(15);
    browser.browseFile(new File(""));
    // The panel is built once and shown again on each pass of the loop below, so the browser keeps
    // its selection between attempts.
    JPanel panel = new JPanel(new BorderLayout(100, 0));
    panel.add("North", createTextJPanel(
        "Please select a destination directory for the installation\n" +
        "files. All installation files will be placed within a directory\n" +
        "named `" + destDir + "' under the destination\n" +
        "directory. If this directory does not exist it will be created\n" +
        "for you.\n \n" +
        "Press Next when done, or Exit to abort installation.\n "));
    panel.add("Center", browser.getJScrollPane());
    panel.add("South", browser.getJTextFieldPanel());
    
    chooseDestination:
    while (true) {
      // Index 0 (Next) equals YES_OPTION. Exit or closing the dialog goes to geddout, and Continue
      // there loops back to this dialog.
      result = JOptionPane.showOptionDialog(this,
        panel,
        "Select Installation Directory",
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        null,
        choices,
        choices[0]);
      if (result == JOptionPane.YES_OPTION) {
        // A null result is treated as no choice; the user is told and the dialog is shown again.
        destination = browser.getSelectedFolder();
        if (destination == null) {
          JOptionPane.showMessageDialog(
            this,
            "Please select a destination directory for the installation\n" +
            "of this J2SE component.",
            "Unspecified Destination Directory",
            JOptionPane.INFORMATION_MESSAGE);
        } else {
          // A non-directory already at the target path blocks installing there. A plain file gets
          // an explanation first, and in either case the user chooses again.
          if ((new File(destination, destinationDirName)).exists() &&
              !(new File(destination, destinationDirName)).isDirectory()) {
            if ((new File(destination, destinationDirName)).isFile()) {
              JOptionPane.showMessageDialog(
                this,
                "The destination path you chose contains a file with the same\n" +
                "name as the destination directory for this J2SE Component. You\n" +
                "should either move the file from its current location or choose\n" +
                "another destination directory.\n ",
                "Filename Conflict: " + destDir,
                JOptionPane.INFORMATION_MESSAGE);
            }
            continue chooseDestination;
          } else if ((new File(destination, destinationDirName)).exists()) {
            // ask whether to overwrite
            int again = JOptionPane.YES_OPTION;
            
            // YES, equal to OK_OPTION, breaks out and proceeds. NO ends the loop and returns to
            // the destination choice. CANCEL asks geddout, and closing the dialog (-1) asks again.
            while (again != JOptionPane.NO_OPTION) {
              again = JOptionPane.showConfirmDialog(this,
                "The destination path you have just chosen already contains\n" +
                "a directory called `" + destDir + "'. Are you sure\n" +
                "you wish to install this J2SE Component in this directory?\n ",
                "Destination Directory Already Exists",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
              if (again == JOptionPane.CANCEL_OPTION) geddout();
              else if (again == JOptionPane.OK_OPTION) break;
            }          
            if (again != JOptionPane.OK_OPTION) {
              continue chooseDestination;
            }
          }

          // install!
          if (!extractDirFromJar(jarName, packsDirName, destinationDirName, destination)) {
            // Files copied before the failure stay in place; the user is sent back to choose a
            // destination.
            JOptionPane.showMessageDialog(
              this,
              "The installation files could not be copied into the directory\n" +
              "`" + new File(destination, destDir) + "'. Please choose\n" +
              "another destination directory.\n ",
              "Installation Failed",
              JOptionPane.ERROR_MESSAGE);
            continue chooseDestination;
          }
          
          // final dialog
          new FinishDialog(this);

          // show README
          if (readme) {
            // Any failure reading README.TXT is swallowed, so the browser step still runs.
            try {
              File fileIn = new File(new File(destination, destinationDirName), "README.TXT");
              BufferedReader readmeStream =
                new BufferedReader(new InputStreamReader(
                  new FileInputStream(fileIn)));
              // Fixed at 25 rows by 81 columns, whatever the screen size.
              JTextArea readmeText = new JTextArea(25,81);
              readmeText.setFont(new Font("Monospaced", Font.PLAIN, 12));
    
              String line;
              while ((line = readmeStream.readLine()) != null) {
                readmeText.append(line + "\n");
              }
              readmeStream.close();

              readmeText.setEnabled(false);
              JOptionPane.showMessageDialog(this,
                new JScrollPane(readmeText),
                "README: Examplesoft Functions Demo",
                JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {}
          }

          // attempt to launch new browser
          if (launch) {
            try {
              File index = new File(new File(destination, destinationDirName), "Index.html");
              // A file: URL to the installed Index.html, given to each browser command as its
              // argument.
              String indexString = index.toURL().toString();

              // An os.name containing "Windows 9", such as "Windows 98", picks the first list. Any
              // other Windows name picks the second, and every other system the third.
              if (System.getProperty("os.name").indexOf("Windows 9") >= 0) {
            
                // Tries each command in order, and exec throwing moves on to the next. The first
                // that starts a process ends the loop; whether the page actually opens is not
                // checked.
                for (int i = 0; i < windowsBrowsers.length; i++) {
                  try {
                    Runtime.getRuntime().exec(
                      new String[] { windowsBrowsers[i], indexString });
                    break;
                  } catch (Exception e) {}
                }
          
              } else if (System.getProperty("os.name").indexOf("Windows") >= 0) {
            
                for (int i = 0; i < ntBrowsers.length; i++) {
                  try {
                    Runtime.getRuntime().exec(
                      new String[] { ntBrowsers[i], indexString });
                    break;
                  } catch (Exception e) {}
                }
          
              } else { // assume UNIX-like
                for (int i = 0; i < otherBrowsers.length; i++) {
                  try {
                    Runtime.getRuntime().exec(
                      new String[] { otherBrowsers[i], indexString });
                    break;
                  } catch (Exception e) {}
                }
              }
          
            } catch (Exception e) {}
          }

          // exit carefully
          System.exit(0);
          return;
        }

      } else {
        geddout();
      }
    }
  }

  public void setFinaleChoice(boolean readme, boolean launch) {
    this.readme = readme;
    this.launch = launch;
  }
  
  /**
   * Splits the message on \r and \n into one label per line. StringTokenizer skips empty tokens,
   * so blank lines vanish, and callers write "\n \n" to keep one as a label holding a space.
   * Example: "a\n \nb" yields the labels "a", " " and "b".
   */
  public static JPanel createTextJPanel(Object message) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    StringTokenizer newTokens = new StringTokenizer(message.toString(), "\r\n");
    JLabel[] messageArray = new JLabel[newTokens.countTokens()];
    for (int i = 0; i < messageArray.length; i++) {
      messageArray[i] = new JLabel((String) newTokens.nextElement());
      // Uses the option pane's message color so the labels match the surrounding dialog text.
      messageArray[i].setForeground(
        UIManager.getColor("OptionPane.messageForeground"));
      panel.add(messageArray[i]);
    }
    return panel;
  }

  /**
   * Tried in this order by the launch loops, and the first command whose process starts wins, so
   * the order sets preference.
   */
  private static final String windowsBrowsers[] = {
    "start", "Iexplore.exe",
    "C:\\Program Files\\Internet Explorer\\Iexplore.exe",
    "netscape", "C:\\Program Files\\Netscape\\Communicator\\Program\\Netscape.exe",
    "opera",
    };
  private static final String ntBrowsers[] = {
    "Iexplore.exe",
    "C:\\Program Files\\Internet Explorer\\Iexplore.exe",
    "Netscape.exe",
    "C:\\Program Files\\Netscape\\Communicator\\Program\\Netscape.exe",
    };
  private static final String otherBrowsers[] = {
    "Iexplore.exe",
    "C:\\Program Files\\Internet Explorer\\Iexplore.exe",
    "netscape",
    "C:\\Program Files\\Netscape\\Communicator\\Program\\Netscape.exe",
    "/usr/bin/mozilla",
    "/usr/lib/netscape/netscape-communicator",
    };

  /**
   * Copies every entry under packsDir to destination/destDir, replacing the prefix. Example:
   * "FunctionsDemo/a/b.txt" becomes destination/"Functions2.0-J2SE-Demo/a/b.txt". Parent
   * directories come only from directory entries, so a file whose directory does not exist yet
   * fails. Returns false when the jar cannot be read or any file fails to extract.
   */
  public static boolean extractDirFromJar(String jarFile, String packsDir, String destDir, File destination) {
    // Starts true and is ANDed with each file result, so one failure makes the result false while
    // later entries are still copied.
    boolean extracted = true;
    try (JarFile jar = new JarFile(jarFile)) {
      Enumeration e = jar.entries();
      while (e.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) e.nextElement();
        if (entry.getName().startsWith(packsDir)) {
          String originName = entry.getName();
          // With the constants, "FunctionsDemo/" is 14 characters, so "FunctionsDemo/README.TXT"
          // leaves "README.TXT" and becomes "Functions2.0-J2SE-Demo/README.TXT". The bare prefix
          // entry maps to the install directory itself.
          String newName = destDir + originName.substring(packsDir.length());
          File destFile = new File(destination, newName);
          if (entry.isDirectory()) {
            try {
              destFile.mkdirs();
            } catch (Exception ex) {}
          } else {
            // extractFromJar opens the jar again for each file instead of using jar.
            extracted &= extractFromJar(jarFile, entry.getName(), destFile);
          }
        }
      }
      return extracted;
    } catch (Exception e) {}
    // Reached only when opening or iterating the jar throws.
    return false;
  }
  
  public void setDestination(File dest) {
    destination = dest;
  }
  
  public File getDeploymentDir() {
    // Example: a destination of /opt gives /opt/Functions2.0-J2SE-Demo/Deployment.
    return new File(new File(destination, destinationDirName), "Deployment");
  }
  
  /**
   * Goes straight to paint, which covers the whole window from the buffer.
   */
  public void update(Graphics g) {
    paint(g);
  }
  
  public void paint(Graphics g) {
    // Built once at the current size with the background scaled to fill it; later paints copy this
    // buffer unchanged.
    if (offscreen == null) {
      offscreen = createImage(getSize().width, getSize().height);
      offscreenGraphics = offscreen.getGraphics();
      offscreenGraphics.drawImage(bgImage,0,0,getSize().width, getSize().height,this);
    }
    g.drawImage(offscreen,0,0,this);
  }
  
  /**
   * Returns false when the jar, the entry or the output file fails; closing the jar closes the
   * entry's stream.
   */
  public static boolean extractFromJar(String jarFile, String originName, File destFile) {
    try (JarFile jar = new JarFile(jarFile)) {
      ZipEntry entry = jar.getEntry(originName);
      // For a missing entry getEntry returns null, and getInputStream rejects it with an
      // exception, so the result is false.
      InputStream origin = jar.getInputStream(entry);
      
      // Creates or truncates destFile, and its parent directory must already exist.
      try (FileOutputStream destStream = new FileOutputStream(destFile)) {
        int read;
        byte buff[] = new byte[4096];
        // read returns -1 at the end of the entry, which ends the loop; data moves in 4096-byte
        // chunks.
        while ((read = origin.read(buff)) > 0) {
          destStream.write(buff,0,read);
        }
      }
      return true;
    } catch (Exception e) {}
    return false;
  }
  
  /**
   * Exits only on Exit, index 0, which equals YES_OPTION. Continue (the default) or closing the
   * dialog returns to the caller, which decides what to show next.
   */
  public void geddout() {
    String[] options = { "Exit", "Continue" };
    if (JOptionPane.showOptionDialog(this,
          "Do you really want to exit?\n\n" +
          "If you wish to abort the installation, press\n" +
          "again the Exit button. To resume the installation\n" +
          "process, please click the Continue button.\n ",
          "Exit Installation",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null,
          options,
          options[1]) == JOptionPane.YES_OPTION) {
            System.exit(0);
    }
  }

}
