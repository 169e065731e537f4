/*
 * Runs a fixed sequence of non-interactive checks over the tools package: Message, Assets, the
 * Hybrid-UTF-8 charset, StringScanner, SSNumber, SSColor and IOUtils. main calls runForOutput,
 * which runs each group in turn and then prints a summary of test and failure counts to
 * System.out. Each group keeps its own static pair of counters and writes details to the shared
 * debug stream joint.stddbg, while exectime stamps the start of each phase. Some checks leave
 * results for a person to inspect: a Swing window opened later on the event thread, and an HTML
 * page of color samples that a background thread opens in the browser. No code resets the
 * counters, so the summary covers everything run since the class was loaded.
 */
package com.obroria.check.tools;

import com.obroria.tools.HybridUTF8Charset;
import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;
import com.obroria.tools.SSColor;
import com.obroria.tools.SSNumber;
import com.obroria.tools.StringScanner;
import com.obroria.tools.debug.DebugTools;
import com.obroria.tools.debug.ElapsedTime;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Non-interactive checks of the tools package.
 * Results are written to the debug log and summarized on System.out.
 */
public class CheckToolsNonUI {


      /**
       * The arguments are ignored. An IOException from any test group ends the run here, before
       * the summary is printed.
       */
      public static void main(String[] args) throws IOException {

        runForOutput();

    }

    /**
     * One timer shared by every group; each print call labels a phase, so the log shows when each
     * group started.
     */
    static ElapsedTime exectime = new ElapsedTime();

    /**
     * Counts IOUtils checks; testAssets also adds to it when it reads its reference file through
     * IOUtils.readWholeFile.
     */
    static int ioutilstests = 0;
    /**
     * Incremented by ioutest failures, by the failed reference read in testAssets, and when the
     * saved test asset cannot be deleted.
     */
    static int ioutilsfails = 0;

    /** Shared instance supplying the debug log stream. */
    public static CheckToolsNonUI joint = new CheckToolsNonUI();

    /**
     * Field initializers run in source order, so dbt exists before createStddbg is called on it on
     * the next line.
     */
    DebugTools dbt = new DebugTools();
    /**
     * Static methods reach this instance stream through joint, the single shared instance.
     */
    public PrintStream stddbg = dbt.createStddbg();

    /**
     * Lets a test open a stream only to prove the open succeeds; the body does nothing with the
     * stream it is given.
     */
    static void ignore( InputStream f ){}  // accept a stream without doing anything with it

    /**
     * Raised only when the text Message gathered during checkMessage differs from the expected
     * text; the prompt check further down does not touch it.
     */
    static int msgFail = 0;
    /**
     * Test the Message class.
     * <ul>
     * <li> beep(String)
     * <li> show(String)
     * <li> fileException(String,Exception)
     * <li> impossible(String)
     * <li> programmerError(String)
     * <li> message split pane and prompt(String)
     * <li> mouse clicks in the message area
     * <li> messages with long lines
     * </ul>
     */
    public static void checkMessage()
    {
        // A blank line and a rule mark the start of each test group in the debug log; every group
        // begins the same way.
        joint.stddbg.println("");
        joint.stddbg.println("===========================================");
        exectime.print("TEST MESSAGE");
        // Snapshot of the message text so far. Only what is appended after this point is compared,
        // so messages left by earlier groups such as testAssets do not affect the result.
        String pretest = Message.getText();
        Message.beep("test beep");
        Message.show("test dialog box");
        // The file is expected not to exist, so the FileInputStream constructor throws and
        // Message.fileException produces a known line to compare.
        File f = new File("nosuchfile");
        try {
            ignore(new FileInputStream(f));
        } catch( FileNotFoundException ex ) {
            Message.fileException("no such file", ex);
        }


        // Both snapshots come from the same getText call, so the difference is exactly the three
        // messages issued above.
        String posttest = Message.getText();
        // Relies on Message text growing only by appending while this test runs; if earlier text
        // were trimmed, the cut would fall in the wrong place.
        String testtext = posttest.substring(pretest.length());
        // Platform line separators are turned into \n, so a single expected string works whichever
        // separator the system uses.
        testtext = testtext.replace(System.getProperty("line.separator"), "\n");
        // Each message is expected to end with a space and a newline, with a newline before the
        // first one. The last line embeds the detail text of the FileNotFoundException, whose
        // wording depends on the platform, so the comparison only matches where the JVM reports
        // that exact phrasing.
        String expectedMessages = "\ntest beep \n"
                + "test dialog box \n"
                + "EXCEPTION: no such file   (nosuchfile (The system cannot find the file specified)) ";
        // On a mismatch both texts are logged in full, so the first differing spot can be found by
        // eye.
        if( !expectedMessages.equals( testtext )) {
            msgFail++;
            joint.stddbg.println( "*** Message failure. " );
            joint.stddbg.println( "EXPECTED ===> " + expectedMessages );
            joint.stddbg.println( "<====== BUT GOT ===> \n" + testtext + " <=====" );
        } else {
            joint.stddbg.println( "Message text is correct" );
        }
        // The expected wording is logged first so the reader can compare it with the line
        // Message.impossible writes next.
        joint.stddbg.println( "The next line is from Message; it will repeat" );
        joint.stddbg.println( "The impossible has happened: nothing is happening" );

        Message.impossible("nothing is happening");

        // Timestamps around the window set-up show how long building the Swing components takes
        // compared with showing them.
        exectime.print("at start of adding split " );
        // Multi-line filler for the upper pane, long enough that the split between the text and
        // the message area is visible.
        JTextPane app = new JTextPane();
        app.setText("very long \n" +
"llong \n" +
"lllong \n" +
"llllong \n" +
"lllllong \n" +
"llllllong \n" +
"llllllong \n" +
"llllllllong \n" +
"lllllllllong \n" +
"llllllllllong text \n" +
"long enough to be a story in itself");
        JFrame frame = new JFrame();
        frame.setTitle("Test Message manager");
        // Closing the test window disposes only this frame; it does not call System.exit, so the
        // rest of the run is not cut short.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // The application pane is wrapped together with Message's own message area into one split
        // pane, which becomes the whole content of the frame.
        JSplitPane jsp = Message.createSplitPane( new JScrollPane(app) );
        frame.setContentPane(jsp );
        exectime.print("enqueue opening window with message line" );
        // Swing components must be shown on the event dispatch thread. This block runs later,
        // after checkMessage has returned, so messages issued by later groups also appear in the
        // window.
        SwingUtilities.invokeLater(() -> {
            exectime.print("opening window with Message at bottom" );
            frame.pack();
            // setBounds after pack overrides the packed size, giving a fixed 200 by 250 window at
            // (10,0).
            frame.setBounds(10, 0, 200, 250);
            frame.setVisible(true);
            // JSplitPane only honors a proportional divider location once the pane is realized and
            // on screen, so this call has to follow setVisible; here 65 percent of the height goes
            // to the text pane.
            jsp.setDividerLocation(.65);
            // The listener goes on the component shown inside the message scroll pane, so clicks
            // in the message area are counted.
            Message.getMsgScroll().getViewport().getView().
                    addMouseListener( new MouseInputAdapter(){
                // A counter per listener instance; the first click shows "mouse clicked 0", the
                // next "mouse clicked 1", and so on.
                int mcnt = 0;

                @Override
                public void mouseClicked(MouseEvent e) {
                    Message.show("mouse clicked "+mcnt++);
                }
                });
        });
        // The prompt check reports only through Message: success shows a note and failure raises
        // programmerError, and neither changes msgFail.
        String prompt = "This is a prompt. It vanishes.";
        Message.prompt( prompt);
        String ts = Message.getText();
        // indexOf returns -1 when the prompt text is absent from the message text at this moment.
        int promptLoc = ts.indexOf(prompt);
        if (promptLoc >= 0) {
            Message.show("Prompt was present");
        } else {
            Message.programmerError("Prompt not in message area");
        }
        // A single message long enough to need several lines in a narrow window; the result can
        // only be judged by looking at the window.
        Message.show("Really long meaningless message with little or nothing " +
                "interesting to say endeavoring to try to occupy multiple " +
                "message window lines");
    }

    /**
     * Supplies the contents of an asset as a string.
     */
    interface GetAsset {
        /**
         * A lambda source for an asset's contents. Because it may throw IOException, tryAsset can
         * catch read failures from any kind of fetch in one place.
         */
        String get() throws IOException;
    }
    /**
     * Total of asset checks, counting tryAsset and tryAssetFile calls plus the one direct check
     * when an asset stream cannot be opened.
     */
    static int assetsNtests = 0;
    static int assetsFail = 0;
    /**
     * Each asset error both counts one failure and shows a message; this variant reports through
     * programmerError.
     */
    static void assetErr( String msg ) {

        assetsFail++;
        Message.programmerError(msg);
    }
    /**
     * Variant for read failures, which reports the exception through Message.fileException.
     */
    static void assetErr( String msg, IOException ex ) {

        assetsFail++;
        Message.fileException(msg, ex);
    }

