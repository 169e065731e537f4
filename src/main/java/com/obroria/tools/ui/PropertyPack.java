package com.obroria.tools.ui;

import com.obroria.tools.HybridUTF8Charset;
import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;
import com.obroria.tools.OneShotTimer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.ServiceLoader;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.spi.ResourceBundleControlProvider;

public class PropertyPack {
    private static final long serialVersionUID = 1L;
    static final String SYSPROPS_NAME = "System.properties";
    static final int WAIT_FOR_MORE_CHANGES = 3; //seconds
    String baseName;
    private Locale theLocale;
    private Class<?> appClass = null;
    PropNode mostRecentSource = null;
    URL mostRecentFile = null;
    ArrayList<Cluster> clusters = new ArrayList<Cluster>();
    PriorityQueue<PropNode> sets = new PriorityQueue<PropertyPack.PropNode>(
            (o1, o2) -> {
                if (o1.member.getHome() != o2.member.getHome())
                    return o1.member.getHome().index - o2.member.getHome().index;
                return o1.variantIndex - o2.variantIndex;
            });
    protected OneShotTimer saveProps = null;
    final String[] extensions = new String[] { ".properties", ".xml", ".class" };
    final ArrayList<LocaleInfo> locales = new ArrayList<>();

    public PropertyPack(Class<?> app, File workdir) {
        this(app.getName(), app, workdir, Locale.getDefault());
    }

    public PropertyPack(String namePrefix, Class<?> app, File workdir, Locale loc) {
        this(namePrefix, standardDirs(namePrefix, app, workdir), loc);
        appClass = app;
    }

    /**
     * A pack with no clusters yet, for the default locale; addCluster appends them.
     * 
     * @param app the application's class, or null
     */
    public PropertyPack(String namePrefix, Class<?> app) {
        this(namePrefix, (ArrayList<Cluster>) null, Locale.getDefault());
        appClass = app;
    }

    public PropertyPack(String namePrefix, ArrayList<Cluster> clus, Locale loc) {
        baseName = namePrefix;
        theLocale = loc;
        int inx = 0;
        if (clus != null) {
            for (Cluster cluster : clus) {
                // Indexes follow list order. A lower index ranks earlier in sets, and index 0 is
                // the only write target. A null list makes a pack with no clusters.
                cluster.index = inx++;
                clusters.add(cluster);
            }
        }
        init();
    }

    public PropertyPack(PropertyPack source, String otherBase) {
        baseName = otherBase;
        // Cluster indexes keep the values the source pack assigned.
        clusters = source.clusters;
        // note: the cluster list is shared with the source pack

        theLocale = source.getTheLocale();
        appClass = source.appClass;
        init();
    }

    /** Builds the lookup: the candidate locales, then the nodes of every cluster. */
    private void init() {
        NameTool tool = NameTool.getNameTool(baseName);
        locales.clear();
        sets.clear();
        int inx = 0;
        for (Locale lx : tool.getCandidateLocales(theLocale)) {
            locales.add(new LocaleInfo(lx, tool, extensions, inx++));
        }
        for (Cluster pf : clusters)
            scan(pf);
    }

    /** Finds the nodes of one cluster for each candidate locale and adds them to the lookup. */
    private void scan(Cluster pf) {
        ArrayList<ClusterMember> found = new ArrayList<>();
        ArrayList<PropNode> nodes = new ArrayList<>();
        PropNode sole = pf.soleNode();
        if (sole != null) {
            // The system properties, the environment and a bundle have no locale variants (a
            // bundle follows its own parent chain), so they take the variant index of the last
            // candidate locale.
            sole.variantIndex = locales.size() - 1;
            nodes.add(sole);
        } else if (pf instanceof FileCluster) {
            FileCluster fclu = (FileCluster) pf;
            File dir = fclu.file.getParentFile();
            for (LocaleInfo locinfo : locales) {
                // A single-file cluster builds localized names from its own file's base name,
                // not from baseName, and looks for them among the files beside it.
                WantedList wl = new WantedList(fclu.tool, locinfo.loc, extensions);
                for (String fnm : wl.getList()) {
                    if (new File(dir, fnm).canRead()) {
                        PropNode pn = PropNode.factory(new ClusterMember(pf, fnm), locinfo.index);
                        if (pn != null)
                            nodes.add(pn);
                    }
                }
            }
        } else {
            // A DirCluster with a stem of its own looks for that stem's family.
            NameTool own = pf instanceof DirCluster ? ((DirCluster) pf).tool : null;
            for (LocaleInfo locinfo : locales) {
                found.clear();
                pf.listWantedFiles(found, own == null ? locinfo.wanted : new WantedList(own, locinfo.loc, extensions));
                for (ClusterMember clum : found) {
                    PropNode pn = PropNode.factory(clum, locinfo.index);
                    if (pn != null)
                        nodes.add(pn);
                }
            }
        }
        pf.nodes = nodes;
        sets.addAll(nodes);
        // Only a pack whose first cluster is writable gets a save action. setProperty writes only
        // in that case, so saveProps is non-null wherever it is started. 1000 * 3 gives a 3000 ms
        // delay before store runs.
        if (pf.index == 0 && pf.mutable) {
            saveProps = OneShotTimer.create(1000 * WAIT_FOR_MORE_CHANGES, () -> store());
        }
    }

    /**
     * Appends a cluster, last in search order, and finds its nodes.
     * 
     * @return the cluster, or null (and nothing added) when it has no location
     */
    public Cluster addCluster(Cluster clu) {
        if (clu.location == null)
            return null;
        clu.index = clusters.size();
        clusters.add(clu);
        scan(clu);
        return clu;
    }

