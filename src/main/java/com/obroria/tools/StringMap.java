/*
 * Keeps string pairs in a HashMap and writes them to a destination file as sorted "key : value"
 * lines. The write happens either when save is called or after a Swing timer delay. put, clear and
 * remove do nothing while the map is immutable; otherwise they mark changes pending. When
 * autosaving is on and a destination is set, each change restarts a one-shot timer whose payload
 * does the write, and maxDefer caps how long repeated changes can postpone it. Switching
 * mutability or autosaving off, or calling flush, runs a queued save at once, and reading clears
 * the destination, so setMapDest must follow a read for any save to reach a file.
 */
package com.obroria.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

public class StringMap extends HashMap<String,String> {

    /**
     * Outcomes of setMapDest: FAILED leaves the old destination in place, NOCHANGE means the same
     * canonical file, NOSAVE turns saving off, NEW_FILE means the file was just created and SAVING
     * that it already existed.
     */
    public static  enum Dest    { FAILED, NOCHANGE, NOSAVE, SAVING, NEW_FILE}

    private final long startTime = System.currentTimeMillis();
    private boolean mutable = true;
    private boolean autosaving = false;
    /**
     * Set by every mutation and by a successful read; cleared only after saveAction writes the
     * file without an IOException.
     */
    private boolean changesPending = false;
    private File mapDest = null;
    private File latestSourceFile = null;
    /**
     * Held in milliseconds; getMaxDefer and setMaxDefer work in seconds, so the default reads as
     * 600.
     */
    private int maxDefer = 10 * 60 * 1000;
    /**
     * Default deferral is 60 seconds; the payload is saveAction, so a firing writes only if
     * changes are pending and a destination is set.
     */
    private final OneShotTimer saveTask
        = createOneShotTimer(60 * 1000, () -> saveAction());

    public boolean  isMutable() { return mutable; }

    public void     setMutable(boolean becomeMutable) {
        if (becomeMutable == mutable)
            return;
        // The map is about to become immutable, so a save queued by earlier changes runs now
        // instead of waiting for the timer.
        if (mutable)
            saveTask.fireIfNeeded();
        mutable = becomeMutable;
    }

    public boolean  isAutosaving() { return autosaving; }

    public void     setAutosaving(boolean auto) {
        if (autosaving == auto)
            return;
        // Autosaving is being switched off, so a queued save runs now rather than waiting on the
        // timer.
        if (autosaving)
            saveTask.fireIfNeeded();
        autosaving = auto;
    }

    public boolean  flush() {
        if ( ! changesPending) 
            return true;
        // Only a save queued by setChangesPending is run; with autosaving off or no destination
        // nothing was queued, nothing is written and the result is false.
        saveTask.fireIfNeeded();
        return ! changesPending;
    }

    public void     setChangesPending() {
        changesPending = true;
        // Changes made while autosaving is off or no destination is set are recorded but not
        // queued; they reach the file only through save or a later change made with autosaving on.
        if (autosaving && mapDest != null)
            saveTask.enqueue();
    }

    public File getLatestSourceFile() {
        return latestSourceFile;
    }

    public void clearLatestSourceFile() {
        latestSourceFile = null;
    }

    public File getMapDest() {
        return mapDest;
    }