    /**
     * Check for a specified value in an asset.
     * When the asset checks clean, log a positive message.
     * @param msg Name of the test, used in messages.
     * @param expected Value expected as a fully loaded string.
     * @param asset Function to get the asset
     */
    static void tryAsset( String msg, String expected, GetAsset asset ) {
        // The test is counted before any check, so a call with missing test data still counts as
        // one test and one failure.
        assetsNtests++;
        // expected is null when the reference data could not be read, as when testasset stays null
        // in testAssets.
        if( expected == null ) {
            assetErr(msg+" failed; test data is null");
            return;
        }
        try {
            // Any IOException thrown by the lambda is caught below and counted as a failure of
            // this test.
            String fetched = asset.get();
            if( fetched == null ) {
                assetErr("test \"" + msg + "\" failed; fetch return null");
                return;
            }
            // On a mismatch the lengths are shown and then the first differing index with both
            // character codes. For expected "abc" and fetched "abd" this shows "differ at 2 99 vs
            // 100"; if one string is a prefix of the other, only the lengths differ and the loop
            // finds nothing.
            if( !expected.equals(fetched)) {
                assetErr("value of " + msg + " not equal to expected");
                int lx = expected.length();
                int lf = fetched.length();
                Message.show("   length:  expected "+lx+"  received "+lf);
                for( int i = 0; i < Math.min(lx,lf); i++ ) {
                    if( expected.charAt(i) != fetched.charAt(i) ) {
                        // Adding the char to 0 promotes it to int, so the numeric code is printed
                        // instead of the character.
                        Message.show("   differ at "+i+"   "
                                +(0+expected.charAt(i))
                                +" vs "+(0+fetched.charAt(i)));
                        break;
                    }
                }
                return;
            }
            // Only a full match reaches the success line; every failure path above returns or
            // throws first.
            joint.stddbg.println("Asset test " + msg + " OK");
        } catch (IOException ex) {
            assetErr(msg+" failed", ex);
        }
    }

    /**
     * Write data in the given encoding to an asset file under dir,
     * fetch it back with Assets.fetch and compare it to what was written.
     * A character fetched as '?' must match the next character of qList.
     */
    static void tryAssetFile( String msg, String dir,
                       String encoding, String data, String qList ) {
        assetsNtests++;
        // The asset is written inside a package-named subdirectory of the assets folder; the fetch
        // below uses only the basename.
        String assetName = "com.obroria.check.tools/accentsTestJunk.txt";
        // A null result means the file could not be made writable; that counts as a failure and
        // nothing else is attempted.
        File file = IOUtils.getWritableFile(dir + "/assets/" +assetName );
        if( file == null ) {
            assetErr( "cannot create " + dir + "/assets/" + assetName );
            return;
        }
        // OutputStreamWriter replaces characters the charset cannot encode with the charset's
        // replacement byte, which is '?' for these single-byte encodings; qList lists exactly
        // those characters.
        try ( OutputStreamWriter wrtr = new OutputStreamWriter(
                new FileOutputStream(file), encoding )) {
            wrtr.write(data);
            // The explicit close flushes the data to disk before the fetch reads it; the
            // try-with-resources close at the end runs only after the comparison, and closing a
            // second time has no further effect.
            wrtr.close();

            // The file is written under assets/com.obroria.check.tools but fetched by its
            // basename alone.
            String fetched = Assets.fetch(IOUtils.basename(assetName));
            if (fetched == null) {
                assetErr("Asset fetch failed " + dir + "/assets/" + assetName);
                return;
            }
            // qx walks qList in step with the replacements. For data "aXb" with X not encodable,
            // the fetched text is "a?b": the '?' is matched against qList.charAt(0), which must be
            // X, and qx ends at 1. A literal '?' in the data matches in the first branch and uses
            // up nothing.
            int qx = 0; // step through qList to check for extra '?'
            int lx = data.length();
            int lf = fetched.length();
            // A length difference only beeps and is not counted; the loop still compares the
            // shorter common part.
            if (lx != lf) {
                Message.beep(msg+" lengths differ: ls "+lx+"   lf "+lf);
            }
            for (int i = 0; i < Math.min(lx, lf); i++) {
                char cx = data.charAt(i);
                char cf = fetched.charAt(i);
                if( cx == cf ) {
                    // same character
                } else if( cf == '?' && cx == qList.charAt( qx++ )) {
                    // character not encodable, as expected
                } else {
                    // The first character that is neither equal nor an expected replacement fails
                    // the test and stops the comparison.
                    assetErr("differ at "+i
                            +"   "+(0+cx)+" vs "+(0+cf));
                    return;
                }
            }
            // Leftover qList entries mean fewer replacements came back than expected; that too is
            // a failure.
            if( qx != qList.length()) {
                assetErr("did not use last "+(qList.length()-qx)
                        +" characters in qList ");
            }
        } catch( IOException ex ) {
            assetErr(msg+ " failed", ex);
        } finally {
            // The finally block also runs after the early returns above, so the test file is
            // removed whether the check passed or failed.
            file.delete();  // try to clean up
        }


    }
    /**
     * Check methods in class Assets and the asset process
     * in general.
     */
    public static void testAssets() {
        joint.stddbg.println("");
        joint.stddbg.println("===========================================");
        exectime.print("TEST ASSETS");

        // Stays null when the read fails, which makes the first tryAsset below report missing test
        // data.
        String testasset = null;
        try {
            ioutilstests++;
            testasset = IOUtils.readWholeFile("testfiles/testasset.txt");
        } catch (IOException ex) {
            ioutilsfails++;
            Message.exception("reading whole file testasset.txt",ex);

        }
        // First check: fetching by bare file name must give exactly the contents read directly
        // from the testfiles directory.
        tryAsset("tools.Assets.fetch(\"testasset.txt\")",
                    testasset,
                    () -> com.obroria.tools.Assets.fetch("testasset.txt") );
        // Same data reached through an asset: name with a package path; the null first argument is
        // passed as is.
        IOUtils.InfoInputStream iis =
                IOUtils.getInputStream(null, "asset:com.obroria.tools/testasset.txt");
        // When the stream cannot be opened, tryAsset is not called, so this branch counts the test
        // itself.
        if( iis == null ) {
            assetsNtests++;
            assetErr("could not open asset:com.obroria.tools/testasset.txt");
        } else {
            // iis is effectively final, which the lambda requires; readWholeFile consumes the
            // stream when the lambda runs.
            tryAsset("asset:...tools/testasset.txt", testasset, () -> IOUtils.readWholeFile(iis));
        }

        // The expected value is itself fetched under the old name; a null result here makes
        // tryAsset report missing test data.
        String asFetched = Assets.fetch("OriginalName.txt");
        // Passes only when the new name yields the same contents as the old one.
        tryAsset("fetch renamed", asFetched, () -> Assets.fetch("RevisedName.txt"));

        // A final local that every later lambda captures. The return in the catch block guarantees
        // it is definitely assigned whenever the code below runs.
        final String accentsData;
        try {
            accentsData = IOUtils.readWholeFile("testfiles/accents-UTF-8.txt");

        }
        catch( IOException ex ) {
            assetErr("Missing accents file",ex);
            return;
        }

        /*
         * Write text with accented characters in the encodings ISO-8859-1
         * and CP1252, where some of them cannot be encoded, and see what
         * is fetched back from the asset directories.
         */
        File jarfile = IOUtils.jarFile(CheckToolsNonUI.class);
        // Each location is tried only if IOUtils reports one. Here the file goes in the directory
        // that holds the jar, under assets.
        if (jarfile != null) {
            tryAssetFile("jardir8859", jarfile.getParent(),
                    "ISO-8859-1", accentsData,
                    "\u0144\u0143\u0142\u0141\u0142\u0141\u0144\u0143\u0178\u0160");
        }
        File jarDir = IOUtils.jarDir(CheckToolsNonUI.class);
        // Second location: the directory IOUtils.jarDir reports, under assets.
        if (jarDir != null) {
            tryAssetFile("resource8859", jarDir.getAbsolutePath(),
                    "ISO-8859-1", accentsData,
                    "\u0144\u0143\u0142\u0141\u0142\u0141\u0144\u0143\u0178\u0160");
        }

        // Third location is the .obroria directory in the user's home. The CP1252 list omits the
        // last two entries of the ISO-8859-1 list, so those two characters are expected to survive
        // encoding in CP1252.
        tryAssetFile("user1252", IOUtils.getDIR_HOME().getAbsolutePath()+"/.obroria",
                "CP1252", accentsData, "\u0144\u0143\u0142\u0141\u0142\u0141\u0144\u0143" );

        /*
         * General tests of asset fetching as
         * String, Reader, and InputStream.
         */

        tryAsset("fetch",accentsData, () -> Assets.fetch("accents-UTF-8.txt"));
        // The reader is given UTF-8 explicitly, matching the encoding of the file.
        tryAsset("fetchReader", accentsData,
                () -> IOUtils.readWholeFile(Assets.fetchReader("accents-UTF-8.txt", StandardCharsets.UTF_8))  );
        // Same data fetched as raw bytes; readWholeFile turns the stream into the string that is
        // compared.
        tryAsset("fetchInputStream", accentsData,
                () -> IOUtils.readWholeFile(Assets.fetchInputStream("accents-UTF-8.txt")) );



        /*
         * Retain an asset, fetch it back, then delete the retained file.
         */

        String testRetain = "Contents of a retained asset.\n";
        // The path deleted below is where this test expects the retained file to be stored.
        Assets.retain("retainedTest.txt", testRetain);
        // Passes only if a fetch by bare name finds the retained contents.
        tryAsset("retention", testRetain, () -> Assets.fetch("retainedTest.txt"));
        File retentionFile = new File(IOUtils.getDIR_HOME(),
                ".obroria/assets/com.obroria.check.tools/retainedTest.txt");
        // deleteIfExists returns false when no file was there, so a retain that stored the file
        // somewhere else is also reported.
        Boolean deleted = false;
        try {
            deleted = Files.deleteIfExists(retentionFile.toPath());
        } catch( IOException ex ) {
            Message.exception("deleting retention test file",ex);
        }
        // This failure is counted through assetErr but adds no test to assetsNtests.
        if( !deleted ) {
            assetErr("failed to delete "+retentionFile.getPath());
        }

    }