    /** Changes the locale and rebuilds the lookup for it. */
    public void setLocale(Locale loc) {
        theLocale = loc;
        init();
    }

    public Class<?> getAppClass() {
        return appClass;
    }

    /** Prints the base name, locale and app class, then each cluster with its nodes, in search order. */
    public void dumpInfo() {
        System.out.println("PropertyPack " + baseName + ", locale " + theLocale + ", app "
                + (appClass == null ? null : appClass.getName()));
        List<PropNode> ordered = ordered();
        for (Cluster clu : clusters) {
            System.out.println("    " + clu.index + " " + clu);
            for (PropNode pn : ordered)
                if (pn.member.getHome() == clu)
                    System.out.println("        " + pn);
        }
    }

    /** The nodes in lookup order; iterating the PriorityQueue itself does not follow its order. */
    private List<PropNode> ordered() {
        ArrayList<PropNode> list = new ArrayList<>(sets);
        list.sort(sets.comparator());
        return list;
    }

    /**
     * Cluster order here is search order: the working directory, the user home, the directory
     * holding the jar, JAVADATA, the user's Java.properties, the site's Site.properties, and last
     * the jar itself. appendInstance drops null or unreadable locations, so later positions shift.
     * The working directory, when present, is cluster 0, the only one setProperty can write to.
     */
    public static ArrayList<Cluster> standardDirs(String baseName, Class<?> member, File workdir) {
        URL jarfile = IOUtils.getJarURL(member);
        ArrayList<Cluster> val = new ArrayList<>();
        Cluster.appendInstance(val, workdir);
        Cluster.appendInstance(val, IOUtils.USERHOME);
        URL jarPar = IOUtils.jarURLtoJarParent(jarfile);
        if (jarPar != null) {
            if ("file".equals(jarPar.getProtocol())) {
                try {
                    Cluster.appendInstance(val, new File(jarPar.toURI()));
                } catch (URISyntaxException e) {
                    // pass
                }
            } else {
                // A jar parent that is not a file URL is searched through URL streams, one probe
                // per wanted name.
                val.add(new URLCluster(jarPar));
            }
        }
        Cluster.appendInstance(val, IOUtils.JAVADATA);
        if (IOUtils.USERHOME != null) {
            File userJavaProps = new File(IOUtils.USERHOME, "Java.properties");
            Cluster.appendInstance(val, userJavaProps);
        }
        if (IOUtils.JAVADATA != null) {
            File javaSiteProps = new File(IOUtils.JAVADATA, "Site.properties");
            if (javaSiteProps.canRead())
                Cluster.appendInstance(val, javaSiteProps);
        }
        // The jar always comes last, so every external location overrides what is packaged with
        // the application.
        val.add(new JarCluster(jarfile, member));
        return val;
    }

    /**
     * Construct a PropertyPack with the same set of clusters as this one, but
     * for a different base name.
     * 
     * @param basename new base resource name to load
     * @return the same property-file cluster list but a different set of
     *         resources, or null if none of the resources found is in a
     *         DirCluster, JarCluster or URLCluster.
     */
    public  PropertyPack getSibling(String basename) {
        // Shares this pack's cluster list; only the resources found change.
        PropertyPack result= new PropertyPack(this, basename);
        for (PropNode nd : result.ordered()) {
            Cluster clu= nd.member.getHome();
            // Nodes from a FileCluster or SystemCluster alone do not count as found.
            if (clu instanceof DirCluster || clu instanceof JarCluster || clu instanceof URLCluster)
                return result;
        }
        return null;
    }
    
    /**
     * @return the theLocale
     */
    public Locale getTheLocale() {
        return theLocale;
    }

    static class LocaleInfo {
        Locale loc; // actual locale 
        WantedList wanted; // filter for that locale
        int index; // index (0..) in the candidate-locale list


        LocaleInfo(Locale l, NameTool tool, String[] exts, int inx) {
            loc = l;
            index = inx;
            wanted = new WantedList(tool, l, exts);
        }
    }

    public static class ClusterMember {
        Cluster home;
        String subname = null;

        public ClusterMember(Cluster h, String snm) {
            home = h;
            subname = snm;
        }

        public InputStream open() throws IOException {
            return home.openFile(subname);
        }

        /** @return the subname resolved against the cluster's location, or null if that fails */
        URL url() {
            try {
                return home.location.toURI().resolve(subname).toURL();
            } catch (MalformedURLException | URISyntaxException | IllegalArgumentException ex) {
                return null;
            }
        }

        @Override
        public String toString() {
            return home.location + " :: " + subname;
        }

        /**
         * @return the home
         */
        public Cluster getHome() {
            return home;
        }

        /**
         * @return the subname
         */
        public String getSubname() {
            return subname;
        }

    }

    /**
     * A cluster is one place to search, identified by its location URL. Its index is its rank in
     * the pack's list, assigned by the pack constructor. The base methods find nothing and open
     * nothing.
     */
    public abstract static class Cluster {
        URL location;
        int index; // index (0..) in the cluster list
        boolean mutable = false;
        ArrayList<PropNode> nodes = new ArrayList<>(); // found by the latest scan
        
        Cluster(URL loc) {
            location = loc;
        }

        /** Hands each node the latest scan of this cluster found to the consumer, in locale order. */
        public void forEachPropNode(Consumer<PropNode> consumer) {
            nodes.forEach(consumer);
        }

        /** @return the one node of a cluster without files or locale variants; null for others */
        PropNode soleNode() {
            return null;
        }
 
