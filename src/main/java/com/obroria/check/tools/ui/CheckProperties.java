package com.obroria.check.tools.ui;

import com.obroria.tools.HybridUTF8Charset;
import com.obroria.tools.IOUtils;
import com.obroria.tools.ui.PropertyPack;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Supplier;

//------  not quite JUnit data collection (for sanity-check purposes)                 ----------
/**
 * A wide assortment of tests of {@link PropertyPack}. Runs
 * through a wide set of tests, dumping the output of running the tests along one stream. 
 * The output can be diffed against an existing "expected" output to assure that changes in
 * {@code PropertyPack} have not broken any essential functionality. Not quite JUnit testing,
 * but good enough for my purposes.
 *
 */
public class CheckProperties {
    /**
     * location for getting a <b>list of files that have been created</b> for the test. Value
     * {@value}
     */
    static final String CREATED_FILES_LIST = "./testoutput/FilesCreatedForCheckProperties.txt";
    /**
     * location for storing the files that are an essential part of the test: "./testPP"
     */
    static final File WORK_DIR = IOUtils.nativize("./testPP");
    /**
     * URL for this jar file (or directory containing .class files).
     * 
     * @see IOUtils#getJarURL(Class)
     */
    static final URL JAR_URL;
    
   /**
    * URL for the directory in which this jar file (or directory containing .class files) resides.
    */
    static final URL JAR_DIR_URL;
    
   /**
    * for readability, a File object corresponding to the {@code JAR_DIR_URL}.
    */
    static final File JAR_DIR;
    
   /**
    * The directory where the java command was issued; the user-directory when called by the test scripts
    */
    static final File DOT_DIR;
    
   /**
    * the original {@code System.out}, restored after the output has been redirected
    */
    static PrintStream officialOut;        
   /**
    * a list of files deliberately <u>not</u> overwritten in the course of the run.
    */
    static ArrayList<File> notOverwritten = new ArrayList<>();

    /**
     * Key-to-value pairs collected from the distribution source; checkDistributedProperties
     * compares the pack against them.
     */
    static HashMap<String, String> distributedProperties = new HashMap<>();

    static GlobalItem[] globalDirs;
    
   /**
    * convenience class for storing values of name, supplier, and description for whatever is being 
    * stored there.
    */
    static class GlobalItem {
        String name;
        Supplier<Object> val;
        String desc;
        
        GlobalItem(String n, Supplier<Object> v, String d){
            name = n; val = v; desc = d;
        }
    }
    
    private static class TestPP extends PropertyPack {
        /**
         * constructor for use with testing; pins down the locale to the default one
         * @param namePrefix     prefix for the property names
         */
        TestPP(String namePrefix){
            // CheckProperties.class becomes the app class; otherTests takes the JarCluster's class
            // loader from it.
            super(namePrefix, CheckProperties.class);
            // Lookups through a locale therefore follow the machine's default locale.
            setLocale(Locale.getDefault());
        }
        /**
         * completely unscientific method for testing getProperty. Dumps the most recent source
         * @param propname
         */
        void testProp(String propname){
            System.out.println( propname  + ": \"" + getProperty(propname) + "\"   from " + getMostRecentSource() );
        }
        /**
         * another unscientific test. Dumps the value and whether the expected value was returned
         * @param propname
         * @param expected 
         */
        void testProp( String propname, String expected ){
            // The expected value must be non-null; a null result prints FAILED.
            String val = getProperty(propname);
            System.out.println( propname  + ": \"" + val + "\"   from " + 
                    getMostRecentSource() + (expected.equals(val) ? " OK " : " FAILED " ));
        }

        /**
         * Success prints nothing; only a mismatch beeps.
         */
        boolean testIntProp( String propname, int expected ) {
            int got = getInt(propname );
            if( expected == got )
                return true;
            else {
                CheckProperties.beep( "getInt failed for '" + propname + "' got " + got + ", but expected " + expected );
                return false;
            }
        }
        
        boolean testBoolProp( String propname, boolean expected ) {
            if( expected == getBoolean(propname ) )
                return true;
            else {
                CheckProperties.beep( "getBoolean failed for '" + propname + "'" );
                return false;
            }
        }
        