    /**
     * tests of SSNumber
     */

    static int nTests = 0;
    /**
     * SSNumber failures; a single testSSN call can add several, one per wrong property.
     */
    static int nFail = 0;

    /**
     * Bitmask, with masks to select from a long all bits that will
     * be included as an int of various sizes.
     */
    private static final long[] MASK = {
            0x00000000L, 0x00000000000000ffL, 0x000000000000ffffL, 0x0000000000ffffffL,
            0x00000000ffffffffL ,0x000000ffffffffffL, 0x0000ffffffffffffL, 0x00ffffffffffffffL,
            0xffffffffffffffffL};

    /**
     * Routine to tell about a number test error.
     *
     * @param msg Message text explaining which item is wrong or which errror was found.
     * @param expected Text to tell what was expected.
     */
    static void numError(String msg, String expected )
    {
        // Every call counts one failure and logs the item that was wrong together with what was
        // expected.
        nFail++;
        joint.stddbg.println(" | ^^^ ERROR | "+msg
                +" | s. b. "+expected);
    }




    /**
     * Test SSNumber parsing and handling of one number.
     * Failures are counted and messages logged.
     *
     * <ul>
     * <li> parseNumber(sstring)
     * <li> getSource
     * <li> isIntegral
     * <li> getByteSize()
     * <li> getError
     * <li> getSigChars
     * <li> longValue
     * <li> doubleValue
     * </ul>
     *
     * @param s  the text to parse for the number
     * @param ns the NumberSource expected for this test.
     * @param sigdigs the number of significant characters expected
     * @param val the value expected for this string (may be NaN)
     */

    private static void testSSN( String s, SSNumber.NumberSource ns, int sigdigs, double val ) {
        // One test per call, however many properties are then checked.
        nTests++;
        StringScanner ss = new StringScanner(s);
        SSNumber ssn = SSNumber.parseNumber(ss);
        final String e;
        SSNumber.NumberSource src;
        // A null parse result is treated as an error, and a blank SSNumber is substituted so
        // toHexString can still be logged.
        if( ssn == null ) {
            ssn = new SSNumber();
            e = "No number found";
            src = SSNumber.NumberSource.ERROR;
        } else {
            e = ssn.getError();
            src = ssn.getSource();
        }
        joint.stddbg.println( "\""+s+" has hex value "+ssn.toHexString() );

        // Any parse error ends the test. Cases expected to fail pass quietly here, so their
        // sigdigs and value arguments are never checked; an unexpected error counts as one
        // failure.
        if( e != null ) {
            if( ns != SSNumber.NumberSource.ERROR ) {
                numError( "(unexpected error): | \""+e+"\"", "NO error");
            }
            return;
        }
        // When an error was expected but none occurred, control reaches this point and the source
        // mismatch is reported.
        if( ns != src ) {
            numError("wrong source.  s.b. ", ""+ns);
        }
        if( sigdigs != ssn.getSigChars() ) {
            numError("wrong sigdigs.  s.b. ", ""+sigdigs);
        }
        // Integral results are compared as longs. (long) applied to a double saturates, so
        // 9223372036854775807L, which rounds up when passed as a double, converts back to
        // Long.MAX_VALUE.
        if( ssn.isIntegral() ) {
            long v = (long) val;
            // Selects the low bytes that fit the parsed size. For "0xFFFFFFFF" with val -1 and a
            // byte size of 4, both sides masked with 0xffffffffL give 0xffffffff, so the test
            // passes.
            long m = MASK[ssn.getByteSize()];
            // A failure needs both comparisons to fail: an exact match passes, and so does a match
            // within the masked bytes.
            if( (ssn.longValue() != v) &&
                (ssn.longValue()&m) != (v&m) ) {
                numError("wrong value.  s.b. ", ""+v);
            }
        } else { // floating point
            // An exact comparison. NaN minus NaN and Infinity minus Infinity are both NaN, and NaN
            // > 0 is false, so the NaN and Infinity cases pass.
            if( Math.abs(ssn.doubleValue()-val) > 0 ) {
                numError("wrong value.  s.b. ", ""+val);
            }
        }
    }

    /**
     * Call the test method on all the options for parseNumber, isIntegral, getValue, etc.
     */
    static void testSSNumber() {
        joint.stddbg.println("");
        joint.stddbg.println("===========================================");
        exectime.print("TEST SS-NUMBER");
        // The trailing letters in many inputs check that parsing stops at the end of the number;
        // "NaNa" should parse as NaN with the final 'a' left over.
        testSSN("NaNa", SSNumber.NumberSource.FP, 1, Double.NaN);
        testSSN("Infinity0a", SSNumber.NumberSource.FP, 1, Double.POSITIVE_INFINITY);
        testSSN("0e25", SSNumber.NumberSource.FP, 1, 0);
        testSSN(".5g", SSNumber.NumberSource.FP, 1, .5);
        testSSN("0.5g", SSNumber.NumberSource.FP, 1, .5);
        testSSN("1.", SSNumber.NumberSource.FP, 1, 1.);
        testSSN("1.t", SSNumber.NumberSource.FP, 1, 1.);
        // Trailing zeros are not expected to count as significant characters: "1.00000" expects 1.
        testSSN("1.00000", SSNumber.NumberSource.FP, 1, 1.);
        testSSN("5e-001g", SSNumber.NumberSource.FP, 1, .5);
        testSSN(".2147483647", SSNumber.NumberSource.FP, 10, 0.2147483647);
        // The expected count of significant characters is 15 even though the text holds 20 digits.
        testSSN("2147483647.2147483647", SSNumber.NumberSource.FP, 15, 2147483647.2147483647);
        testSSN("0ek", SSNumber.NumberSource.FP, 1, 0);
        testSSN("2147483647e", SSNumber.NumberSource.FP, 10, 2147483647.);
        testSSN("0", SSNumber.NumberSource.INTEGER, 1, 0);
        testSSN("0e", SSNumber.NumberSource.FP, 1, 0);
        testSSN("1", SSNumber.NumberSource.INTEGER, 1, 1);
        // Integral values are passed as doubles; values up to 2^53 convert back to the same long
        // exactly.
        testSSN("1234567890", SSNumber.NumberSource.INTEGER, 10, 1234567890.);
        testSSN("2147483648", SSNumber.NumberSource.INTEGER, 10, 2147483648.);
        testSSN("2147483647", SSNumber.NumberSource.INTEGER, 10, 2147483647.);
        testSSN("9223372036854775807L", SSNumber.NumberSource.INTEGER, 19, 9223372036854775807L);
        testSSN("0x0", SSNumber.NumberSource.HEX, 1, 0);
        testSSN("0xabfek", SSNumber.NumberSource.HEX, 4, 0xabfe);
        // Each of these hex cases appears twice with identical arguments, so each runs and counts
        // as two tests.
        testSSN("0x7FFFFFFFFFFFFFFF", SSNumber.NumberSource.HEX, 16, Long.MAX_VALUE );
        testSSN("0x7FFFFFFFFFFFFFFF", SSNumber.NumberSource.HEX, 16, Long.MAX_VALUE );
        testSSN("0x8000000000000000", SSNumber.NumberSource.HEX, 16, Long.MIN_VALUE );
        testSSN("0x8000000000000000", SSNumber.NumberSource.HEX, 16, Long.MIN_VALUE );
        testSSN("0xaAbBcCdD", SSNumber.NumberSource.HEX, 8, 0xaabbccdd );
        testSSN("0xFFFFFFFF", SSNumber.NumberSource.HEX, 8, -1 );
        // Octal 33 is 3*8+3 = 27.
        testSSN("033",SSNumber.NumberSource.OCTAL, 2, 3*8+3 );
        // Octal 37777777777 is 2^32-1, which matches -1 in the low four bytes when the parsed size
        // is four bytes.
        testSSN("037777777777",SSNumber.NumberSource.OCTAL, 11, -1 );
        // The Java literal holds the four characters quote, backslash, n, quote, so the scanner
        // has to handle the escape itself.
        testSSN("'\\n'", SSNumber.NumberSource.CHAR, 1, '\n' );
        testSSN("'a'", SSNumber.NumberSource.CHAR, 1, 'a');
        testSSN("'\\\\'", SSNumber.NumberSource.CHAR, 1, '\\');
        // Here the quotes enclose an actual newline character instead of an escape; the text after
        // the closing quote should be left unparsed.
        testSSN("'\n'(newline char)", SSNumber.NumberSource.CHAR, 1, '\n');
        testSSN("'\\f'", SSNumber.NumberSource.CHAR, 1, '\f');


        /*
         * Error conditions.
         */

        testSSN(".e25", SSNumber.NumberSource.ERROR, 0, 0);
        // Error cases follow; only the absence of an error is checked, so the other arguments have
        // no effect.
        testSSN("0x", SSNumber.NumberSource.ERROR, 0, 0);
        testSSN("", SSNumber.NumberSource.ERROR, 0, 0);
        testSSN("-", SSNumber.NumberSource.ERROR, 0, 0);
        testSSN("-Infinityaa", SSNumber.NumberSource.ERROR, 1, Double.POSITIVE_INFINITY);
        testSSN("'",SSNumber.NumberSource.ERROR, 1, 39 );
        testSSN("''", SSNumber.NumberSource.ERROR, 1, 0 );
        testSSN("'\\q'", SSNumber.NumberSource.ERROR, 1, '\\' );

        /* Numbers that do not fit into their types. */
        testSSN("9223372036854775809.", SSNumber.NumberSource.ERROR, 15,
                9223372036854775808.0);
        // Numbers one step past the long range; each is expected to be reported as an error
        // instead of a value.
        testSSN("9223372036854775808L", SSNumber.NumberSource.ERROR, 19,
                Long.MIN_VALUE);
        testSSN("9223372036854775809L", SSNumber.NumberSource.ERROR, 19, 0);

    }