        /**
         * Add all wanted names found in this collection to the target list.
         * 
         * @param list the list to add to
         * @param wants the names being looked for
         */
        public void listWantedFiles(ArrayList<ClusterMember> list, WantedList wants) {
        }

        public void filterFiles(ArrayList<ClusterMember> list, AdhocFilter filter) {
        }

        /**
         * Open the given resource. The resource is specified relative to the
         * base URL for this cluster; that is, relName may contain directory
         * slashes but should not begin with a slash.
         * 
         * @param relName
         *            relative URL of the resource
         * @return a new input stream on the resource, or <code>null</code> if
         *         it does not exist
         */
        public InputStream openFile(String relName) throws IOException {
            return null;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + ": " + (location == null ? null : location.toExternalForm());
        }

        static URL urlOf(File f) {
            try {
                return f == null ? null : f.toURI().toURL();
            } catch (MalformedURLException e) {
                return null;
            }
        }

        static void appendInstance(ArrayList<Cluster> val, File f) {
            URL theURL = urlOf(f);
            if (theURL == null || !f.canRead())
                return;
            if (f.isDirectory())
                val.add(new DirCluster(f, theURL));
            else
                val.add(new FileCluster(f, theURL));
        }
    }

    public static class DirCluster extends Cluster {
        private File dir;
        NameTool tool = null; // the stem whose family it holds; null for the pack's base name

        public DirCluster(File d, URL dirURL) {
            super(dirURL);
            dir = d;
            // Writability is decided once, at construction.
            if (dir.canWrite())
                mutable = true;
        }

        /** The pack's base-name family in folder d; a null d gives no location. */
        public DirCluster(File d) {
            this(d, (String) null);
        }

        /**
         * The locale family of stem in folder d, like a FileCluster, though the stem's own file
         * need not exist; a null d gives no location.
         */
        public DirCluster(File d, String stem) {
            super(urlOf(d));
            dir = d;
            mutable = d != null && d.canWrite();
            if (stem != null)
                tool = NameTool.getNameTool(stem);
        }

        @Override
        public void filterFiles(ArrayList<PropertyPack.ClusterMember> list, AdhocFilter filter) {
            String[] flist = dir.list(filter);
            if (flist == null)
                return;
            for (String fnm : flist) {
                if (new File(dir, fnm).canRead())
                    list.add(new ClusterMember(this, fnm));
            }
        }

        @Override
        public void listWantedFiles(ArrayList<ClusterMember> list, WantedList wants) {
            String[] wantList = wants.getList();
            for (String want : wantList) {
                if (new File(dir, want).canRead())
                    list.add(new ClusterMember(this, want));
            }
        }

        @Override
        public InputStream openFile(String relName) throws FileNotFoundException {
            return new FileInputStream(new File(dir, relName));
        }

        /**
         * @return the dir
         */
        public File getDir() {
            return dir;
        }

    }

    public static class JarCluster extends Cluster {
        File jarf; // the .jar file itself. This may be <code>null</code> if the class is not using a jar.
        ClassLoader cldr;
        HashSet<String> fileSet = null;
        String prefix = null; // for a folder of a class loader: its path and '/'

        public JarCluster(URL jarURL, Class<?> cl) {
            super(jarURL);
            try {
                jarf = new File(location.toURI());
            } catch (URISyntaxException|IllegalArgumentException ex) {
                jarf = null;
            }
            cldr = cl.getClassLoader();
        }

        /**
         * The resources in one folder of a class loader, such as property files packed beside
         * the app class of the pack; a folder the loader does not have gives no location.
         * 
         * @param pp the pack the cluster is made for
         * @param path the folder, '/'-separated, without leading or trailing '/'
         * @param loader the loader that finds and opens the resources
         */
        public JarCluster(PropertyPack pp, String path, ClassLoader loader) {
            super(loader.getResource(path + "/"));
            prefix = path + "/";
            cldr = loader;
        }

        class SetFromTree extends SimpleFileVisitor<Path> {
            File topDir;
            StringBuilder fromTop = null; // null until entering the first directory seen

            SetFromTree(File top) {
                topDir = top;
            }

            void getSet() {
                if (fileSet == null)
                    try {
                        // The set is assigned before walking. An aborted walk still leaves it
                        // non-null, and it is never walked again.
                        fileSet = new HashSet<>();
                        Files.walkFileTree(topDir.toPath(), this);
                    } catch (IOException e) {
                        // ignore; the set keeps whatever was collected
                    }
            }

            @Override
            public FileVisitResult preVisitDirectory(Path file, BasicFileAttributes attr) {
                // The walk's first directory is the top itself. It gets an empty prefix, so
                // collected names are relative to it, like jar entry names.
                if (fromTop == null)
                    fromTop = new StringBuilder("");
                else
                    fromTop.append(file.getFileName()).append("/");
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
                // Cuts the last segment off the relative path. Example: "a/b/" has length 4;
                // searching back from index 2 finds the slash at 1, leaving "a/". For "a/" the
                // search finds none (-1), leaving "".
                int shloc = fromTop.lastIndexOf("/", fromTop.length() - 2);
                fromTop.setLength(shloc + 1);

                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {
                fileSet.add(fromTop.toString() + file.getFileName());
                return FileVisitResult.CONTINUE;
            }

            // Stop the walk at the first file that cannot be accessed.
            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                return FileVisitResult.TERMINATE;
            }

        }