        void testArray(String propName, String[] expected){
            ArrayList<String> val = getArray(propName);
            if( val == null ){
                if( expected == null )
                    System.out.println( propName + " is null as expected");
                else {
                    System.out.println( propName + " expected " + unparseStringArray(expected) + ", but got ");
                    System.out.println( "    " + unparseStringArray(val));
                }
                return;
            }
            // Sizes are compared first, then elements in order, and the comparison stops at the
            // first mismatch.
            boolean okay = val.size() == expected.length;
            for( int ix = 0; okay && ix < val.size(); ix++ )
                okay = expected[ix].equals(val.get(ix));
            if( !okay ){
                System.out.println( "For property " + propName + ": FAILED ***");
                System.out.println( "    Expected " + unparseStringArray(expected));
                System.out.println( "    But got  " + unparseStringArray(val));
            } else {
                System.out.println( "For property " + propName + ": OKAY");
            }
        }
    }
    /**
     * a fairly minimal PrintStream writing its output to a file, with more or less fixed substitutions
     * in the output (a registered value is replaced by {PROPERTY_KEY}), so that machine-specific
     * locations, say of DOT, do not show up in the output.
     * 
     * Usage: invoke {@code putRecode} a bunch of times to populate the map. Then each
     * {@code println} call writes the "recoded" line, while {@code printUnrecoded} writes the line as-is.
     * 
     */
    static class RecodePrintStream extends PrintStream {
 
        void putRecode(String name, String value){
            // A trailing separator is dropped so the separator stays in the output. "C:/x/" is
            // stored as "C:/x", and "C:/x/a.txt" recodes to "{NAME}/a.txt" rather than
            // "{NAME}a.txt".
            if( value.endsWith("/") || value.endsWith("\\"))
                value = value.substring(0, value.length()-1);
            recodeMap.add(new AbstractMap.SimpleEntry<>( name, value) );
        }
        
        public RecodePrintStream(String fileName) throws FileNotFoundException {
            super(fileName);
        }

        /**
         * Shared by every instance and applied in insertion order, so registration order decides
         * the result. HOME is registered before DOT, so a DOT of "/home/u/proj" inside a HOME of
         * "/home/u" shows up as "{HOME}/proj", and DOT's own entry then no longer matches.
         */
        static ArrayList<Map.Entry<String, String>> recodeMap = new ArrayList<>();
        
        static String recode(String s){
            for( Map.Entry<String,String> e: recodeMap )
                s = s.replace(e.getValue(), "{" + e.getKey() + "}" );
            return s;
        }

        @Override
        public void println(String line) {
            // Flushing after every line keeps the file complete up to the last line, even when the
            // run ends through System.exit(99) in distributeTestFiles.
            super.println(recode( line ));
            super.flush();
        }
        
        /**
         * Used where the literal value must appear, such as the global listings.
         */
        public void printUnrecoded(String line) {
            super.println( line );
            super.flush();
        }
    }
    
    static RecodePrintStream recodeOut;
    
    /**
     * Entries starting with "# " are section headings that are printed, not looked up.
     */
    static String[] environmentProps = new String[]{
        "# Operating Evironment",
        "os.name",
        "os.arch",
        "os.version",
        "PROCESSOR_ARCHITECTURE",
        "PROCESSOR_IDENTIFIER",
        "PROCESSOR_LEVEL",
        "PROCESSOR_REVISION",
        "OS",
        "# User Identity",
        "user.name",   
        "user.home",    
        "user.dir",
        "USERNAME",     
        "HOME",
        "HOMEPATH",
        "USERPROFILE",
        "HOMEDRIVE",
    };
    