    /*==========================================================*
     * Test SSColor:
     *    RGB / HSL round trips
     *    registration
     *    parsing of color specifications
     *==========================================================*/
    static String[] HTML_HEAD = {
        "<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN'>",
        "<html><head><style type='text/css'>",
        ".sample { width: 150pt; }",
        ".text {text-align:center; color:#FF6700;opacity:1.0; font-weight: bold; ",
        "             filter:alpha(opacity=100.0); font-size:125%;",
        "}",
        "</style></head><body style='background-repeat:repeat;",
        "background-image: url(http://pictures.example/images/twomugs-small.gif)'>"
    };

    /**
     * One test per testColor call plus the trend check and the two registration checks.
     */
    static int nColorTests = 0;
    static int nColorFail = 0;

    /**
     * Ordinals index the per-trend statistics arrays, and the declaration order is the order in
     * which rows are printed.
     */
    enum Trend { ASCEND2, ASCEND, ASC_STBL, MIXED, EQUAL, DESC_STBL, DESCEND, DESCEND2 }

    /**
     * Kolor is an SSColor subclass giving access to the registered colors.
     */
    static class Kolor extends SSColor {
        /**
         * Subclassing gives testTrends access to the inherited registered collection of named
         * colors.
         */
        Kolor() { super(0,false); }

        /**
         * addTrend(a,b,c,stats).  Add the trend of a,b,c to the stats.
         */
        void addTrend(int a, int b, int c, int[] stats ) {
            // Each signum is -1, 0 or 1, so ab + 4*bc takes nine distinct values, -5, -4, -3, -1,
            // 0, 1, 3, 4 and 5, and each switch case matches exactly one of them.
            int ab = Integer.signum(a-b);
            int bc = Integer.signum(b-c);
            Trend tr = Trend.MIXED;
            // For a=1, b=2, c=3: ab=-1, bc=-1, key -5, ASCEND2. For a=1, b=2, c=2: key -1,
            // ASC_STBL. For a=2, b=2, c=3: key -4, ASCEND. For a=1, b=2, c=1: key 3, MIXED.
            switch ( ab + 4*bc ) {
            case -5: tr = Trend.ASCEND2; break;
            case -4: tr = Trend.ASCEND; break;
            case -3: tr = Trend.MIXED; break;

            case -1: tr = Trend.ASC_STBL; break;
            case  0: tr = Trend.EQUAL; break;
            case  1: tr = Trend.DESC_STBL; break;

            case  3: tr = Trend.MIXED; break;
            case  4: tr = Trend.DESCEND; break;
            case  5: tr = Trend.DESCEND2; break;
            default: break;
            }
            // Every key maps to a case, so one trend is counted for every call; the default leaves
            // MIXED.
            stats[tr.ordinal()] += 1;
        }

        /**
         * Try whether conversions between RGB and HSL have any trendy behavior.
         */
        void testTrends() {
            // Three parallel tables, one each for hue, saturation and lightness, indexed by Trend
            // ordinal.
            int[] hueStats = new int[Trend.values().length];
            int[] sStats = new int[Trend.values().length];
            int[] lStats = new int[Trend.values().length];
            for( int i = 0; i < hueStats.length; i ++ ) {
                lStats[i] = 0;
                sStats[i] = 0;
                hueStats[i] = 0;
            }
            // stable1 counts colors whose RGB survives one HSL round trip; stable2 counts those
            // that change once and then stay fixed. The else-if keeps the two counts separate.
            int stable1 = 0;
            int stable2 = 0;
            // Each registered list is walked color by color.
            for( ArrayList<SSColor> klrList: registered.values() ) {
                for( SSColor klr: klrList ) {
                    // Three HSL readings: the original, after one trip through the HSL string, and
                    // after a second trip.
                    int[] rawhsl = klr.getHsl();
                    String hsl1 = klr.toHSL();
                    SSColor back = SSColor.from(hsl1);
                    int[] rawhsl2 = back.getHsl();
                    String hsl2 = back.toHSL();
                    SSColor back2 = SSColor.from(hsl2);
                    int[] rawhsl3 = back2.getHsl();
                    if( klr.getRGB() == back.getRGB() ) {
                        stable1++;
                    }  else if( back.getRGB() == back2.getRGB()) {
                        stable2++ ;
                    }
                    // Trends are taken per component across the three readings, so drift in any
                    // component appears in its own column.
                    addTrend(rawhsl[0],rawhsl2[0],rawhsl3[0],hueStats);
                    addTrend(rawhsl[1],rawhsl2[1],rawhsl3[1],sStats);
                    addTrend(rawhsl[2],rawhsl2[2],rawhsl3[2],lStats);

                }
            }
            joint.stddbg.println("Stats for hsl values in rgb->hsl->rgb->hsl->rgb->hsl");
            joint.stddbg.println("    trend    \thue\tsat\tlight");
            for( Trend tr: Trend.values() ) {
                joint.stddbg.println("    "+tr.name()+"  \t"+
                        hueStats[tr.ordinal()]+" \t"+
                        sStats[tr.ordinal()]+" \t"+
                        lStats[tr.ordinal()] );
            }
            joint.stddbg.println("# stable "+stable1+"   # stable after first "+stable2);
            // The whole trend survey counts as a single color test.
            nColorTests++;
            // Compares the number of EQUAL lightness trends with the number of named colors. Every
            // registered color adds one trend, so the counts agree only when the EQUAL count
            // matches that total.
            if( lStats[Trend.EQUAL.ordinal()] != SSColor.nNamedColors ) {
                nColorFail++;
                joint.stddbg.println(""+SSColor.nNamedColors+" colors, but only "
                        +lStats[Trend.EQUAL.ordinal()] + " have EQUAL for lightness ***");
            }

        }
    }

    /**
     * Opened by testSSColor before its testColor calls; testColor writes to it, so it must not be
     * called before this is set.
     */
    static PrintWriter html = null;
    /**
     * Parses one color specification and checks its four channels against the expected values,
     * then appends a sample block to the HTML page.
     */
    static void testColor(String spec, int r, int g, int b, int a)
    {
        nColorTests++;
        SSColor tc = SSColor.from(spec);
        int alpha = tc.getAlpha();
        String failmsg = "";
        // A difference in any of the four channels marks the test failed, and the failure is noted
        // on the log line.
        if( r != tc.getRed() ||
            g != tc.getGreen() ||
            b != tc.getBlue() ||
            a != alpha ) {
            failmsg = " *** FAIL";
            nColorFail++;
        }
        joint.stddbg.println( spec + " =>  a " + alpha +
                " r " + tc.getRed()  +
                " g " + tc.getGreen() +
                " b " + tc.getBlue() + failmsg );
        String css = tc.toCSS();
        // Opacity is alpha/255; for alpha 128 this gives about 0.502, and the integer filter value
        // is 50. The label shows CSS for opaque colors and the alpha hex form otherwise.
        html.println("<div class='sample' "
                + " style=' background-color: "+css
                + "; opacity:"+alpha/255.0+";"
                + "filter:alpha(opacity="+(int) (alpha/255.0*100)+"); ' >"

                + "<div class='text' style=' "
                + "filter:alpha(opacity=100); "
                + " opacity:1.0;"
                + " ' >"+spec+"<br/>"
                + ((alpha == 255)? css: tc.toAHex())
                + "</div></div>");
    }