        /**
         * The name set is built once per cluster and reused. Its names use '/' separators, which
         * is why lookups use WantedList.getJarList.
         */
        void ensureFileSet() {
            if (fileSet != null)
                return;
            // jarf is non-null here, because both callers return early when it is null.
            if (jarf.isDirectory()) {
                // A directory of class files rather than a jar.
                new SetFromTree(jarf).getSet();
            } else {
                // Only real jarfiles here:

                fileSet = new HashSet<>();
                try (JarFile jf = new JarFile(jarf)) {
                    Enumeration<JarEntry> entx = jf.entries();
                    while (entx.hasMoreElements()) {
                        JarEntry je = entx.nextElement();
                        fileSet.add(je.getName());
                    }
                } catch (IOException e) {
                }
            }
        }

        @Override
        public void listWantedFiles(ArrayList<ClusterMember> list, WantedList wants) {
            if (prefix != null) {
                for (String fnm : wants.getJarList())
                    if (cldr.getResource(prefix + fnm) != null)
                        list.add(new ClusterMember(this, fnm));
                return;
            }
            if (jarf == null)
                return;
            ensureFileSet();
            String[] wantList = wants.getJarList();
            for (String fnm : wantList) {
                if (fileSet.contains(fnm)) {
                    list.add(new ClusterMember(this, fnm));
                }
            }
        }

        @Override
        public void filterFiles(ArrayList<ClusterMember> list, AdhocFilter filter) {
            if (jarf == null)
                return;
            ensureFileSet();
            FilenameFilter jfilter = filter.getJarFilter();
            for (String fnm : fileSet) {
                if (jfilter.accept(null, fnm)) {
                    list.add(new ClusterMember(this, fnm));
                }
            }
        }

        @Override
        public InputStream openFile(String relName) {
            // Reads through the class's loader, so the resource comes from wherever that loader
            // first finds relName, not necessarily from jarf.
            return cldr.getResourceAsStream(prefix == null ? relName : prefix + relName);
        }

    }

    /**
     * Fake cluster based on the contents of System.getProperties()
     */
    public static class SystemCluster extends Cluster {

        public SystemCluster() {
            super(IOUtils.getJarURL(System.class));
        }

        @Override
        PropNode soleNode() {
            return PropNode.factory(new ClusterMember(this, SYSPROPS_NAME), 0);
        }

        /**
         * Return a stream based on the current properties list, for the name System.properties
         * only; null for any other.
         */
        @Override
        public InputStream openFile(String relName) {
            if (!SYSPROPS_NAME.equals(relName))
                return null;
            // Each open snapshots the current system properties as properties-file text. A failed
            // store leaves an empty stream.
            String theProperties = "";
            Properties p = System.getProperties();
            try (StringWriter sw = new StringWriter())
            {
                p.store(sw, "");
                theProperties = sw.toString();
            } catch (IOException e1) {
                // ignore; it'll be the empty string
            }
            return new StringBufferInputStream(theProperties);
        }

    }

    /**
     * Fake cluster answering from the operating system's environment (System.getenv)
     */
    public static class OSEnvCluster extends Cluster {

        public OSEnvCluster() {
            super(IOUtils.getJarURL(System.class));
        }

        @Override
        PropNode soleNode() {
            PropNode pn = new OSEnvPropNode();
            pn.setMember(this, "System.getenv");
            return pn;
        }
    }

    /**
     * The keys of one ResourceBundle, located at the bundle's own resource.
     */
    public static class BundleCluster extends Cluster {
        ResourceBundle bundle;

        public BundleCluster(ResourceBundle rb) {
            super(Thread.currentThread().getContextClassLoader().getResource(
                    NameTool.getNameTool(rb.getBaseBundleName()).toBundleName(rb.getLocale()).replace('.', '/')
                    + (rb instanceof PropertyResourceBundle ? ".properties" : ".class")));
            bundle = rb;
        }

        @Override
        PropNode soleNode() {
            BundlePropNode pn = new BundlePropNode();
            pn.bundle = bundle;
            pn.setMember(this, IOUtils.basename(location.getPath(), ""));
            return pn;
        }
    }

    /**
     * A single properties file.
     */
    public static class FileCluster extends Cluster {
        File file;
        NameTool tool;

        public FileCluster(File where, URL theURL) { 
            super(theURL);
            file = where;
            String base = IOUtils.basename(where, null);
            tool = NameTool.getNameTool(base);
        }

        @Override
        public void listWantedFiles(ArrayList<ClusterMember> list, WantedList wants) {
            String[] wantList = wants.getList();
            // Matches only this cluster's own file name; any other wanted name is absent here.
            String name = file.getName();
            for (String wantName : wantList) {
                if (wantName.equals(name)) {
                    list.add(new ClusterMember(this, name));
                    //will not exit the loop, just in case there are duplicates
                }
            }
        }

        @Override
        public void filterFiles(ArrayList<ClusterMember> list, AdhocFilter filter) {
            File dir = file.getParentFile();
            String name = file.getName();
            if (filter.accept(dir, name))
                list.add(new ClusterMember(this, name));
        }

        /** Opens the file or a sibling of it, such as one of its localized names. */
        @Override
        public InputStream openFile(String relName) throws FileNotFoundException {
            return new FileInputStream(new File(file.getParentFile(), relName));
        }

    }

    /**
     * Represent the properties in a web location.
     */
    public static class URLCluster extends Cluster {
        URL url;

        public URLCluster(URL u) {
            super(u);
            url = u;
        }