   // for the static declarations
    static {
        URL jURL = IOUtils.getJarURL(CheckProperties.class);
        URL jDirURL = IOUtils.jarURLtoJarParent(jURL);
        File jDir;
        try {
            jDir = IOUtils.capitalizeDriveLetter(new File(jDirURL.toURI()));
        } catch (URISyntaxException ex) {
            System.out.println("failed getting parent of " + jURL);
            jDir = null;
        }
        // The finals are assigned once, after the try, from locals. Assigning a blank final in
        // both the try and the catch does not compile. JAR_DIR is null when the URI conversion
        // fails.
        JAR_URL = jURL; JAR_DIR_URL = jDirURL; JAR_DIR = jDir;
        DOT_DIR = IOUtils.nativize(new File("."));
        

        // The suppliers are evaluated only when checkGlobals runs. The array order is the recoding
        // order, so the wider roots come before the directories that usually lie under them.
        globalDirs = new GlobalItem[]{
            new GlobalItem("WEBROOT", () -> IOUtils.getDIR_WEBROOT(), "root directory for all web pages"),
            new GlobalItem("JAVAROOT", () -> IOUtils.getDIR_JAVAROOT(), "root directory for all java packges"),
            new GlobalItem("PICTOOLS", () -> IOUtils.getDIR_PICTOOLS(), "directory containing compiled pictools "),
            new GlobalItem("HOME", () -> IOUtils.getDIR_HOME(), "user's home directory; usually an ancestor of all the others") ,
            new GlobalItem("DOT", () -> DOT_DIR, "directory where CheckProperties is executing"),
            new GlobalItem("WORKDIR", () -> WORK_DIR, "usually{DOT}/testPP"),
            new GlobalItem("JARDIR", () -> JAR_DIR, "directory containing {JARURL}"),
            new GlobalItem("JARURL", () -> JAR_URL, "file or web location of the jar file containing CheckProperties"),
            new GlobalItem("JARDIRURL", () -> JAR_DIR_URL, "a URL corresponding to {JARDIR}"),
        };
    }
        
         
    /**
     * generate the copy of the test files, and collect the property settings they contain. 
     * @param src              name of a file listing the desired test files and the property settings
     * possibly collected from them. This list is good for when everything is good, but it will not necessarily proceed
     * gracefully in every case.
     * @param workdir          usually "./testPP"
     * @param jarDad           jar's parent directory
     */
    private static void distributeTestFiles( String src, File workdir, File jarDad ) {
        // Without a working directory nothing can be distributed, so the run stops with status 99.
        if( !workdir.isDirectory() ) {
            if( !workdir.mkdir() ) {
                beep ("cannot create workdir " + workdir.getPath());
                System.exit(99);
            }
        }
        System.out.println("\n______________________________________");
        System.out.println("Distribute Test Files, per " + src );
        File srcF = new File(src);
        
        // Source format: a "class:", "for:" or "dir:" line followed by a place and a name starts a
        // new destination. Every other non-blank, non-'#' line is copied into the current
        // destination, and its "key: value" form is collected.
        try(   BufferedReader rdr = new BufferedReader( new FileReader(srcF) );
            Writer createdFiles = new FileWriter(CREATED_FILES_LIST) ) 
        { 
            Writer dest = null;
            String line;
            distrib:
                while( (line = rdr.readLine() ) != null  ){
                    line = line.trim();
                    if( line.isEmpty() || line.startsWith("#") )   //  blank lines, comments
                        continue distrib;
                    // Split on single spaces; header lines must have at least three words.
                    String[] words = line.split(" ");
                    switch(words[0]){
                        case "class:":
                        case "for:":
                        case "dir:":
                            // Closes the previous destination before a new header replaces it.
                            if( dest != null ){
                                dest.close();
                                dest = null;
                            }
                            System.out.println("create " + line);
                            File dir;
                            switch (words[1]) {
                                case "workdir":
                                    dir = workdir;
                                    break;
                                case "userdir":
                                    dir = IOUtils.getDIR_HOME();
                                    break;
                                case "obroria":
                                    dir = IOUtils.getOBRORIA_INI_DIR();
                                    break;
                                case "jardir":
                                    dir = jarDad;
                                    break;
                                default:
                                    beep ("igl dest name: " + words[1] );
                                    // With an unknown place, the content lines that follow are not
                                    // written, but their properties are still collected.
                                    dest = null;
                                    continue distrib;
                            }
                            // With no directory, dest was already closed and set to null, so the
                            // following content is only collected.
                            if( dir == null ){   //  getOBRORIA_INI_DIR
                                continue distrib;
                            }
                            // A "dir:" line only creates directories. No file is written, and dest
                            // stays null.
                            if( words[0].equals("dir:") ){
                                new File( dir, words[2] ).mkdirs();
                                continue;
                            }
                            File destfile= new File(dir, words[2]);
                            // A readable existing file is left alone and recorded in
                            // notOverwritten. It never enters CREATED_FILES_LIST, so
                            // removeTestFiles will not delete it. Since dest stays null, its
                            // content lines are written nowhere but are still collected as
                            // properties.
                            if(destfile.canRead()){
                                notOverwritten.add(destfile);
                                continue;
                            }
                            String destPath = destfile.getCanonicalPath();
                            System.out.println("     " + destPath);
                            // The path is recorded before the file is opened, so removeTestFiles
                            // deletes it even if writing later fails.
                            createdFiles.write( destPath + "\n" );
                            dest = new BufferedWriter(new FileWriter( destfile ));
                            break;
                        default:
                            if( dest != null ) {
                                dest.write(line);
                                dest.write('\n');
                            }
                    //  -- if the line looks like file content and meets the criteria described in the .txt file, obtain the properties
                            int colLoc = line.indexOf(':');
                            if( colLoc > 0 ){
                                String key = line.substring(0, colLoc).trim();
                                String val = line.substring(colLoc+1).trim();
                                // Hidden values are copied to the file but never collected. For
                                // any other duplicate key, the first value kept stays and later
                                // ones only beep.
                                if(val.startsWith( "hidden") )
                                    continue distrib;  //  properties marked as hidden are not collected
                                if( distributedProperties.get(key) == null ){
                                    distributedProperties.put(key, val);
                                }
                                else
                                    beep("tried to overwrite '" + key + "' with non-hidden value '" + val + "'" );
                            }
                            break;
                    } //switch
                } //while( (line=rdr...
            // Closes the last destination, which no following header line closes.
            if( dest != null )
                dest.close();
        }
        catch( IOException ex ){
            fileException("reading PropertiesSource for testing", ex);
        }
    }
      