    /**
     * Runs the trend survey, the registration checks, and then the HTML samples, in that order.
     */
    static void testSSColor() throws IOException
    {
        joint.stddbg.println("");
        joint.stddbg.println("===========================================");
        exectime.print("TEST SS-COLOR - trends");

        // A fresh Kolor is built only to reach the registered colors.
        new Kolor().testTrends();
        exectime.print("TEST SS-COLOR - individuals");
        // A named color whose hex value is used to register a duplicate under another name.
        SSColor card = SSColor.from("StanfordCardinal");


        /*
         * Register the same RGB color value again under a different name,
         * confirm that the registrees for that RGB value grow by one,
         * and then unregister it again.
         */

        SSColor card2 = SSColor.from("#"+card.toHex(),"Cardinal2","");
        // The duplicate shares the RGB value, so it should join the same registree list: for
        // example 1 entry before, 2 after registering, and 1 after unregistering.
        ArrayList<SSColor> regs = SSColor.colorRegistrees(card.getRGB());
        int before = regs.size();
        // Registering must add exactly one entry; the check follows.
        card2.register();
        regs = SSColor.colorRegistrees(card.getRGB());
        nColorTests++;
        if( regs.size() != before+1 ) {
            nColorFail++;
            joint.stddbg.println( "Before dup-define cardinal, " + before
                    + " reg entries, but "
                    + regs.size() + " after" );
        }
        // Unregistering must remove exactly the entry just added, returning the list to its
        // earlier size.
        card2.unregister();
        nColorTests++;
        regs = SSColor.colorRegistrees(card.getRGB());
        if( regs.size() != before ) {
            nColorFail++;
            joint.stddbg.println( "After unregister dup-cardinal, " + before
                    + " reg entries, but "
                    + regs.size() + " after; they should be equal" );
        }


        /*
         * Log the components of a color built from an int with alpha
         */
        String aColorInt = "0x01020304";
        // With hasalpha true the top byte is the alpha, so 0x01020304 logs a 1, r 2, g 3, b 4.
        Color color = new Color(0x01020304, true );
        joint.stddbg.println(aColorInt + " is color "
                + " r "+color.getRed()
                + " g "+color.getGreen()
                + " b "+color.getBlue()
                + " a "+color.getAlpha());


        /*
         * Construct a color display in HTML to permit subjective verification.
         * Compare colorTestOut.htm with images/colorTestOut.png
         */
        html = new PrintWriter( new FileWriter("testoutput/colorTestOut.htm"));
        // The writer above needs an existing testoutput directory; otherwise FileWriter throws and
        // the IOException ends runForOutput before the summary.
        for( String s: HTML_HEAD ) {
            html.println(s);
        }
        // A trailing semicolon in the next case is expected to be ignored after the color name.
        testColor("0x008000",0,128,0,255);
        testColor("StanfordCardinal;",164,0,29,255);
        // A multiplier scales alpha: .2 of 255 is 51, .4 is 102, .6 is 153, .8 is 204.
        testColor("rgb( 153, 51, 51)*.2",153,51,51,51);
        testColor("  rgb( 153, 51, 51)*.4",153,51,51,102);
        testColor("  rgb( 153, 51, 51)*.6",153,51,51,153);
        testColor("  rgb( 153, 51, 51)*.8",153,51,51,204);
        // Half of 255 is 127.5, and the expected alpha is 128.
        testColor("black*.5",0x00,0x00,0x00,128);
        // Leading blanks are allowed before a specification.
        testColor("  0xCC0000DD", 0x00,0x00,0xDD,0xFF);
        testColor("hsba( 216, 51, 51, 65)",64,90,130,166);
        testColor("rgb( 153, 51, 51)",153,51,51,255);
        // Three-digit hex doubles each digit: #678 gives 0x66, 0x77, 0x88, and the trailing " ,"
        // is left unparsed.
        testColor("#678 ,",0x66,0x77,0x88,255);
        testColor("#4678",0x66,0x77,0x88,255);
        // A fourth argument of 10 is expected to give alpha 26.
        testColor("rgb( 153, 51, 51, 10)",153,51,51,26);
        testColor("  hsb( 216, 51, 51)",64,90,130,255);
        // A percentage multiplier: 80% of 255 is 204, or 0xcc.
        testColor("  RazzleDazzleRose*80%",0xFF,0x33,0xcc,0xcc);
        // Closing the writer flushes the page before it is read back below.
        html.println("</body></html>");
        html.close();
        // Opening the file through its URL checks that the page can be read before the browser is
        // asked to show it.
        try {
            final String colorName = "testoutput/colorTestOut.htm";
            final URI colorURI = new File( colorName ).toURI();
            final URL colorURL = colorURI.toURL();
            try (InputStream page = colorURL.openStream()) {
                ignore(page);
            }
            // The browser starts on its own thread so the tests do not wait for it. Exceptions
            // here are dropped, so a missing browser does not count as a color failure.
            new Thread(()-> {
                try {
                    Desktop.getDesktop().browse(colorURI);
                } catch( IOException e ) { }
            }, "start browser").start();
        } catch (IOException e1) {
        }


    }

    /**
     * Counters for the StringScanner checks, raised only through ssEqual.
     */
    private static int nSSTests = 0;
    private static int nSSFail = 0;

    /**
     * Converts both ints to strings, so comparison goes through String.equals. A char argument
     * widens to int and lands here, so '\r' against 13 compares "13" with "13".
     */
    private static boolean ssEqual(String where, int expected, int got) {
        return ssEqual(where, ""+expected, ""+got);
    }

    /**
     * Each call counts one test. A null argument is a failure reported as a programmer error.
     */
    private static boolean ssEqual(String where, Object expected, Object got ) {
        nSSTests++;
        if( expected == null || got == null ) {
            Message.programmerError(where+"produce ssEqual got null argument");
            nSSFail++;
            return false;
        }

        // code is 1 when only expected is a Number, 2 when only got is, and 3 when both are. The
        // mixed cases always fail.
        int code = ((expected instanceof Number)?1:0) +
                ((got instanceof Number)?2:0);
        boolean ok = true;
        switch(code) {
        case 0:
            ok = expected.equals(got);
            break;
        case 1: ok = false; break;
        case 2: ok = false; break;
        // Numbers must agree as longs and be within 1e-9 as doubles; Math.PI against
        // 3.14159265358979 differs by about 3e-15, so it passes.
        case 3:
            ok = ((Number)expected).longValue() == ((Number)got).longValue() &&
                    .000000001 > Math.abs(((Number)expected).doubleValue()
                    -((Number)got).doubleValue());
            break;
        default:
            break;
        }
        // Only failures are logged, each with both values quoted.
        if( ok ) {
            return true;
        } else {
            nSSFail++;
            joint.stddbg.println("*** expected \"" + expected + "\" but got \"" + got  + "\"");
            return false;
        }
    }
    /**
     * Test {@link StringScanner}.
     */
    static void testStringScanner()
    {

        joint.stddbg.println("");
        joint.stddbg.println("===========================================");
        exectime.print("TEST STRING-SCANNER");

        /*
         * Test searching functions and escapes
         */
        testSearches();
        // The searches and escapes run before the join and token tests.
        testEscapes();

        /*
         * Test joining StringScanners.
         */
        StringScanner a = new StringScanner("abcdefgh");
        // b is a clone of a with its own position; a is moved separately before the join.
        StringScanner b = a.ssclone().base().last().start();
        a.base().start().next().finish();
        // The join combines a and b; the expected values below show a then reads "bcdefg".
        a.join(b);
        // A new scanner built from a, reset with base, should print the same text as a.
        b = new StringScanner(a).base();
        ssEqual("test join a", b.toString(), a.toString());
        ssEqual("test join b", "bcdefg", a.toString());


        /*
         * Test the tokenizers: two formats,
         * (all-tokens and scanning-tokens)
         */
        joint.stddbg.println( "------Test token scanning" );
        // The scanner is scanned twice: first for blank-separated tokens, then for typed tokens.
        StringScanner ss = new StringScanner("abcdmnosmnomnososar 0x2 b. "
            + "0xC0FFEE hour 3.14159265358979\\9 \\^ 602 '\\n' -323e-13 . .0 0. \n \"quote \\\" \\0763 \\\" \\tx" );
        int tx = 0;
        // Eighteen expected tokens followed by a sentinel. If the loop stops after exactly
        // eighteen, nbx points at the sentinel, and the check after the loop compares it with
        // itself.
        String[] nbtoks = { "abcdmnosmnomnososar", "0x2", "b.", "0xC0FFEE", "hour", "3.14159265358979\\9",
            "\\^", "602", "'\\n'", "-323e-13", ".", ".0", "0.", "\"quote", "\\\"", "\\0763", "\\\"", "\\tx",
            "afterlasttoken" };
        // Typed expectations: numbers as Integer or Double, and quoted strings decoded. "-323e-13"
        // becomes the lone "-" and then 3.23e-11; '\n' becomes 10; inside the quoted string \076
        // is read as an octal escape giving '>' and the following 3 is kept.
        Object[] alltoks = { "abcdmnosmnomnososar", 2, "b", ".", 0xc0ffee, "hour", Math.PI,
            "\\", 9, "\\", "^", 602, 10, "-", 3.23e-11, ".", 0., 0., "quote \" >3 \" \tx" };
        joint.stddbg.println( "All non-blank tokens ::::::" );
        int nbx = 0;
        // Stops when nonblankToken finds nothing more; each token found is checked against the
        // next entry.
        while ( ss.nonblankToken().isNotEmpty() ) {
            ssEqual ("nonblank tokens", nbtoks[nbx++], ss.toString() );
        }
        // Reports a failure when the loop stopped before reaching the sentinel.
        ssEqual ("check that all nb tokens were processed", nbtoks[nbx++], "afterlasttoken" );

        joint.stddbg.println( "Tokens with types ::::::" );
        // The first pass left the scanner at the end, so it is reset to the beginning before the
        // typed pass.
        ss.base().start();
        // Each pass tries number, quoted string and identifier in that order, with a single
        // character as the fallback.
        while ( ss.blanks().next().isNotEmpty() ) {
            ss.start();
            final Object gotVal;
            if ( ss.number().isNotEmpty() ) {
                SSNumber n = ss.numberValue();
                gotVal = n;
                joint.stddbg.println( n.getSource() + " Number : " + n.intValue() + "  " + n.floatValue() );
            } else if ( ss.quotedString().isNotEmpty() ) {
                gotVal = ss.quotedStringValue();
                joint.stddbg.println( "Quoted string : \"" + gotVal + "\"" );
            } else if ( ss. nextId().isNotEmpty() ) {
                gotVal = ss.toString();
                joint.stddbg.println( "Java identifier : " + gotVal );
            } else {
                // Taking one character keeps the loop moving when no other token kind matches.
                gotVal = ss.start().next().toString();  // a single punctuator
                joint.stddbg.println( "Lone character: " + gotVal );
            }
            joint.stddbg.println( "     text was \"" + ss.toString() + "\"" );
            // tx advances once per token, so alltoks must list the typed tokens in the order they
            // appear.
            ssEqual ("SS tokens with types", alltoks[tx++], gotVal );
            joint.stddbg.flush();
        }
    }