        @Override
        public void listWantedFiles(ArrayList<ClusterMember> list, WantedList wants) {
            String[] wantList = wants.getList();
            for (String fnm : wantList) {
                // A name counts as present if a stream on it opens; the stream is closed at once.
                try (InputStream is = new URL(url, fnm).openStream())
                {
                    list.add(new ClusterMember(this, fnm));
                } catch (IOException e) {
                    // then don't
                }
            }
        }

        @Override
        public InputStream openFile(String relName) {
            try {
                URL fullUrl = new URL(url, relName);
                return fullUrl.openStream();
            } catch (IOException ex) {
                Message.exception("opening URL", ex);
                return null;
            }
        }

    }

    public static abstract class PropNode {
        int variantIndex = 99;
        URL source = null;
        ClusterMember member; // has the cluster and subname
        boolean modified = false;

        public abstract String getLocalString(String key);

        public void setMember(ClusterMember clum) {
            member = clum;
            // Resolves the subname against the cluster URL. For a DirCluster, File.toURI ends
            // a directory URI with '/', so "file:/w/" plus "Config_fr.properties" gives
            // "file:/w/Config_fr.properties". For a FileCluster the last segment is replaced,
            // naming a sibling file in the same directory. store writes to the file this URL names.
            source = clum.url();
        }

        /** @return where the node's keys come from */
        public URL kidURL() {
            return source;
        }

        public void setMember(Cluster clu, String snm) {
            setMember(new ClusterMember(clu, snm));
        }

        @Override
        public String toString() {
            String src = source != null ? source.toExternalForm() :
                member.getHome().location.toExternalForm() + " :: " + member.getSubname();
            return getClass().getSimpleName() + ": " + src;
        }

        /**
         * Make a new PropNode given the notional "file" and its variant index. 
         * The subname selects the kind of node: the system properties, a
         * ResourceBundle class, or a properties file.
         * @param clum the cluster and subname of the source
         * @param varInx the variant index
         * @return the new node, or null if no node could be made
         */
        public static PropNode factory(ClusterMember clum, int varInx) {
            PropNode val;
            // This compares references, not contents. Only the constant passed in by
            // SystemCluster.soleNode matches, because equal string constants are interned to one
            // object. A real file named System.properties gets a PropertyPropNode.
            if (clum.getSubname() == SYSPROPS_NAME)
                val = new SystemPropNode();
            else if (clum.getSubname().endsWith(".class"))
                val = BundlePropNode.getBundle(clum.getHome().location, clum.getSubname());
            else
                val = new PropertyPropNode();
            if (val == null)
                return null;
            val.setMember(clum);
            val.member = clum;
            val.variantIndex = varInx;
            return val;
        }

    }

    public static class PropertyPropNode extends PropNode {
        private Properties props = null; // manage access to this using getProps() or getLocalString()

        Properties getProps() {
            if (props == null) {

                props = new Properties();
            }
            return props;
        }

        void loadProps() throws URISyntaxException {
            props = getProps();
            try (InputStream instr = new BufferedInputStream(member.open())) {
                if (member.getSubname().endsWith(".xml")) {
                    props.loadFromXML(instr);
                } else {
                    try (Reader rdr = HybridUTF8Charset.hy8Reader(instr)) {
                        props.load(rdr);
                    }

                }
            } catch (IOException ex) {
                Message.exception("reading properties", ex);
            }
        }

        @Override
        public String getLocalString(String key) {
            // Loaded lazily on first lookup. A failed read is reported and leaves props empty but
            // non-null, so it is not retried.
            if (props == null)
                try {
                    loadProps();
                } catch (URISyntaxException e) {
                    // do nothing here
                }
            return props.getProperty(key);
        }

    }

    public static class BundlePropNode extends PropNode {
        ResourceBundle bundle = null;

        static BundlePropNode getBundle(URL loc, String name) {
            try {
                URL[] urls = { loc };
                // Each bundle node gets its own loader, searching only the cluster location.
                ClassLoader ldr = new URLClassLoader(urls);
                // Example: "app/Msgs_fr.class" becomes the binary class name "app.Msgs_fr".
                String dottedName = name.replace("/", ".").replace(".class", "");
                Class<?> bundleClass = ldr.loadClass(dottedName);
                // A class that is not a ResourceBundle, or cannot be instantiated, yields null,
                // and factory then drops the node.
                if (!ResourceBundle.class.isAssignableFrom(bundleClass))
                    return null;
                BundlePropNode bpn = new BundlePropNode();
                bpn.bundle = (ResourceBundle) bundleClass.newInstance();
                return bpn;
            } catch (IllegalAccessException | ClassNotFoundException | InstantiationException ex) {
                Message.exception("locating a file in a .jar", ex);
            }
            return null;
        }

        @Override
        public String getLocalString(String key) {
            // null for a key the bundle lacks, so the lookup goes on
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        }

    }

    public static class SystemPropNode extends PropNode {
        @Override
        public String getLocalString(String key) {
            return System.getProperty(key);
        }
    }

    public static class OSEnvPropNode extends PropNode {
        @Override
        public String getLocalString(String key) {
            return System.getenv(key);
        }
    }