   /**
    * remove all the test files in {@code FilesCreatedForCheckProperties.txt}. Then list any
    * pre-existing files that were not overwritten, also as a command-line-ready list.
    */
    private static void removeTestFiles(){
        File cfl = new File(CREATED_FILES_LIST);
        StringBuilder preexisting = new StringBuilder();
        System.out.println("\n______________________________________");
        System.out.println("Removing test files");
        // Every path in the created-files list is deleted, and each failed deletion is reported.
        try( BufferedReader list = new BufferedReader( new FileReader(cfl) ) ){
            String line;
            while( (line = list.readLine()) != null ){
                line = line.trim(); 
                File passe = new File(line);
                if( !passe.delete() )
                    System.out.println( "Could not delete the created file " + line );
                // Confirms the deletion by checking that the file can no longer be read.
                if( passe.canRead() ) {
                    System.out.println( "Did NOT delete " + line);
                }
            }
        }
        catch( IOException ex ){
            fileException("removing test Properties files", ex);
        }
        System.out.println("");
        if( notOverwritten.isEmpty() ){
            System.out.println("All test files have been deleted");
        } else {
            System.out.println("Pre-existing test files: NOT OVERWRITTEN, NOT DELETED");
            for( File f : notOverwritten ){
                // The long lastModified value is formatted as an ISO date plus 12-hour time; it is
                // 0 for a file that no longer exists.
                System.out.println( "     " + f.getAbsolutePath() + String.format("  (last modified %1$tF %1$tl:%1$tM %1$tp)", f.lastModified()) );
                // Single-quoted Unix-form paths, ready to paste into a shell command.
                preexisting.append( "    '").append(IOUtils.fileToUnix(f)).append("'");
            }
            System.out.println("");
            System.out.println( "--- Command-line-ready list of files NOT overwritten:");
            System.out.println( preexisting.toString());
            System.out.println("");
        }
    }

//--------  specific tests ------------
   /**
    * register the value of one of {@code globalDirs} for recoding, and output its name, description
    * and value unrecoded to {@code recodeOut}
    */
    static void checkAGlobal(GlobalItem pi){
        // Registering the value here makes every later println show {NAME} instead of the
        // machine-specific path.
        Object o = pi.val.get();
        if( recodeOut == null ){ // no output file: the run stays on the console, unrecoded
            System.out.println( "{" + pi.name + "}     //  " + pi.desc + "\n        = " + o );
            return;
        }
        recodeOut.putRecode(pi.name, o.toString());
        recodeOut.putRecode(pi.name, o.toString());
        // Printed unrecoded, because println would replace the value with its own placeholder.
        recodeOut.printUnrecoded( "{" + pi.name + "}     //  " + pi.desc);
        recodeOut.printUnrecoded( "        = " + pi.val.get() );
    }
   /**
    * try checking the various public items of interest
    * 
    */
    static void checkGlobals(){
        System.out.println("\n______________________________________");
        System.out.println("MANUALLY CHECK these for VALIDITY");
        System.out.println("");
        // The iteration order of globalDirs becomes the replacement order in recode.
        for( GlobalItem pi : globalDirs)
            checkAGlobal(pi);
    }
    