    /**
     * testEscapeChar(x,v).
     * Check whether {@link StringScanner#escape()} produces character {@code v}
     * for string <code>\x</code>.
     * @param x a character to test for escape after backslash
     * @param v the character expected after converting <code>\x</code> to java
     */
    private static void testEscapeChar(char x, char v) {
        // The text is a backslash followed by x, two characters in all.
        final String s = "\\" + x;
        StringScanner ss = new StringScanner( s );
        ss.base().first();
        char c = ss.escape();
        // After escape the scanner is expected to cover the whole escape text.
        ssEqual("test escape a", ss.toString(), s);
        ssEqual("test escape b", ""+v,""+c);
    }
    /**
     * Check escaped characters processed by {@link StringScanner#escape()}.
     */
    private static void testEscapes() {
        // The simple single-letter escapes plus the two quotes and the backslash.
        testEscapeChar('n', '\n');
        testEscapeChar('b', '\b');
        testEscapeChar('r', '\r');
        testEscapeChar('t', '\t');
        testEscapeChar('f', '\f');
        testEscapeChar('\"','\"');
        testEscapeChar('\'','\'');
        testEscapeChar('\\','\\');

        // Unicode escape with four hex digits; the expected result is 'a'.
        StringScanner ss = new StringScanner("\\u0061");
        int ev = ss.start().next().escape();
        ssEqual("Unicode a", "a", ""+(char)ev);

        // Octal 141 is 97, the code for 'a'.
        ssEqual("octal a", "a", ""+new StringScanner("\\141").start().next().escape());

        // A lone backslash with nothing after it is expected to give character 0.
        ssEqual("null char", 0,new StringScanner("\\").start().next().escape());

        // A quoted Unicode escape parsed as a number; the expected value is 97.
        ssEqual("number of a", 97, new StringScanner("'\\u0061'").start().number().numberValue().intValue());

        ssEqual("number of \\r", '\r', new StringScanner("'\\r'").start().number().numberValue().intValue());
    }

    /**
     * Every search starts from base, so one search's position does not carry into the next.
     */
    private static void testSearches() {
        StringScanner s = new StringScanner("this is a test string. It ends with punctuation!");
        // The expected results show the suffix letters at work: A is the text before the match, M
        // the match itself, and Z the rest through the end, so findA gives "this i", findAM "this
        // is a te" and findAMZ the whole sentence.
        testASearch("findA",s.base().findA("s a te"),"this i");
        testASearch("findAM",s.base().findAM("s a te"),"this is a te");
        testASearch("findM",s.base().findM("s a te"),"s a te");
        testASearch("findMZ",s.base().findMZ("s a te"),"s a test string. It ends with punctuation!");
        testASearch("findAMZ",s.base().findAMZ("s a te"),s.base().toString());
        testASearch("endMatch",s.base().endMatch("tion!"),"tion!");
        testASearch("startMatch",s.base().startMatchZ("this is a"),
            " test string. It ends with punctuation!");
        // The last occurrence of "is" is in "is a", so the span runs from the start through it.
        testASearch("findLast",s.base().findLastAM("is"), "this is");
        testASearch("startSpan",s.base().startSpan("hista "),"this is a t");
        testASearch("findSpan",s.base().findSpan(" hisa"),"his is a ");
        testASearch("findOneOf", s.base().findOneOf("jkgq"), "g");
        testASearch("endOneOf", s.base().endOneOf("^!>$%"), "!" );
        testASearch("startOneOf", s.base().startOneOf("It ehnds"), "t");

        testASearch("endSpan", s.base().endSpan("!unctaio"), "unctuation!");

        // A regular expression search, expected to give the matched text.
        testASearch("findPattern", s.base().findPattern(Pattern.compile("rin.*ends")), "ring. It ends");
    }

    /**
     * Check the result of a StringScanner search function.
     * @param function The name of the function tested.
     * @param s The scanner after running the function.
     * @param expected The string that is expected to be the {@link StringScanner#toString()}.
     */
    private static void testASearch(String function, StringScanner s, String expected) {
        // Every search result counts as one StringScanner test through ssEqual.
        ssEqual("search "+function, expected, s.toString());
    }


    /*-----------------------------------------------------------------*
     *  Test the Hybrid-UTF-8 charset
     *-----------------------------------------------------------------*/

    static int nH8Tests = 0;
    static int nH8Fail  = 0;

    /**
     * The lookup runs during class initialization, so if no provider supplies this name, loading
     * this class fails.
     */
    static final Charset HYBRID8_CHARSET = Charset.forName("Hybrid-UTF-8");

    /**
     * Encode part of a string with the given charset, decode the bytes
     * with a Hybrid-UTF-8 decoder, and compare with the original.
     * An original character in 0x80..0xBF may instead come back as
     * the decoder's value for it.
     *
     * @param chset The charset used for encoding.
     * @param chars The original data to encode and decode.
     * @param buflow The position of the first character to check within the data.
     * @param bufhi One greater than the last character to check.
     */

    private static void testDecode(Charset chset, String chars, int buflow, int bufhi) {
        // Runs a slice through an encoder and then the Hybrid-UTF-8 decoder, following the
        // CharsetEncoder and CharsetDecoder protocol of a call with endOfInput false, a final call
        // with true, and then flush.
        joint.stddbg.println("test when encoded by "+chset.displayName()
            +" with length "+(bufhi-buflow));
        // The wrapped buffer keeps the indices of the whole string, with position buflow and limit
        // bufhi, so get(i) below reads original index i even after encoding has moved the
        // position.
        CharBuffer orig = CharBuffer.wrap(chars, buflow, bufhi );
        // Five bytes per character and two output chars per input char give headroom over the
        // longest expected encodings.
        byte[] out = new byte[(bufhi-buflow)*5];
        ByteBuffer bout = ByteBuffer.wrap(out);
        CharsetEncoder encoder = chset.newEncoder();
        encoder.encode(orig, bout, false); // ignore return code
        encoder.encode(orig, bout, true);
        encoder.flush(bout);  // ignore return code

        char[] sout = new char[(bufhi-buflow)*2];
        CharBuffer bsout = CharBuffer.wrap(sout);
        // flip switches the byte buffer from writing to reading, limiting it to the bytes actually
        // encoded.
        bout.flip();
        HybridUTF8Charset.HybridUTF8Decoder hdecode =
                (HybridUTF8Charset.HybridUTF8Decoder) HYBRID8_CHARSET.newDecoder();
        hdecode.decode(bout, bsout, false);
        hdecode.decode(bout, bsout, true);
        hdecode.flush(bsout);

        // Output index i-buflow lines up with input index i. A character from 0x80 to 0xBF may
        // also come back as the decoder's value for that character.
        for( int i = buflow; i < bufhi; i++ ) {
            nH8Tests++;
            int origCh = orig.get(i)&0xffff;
            int bsCh = bsout.get(i-buflow)&0xffff;
            if( origCh != bsCh &&
                    !( 0x80<=origCh && origCh<=0xbf &&
                        bsCh == hdecode.getValue(origCh) )) {
                nH8Fail++;
                joint.stddbg.println("*** ERROR orig char 0x"+Integer.toHexString(origCh)
                   +"  not equal to out char 0x"+Integer.toHexString(bsCh));
            }
        }

    }

    /**
     * Get the hex codes of a range of characters in a StringBuilder.
     * @param sb The StringBuilder to translate to hex
     * @param loc position of the first character
     * @param len number of characters
     * @return a string of hex codes, each preceded by a blank
     */
    public static String sbToHexString( StringBuilder sb, int loc, int len ) {
            // The "%01x" format uses as few hex digits as needed, so 'A' and '\n' produce " 41 a".
            StringBuilder out = new StringBuilder(len+10);
            for( int i = loc; i < len+loc; i++ ) {
                out.append(String.format(" %01x", (int) sb.charAt(i)));
            }
            return out.toString();
        }

