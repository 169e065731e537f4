/*
 * Installs the contents of the running jar into the directory that holds it. main finds the jar's
 * path and builds a SelfInstall, which opens the jar and its manifest and takes the jar's parent
 * directory as the destination. After the user confirms, extract copies entries out with a
 * progress dialog, processManifest creates shortcuts from the manifest's named sections, and
 * deleteDlls removes the jshortcut DLLs. The dlls list is filled by extract and read by
 * deleteDlls, so extract must run before deleteDlls.
 */
package com.obroria.tools.selfinstall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import net.jimmc.jshortcut.JShellLink;

public class SelfInstall {
    /**
     * Slash-separated package of this class, e.g. com/obroria/tools/selfinstall, matched against
     * entry directories so the installer's own classes are not extracted.
     */
    private static final String THISPACKAGE;
    private static final String JSPACKAGE = "net/jimmc/jshortcut";

    private static final String META_INF = "META-INF";

    String jarFileName;
    File jarFile;
    JarFile jar;
    Manifest manifest;
    File destdir;
    /**
     * Names of top-level jshortcut_*.dll entries seen by extract; deleteDlls removes these files
     * afterwards.
     */
    ArrayList<String> dlls= new ArrayList<>();

    static {
        String cl= SelfInstall.class.getName();
        int lastDot= cl.lastIndexOf(".");
        // Cuts the class name at its last dot and turns the remaining dots into slashes to match
        // jar entry paths.
        THISPACKAGE= cl.substring(0,lastDot).replace('.','/');
    }

    public SelfInstall(String jarfrom) throws Exception{
        jarFileName= jarfrom;
        jarFile= new File(jarFileName);
        jar= new JarFile(jarFile);
        manifest= jar.getManifest();
        // The install destination is the folder that contains the jar.
        destdir= jarFile.getParentFile();
    }

    boolean userAccept() {
        // showConfirmDialog returns 0 (OK_OPTION) only for OK, so Cancel or closing the dialog
        // gives false.
        return 0 == JOptionPane.showConfirmDialog(
                null,
                "Install " +
                    manifest.getMainAttributes().getValue("Implementation-Title") +
                    " to " + destdir + "?",
                "Jar Installer",
                JOptionPane.OK_CANCEL_OPTION
       );
    }

    private boolean isWindows() {
        return File.separatorChar=='\\';
    }


    /**
     * A first pass over the entries sums their sizes so that a second pass can copy files and
     * report progress against that total.
     */
    public void extract() {
        byte[] buf = new byte[100*1024];
        long totalSize=0;
        long extractedSize=0;
        double pmMultiplier=1.0;
        int size = jar.size();
        Enumeration<JarEntry> entries = jar.entries();
        while( entries.hasMoreElements() ) {
            ZipEntry entry = entries.nextElement();
            totalSize += entry.getSize();
        }
        // ProgressMonitor takes int bounds, so a larger total is scaled down; e.g. a total of
        // 4,294,967,296 gives a multiplier just under 0.5 and a maximum of about 2,147,483,646.
        if (totalSize > Integer.MAX_VALUE) {
            pmMultiplier= (double)Integer.MAX_VALUE/(totalSize+1);
        }
        // The padded first note makes the dialog wide enough for the longer pathnames shown later.
        String spaces= "                                                                                ";
        ProgressMonitor pm= new ProgressMonitor(
                null,
                "Extracting files from " + jarFile.getName(),
                "starting"+spaces,
                0,
                (int)(totalSize*pmMultiplier)
        );
        entries= jar.entries();
        // A fresh enumeration is needed because the first pass used up the earlier one; jar.size()
        // is the entry count.
        for(int i=0; i<size; i++) {
            ZipEntry entry = entries.nextElement();
            if( !entry.isDirectory() ) {
                // Skip the self-extractor class and jshortcut
                // and don't ever extract the netbeans internals and manifest
                String pathname= entry.getName();
                int lastSlash= pathname.lastIndexOf('/');
                // Top-level DLLs are recorded but still extracted. Directory matches are exact, so
                // META-INF/MANIFEST.MF is skipped while META-INF/maven/x/pom.xml is extracted.
                if (lastSlash <0) {
                    if (pathname.startsWith("jshortcut_") && pathname.endsWith(".dll"))
                        dlls.add(pathname);
                    if (pathname.startsWith(".netbeans_"))
                        continue;
                } else {
                    String dir= pathname.substring(0,lastSlash);
                    if (dir.equals(THISPACKAGE))
                        continue;
                    if (dir.equals(META_INF))
                        continue;
                    if (dir.equals(JSPACKAGE))
                        continue;
                }
                pm.setNote(pathname);
                // Cancel is checked before each file; files already written stay on disk.
                if (pm.isCanceled())
                    break;
                System.out.println("  Extracting " + pathname);
                File outFile= new File(destdir,pathname);
                // Entry names such as ../x would resolve outside destdir, so they are skipped
                // rather than written.
                if (!isWithinDestdir(outFile)) {
                    System.out.println("  Skipping " + pathname + ", it lies outside " + destdir);
                    continue;
                }
                File parent= outFile.getParentFile();
                // If the parent directory cannot be made, only that entry is skipped.
                if (!parent.exists()) {
                    boolean made= parent.mkdirs();
                    if (!made) {
                        System.out.println("  Failed making directory " + parent.getPath());
                        continue;
                    }
                }
                try (
                    FileOutputStream out = new FileOutputStream(outFile);
                    InputStream in = jar.getInputStream(entry);
                ) {
                    while(true) {
                        int nRead = in.read(buf, 0, buf.length);
                        // read returns -1 at the end of the entry, which ends the copy.
                        if (nRead<=0)
                            break;
                        out.write(buf,0,nRead);
                        extractedSize += nRead;
                        pm.setProgress((int)(extractedSize*pmMultiplier));
                    }
                    // Gives the extracted file the timestamp stored in the jar.
                    outFile.setLastModified(entry.getTime());
                } catch(IOException e) {
                    // An I/O error on one file is printed and extraction moves on to the next
                    // entry.
                    System.err.println(""+e);
                }
            }
        }
        pm.close();
    }