   /**
    * helper function to add a {@code Cluster} to a {@code PropertyPack}
    * @param pp     the pack to add to
    * @param tClu   the cluster to add
    */
    static void checkAddingCluster(PropertyPack pp, PropertyPack.Cluster tClu) {
        System.out.println( "Add cluster " + tClu  );
        PropertyPack.Cluster result = pp.addCluster( tClu );
        // On a null result the addition counts as failed. Otherwise the nodes of the cluster
        // passed in are listed.
        if( result == null ) {
            System.out.println( "Add cluster " + tClu + "    failed" );
        } else {
            tClu.forEachPropNode( (pn) -> {
                System.out.println("       -- PropNode: " + pn.kidURL() );
            });
        }
    }

   /**
    * create a new TestPP, with 10 clusters; these should cover most cluster-types
    * @return the TestPP with the clusters, ready for input to several other tests
    */
    static TestPP addClusters() {
        System.out.println("\n______________________________________");
        System.out.println("Add 10 Clusters to pp");
        final String ppStem = "com.obroria.tools.ui.PropertyPack";
        final File userDir = IOUtils.getDIR_HOME();
        final TestPP pp = new TestPP(ppStem);
        // WORK_DIR receives the files written by distributeTestFiles, so the distributed
        // properties are found through this cluster.
        checkAddingCluster(pp, new PropertyPack.DirCluster(WORK_DIR));
        //  now on to real.world choices
        checkAddingCluster(pp, new PropertyPack.DirCluster( userDir ));
        checkAddingCluster(pp, new PropertyPack.DirCluster( userDir, "Java"));
        checkAddingCluster(pp, new PropertyPack.DirCluster( JAR_DIR ));
        checkAddingCluster(pp, new PropertyPack.DirCluster( JAR_DIR, ppStem ));
        checkAddingCluster(pp, new PropertyPack.DirCluster( JAR_DIR, "PropertyPackSampleStyle" ));
        checkAddingCluster(pp, new PropertyPack.DirCluster( IOUtils.getOBRORIA_INI_DIR(), ppStem ));
        checkAddingCluster(pp, new PropertyPack.DirCluster( IOUtils.getOBRORIA_INI_DIR(), "Site" ));
        checkAddingCluster(pp, new PropertyPack.SystemCluster());
        checkAddingCluster(pp, new PropertyPack.OSEnvCluster());
        return pp;
    }

   /**
    * check that the distributed properties gathered earlier are correctly copied and, when queried, return
    * the same results
    * @param pp 
    */
    static void checkDistributedProperties(TestPP pp ){
        System.out.println("");
        System.out.println("Check that each distributed property is found" );
        int okCount = 0;
        // Every collected key must return exactly its collected value; a null lookup counts as a
        // failure.
        for( String key : distributedProperties.keySet() ){
            String expectedVal = distributedProperties.get(key);
            String ppVal = pp.getProperty(key);
            if( !expectedVal.equals(ppVal) ) {
                beep("for key '" + key + "' expected '" + expectedVal + "', got '" + ppVal + "'" );
            } else {
                okCount++;
            }
        }
        int nChecked = distributedProperties.size();
        String nMsg = "Checked  " + nChecked + " properties: ";
        if( okCount == nChecked )
            System.out.println(nMsg + "All succeeded");
        else
            beep(nMsg + "Only " + okCount + " succeeded");
    }

