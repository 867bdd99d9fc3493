/*
 * Runs FunctionsInstaller.extractDirFromJar on the jar that the build leaves in target, once where
 * extraction has to succeed and once where it has to fail. The first test checks the four
 * extracted files and a class inside the component jar, then the installer jar's Main-Class and
 * the entries named by its background, icon and finale constants. The second test expects false
 * for a destination that is a plain file and for a jar that does not exist. "target" is relative,
 * so the tests run from the part's folder.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installs the jar that the build packages, as the installer does once a folder is chosen.
 */
public class InstallerIT {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void installsTheComponentDemoIntoANewFolder() throws Exception {
    File jar = new File("target", FunctionsInstaller.jarName);
    // Two levels that do not exist yet; the test expects extraction to succeed into them.
    File destination = new File(folder.getRoot(), "new/place");
    assertTrue(FunctionsInstaller.extractDirFromJar(jar.getPath(), FunctionsInstaller.packsDirName,
      FunctionsInstaller.destinationDirName, destination));

    File installed = new File(destination, FunctionsInstaller.destinationDirName);
    // Sorted so that the comparison does not depend on the order in which the file system lists
    // names.
    String[] files = installed.list();
    Arrays.sort(files);
    assertArrayEquals(new String[] { "Index.html", "LICENSE.TXT", "README.TXT", "math-2.0.jar" }, files);
    JarFile component = new JarFile(new File(installed, "math-2.0.jar"));
    assertNotNull(component.getEntry("syvodex/lib/math/equationsolver/EquationSolver.class"));
    component.close();

    // what the installer shows on its way
    JarFile installer = new JarFile(jar);
    // The manifest's main class has to be the installer class itself.
    assertEquals("FunctionsInstaller", installer.getManifest().getMainAttributes().getValue("Main-Class"));
    assertNotNull(installer.getEntry(FunctionsInstaller.backgroundFileName));
    assertNotNull(installer.getEntry(FunctionsInstaller.iconFileName));
    assertNotNull(installer.getEntry(FunctionsInstaller.finaleFileName));
    installer.close();
  }

  @Test
  public void reportsAnInstallationThatFails() throws Exception {
    File jar = new File("target", FunctionsInstaller.jarName);
    // a file where the destination folder should be: no file of the package can be written
    File destination = folder.newFile("taken");
    assertFalse(FunctionsInstaller.extractDirFromJar(jar.getPath(), FunctionsInstaller.packsDirName,
      FunctionsInstaller.destinationDirName, destination));
    // A jar that is not there has to give false, not an exception, even with an empty folder to
    // write into.
    assertFalse(FunctionsInstaller.extractDirFromJar(new File("target", "missing.jar").getPath(),
      FunctionsInstaller.packsDirName, FunctionsInstaller.destinationDirName, folder.newFolder("empty")));
  }
}