    /**
     * Convert a string as returned by e.g. getArray() into an array of String.
     * 
     * An array can be spelled in two ways:
     * <ul>
     * <li>Single-item, when not enclosed in square brackets. Leading and
     * trailing whitespace is dropped; a single backslash is removed and a
     * double backslash becomes one backslash.
     * <li>Multi-item, enclosed in square brackets [] with items separated by
     * commas. Whitespace before and after an item does not become part of it.
     * Within an item, a backslash marks the next character as literal.
     * </ul>
     * 
     * @param s the string to parse
     * @return an arrayListof String values from parsing the input. If s is null
     *         then the result is null. The result is a brand new list, so the
     *         caller may augment it or otherwise modify it without altering the
     *         PropertyPack.
     */
    public static ArrayList<String> parseAsArray(String s) {
        if (s == null)
            return null;
        ArrayList<String> val = new ArrayList<String>();
        s = s.trim();
        if (s.startsWith("[") && s.endsWith("]")) {
            int endX = s.length() - 1;
            StringBuilder sb = new StringBuilder();
            int lastNonwhiteLen = -1;
            // Example: "[ a , b\ c ,x]" gives "a", "b c" and "x". A comma right before the closing
            // bracket gives a final empty item.
            for (int sx = 1; sx < endX; sx++) {
                char c = s.charAt(sx);
                if (Character.isWhitespace(c)) {
                    // A negative lastNonwhiteLen means the item has no non-white character yet, so
                    // leading whitespace is dropped. Trailing whitespace is cut back to
                    // lastNonwhiteLen at each comma and at the end.
                    if (lastNonwhiteLen >= 0)
                        sb.append(c);
                } else if (c == '\\' && sx < endX - 1) {
                    sx++;
                    sb.append(s.charAt(sx));
                    lastNonwhiteLen = sb.length();
                } else if (c == ',') {
                    if (lastNonwhiteLen >= 0)
                        sb.setLength(lastNonwhiteLen);
                    val.add(sb.toString());
                    sb.setLength(0);
                    lastNonwhiteLen = -1;
                } else {
                    sb.append(c);
                    lastNonwhiteLen = sb.length();
                }
            }
            if (lastNonwhiteLen >= 0)
                sb.setLength(lastNonwhiteLen);
            val.add(sb.toString());
            return val;
        }
        // simple case: single-slash escapes to strip are easy
        val.add(s.replace("\\\\", "\uff00").replace("\\", "").replace("\uff00", "\\"));
        return val;
    }

    /**
     * Convert a list of Strings to one string in the form read by
     * parseAsArray. The items are separated by commas and the whole is
     * enclosed in square brackets []. Whitespace, a comma, a backslash or a
     * closing bracket within an item is preceded by a backslash. For an empty
     * list, the result is simply [] : two characters with no whitespace.
     * 
     * @param list the items to convert
     * @return the combined string, or null if list is null
     */
    public static String unparseStringArray(ArrayList<String> list) {
        if (list == null)
            return null;
        StringBuilder sb = new StringBuilder("[");
        for (String s : list) {
            for (int cx = 0; cx < s.length(); cx++) {
                char c = s.charAt(cx);
                // Example: the list "a b", "c" becomes [a\ b,c].
                if (Character.isWhitespace(c) || c == ',' || c == ']' || c == '\\')
                    sb.append('\\');
                sb.append(c);
            }
            sb.append(",");
        }
        if (list.size() > 0)
            sb.setLength(sb.length() - 1); // remove the trailing comma
        sb.append("]");
        return sb.toString();
    }

    /**
     * Simple overload to convert a String array to a single String.
     * 
     * @param a the items to convert
     * @return the combined string
     */
    public static String unparseStringArray(String[] a) {
        ArrayList<String> val = new ArrayList<String>();
        val.addAll(Arrays.asList(a));
        return unparseStringArray(val);
    }

    public String getProperty(String key) {
        // The first node that gives a non-null value wins, and that node is remembered; a miss
        // clears mostRecentSource.
        for (PropNode pn : ordered()) {
            String val = pn.getLocalString(key);
            if (val != null) {
                mostRecentSource = pn;
                return val;
            }
        }
        mostRecentSource = null;
        return null;
    }

    /**
     * Find the PropNode most recently accessed. This does not guarantee that
     * the result still has the key; property sets might have been rebuilt since
     * the most recent get.
     * 
     * @return the most recent SourceNode or null if none
     */
    public PropNode getMostRecentSource() {
        return mostRecentSource;
    }

    /**
     * Convert a string to int. The string may be in any of the INumber formats.
     * 
     * @param s the string to convert
     * @return the value, or the defVal if the string is not a valid INumber
     */
    public static int toInt(String s, int defVal) {
        INumber num = INumber.parseNumb(s);
        // A null parse or format 'u' means there is no usable number, so defVal is returned.
        if (num == null || num.getFormat() == 'u')
            return defVal;
        return num.getVal();
    }

    /**
     * Convenience: call getInt(key, -999) - no real default. Useful only in
     * cases where it is known in advance that the key must exist, or
     * alternatively this is an obvious "easter egg".
     * 
     * @param key
     * @return the value, or -999 sentinel if not a valid INumbber.
     */
    public int getInt(String key) {
        return getInt(key, -999);
    }

    public int getInt(String key, int defVal) {
        String sVal = getProperty(key);
        if (sVal == null)
            return defVal;
        return toInt(sVal, defVal);
    }

    public static boolean toBoolean(String s, boolean defVal) {
        // s must not be null; getBoolean checks before calling.
        s = s.trim().toLowerCase();
        switch (s) {
        case "1":
        case "true":
        case "on":
        case "yes":
        case "t":
        case "ok":
        case "okay":
            return true;
        case "0":
        case "false":
        case "off":
        case "no":
        case "f":
        case "nil":
        case "null":
            return false;
        default:
            return defVal;
        }
    }