    /**
     * Canonical paths resolve .. and symlinks. Path.startsWith compares whole name elements, so
     * /a/bc is not inside /a/b. Any IOException counts as outside.
     */
    private boolean isWithinDestdir(File f) {
        try {
            File base= (destdir==null ? new File(".") : destdir).getCanonicalFile();
            return f.getCanonicalFile().toPath().startsWith(base.toPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Prints each attribute of an entry; the values are cast to String.
     */
    private void dumpAttrs(String entryName, Attributes attrs) {
        System.out.println("For " + entryName + " attrs are");
        for (Map.Entry<Object,Object> attr: attrs.entrySet()) {
            String name= attr.getKey().toString();
            String val= (String)attr.getValue();
            System.out.println("    "+name+" : "+val);
        }
    }

    /**
     * Reads only the named per-entry sections, not the main attributes; the icon and jar names are
     * resolved inside destdir.
     */
    void processManifest() throws IOException {
    	// Create a shortcut for each manifest section that has a Shortcut-Name attribute
    	Set<Map.Entry<String,Attributes>> sects= manifest.getEntries().entrySet();
    	for (Map.Entry<String,Attributes> sect: sects) {
            Attributes sectattrs= sect.getValue();
            String scname= sectattrs.getValue("Shortcut-Name");
            if (scname==null)
                continue;
            String iconFile= sectattrs.getValue("Shortcut-Icon");
            String jarfile= sectattrs.getValue("Jar-File");
            String args= sectattrs.getValue("Arguments");
            String desc= sectattrs.getValue("Description");
            // an unsubstituted ${...} placeholder is no description
            if (desc!=null && desc.startsWith("${"))
                desc=null;

            String folder= destdir.getPath();
            JShellLink jsl= new JShellLink(folder, scname);
            jsl.setIconLocation(folder+File.separator+iconFile);
            System.out.println("shortcut for "+scname+" from "+iconFile + " in "+folder + " at "+jsl.getIconLocation());
            jsl.setWorkingDirectory(folder);
            if (desc!=null)
                jsl.setDescription(desc);

            // E.g. folder C:\apps, Jar-File tool.jar and Arguments "com.x.Main -v" give javaw.exe
            // with -classpath "C:\apps\tool.jar" com.x.Main -v; without Arguments the shortcut
            // points at the jar itself.
            if (args!=null) { // exe style jar, needs a separate path statement
                String javaHome= System.getProperty("java.home");
                File f= new File(javaHome);
                f= new File(f, "bin");
                f= new File(f, "javaw.exe");
                System.out.println("javaw is "+f+" it exists: "+f.exists());
                jsl.setPath(f.getAbsolutePath());
                args= "-classpath \""+folder+File.separator+jarfile + "\" " + args;
                jsl.setArguments(args);
            } else {  // for most jars...
                jsl.setPath(folder+File.separator+jarfile);
            }
            // Create the shortcut.
            jsl.save();
    	}
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed stays without any message.
     */
    void deleteDlls() {
        for (String d: dlls)
            new File(destdir, d).delete();
    }

    public static void main(String[] args) {
        try {
            // Converting through a URI decodes escapes such as %20 in the jar's location. Any
            // exception is printed, and the later steps are skipped.
            String jarFile= Paths.get(SelfInstall.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
            System.out.println("path is "+jarFile);
            SelfInstall installer= new SelfInstall(jarFile);
            if (!installer.userAccept())
                return;
            installer.extract();
            installer.processManifest();
            installer.deleteDlls();
        } catch(Exception ex) {
            System.err.println("Extraction failed: "+ex);
        }
    }

}