   /**
    * view, but don't specifically check the values of {@code environmentProps}.
    * @param pp 
    */
    static void checkEnvironmentProperties(TestPP pp) {
        System.out.println("\n______________________________________");
        System.out.println("Check environment properties"  );
        System.out.println("     Java properties (lower case names) should approximate\n" + 
                "     operating system properties (upper case)");
        for( String key : environmentProps ){
            if( key.startsWith("# ") ){
                System.out.println("\n     " + key.substring(2));
            } else {
                pp.testProp(key);
            }
        }
        // A leading ';' lets every entry, the first included, get the newline and indent. "a;b"
        // becomes ";a;b", then ";\n    a;\n    b"; substring(1) then leaves "\n    a;\n    b".
        String JClassPath = ";" + pp.getProperty( "java.class.path");  //  this is a way to map ; -> ; and make the list line-up cleanly
        JClassPath = JClassPath.replace(";", ";\n    ");
        System.out.println("");
        System.out.println( "java.class.path  (from " + pp.getMostRecentSource() + "):" + JClassPath.substring(1));
    }

   /**
    * try a bunch of the responses of the recently collected {@code TestPP}; these more depend on interactions,
    * where the distribution files can not predetermine what's going to be there.
    */
    static void otherTests(TestPP pp){
        System.out.println("\n______________________________________");
        System.out.println("Other tests" );
        //  -- typed property, where the value is set in the property source
        System.out.println("\n====== Try typed property methods" );
        // The keys "null" and "bad" are expected to read as false, along with the usual false
        // words.
        for( String key : new String[]{"no",   "0",  "off", "oFF", "false",  "f",  "null", "bad" } )
            pp.testBoolProp("UI.btest." + key, false);
        for( String key : new String[]{"yes",  "1",  "on", "ok", "ON",  "TrUe",  "t" } )
            pp.testBoolProp("UI.btest." + key, true);
        pp.testIntProp( "UI.intTest.0", 0 );
        pp.testIntProp( "UI.intTest.100000000", 100000000 );
        pp.testIntProp( "UI.intTest.neg654", -654 );
        pp.testIntProp( "UI.intTest.bagel", -999 );
        // An empty list is expected as one empty string, and a trailing empty element is expected
        // to be kept.
        pp.testArray("test.UI.emptylist", new String[]{""});
        pp.testArray("test.UI.singleton", new String[]{"not really an array"});
        pp.testArray("test.UI.array", new String[]{"one", "two", ""} );
        System.out.println("\n====== Try PropertyPack.openFILE");
        String testfilename = pp.getProperty( "home.UI.PropertyPackTest");
        // NullPointerException is caught with IOException, so a missing name or stream is reported
        // instead of ending the run.
        try( InputStream istr = pp.openFile(testfilename) ;
             HybridUTF8Charset.Hy8Reader reader = HybridUTF8Charset.hy8Reader(istr) ) {
            System.out.print( "From " + testfilename + ": " );
            int c;
            while( (c=reader.read()) != -1 )
                System.out.print( (char)c );
        }
        catch( IOException | NullPointerException ex ){
            exception("test openReader", ex);
        }

        System.out.println("\n====== Try reading from the file  named by test.UI.readme");
        String readme = pp.getProperty("test.UI.readme");
        if( readme == null ) {
            beep( "property test.UI.reader returned null" );
        } else {
            try( HybridUTF8Charset.Hy8Reader reader = HybridUTF8Charset.hy8Reader(pp.openFile(readme)) ) {
                System.out.println( "First 3 lines of " + pp.getMostRecentFile() );
                int cnt = 0;
                // Prints up to three lines. The third newline stops the loop before it is printed,
                // and println supplies the line end.
                for( int c; (c=reader.read()) != -1; ){
                    if( c == '\n' ){
                        if(++cnt >= 3 )
                            break;
                    }
                    System.out.print((char)c);
                }
                System.out.println();
            }
            catch( IOException | NullPointerException ex ){
                fileException("test openReader", ex);
            }
        } 
        
        System.out.println("\n====== Try reading from an empty PropertyPack");
        // A pack with no clusters and a null app class, queried under Locale.ROOT.
        PropertyPack emptyPack = new PropertyPack("empty", null);
        emptyPack.setLocale(Locale.ROOT);

        System.out.println( "empty.foo is \"" + emptyPack.getProperty("foo") + "\"" );

        System.out.println("\n====== Check PropNodes: System, OSEnv, Bundle, Jar");
        TestPP xpaq = new TestPP("PropertyPackTest");
        xpaq.addCluster(new PropertyPack.SystemCluster());
        xpaq.addCluster(new PropertyPack.OSEnvCluster());
        xpaq.addCluster(new PropertyPack.JarCluster( xpaq, "com/obroria/check/tools/ui/testPP", xpaq.getAppClass().getClassLoader()));
        xpaq.addCluster(new PropertyPack.BundleCluster(ResourceBundle.getBundle( "com.obroria.check.tools.ui.TestResourceBundle" )));
        xpaq.dumpInfo();
        System.out.print( "SystemCluster says: " );
        xpaq.testProp("user.home");
        System.out.print( "OS environment says: " );
        xpaq.testProp("HOME");
        System.out.print( "TestBundle says: " );
        xpaq.testProp("locale", "locale:en" );
        xpaq.testProp("anyRandomKey");
        xpaq.testProp("this.is.a.key", "value for this.is.a.key in locale en_US");
        xpaq.testProp("another.key", "another value");
    }
    