    /**
     * Convenience: call getBoolean with a default of false.
     * 
     * @param key
     * @return the boolean value of the property, or false
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Get a boolean property or the default value. The string value maps to
     * lowercase (case-insensitive) and is true if it is "1", "true", "on",
     * "yes", "t", "ok" or "okay"; false if it is "0", "false", "off", "no",
     * "f", "nil" or "null"; or the default value otherwise. If the property
     * is not found, returns the default value.
     * 
     * @param key
     * @param defVal
     * @return the boolean value of the trimmed lower-case of the property, or
     *         the default value
     */
    public boolean getBoolean(String key, boolean defVal) {
        String sVal = getProperty(key);
        if (sVal == null)
            return defVal;
        return toBoolean(sVal, defVal);
    }

    public String getString(String key) {
        // Oh, come now! This one does not need to be a special  function.
        // But let's give it one anyway.
        return getProperty(key);
    }

    public String getString(String key, String defVal) {
        String val = getProperty(key);
        if (val == null)
            return defVal;
        return val;
    }

    /**
     * Get an array value identified by the key. For the string spelling of an
     * array, see parseAsArray(String)
     * 
     * @param key
     * @return the parsed list, or null if the key is not found
     */
    public ArrayList<String> getArray(String key) {
        String s = getProperty(key);
        if (s == null)
            return null;
        return parseAsArray(s);
    }

    /**
     * Map a base name and a locale to bundle names and candidate locales,
     * using the ResourceBundle.Control of an installed
     * ResourceBundleControlProvider if one supplies it, or the default
     * ResourceBundle.Control otherwise.
     */
    public static class NameTool {
        private static final List<ResourceBundleControlProvider> PROVIDERS;

        static {
            List<ResourceBundleControlProvider> list = new ArrayList<>();
            ServiceLoader<ResourceBundleControlProvider> serviceLoaders = ServiceLoader
                    .loadInstalled(ResourceBundleControlProvider.class);
            for (ResourceBundleControlProvider provider : serviceLoaders) {
                list.add(provider);
            }
            PROVIDERS = list;
        };

        /**
         * The default ResourceBundle.Control behavior.
         */
        class RBC extends ResourceBundle.Control {
        }

        static HashMap<String, NameTool> toolCache = new HashMap<>();

        String baseName;
        ResourceBundle.Control control;

        private NameTool(String base) {
            baseName = base;
            // The first installed provider that returns a control for this base name wins.
            for (ResourceBundleControlProvider provider : PROVIDERS) {
                control = provider.getControl(base);
                if (control != null)
                    break;
            }
            // ResourceBundle.Control has a protected constructor, so the default behaviour is
            // obtained through the empty subclass RBC.
            if (control == null)
                control = new RBC();
        }

        public static NameTool getNameTool(String base) {
            // One tool per base name, kept for the life of the process.
            NameTool hit = toolCache.get(base);
            if (hit != null)
                return hit;
            NameTool newone = new NameTool(base);
            toolCache.put(base, newone);
            return newone;
        }

        String toBundleName(Locale locale) {
            return control.toBundleName(baseName, locale);
        }

        List<Locale> getCandidateLocales(Locale locale) {
            return control.getCandidateLocales(baseName, locale);
        }

    };

    public static class AdhocFilter implements FilenameFilter {
        final String[] nameExtended; // for use with File.list(FilenameFilter)
        final String[] jarNameExtended; // for use with JarFile
        final String[] extensions; // ".xml", ".properties", et cetera
        Locale thisLocale; // the one locale specified when the filter was constructed

        public AdhocFilter(String name) {
            this(name, Locale.getDefault());
        }
        public AdhocFilter(String name, Locale loc) {
            this(
                    NameTool.getNameTool(IOUtils.basename(name, null)),
                    loc, 
                    new String[] {"." + IOUtils.extension(name)});
        }

        public AdhocFilter(NameTool tool, Locale lx, String[] exts) {
            thisLocale = lx;
            extensions = exts;
            // The names are computed for one locale only. sibling keeps that locale and the
            // extensions but changes the base.
            String name = tool.toBundleName(lx);
            nameExtended = new String[exts.length];
            jarNameExtended = new String[exts.length];
            String nameInJar = name.replace('.', '/');

            int nex = 0;
            for (String ext : exts) {
                nameExtended[nex] = name + ext;
                jarNameExtended[nex] = nameInJar + ext;
                nex++;
            }
        }

        AdhocFilter sibling(String name) {
            return new AdhocFilter(NameTool.getNameTool(name), thisLocale, extensions);
        }

        /**
         * The directory argument is not consulted; only an exact name match counts. The jar filter
         * does the same with the slash form.
         */
        @Override
        public boolean accept(File dir, String name) {
            for (String cand : nameExtended) {
                if (name.equals(cand))
                    return true;
            }
            return false;
        }

        public FilenameFilter getJarFilter() {
            return (dir,name)->{
                for (String cand : jarNameExtended) {
                    if (name.equals(cand))
                        return true;
                }
                return false;
            };
        };

    }

    /**
     * The same names as AdhocFilter, but the lists of wanted names are built
     * only when asked for. These results can be used with File.list, or as
     * JarFile member names.
     */
    public static class WantedList {

        String[] nameExtended = null; // for use with File.list(FilenameFilter)
        String[] jarNameExtended = null; // for use with JarFile
        String[] extensions; // ".xml", ".properties", et cetera
        String name;
        Locale thisLocale; // the one locale specified when the filter was constructed

        /**
         * With the default Control, base name "app.Config" and locale fr_CA give bundle name
         * "app.Config_fr_CA". getList then yields "app.Config_fr_CA.properties" and the like, and
         * getJarList yields "app/Config_fr_CA.properties".
         */
        public WantedList(NameTool tool, Locale lx, String[] exts) {
            thisLocale = lx;
            extensions = exts;
            name = tool.toBundleName(lx);
        }

