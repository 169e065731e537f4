/*
 * Drives an interactive Swing check of locator strings, which are resolved through
 * IOUtils.fetchFromLocator into objects and then into display components. Test cases come once
 * from the "locatorList.csv" asset into the shared dataCases list; openWindows turns each case
 * into an example button and listComponents checks every case's component class and stream
 * metadata against expectations. A shared text field and prototype combo box hold the current
 * locator and sample, written by example buttons and read by locateAndShow. Static initializers
 * fill the sample map, build the sorted combo list and copy test files into the user's home before
 * any window opens.
 */
package com.obroria.check.tools;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;
import com.obroria.tools.ui.blox.Blox;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import javax.activation.MimetypesFileTypeMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class CheckLocators {
    static final ImageIcon newFolderIcon = (ImageIcon) IOUtils.loadIconResource(IOUtils.class, "/com/obroria/tools/ui/images/newFolder.png");

    /**
     * Maps each prototype name shown in the combo box to the sample object handed to
     * fetchFromLocator, which picks the kind of result to produce.
     */
    final static HashMap<String, Object> sampleMap = new HashMap<>();

    static {
        // A null value means that selecting this entry passes no sample at all, the same as an
        // unknown name.
        sampleMap.put("(usually empty)", null);
        sampleMap.put("US-ASCII", StandardCharsets.US_ASCII);
        sampleMap.put("Text", "");
        sampleMap.put("XML", DocumentBuilderFactory.newInstance());
        sampleMap.put("Sound", new IOUtils.AudioAsset());
        sampleMap.put("Image", newFolderIcon.getImage()); // fetchFromLocator knows an Image, not an icon
        sampleMap.put("Editable Text", new JEditorPane());
        sampleMap.put("Raw Bytes", new Byte((byte) 'a'));
    }

    /**
     * Shared by the listeners and locateAndShow; it holds the locator currently being tested.
     */
    static JTextField input = new JTextField(40);
    /**
     * Keys of sampleMap sorted alphabetically; "(usually empty)" sorts first because '(' precedes
     * letters, so index 0 always means no sample.
     */
    static final String[] samplesList;
    static JComboBox<String> sampleNames;


    /**
     * One test case read from the locator list.
     */
    public static class CaseElt {
        /**
         * Read from the VARIETY column.
         */
        String variety;
        /**
         * The locator string that is passed to fetchFromLocator and shown as the button tooltip.
         */
        String uri;
        /**
         * A sampleMap key; a value that is not a key falls back to no sample.
         */
        String sample;
        /**
         * Button label in the examples grid.
         */
        String caption;
        String hint;
        /**
         * Expected simple class name of the computed component, or "JScrollPane-" plus the view's
         * class name for scroll panes.
         */
        String compClass;

        CaseElt(String v, String u, String sam, String c, String h, String cc) {
            variety = v;
            uri = u;
            sample = sam;
            caption = c;
            hint = h;
            compClass = cc;
        }
    }

    static {
        // Must run after the first static block, since static initializers execute in textual
        // order and the map must already be filled.
        samplesList = new String[sampleMap.size()];
        Set<String> keys = sampleMap.keySet();
        ArrayList<String> keysArray = new ArrayList<>();
        keysArray.addAll(keys);
        Collections.sort(keysArray);
        int index = 0;
        for (String key : keysArray) {
            samplesList[index++] = key;
        }
        sampleNames = new JComboBox<>(samplesList);
    }

    /**
     * Stays null until parseString runs; listComponents and openWindows read it and so depend on
     * getCaseElements having been called first.
     */
    static ArrayList<CaseElt> dataCases = null;

    static {
        // for testing, copy some files to $HOME/.obroria/testfiles/
        // several of the example tests use these
        File userhome = IOUtils.getDIR_HOME();
        File destDir = new File(userhome, "/.obroria/testfiles/");
        destDir.mkdirs();
        // Each file is copied only when no readable copy exists at the destination; a missing
        // source is reported and the loop moves on to the next name.
        String[] files = {"empty", "favicon.ico", "Makefile"};
        for (String fileName : files) {
            try {
                File source = new File("testfiles/" + fileName);
                if (!source.canRead())
                    throw new IOException("Missing file: " + source.getPath());
                File dest = new File(destDir, fileName);
                if (!dest.canRead())
                    Files.copy(source.toPath(), dest.toPath());
            } catch (IOException ex) {
                Message.fileException("copying test files", ex);
            }
        }

    }

    /**
     * Retrieve the specified case information.
     *
     * @return a list of data
     */
    public static ArrayList<CaseElt> getCaseElements() {
        // Because parseString returns early once dataCases is set, repeated calls return the same
        // list without refetching or reparsing.
        parseString(Assets.fetch("locatorList.csv"));
        return dataCases;
    }

    static CaseElt scanCSVRecord(CSVRecord data) {
        // CSVRecord.get by name throws if the header lacks that column, so the CSV must provide
        // all six headers.
        return new CaseElt(
                data.get("VARIETY"),
                data.get("URI"),
                data.get("SAMPLE"),
                data.get("CAPTION"),
                data.get("CONTENTSHINT"),
                data.get("COMPCLASS")
        );
    }

    /**
     * populate data cases from text
     *
     * @param list the data (csv)
     */
    static void parseString(String list) {
        // operate only once
        if (dataCases != null)
            return;
        // Assigned before parsing, so a parse that stops early still leaves a non-null list and
        // later calls will not retry.
        dataCases = new ArrayList<>();

        try (Reader reader = new StringReader(list)) {
            // The first row supplies the column names and lines starting with '!' are skipped as
            // comments.
            try (
                    CSVParser parser = CSVFormat.DEFAULT
                            .withFirstRecordAsHeader()
                            .withCommentMarker('!')
                            .parse(reader);
            ) {
                for (CSVRecord data : parser) {
                    CaseElt elt = scanCSVRecord(data);
                    if (elt != null)
                        dataCases.add(elt);
                }
            }
        } catch (IOException ex) {
            System.out.println("failed reading csv data from " + ex.getLocalizedMessage());
            // Any read failure ends the whole program with status 91.
            System.exit(91);
        }
    }

    /**
     * Compute the component described by a locator.
     *
     * @param aClass the caller's class which provides the source library
     * @param locator the desired asset
     * @param samp the string naming the expected component class
     * @return the computed component, never null
     */
   static JComponent computeComponent(Class<?> aClass, String locator, String samp) {

       // HashMap accepts a null key, so a null samp simply yields a null sample here.
       Object sampobj = sampleMap.get(samp);
       Object found;
       if (sampobj != null) {
           // sample is for fetchFromLocator
           found = IOUtils.fetchFromLocator(aClass, locator, sampobj);
       } else {
           found = IOUtils.fetchFromLocator(aClass, locator, null);
       }
        // if not found, and we're running in the development environment,
        // try build rather than using jar
        if (found == null) {
            if (locator.startsWith("jardir:") && IOUtils.jarFile(aClass) == null) {
                // Example: "jardir:assets/x.png" becomes "build/assets/x.png"; this retry happens
                // only when IOUtils.jarFile reports no jar, and it passes no sample.
                String buildLocator = "build/" + locator.substring("jardir:".length());
                found = IOUtils.fetchFromLocator(aClass, buildLocator, null);
            }
        }
        if (found == null) {
            // Replacing a failed lookup with a message string guarantees getComponentFor gets a
            // non-null object, which keeps the never-null return promised above.
            found = "illegal name \"" + locator + "\""; // must not be null
            Message.beep("fetchFromLocator failed for " + locator);
        }
       return IOUtils.getComponentFor(found);
   }

    /**
     * Locate and show a single component given the locator in the text input.
     */
    static void locateAndShow(Class<?> aClass) {
        String locator = input.getText();
        // Index 0 and no selection (-1) both mean "(usually empty)", so no sample is sent.
        String samp = (sampleNames.getSelectedIndex() <= 0) ? null : (String) sampleNames.getSelectedItem();
        JComponent comp = computeComponent(aClass, locator, samp);
        IOUtils.showObject(locator, comp);
    }

    static void listComponents(Class<?> aClass) {
        Message.show("Component for each case");
        Message.show("   Flag\tType\tView Component\tBase URL\tSave Dest\tComment");
        // Each row shows whether the component class matched COMPCLASS and whether the stream's
        // type agrees with its base URL and save destination.
        for (CaseElt elt : dataCases) {
            JComponent comp = computeComponent(aClass, elt.uri, elt.sample);
            String className = comp.getClass().getSimpleName();
            // A scroll pane alone says little, so the wrapped view's class is appended, giving
            // names such as "JScrollPane-JLabel".
            if (className.equals("JScrollPane")) {
                Component view = ((JScrollPane) comp).getViewport().getView();
                className += "-" + view.getClass().getSimpleName();
            }
            IOUtils.InfoInputStream stream = IOUtils.getInputStream(CheckLocators.class, elt.uri);
            String validity;
            String baseStr = "---";
            String saveStr = "---";
            if (stream == null) {
                validity = "FAIL: not found";
            } else {
                URL baseURL = stream.getBaseURL();
                baseStr = baseURL == null ? "(null)" : baseURL.toExternalForm();
                File saveDest = stream.getSaveDest();
                saveStr = saveDest == null ? "(null)" : saveDest.getAbsolutePath();
                // Expected per type: Data has neither baseURL nor saveDest. Resource and HTTP have
                // no saveDest. An Asset save path contains ".obroria" and "assets". Any other
                // type's saveDest as a URL must equal baseURL.
                switch (stream.getType()) {
                    case Data:
                        if (baseURL != null || saveDest != null)
                            validity = "FAIL - should not have baseURL or saveDest";
                        else
                            validity = "OK";
                        break;
                    case Resource:
                    case HTTP:
                        if (saveDest != null)
                            validity = "FAIL - should not have a saveDest";
                        else {
                            // saveDest is null on this path, so this swaps the "(null)" set above
                            // for "---" in the report.
                            saveStr = "---";
                            validity = "OK";
                        }
                        break;
                    case Asset:
                        // Checked against the absolute path text, so both substrings must occur
                        // somewhere in the save path.
                        if (!saveStr.contains(".obroria") || !saveStr.contains("assets"))
                            validity = "FAIL - incorrect saveDest";
                        else
                            validity = "OK";
                        break;
                    default:
                        if (saveDest != null) {
                            try {
                                URL saveURL = saveDest.toURI().toURL();
                                // Example: a saveDest whose file URL equals the stream's baseURL
                                // reports OK; any difference in the URL text reports FAIL.
                                if (saveURL.equals(baseURL))
                                    validity = "OK (baseURL == saveDest)";
                                else
                                    validity = "FAIL (baseURL != saveDest";
                            } catch (MalformedURLException ex) {
                                validity = "FAIL (invalid saveDest)";
                            }
                        } else
                            validity = "FAIL (no saveDest found)";
                        break;
                }
            }

            // URIs of 65 or more characters are cut to their first 62 plus "...", so each column
            // is at most 65 characters wide.
            Message.show("    "
                    + ((className.equals(elt.compClass)) ? "  OK  \t" : "  *** expected " + elt.compClass + " but got ") + className
                    + "\t" + ((elt.uri.length() < 65) ? elt.uri : elt.uri.substring(0, 62) + "...")
                    + "\t" + baseStr + "   "
                    + "\t" + saveStr + "   "
                    + "\t" + validity);
        }
    }

    /**
     * One listener per example button: a click fills the locator field and prototype box, and a
     * second click on the same button within 700 ms also runs locateAndShow.
     */
    private static class SetFieldsByListener implements ActionListener {
        CaseElt whichCase;
        /**
         * Event time of this button's last click; starting at 0, the first click's gap is huge, so
         * it never triggers a show.
         */
        long previous = 0;

        public SetFieldsByListener(CaseElt datum) {
            whichCase = datum;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            input.setText(whichCase.uri);
            // A sample that is not in samplesList selects index 0, which means no sample.
            int index = Arrays.asList(samplesList).indexOf(whichCase.sample);
            if (index < 0) {
                index = 0;
            }
            sampleNames.setSelectedIndex(index);
            // Example: clicks at times 1000 and 1500 give a gap of 500 < 700, so the second click
            // shows the component; gaps of 700 or more only refill the fields.
            if (e.getWhen() - previous < 700) // milliseconds
                locateAndShow(CheckLocators.class);
            // Updated after the check so the gap is always measured from the previous click on
            // this button.
            previous = e.getWhen();
        }
    }

    /**
     * open the window describing locator tests
     *
     * @return the set of windows
     */
    public static JFrame[] openWindows() {
        IOUtils.printRootDirectories();
        // Must precede the layout code, which iterates dataCases.
        getCaseElements();
        JFrame frame = new JFrame("Test Locators and Viewing Components");
        frame.setIconImage(newFolderIcon.getImage());
        // The URL is placed in an HTML img tag in the note label so the same icon as the title bar
        // appears in the window.
        URL url = IOUtils.class.getResource("/com/obroria/tools/ui/images/newFolder.png");

        JLabel locatorLabel = new JLabel("Locator");
        locatorLabel.setAlignmentY(Component.TOP_ALIGNMENT);

        input.setAlignmentX(Component.LEFT_ALIGNMENT);
        input.addActionListener(e -> {
            locateAndShow(CheckLocators.class);
        });

        JButton showButton = new JButton("Show It");
        showButton.addActionListener(e -> {
            locateAndShow(CheckLocators.class);
        });
        JButton fetchButton = new JButton("List Component for each of the above");
        fetchButton.addActionListener(e -> {
            listComponents(CheckLocators.class);
        });

        JButton closeButton = new JButton("Close All");
        closeButton.addActionListener(e -> {
            // Ends the JVM, closing every window, unlike the frame's own close box once main sets
            // DISPOSE_ON_CLOSE.
            System.exit(0);
        });

        sampleNames.setToolTipText("Enter name of class expected from the locator");
        Blox top = Blox.createVerticalBlox(
                Blox.crossSizeFull(true),
                Blox.createVerticalStrut(8),
                Blox.createHorizontalBlox(
                        Blox.glue(),
                        locatorLabel, Blox.createHorizontalStrut(4),
                        Blox.createVerticalBlox(
                                input,
                                Blox.createVerticalStrut(6),
                                Blox.crossSizeFull(true),
                                Blox.createHorizontalBlox(
                                        Blox.createHorizontalStrut(8),
                                        showButton,
                                        Blox.createHorizontalStrut(20),
                                        closeButton,
                                        Blox.glue(), new JLabel("Prototype"),
                                        Blox.createHorizontalStrut(4),
                                        sampleNames,
                                        Blox.createHorizontalStrut(8)
                                )
                        )
                ),
                Blox.createVerticalStrut(22)
        );

        // display example requests
        JPanel examples = new JPanel();
        int ncols = 2;
        // Rounds up for two columns: for example 7 cases give (7+1)/2 = 4 rows, leaving one cell
        // empty.
        int nrows = (dataCases.size() + 1) / 2;
        examples.setLayout(new GridLayout(nrows, ncols));
        // forEachOrdered keeps the buttons in CSV order.
        dataCases.stream()
                .map(datum -> {
                    JButton example = new JButton(datum.caption);
                    example.setToolTipText(datum.uri);
                    example.addActionListener(new SetFieldsByListener(datum));
                    return example;
                })
                .forEachOrdered(example -> {
                    examples.add(example);
                });

        Blox bottom = Blox.createVerticalBlox(
                new JLabel("Sample locators to fill the box above"),
                examples
        );

        Blox panel = Blox.createVerticalBlox(
                top,
                bottom,
                Blox.createVerticalStrut(6),
                Blox.createHorizontalBlox(fetchButton),
                new JLabel("<html>(Note the new-file icon (<img src='" + url + "'>) in window title bar)", SwingConstants.RIGHT) {
                    {
                        setFont(new Font(Font.DIALOG, Font.BOLD, 10));
                        setAlignmentX(Component.RIGHT_ALIGNMENT);
                    }
                }
        );

        frame.add(panel);

        frame.pack();

        // Layout and pack run on the calling thread, while showing the frame is queued on the
        // Swing event thread.
        SwingUtilities.invokeLater(() -> {
            frame.setVisible(true);
        });


        // The frame is returned before it is necessarily visible, so callers can still set its
        // close operation.
        return new JFrame[]{frame};
    }

    /**
     * For each regular file, prints one tab-separated line comparing six ways of finding its
     * content type plus IOUtils' text check.
     */
    public static class VisitFiles extends SimpleFileVisitor<Path> {
        /**
         * Invoked for a file that was encountered.
         *
         * @param path the file being visited (so it is a relative or complete path)
         * @param attr the file's attributes
         */
        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes attr) {
            if (attr.isRegularFile()) {
                String mProbe = null;
                String mGuess = null;
                String mExt = null;
                String mName = null;
               String mMap = null;
                boolean istext = false;
                File file = path.toFile();
                // A null class is passed and the absolute path serves as the locator; the stream
                // is closed when the try ends.
                try (IOUtils.InfoInputStream info = IOUtils.getInputStream(null, file.getAbsolutePath())) {
                    mProbe = Files.probeContentType(path);
                    // Reads the opened stream, so it runs after probeContentType, which goes by
                    // the path rather than this stream.
                    mGuess = URLConnection.guessContentTypeFromStream(info);
                    istext = info.isText();
                    mExt = IOUtils.EXTENSION_TO_MIME
                            .get(IOUtils.extension(info.getFileName()));
                    mName = URLConnection.guessContentTypeFromName(info.getFileName());
                    mMap = new MimetypesFileTypeMap().getContentType(info.getFileName());
                } catch (IOException ex) {
                }
                System.out.println(path.getFileName() + "\t" + mProbe
                        + "\t" + mGuess + "\t" + mExt + "\t" + mName + "\t" + mMap + "\t" + (istext ? "text" : "not"));
            }
            return FileVisitResult.CONTINUE;
        }

    }

    // create output to compare results
    static void testTypeStrategies() {
        // Header columns match the order printed in visitFile.
        System.out.println("file\tmProbe\tmGuess\tmExt\tmName\tmMap\tistext" );
        try {
            // Resolved against the working directory, the same folder the static initializer
            // copies test files from.
            Path startingDir = new File("testfiles").toPath();

            VisitFiles visitor = new VisitFiles();
            Files.walkFileTree(startingDir, visitor);
        } catch (IOException ex) {
            Message.fileException("visiting to test types", ex);
        }
    }

    public static void main(String[] args) {
        JFrame[] frames = openWindows();
        // Runs after openWindows returns; the frame is shown later on the event thread, and
        // closing it disposes the window.
        frames[0].setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }
}