    /**
     * Write part of a string through a stream in the given charset,
     * read it back through a Hybrid-UTF-8 reader, and compare with the original.
     * An original character in 0x80..0xBF may instead come back as the
     * decoder's value for it, and 0xFFFE may come back as 0xFFFD.
     * @param cs charset to use for encoding
     * @param orig the original string to encode
     * @param lower position of the first character to test
     * @param upper one greater than the last character to test
     */
    static void testStreams( Charset cs, String orig, int lower, int upper )
            throws IOException {
        // Writes the slice through an OutputStreamWriter in the given charset and reads it back
        // one char at a time with the Hybrid-UTF-8 reader.
        joint.stddbg.println("test "+cs.displayName()+" with length "+(upper-lower));
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2000);
        try (
                final OutputStreamWriter osw = new OutputStreamWriter(baos, cs)) {
            // Closing the writer at the end of the try flushes the encoded bytes into baos before
            // they are read.
            osw.write(orig, lower, upper - lower);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        StringBuilder sb = new StringBuilder(2000);
        try( InputStreamReader isr = new InputStreamReader(bais, HYBRID8_CHARSET) ) {
                int charin;
                // read returns a UTF-16 unit; appendCodePoint of such a value appends that same
                // unit.
                while( (charin = isr.read()) != -1 ) {
                    sb.appendCodePoint(charin);
                }
        }
        // A length difference is only logged; the comparison below still runs.
        if (sb.length() != upper - lower) {
            joint.stddbg.println("orig len " + (upper - lower) + "   encoded/decoded len " + sb.length() );
        }
        HybridUTF8Charset.HybridUTF8Decoder decoder =
                (HybridUTF8Charset.HybridUTF8Decoder) HYBRID8_CHARSET.newDecoder();
        for( int i = lower; i < upper; i++ ) {
            nH8Tests++;
            int origCh = orig.charAt(i);
            int sbCh = sb.charAt(i-lower);
            // When both sides hold a high surrogate with a following char, the pair is combined
            // into one code point and i moves past the low surrogate.
            if( Character.isHighSurrogate((char)origCh)
                && Character.isHighSurrogate((char)sbCh)
                && i < orig.length()-1 && i < sb.length()-1 ) {
                i++;
                origCh = Character.toCodePoint((char)origCh, orig.charAt(i));
                sbCh = Character.toCodePoint((char)sbCh, sb.charAt(i-lower));
            }
            // Besides exact equality, two substitutions are accepted: the decoder's value for 0x80
            // to 0xBF, and 0xFFFD in place of 0xFFFE.
            if (origCh != sbCh &&
                    !((0x80 <= origCh && origCh <= 0xbf &&
                      sbCh == decoder.getValue(origCh)) ||
                    (origCh == 0xfffe && sbCh == 0xfffd))) {
                nH8Fail++;
                joint.stddbg.println("*** ERROR orig char 0x" + Integer.toHexString(origCh)
                        + "  not equal to out char 0x" + Integer.toHexString(sbCh));
            }
        }
    }

    /**
     * Test successive pieces of various lengths with {@link #testStreams}
     * and {@link #testDecode}, then the rest of the string with testStreams.
     */

    static final int[] BOUNDS = { 5, 0, 1, 2, 3, 4, 5, 6, 101, 202 };
    /**
     * BOUNDS gives consecutive slice lengths, so the slices are [0,5), [5,5), [5,6), [6,8),
     * [8,11), [11,15), [15,20), [20,26), [26,127) and [127,329); the rest runs from 329 to the
     * end. The zero-length slice checks empty input.
     */
    static void testSeveralLengths(Charset cs, String manyChars) throws IOException {
        int lower = 0;
        for( int j = 0; j < BOUNDS.length; j ++ ) {
            int upper = lower + BOUNDS[j];
            testStreams ( cs, manyChars, lower, upper );
            testDecode ( cs, manyChars, lower, upper );
            lower = upper;
        }
        testStreams ( cs, manyChars, lower, manyChars.length() );
    }

    /**
     * Test whether various single characters are encoded correctly.
     * @param cases a string of characters to test, each run through the char-encoder once
     * @param results an array of encodings to verify the correctness of the encoder
     */
    static void testEncodeChar(String cases, String[] results ) {
        // Each character is encoded alone, and the bytes are compared with the low eight bits of
        // each char of the matching result string.
        for( int i = 0; i < cases.length(); i++ ) {
            nH8Tests++;
            char thisCase = cases.charAt(i);
            byte[] val = HybridUTF8Charset.encodeCharacter(thisCase);
            String thisResult = results[i];
            boolean fail = false;
            // A different byte count fails at once; otherwise the first differing byte fails.
            if( val.length == thisResult.length() ) {
                for( int j = 0; j < thisResult.length(); j++ ) {
                    if( ((byte)(thisResult.charAt(j)&0xff)) != val[j] ) {
                        fail = true;
                        break;
                    }
                }
            } else {
                fail = true;
            }
            if( fail ) {
                nH8Fail++;
                joint.stddbg.printf(
                        "testEncodeChar(%04x) failed    ***\n",
                        thisCase&0xffff);
            }
        }
    }



    /**
     * Inclusive pairs of code points: 0 to 0x803 is 2052 values, 0xFFF0 to 0x10100 is 273, 0x1FFF0
     * to 0x20010 is 33, and 0x10FFF0 to 0x10FFFF is 16.
     */
    static final int[] CHAR_LIMITS =
        { 0x00000, 0x00803,
          0x0fff0, 0x10100,
          0x1fff0, 0x20010,
          0x10fff0, 0x10ffff
        };

    /**
     * Check whether the character encoding handles unusual character codes correctly.
     * @throws IOException
     */
    static void testHybridUTF8() throws IOException {
        joint.stddbg.println("");
        joint.stddbg.println("===========================================");
        exectime.print("TEST HYBRID-UTF8");
        // With the five leading code points, 2379 code points are appended, 306 of them above
        // 0xFFFF and so two chars each: 2685 chars in all.
        StringBuilder sb = new StringBuilder(4096);
        // The first five code points fill exactly the first slice, whose length is BOUNDS[0] = 5,
        // so these special values are tested on their own.
        sb.appendCodePoint(0xfffd);
        sb.appendCodePoint(0xfffe);
        sb.appendCodePoint(0xffff);
        sb.appendCodePoint(0);
        sb.appendCodePoint(1);
        for( int k = 0; k < CHAR_LIMITS.length; k += 2 ) {
            // The upper bound is included, so each range ends on its second value.
            for( int i = CHAR_LIMITS[k]; i <= CHAR_LIMITS[k+1]; i++ ) {
                sb.appendCodePoint(i);
            }
        }
        /*
         * Test the ranges in CHAR_LIMITS: from zero to just past 0x800,
         * around 0x10000 and 0x20000, and the top of Unicode.
         */
        String chars = sb.toString();
        // Encoded with Hybrid-UTF-8 itself and then with standard UTF-8, the data is always
        // decoded with Hybrid-UTF-8.
        testSeveralLengths(Charset.forName("Hybrid-UTF-8"),chars);
        testSeveralLengths(Charset.forName("UTF-8"), chars);

        // Values at the UTF-8 length limits: 0x7F uses one byte, 0x80 and 0x7FF use two (0x80 as
        // C2 80), and 0x800 and 0xFFFF use three.
        testEncodeChar("\0\u007f\u0080\u07ff\u0800\uffff",
                new String[]{ "\0","\u007f","\u00c2\u0080","\u00df\u00bf","\u00e0\u00a0\u0080","\u00ef\u00bf\u00bf"});

    }



    /*-----------------------------------------------------------------*
     * Test routines in support of the static IOUtils methods testing
     *-----------------------------------------------------------------*/

    static void ioutest( String msg, String val, String expected )
    {
        // expected.equals(val) makes a null val a failure instead of an exception.
        ioutilstests++;
        if( !expected.equals(val) ) {
            ioutilsfails++;
            joint.stddbg.println("IOUtils -- "+msg+", expected "+expected
                    +", but got "+val);
        }
    }

    /**
     * Returns whether the check passed so callers can stop or go on.
     */
    static boolean ioutest( String msg, Boolean val ) {
        ioutilstests++;
        if( !val ) {
            ioutilsfails++;
            joint.stddbg.println("IOUtils -- "+msg+" FAILED ***");
            return false;
        }
        return true;
    }

    /**
     * Checks what an IOUtils jar-locating call returned for class memb; jarName is the jar
     * expected inside a returned directory.
     */
    static void jarTest( String method, Class<?> memb, Object result, String jarName ) {
        String testid = memb.getSimpleName();
        testid = method+"("+testid+")";
        // A null result counts as a pass and ends the check only when the method is "jarFile"; for
        // any other method the null counts as a failure and checking goes on.
        if( result == null ) {
            if( ioutest(testid+" != null", method.equals("jarFile")) ) {
                return;
            }
        }

        // The result must be a URL exactly when the method name contains "URL".
        if( !ioutest(testid+" non-URL result",method.contains("URL") == (result instanceof URL)) ) {
            return;
        }
        File jarFile;
        if( result instanceof URL ) {
            try {
                // The URL becomes a file through its URI and a Path.
                jarFile = Paths.get(((URL) result).toURI()).toFile();

            } catch (URISyntaxException ex) {
                ioutest(testid + " Convert URL to FILE", false);
                return;
            }
        } else {
            jarFile = (File) result;
        }

        /*
         * Get the path to the class; if it is in a classes directory, check the class file
         */
        String membPath = memb.getCanonicalName().replace(".","/")+".class";
        // When the class sits in a classes directory rather than a jar, only the class file's
        // readability is checked. IOUtils gives the path com/obroria/tools/IOUtils.class.
        File jarDir = IOUtils.jarDir(memb);
        if( jarDir.getName().endsWith("classes")) {
            ioutest(testid+" unreadble file",
                    new File( jarDir, membPath ).canRead());
            return;
        }
        // The "Dir" methods, including jarDirURL, return a directory, so jarName is appended to
        // reach the jar.
        if( method.contains("Dir")) {
            jarFile = new File( jarFile, jarName );
        }

        if( jarFile == null ) {
            ioutest(testid+" jarFile null", jarFile != null );
            return;
        } else if( jarFile.getAbsolutePath().contains("tools"+File.separator+"build") ) {
            // do nothing
        } else {
            if( !ioutest(testid+" unreadable jar", jarFile.canRead())) {
                joint.stddbg.println("   jarFile is " +jarFile.getAbsolutePath() );
                return;
            }

            // Opening the jar and finding the class's entry is the final proof; the
            // try-with-resources closes the jar.
            try (JarFile jar = new JarFile(jarFile)) {
                JarEntry ent = jar.getJarEntry(membPath);
                // A found entry passes and ends the check.
                if( ioutest( testid+" get member", ent != null ) ) {
                    return;
                }
            } catch (IOException ex) {
                if( ioutest( testid+" get member exception", false ) ) {
                    return;
                }
            }
            ioutilstests++;
        }

    }