        /**
         * @return generate the list of filenames only when actually asked
         */
        String[] getList() {
            // Built once and cached; callers share the returned array.
            if (nameExtended == null) {
                nameExtended = new String[extensions.length];

                int nex = 0;
                for (String ext : extensions) {
                    nameExtended[nex++] = name + ext;
                }
            }
            return nameExtended;
        }

        String[] getJarList() {
            if (jarNameExtended == null) {
                jarNameExtended = new String[extensions.length];
                String nameInJar = name.replace('.', '/');

                int nex = 0;
                for (String ext : extensions) {
                    jarNameExtended[nex++] = nameInJar + ext;
                }
           }
            return jarNameExtended;
        }
    };

    /**
     * Collect the wanted files found in each cluster, in cluster order.
     * 
     * @param wl the names being looked for
     * @return a list of the members found in any of the clusters.
     */
    public ArrayList<ClusterMember> listWantedFiles(WantedList wl) {

        ArrayList<ClusterMember> val = new ArrayList<>();
        for (Cluster pf : clusters)
            pf.listWantedFiles(val, wl);
        return val;
    }

    /**
     * Find all files in any cluster accepted by the given filter, in cluster
     * order.
     * 
     * @param filter the names being looked for
     * @return a list of the members found in any of the clusters.
     */
    public ArrayList<ClusterMember> listFiles(AdhocFilter filter) {

        ArrayList<ClusterMember> val = new ArrayList<>();
        for (Cluster pf : clusters)
            pf.filterFiles(val, filter);
        return val;
    }

    /**
     * Open a file by its name relative to a cluster, from the first cluster that has it.
     * 
     * @return the stream, or null if no cluster has the file
     */
    public InputStream openFile(String fpath) {

        for (Cluster clu : clusters) {
            try {
                // A cluster without the file returns null or throws; then the next one is tried.
                InputStream in = clu.openFile(fpath);
                if (in != null) {
                    mostRecentFile = new ClusterMember(clu, fpath).url();
                    return in;
                }
            } catch (IOException e1) {
                // pass. try the next file
            }
        }
        return null;
    }

    /** @return the file that openFile opened last, or null */
    public URL getMostRecentFile() {
        return mostRecentFile;
    }

    public String setProperty(String key, String value) {
        // Needs at least one cluster, since get(0) throws on an empty list. Only a writable
        // DirCluster at index 0 accepts changes; otherwise nothing is stored and the result is
        // null.
        Cluster pack0 = clusters.get(0);
        if (pack0.mutable && pack0 instanceof DirCluster) {
            PropNode pack0base = null;
            String pack0basename = baseName + ".properties";
            PropNode definerNode = null;
            // Looks among cluster 0's nodes for one that already defines the key, remembering the
            // baseName.properties node as the fallback. Failing both, a new empty node for
            // baseName.properties is added, to be written out by store.
            for (PropNode pn : ordered()) {
                if (pn.member.getHome() != pack0)
                    continue;
                if (pn.getLocalString(key) != null) {
                    definerNode = pn;
                    break;
                }
                if (pn.source.toExternalForm().endsWith(pack0basename))
                    pack0base = pn;
            }
            if (definerNode == null) {
                if (pack0base != null) {
                    definerNode = pack0base;
                } else {
                    definerNode = new PropertyPropNode();
                    definerNode.setMember(pack0, pack0basename);
                    sets.add(definerNode);
                }
            }
            PropertyPropNode pn = (PropertyPropNode) definerNode;
            // Properties is a Hashtable, so a null key or value throws NullPointerException.
            String oldVal = (String) pn.getProps().put(key, value);
            // Only a real change marks the node and starts the delayed save.
            if (oldVal != value && (value == null || !value.equals(oldVal))) {
                definerNode.modified = true;
                saveProps.start();
            }
            return oldVal;
        }
        return null;
    }

    public void store() {
        for (PropNode pn : ordered()) {
            // Only nodes changed through setProperty that have a resolvable source are written,
            // and .xml sources keep the XML form. The modified flag is cleared after each attempt,
            // whether or not the write succeeded.
            if (pn.modified && pn.source != null && pn instanceof PropertyPropNode) {
                if (pn.source.getPath().endsWith(".xml")) {
                    try (OutputStream osw = 
                            new BufferedOutputStream(new FileOutputStream(new File(pn.source.toURI())))) {
                        ((PropertyPropNode) pn).props.storeToXML(osw, 
                                "from " + getClass().getCanonicalName(),
                                "Hybrid-UTF-8");
                    } catch (IOException | URISyntaxException ex) {
                        Message.fileException("saving properties to XML", ex);
                    }
                    pn.modified = false;
                    continue;
                }
                try (Writer w = HybridUTF8Charset.hy8Writer(new File(pn.source.toURI()))) {
                    ((PropertyPropNode) pn).props.store(w, "from " + getClass().getCanonicalName());
                } catch (IOException | URISyntaxException ex) {
                    Message.fileException("saving properties", ex);
                }
                pn.modified = false;
            }
        }
    }

    public static void main(String[] args) {
        // maybe little more than a compilation test, but can be used to
        // see runtime settings for java.class.path
        System.out.println("java.class.path: " + System.getProperty("java.class.path"));
        CodeSource src = PropertyPack.class.getProtectionDomain().getCodeSource();
        System.out.println("   CodeSource says " + src.getLocation().toExternalForm());

    }

}