    /**
     * Sets the file the map is saved to. Accepts "userhome:", "~/" and
     * "jardir:" prefixes ("jardir:" is the directory of appClass's jar);
     * a colon at index 1 is taken as a drive letter.
     * A null or empty destination turns saving off.
     */
    public Dest setMapDest(Class<?> appClass, String newDest) {
        // Pending changes are written to the old destination before it is replaced, but only when
        // autosaving.
        if (changesPending && autosaving && mapDest != null)
            save();
        if (newDest == null || newDest.isEmpty()) {
            mapDest =  null;
            return Dest.NOSAVE;
        }
        int colonX = newDest.indexOf(':');
        // Prefixes are examined for "~/" and when there is a colon that is not at index 1. Any
        // other colon-bearing prefix fails.
        if (newDest.startsWith("~/") || colonX >= 0 && colonX != 1)
            try {
                // For example, "userhome:maps/a.txt" becomes maps/a.txt under IOUtils.USERHOME,
                // and "~/a.txt" becomes USERHOME followed by "/a.txt". "C:\data\a.txt" skips this
                // block because its colon is at index 1.
                if (newDest.startsWith("userhome:"))
                    newDest = new File(IOUtils.USERHOME, newDest.substring(colonX + 1)).getPath();
                else if (newDest.startsWith("~/"))
                    newDest = IOUtils.USERHOME + newDest.substring(1);
                else if (newDest.startsWith("jardir:"))
                    newDest = new File(IOUtils.jarDir(appClass), newDest.substring(colonX + 1)).getPath();
                else
                    return Dest.FAILED;
            }
            catch (SecurityException ex) {
                return Dest.FAILED;
            }
        File f = new File( newDest);
        try {
            // Compared canonically so different spellings of the same path give NOCHANGE; if
            // canonicalization throws, the check is skipped and the path is treated as new.
            if ((mapDest != null) && f.getCanonicalFile().equals(mapDest.getCanonicalFile()))
                return Dest.NOCHANGE;
        } catch (IOException ex) {
        }
        if(f.exists() && ! f.canWrite()) {
            return Dest.FAILED;
        }
        // Missing parent directories are created; the second check catches a directory that still
        // is not there or cannot be written.
        File dad = f.getAbsoluteFile().getParentFile();
        if( ! dad.exists() && ! dad.mkdirs()) {
            return Dest.FAILED;
        }
        if ( ! dad.exists() || ! dad.canWrite()) {
            return Dest.FAILED;
        }
        boolean created;
        // createNewFile returns false for a file that already exists, which selects SAVING instead
        // of NEW_FILE; the destination is assigned only after every check has passed.
        try { created = f.createNewFile(); }
        catch (IOException ex) {
            return Dest.FAILED;
        }
        mapDest = f;
        return created ? Dest.NEW_FILE : Dest.SAVING;
    }

    /**
     * Converts the timer's millisecond delay to whole seconds, truncating, so 1500 ms reads as 1.
     */
    public int  getDeferSave() { return saveTask.getInitialDelay() / 1000; }

    /**
     * Seconds in, stored as the timer's initial delay in milliseconds.
     */
    public void setDeferSave( int delay) { saveTask.setInitialDelay(delay * 1000); }

    public int getMaxDefer() {
        return maxDefer / 1000;
    }

    public void setMaxDefer(int t) {
        maxDefer = t * 1000;
    }

    @Override
    public String put( String key, String value) {
        if ( ! mutable)
            return null;
        super.put(key, value);
        setChangesPending();
        return value;
    }

    @Override
    public void clear() {
        // Ignored while immutable; otherwise even clearing an empty map marks changes pending.
        if ( ! mutable)
            return;
        super.clear();
        setChangesPending();
    }

    @Override
    public String remove( Object key) {
        // Marks changes pending even when the key was absent and null is returned.
        if ( ! mutable)
            return null;
        String val = super.remove( key);
        setChangesPending();
        return val;
    }
    
    public boolean read( String src) {
        return read( IOUtils.getDefaultJarMember(), src);
    }

    public boolean read( Class<?> appClass, String src) {
        // A one-element array lets the lambda hand back the file IOUtils.getReader reports;
        // latestSourceFile changes only when reading succeeds and a file was reported.
        File[] inf = { null };
        Reader rdr = IOUtils.getReader( src, appClass, nm -> inf[0] = nm);
        if ( rdr == null || ! readFromReader( rdr))
            return false;
        if (inf[0] != null)
            latestSourceFile = inf[0];
        return true;
    }

