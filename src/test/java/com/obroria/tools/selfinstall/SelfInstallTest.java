/*
 * Builds installer jars from example/installer.mf and drives SelfInstall through its steps: the
 * confirmation dialog, extract, processManifest and deleteDlls. It then checks the files and the
 * shortcut left in the install folder, and which entries extract skips.
 */
package com.obroria.tools.selfinstall;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelfInstallTest {

    /** an installer jar with the shipped example manifest and one entry (holding its own name) per name */
    static String installer(File dir, String... names) throws IOException {
        // The jar sits in dir, and SelfInstall installs into that same folder.
        File jar = new File(dir, "install.jar");
        dir.mkdirs();
        try (FileInputStream mf = new FileInputStream("example/installer.mf");
             JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest(mf))) {
            for (String n : names) {
                out.putNextEntry(new JarEntry(n));
                // Each entry's content is its own name, so a copied file shows which entry it came
                // from.
                out.write(n.getBytes());
            }
        }
        return jar.getPath();
    }

    /**
     * ask the installer's question on the event thread, as a modal dialog wants, and answer it
     * with the given option once it shows
     */
    static boolean ask(SelfInstall si, int option) throws Exception {
        // The timer polls every 50 ms, and its events still run while the modal dialog's own event
        // loop blocks userAccept.
        Timer t = new Timer(50, null);
        t.addActionListener(e -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && "Jar Installer".equals(((JDialog) w).getTitle())) {
                    t.stop();
                    ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(option);
                }
        });
        t.start();
        boolean[] accepted = {false};
        // userAccept runs on the event thread, and the array carries its result out of the lambda.
        SwingUtilities.invokeAndWait(() -> accepted[0] = si.userAccept());
        return accepted[0];
    }

    @Test
    void installsPayloadAndShortcut(@TempDir File tmp) throws Exception {
        File dir = new File(tmp, "my apps"); // a space in the folder keeps the classpath one argument
        SelfInstall si = new SelfInstall(installer(dir, "obroria-tools-1.0-SNAPSHOT.jar", "FV64.png", "jshortcut_x86.dll"));
        assertFalse(ask(si, JOptionPane.CANCEL_OPTION));
        assertTrue(ask(si, JOptionPane.OK_OPTION));
        si.extract();
        assertTrue(new File(dir, "jshortcut_x86.dll").isFile());
        si.processManifest();
        // the DLL goes from the install folder, not from the working folder the test runs in
        File local = new File("jshortcut_x86.dll");
        // createNewFile returns true only if no such file existed, so this DLL is the test's own.
        assertTrue(local.createNewFile());
        try {
            si.deleteDlls();
            assertTrue(local.isFile());
        } finally {
            local.delete();
        }
        assertFalse(new File(dir, "jshortcut_x86.dll").exists());

        String jar = dir + File.separator + "obroria-tools-1.0-SNAPSHOT.jar";
        assertEquals("obroria-tools-1.0-SNAPSHOT.jar", Files.readString(Path.of(jar)));
        assertTrue(new File(dir, "FV64.png").isFile());
        List<String> lnk = Files.readAllLines(new File(dir, "FontViewer.lnk").toPath());
        assertTrue(lnk.get(0).startsWith("Path=") && lnk.get(0).endsWith("javaw.exe"));
        // The shortcut lists the javaw command's arguments, the install folder as working folder,
        // the icon and the description, in that order.
        assertEquals(List.of("Arguments=-classpath \"" + jar + "\" com.obroria.apps.fontviewer.FontViewer",
                "WorkingDirectory=" + dir, "IconLocation=" + dir + File.separator + "FV64.png",
                "Description=Font viewer"), lnk.subList(1, 5));
    }

    @Test
    void extractSkips(@TempDir File tmp) throws Exception {
        File dir = new File(tmp, "inst");
        new SelfInstall(installer(dir, "com/obroria/tools/selfinstall/SelfInstall.class",
                "net/jimmc/jshortcut/JShellLink.class", "META-INF/extra.txt", "META-INF/sub/kept.txt",
                "../outside.txt", "lib/kept.txt")).extract();
        // Entries under com and net are not extracted.
        assertFalse(new File(dir, "com").exists());
        assertFalse(new File(dir, "net").exists());
        // In META-INF, the manifest and files at its top level are skipped, while its subfolders
        // are kept.
        assertFalse(new File(dir, "META-INF/MANIFEST.MF").exists());
        assertFalse(new File(dir, "META-INF/extra.txt").exists());
        assertTrue(new File(dir, "META-INF/sub/kept.txt").isFile());
        // The ../ entry is not written outside the install folder.
        assertFalse(new File(tmp, "outside.txt").exists());
        assertTrue(new File(dir, "lib/kept.txt").isFile());
    }
}