    /**
     * Test the various IOUtils functions that are static.
     *
     * @throws IOException
     */
    static void  staticIOUtilsTests() throws IOException {

        // Each IOUtils check goes through ioutest or jarTest, which add to the shared IOUtils
        // counters.
        joint.stddbg.println("");
        joint.stddbg.println("===========================================");
        exectime.print( "TEST IOUTILS" );
        /*
         * Test home dir
         */

        // Use $HOME if set, else user.home; compare canonical paths.
        String home=System.getenv("HOME");
        // Uses $HOME when it is set and otherwise user.home; both sides are compared as canonical
        // paths so links and relative parts do not matter.
        if(home==null) {
            home=System.getProperty("user.home");
        }
        ioutest("USERHOME", IOUtils.getDIR_HOME().getCanonicalPath(),
            (new File(home)).getCanonicalPath() );

        /*
         * Create temp files and check their creation.
         */
        String prefix = "IOUtilsTest";
        // Each of the three files gets contents ending in its index, such as "hithere0\n".
        String suffix = ".txt";
        String tempfilecontents = "hithere";
        for( int i=0; i < 3; i++) {
            // createTempFile already creates the file, so the createNewFile call that follows
            // returns false without effect.
            File tfile = File.createTempFile(prefix, suffix);
            String tfilename = tfile.getName();
            ioutest("check tfile name",
                tfilename.startsWith(prefix) && tfilename.endsWith(suffix));
            tfile.createNewFile();
            // The files are removed when the JVM exits, not at the end of this loop.
            tfile.deleteOnExit();
            try(Writer w  = new FileWriter(tfile)){
                w.write(tempfilecontents+i+"\n");
            }
            // Checks that readWholeFile returns what was just written, newline included.
            ioutest("read temp file", IOUtils.readWholeFile(tfile),tempfilecontents+i+"\n");
        }
        /*
         * Test if a class is or is not within a jar file.
         */
        jarTest("jarFile", CheckToolsNonUI.class, IOUtils.jarFile(CheckToolsNonUI.class),"CheckTools.jar");
        // Each method is checked for this class, for ToolsTestMenu, and for IOUtils, which is
        // expected to be in Tools.jar.
        jarTest("jarDir", CheckToolsNonUI.class, IOUtils.jarDir(CheckToolsNonUI.class),"CheckTools.jar");
        jarTest("jarDirURL", CheckToolsNonUI.class, IOUtils.jarDirURL(CheckToolsNonUI.class),"CheckTools.jar");
        jarTest("getJarURL", CheckToolsNonUI.class, IOUtils.getJarURL(CheckToolsNonUI.class),"CheckTools.jar");
        jarTest("jarFile", ToolsTestMenu.class, IOUtils.jarFile(CheckToolsNonUI.class),"CheckTools.jar");
        jarTest("jarDir", ToolsTestMenu.class, IOUtils.jarDir(CheckToolsNonUI.class),"CheckTools.jar");
        jarTest("jarDirURL", ToolsTestMenu.class, IOUtils.jarDirURL(CheckToolsNonUI.class),"CheckTools.jar");
        jarTest("getJarURL", ToolsTestMenu.class, IOUtils.getJarURL(CheckToolsNonUI.class),"CheckTools.jar");
        jarTest("jarFile", IOUtils.class, IOUtils.jarFile(IOUtils.class),"Tools.jar");
        jarTest("jarDir", IOUtils.class, IOUtils.jarDir(IOUtils.class),"Tools.jar");
        jarTest("jarDirURL", IOUtils.class, IOUtils.jarDirURL(IOUtils.class),"Tools.jar");
        jarTest("getJarURL", IOUtils.class, IOUtils.getJarURL(IOUtils.class),"Tools.jar");

        /*
         * Test getSibling
         */
        ioutest("getsibling '' sib", IOUtils.getSibling("","sib"),"sib" );
        // The expected values treat "" and "." as having no directory, keep a trailing-slash
        // directory as it is, and replace the last element otherwise: "x/a" gives "x/sib".
        ioutest("getsibling '.' sib", IOUtils.getSibling(".","sib"), "sib");
        ioutest("getsibling '/' 'sib'", IOUtils.getSibling("/","sib"), "/sib");
        ioutest("getsibling 'x/' 'sib'", IOUtils.getSibling("x/","sib"), "x/sib");
        ioutest("getsibling '/x' 'sib'", IOUtils.getSibling("/x","sib"), "/sib");
        ioutest("getsibling 'x/a' 'sib'", IOUtils.getSibling("x/a","sib"), "x/sib");
        ioutilstests++;

        // Save an asset in the user's asset directory, fetch it back, then delete it

        String testSave = "Contents of an asset saved at "+
            DateFormat.getDateTimeInstance().format(new Date())+"\n";
        // The timestamp in the contents means a file left by an earlier run cannot match.
        String testName = "saveTest.txt";
        File saveFile = new File( IOUtils.getDIR_HOME(),
                ".obroria/assets/com.obroria.check.tools/"+testName);
        // Called on the target path before Assets.retain stores the new contents there.
        IOUtils.saveAnyOldVersion(saveFile);
        Assets.retain(testName, testSave);


        // Fetched by bare name, it must return the timestamped contents just stored.
        tryAsset("retention",
                testSave,
                () -> Assets.fetch("saveTest.txt"));
        // deleteIfExists returns false when the file was absent, which also counts as a failure
        // here.
        Boolean deleted = false;
        try {
            deleted = Files.deleteIfExists(saveFile.toPath());
        } catch( IOException ex ) {
            Message.exception("deleting test file",ex);
        }
        if( !deleted ) {
            ioutilsfails++;
            Message.beep("failed to delete "+saveFile.getPath());
        }

        // Runs a command and collects its output lines; exactly one line, "hello world", is
        // expected.
        ArrayList<String> stdout = IOUtils.exec("say hello","echo hello world");
        ioutest( "exec hello world", stdout.size()==1 &&
                stdout.get(0).equals("hello world") );
        // A command that cannot run is expected to give an empty list rather than an exception.
        stdout = IOUtils.exec( "fail", "failfailfail");
        ioutest("exec fail", stdout.isEmpty());
        stdout = IOUtils.exec("echo", "echo hello world");
        ioutest("ls *.php",stdout.size()==1 &&
                stdout.get(0).equals("hello world"));

     }

    /**
     * Run all the tests for this package.
     * Those that fail will print an appropriate error message.
     *
     * @throws IOException
     */
    public static void runForOutput() throws IOException {
        // The order matters: checkMessage diffs only the message text added after it starts, and
        // its window is shown later on the event thread. An IOException from any group ends the
        // run before the summary.
        testAssets();
        checkMessage();
        testHybridUTF8();
        testStringScanner();
        testSSNumber();
        testSSColor();
        staticIOUtilsTests();


        System.out.println();
        System.out.println("================================");
        exectime.print("SUMMARY");
        // Only the exact-text comparison counts for Message; the window and prompt results must be
        // checked by eye.
        System.out.println("Ran a test of Message with "+
                DebugTools.errorcntstr(msgFail)+
                " (but you should check the log and the message window)");
        System.out.println("Ran "+assetsNtests+" tests of Assets with "
                +DebugTools.errorcntstr(assetsFail));
        System.out.println("Ran "+nH8Tests+" tests of HybridUTF8 with "
                +DebugTools.errorcntstr(nH8Fail));
        System.out.println("Ran "+nSSTests+" tests of StringScanner with "
                +DebugTools.errorcntstr(nSSFail));
        System.out.println("Ran "+nTests+" tests of SSNumber with "
                +DebugTools.errorcntstr(nFail));
        // The browser thread started in testSSColor may still be opening the page when this
        // prints.
        System.out.println("Ran "+nColorTests+" tests of SSColor with "
                +DebugTools.errorcntstr(nColorFail)
                + "  (Browser will soon view color debug)" );

        System.out.println("Ran "+ioutilstests+" tests of IOUtils with "
                +DebugTools.errorcntstr(ioutilsfails));
        System.out.println("================================");
        System.out.println();
        // Paths are given from the check project directory and cover the two results that must be
        // judged by eye.
        System.out.println("Compare the file check/tools/testoutput/colorTestOut.htm with"
            +"\n     the cached check/tools/images/colorTestOut.png");
        System.out.println("There will soon appear a window entitled \n     \"Test Message manager\"");
        System.out.println("Compare it with check/tools/images/MessagesDemo.png");
    }

}