    /** Reads "key : value" lines; lines without a colon are skipped. */
    public boolean readFromReader( Reader rdr) {
        try (BufferedReader brdr = new BufferedReader( rdr)) {
            // Any destination is dropped before loading, so the freshly read entries are not saved
            // until setMapDest is called again.
            mapDest = null;
            for (;;) {
                String line = brdr.readLine();
                if (line == null)
                    break;
                int colx = line.indexOf(':');
                if (colx < 0)
                    continue;
                // super.put bypasses the mutability check and per-line pending marks, and entries
                // merge into those already present. A line splits at its first colon, so "a : b:c"
                // gives key "a" and value "b:c".
                super.put( line.substring(0, colx).trim(),
                           line.substring(colx+1).trim());
            }
        }
        catch (IOException ex) {
            // Lines read before the failure stay in the map, but changes are not marked pending.
            return false;
        }
        setChangesPending();
        return true;
    }

    /**
     * The timer listens to itself, so when the delay runs out Swing calls its actionPerformed,
     * which runs the payload; with repeats off one start means at most one firing.
     */
    OneShotTimer createOneShotTimer( int delay, Runnable payload) {
        OneShotTimer ost = new OneShotTimer( payload);
        ost.stop();
        ost.setRepeats( false);
        ost.setInitialDelay(delay);
        ost.addActionListener(ost);
        return ost;
    }

    /**
     * Timer that runs its payload once after the initial delay. Each enqueue
     * restarts the delay, but once maxDefer has passed since the first
     * pending enqueue the payload runs at once.
     */
    class OneShotTimer extends Timer implements ActionListener {
        /**
         * Time of the first enqueue since the payload last ran, or -1 when nothing is queued;
         * enqueue and fireIfNeeded both test it.
         */
        long lastColdStart = -1L;
        Runnable clientPayload;

        private OneShotTimer( Runnable payload) {
            // The delay given here is replaced by createOneShotTimer's setInitialDelay; with
            // repeats off only that initial delay decides when it fires.
            super( 1000000, null);
            clientPayload = payload;
        }

        public void enqueue() {
            // Each call restarts the wait. With a 60 s delay and 600 s maxDefer, edits every 30 s
            // keep postponing the save until one arrives more than 600 s after the first, which
            // saves immediately.
            stop();
            long now = System.currentTimeMillis();
            if (lastColdStart < 0) {
                lastColdStart = now;
                start();
            }
            else if ((now - lastColdStart) > maxDefer)
                actionPerformed(null);
            else
                start();
        }
        
        public void fireIfNeeded() {
            if (lastColdStart >= 0)
                actionPerformed(null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Stopping first keeps a queued firing from repeating a save that runs now;
            // lastColdStart resets after the payload so the next enqueue opens a fresh maxDefer
            // window.
            stop();
            clientPayload.run();
            lastColdStart = -1;
        }

        @Override
        public void start() {
            super.start();
        }
    }

    public void save() {
        // Runs the write synchronously on the calling thread, whether or not anything was queued.
        saveTask.actionPerformed(null);
    }

    private void saveAction() {
        if ( ! changesPending)
            return;
        File f = getMapDest();
        if( f == null)
            return;
        // FileWriter replaces the file's contents. The inner BufferedWriter is closed first so its
        // buffer is flushed before changesPending is cleared, and any IOException leaves changes
        // pending so flush reports false.
        try (Writer wrtr = new FileWriter(f)) {
            try (BufferedWriter bwtr = new BufferedWriter( wrtr)) {
                saveToWriter( bwtr);
            }
            changesPending = false;
        }
        catch (IOException ex) {
        }
    }

    public int saveToWriter( BufferedWriter bwr)
     throws IOException {
        int n = 0;
        // Entries are copied and sorted by key ignoring case, so file order does not depend on
        // hash order. Null values are written as empty, and the writer is neither flushed nor
        // closed here.
        ArrayList<Map.Entry<String, String>> entries = new ArrayList<>( entrySet());
        Collections.sort( entries, (o1, o2) -> o1.getKey().compareToIgnoreCase( o2.getKey()));
        for (Map.Entry<String, String> e : entries) {
            String key = e.getKey();
            String val = e.getValue();
            if (val == null)
                val = "";
            bwr.write( key +" : "+ val +"\n");
            n++;
        }
        return n;
    }

}