   /**
    * generate the output and write to the appropriate file.
    */
    public static void runForOutput() {
        // Relative paths resolve against DOT_DIR, the directory where java was started.
        String distributionSource = "./testfiles/PropertySources.txt";
        String expectedOutputName = "./testfiles/expectedCheckPropertiesOutput.txt";
        String outputCacheName = "./testoutput/latestCheckPropertiesOutput.txt";
        // The console stream is kept so the closing messages can reach it after the redirected
        // file is closed. Messages printed before setOut also go to the console.
        officialOut = System.out;
        try {
            System.out.println("Reading testdata from " + distributionSource );
            recodeOut = new RecodePrintStream(outputCacheName);
            System.out.println("Redirecting output to " + outputCacheName );
            System.setOut(recodeOut);
        }
        catch( FileNotFoundException ex ){
            recodeOut = null;
            beep("Cannot create " + outputCacheName + " " + ex.getLocalizedMessage() );
        }
        // The test files are removed even if a check throws. System.exit in distributeTestFiles
        // bypasses this finally.
        try {
            checkGlobals();
            distributeTestFiles(distributionSource, WORK_DIR, JAR_DIR );
            TestPP pp = addClusters();
            System.out.println("\n______________________________________");
            System.out.println("pp. dumpinfo()");
            pp.dumpInfo();
            checkEnvironmentProperties(pp);
            checkDistributedProperties(pp);
            otherTests(pp);
        } finally {
            removeTestFiles();
        }
        // Closing flushes and releases the output file; it must happen before System.out is
        // restored.
        if( recodeOut != null )
            recodeOut.close();
        System.setOut(officialOut);
        System.out.println("Compare the expected output to the latest with:");
        // The paths are relative, so the printed command changes to DOT_DIR first.
        System.out.println("(cd " + IOUtils.fileToUnix( DOT_DIR ) +
            ";  /cygdrive/C/Program\\ Files/WinMerge/WinMergeU.exe " + 
            expectedOutputName + " " + outputCacheName + ")" );
    }
    //  ---------------- general routines -----------------------
    static void exception(String msg, Exception ex){
        // Only the message is reported, not the stack trace.
        beep( msg + " " + ex.getLocalizedMessage() );
    }
    static void fileException(String msg, Exception ex) {
        exception(msg, ex);
    }
     
    static void beep(String msg){
        // The audible beep and the "***" prefix make failures easy to find in the diffed output.
        Toolkit.getDefaultToolkit().beep();
        System.out.println( "*** " + msg  );
    }
    
    public static void main(String[] args) {
        CheckProperties.runForOutput();
    } 
    
}
