/*
 * Checks how StringMap resolves destination prefixes, and when changes are written, ignored or
 * left pending through flush, read and a full disk.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StringMapTest {

    @Test
    void destinationPrefixes() {
        StringMap map = new StringMap();
        File home = new File(IOUtils.USERHOME, "StringMapTest/m.txt");
        // Deleting the file first makes the next call report a new file.
        home.delete();
        assertEquals(StringMap.Dest.NEW_FILE, map.setMapDest(getClass(), "userhome:/StringMapTest/m.txt"));
        assertEquals(home, map.getMapDest());
        // ~/ resolves to the same file as userhome:/, so nothing changes.
        assertEquals(StringMap.Dest.NOCHANGE, map.setMapDest(getClass(), "~/StringMapTest/m.txt"));
        map.setMapDest(getClass(), "jardir:StringMapTest.txt");
        assertEquals(new File(IOUtils.jarDir(getClass()), "StringMapTest.txt"), map.getMapDest());
        assertEquals(StringMap.Dest.FAILED, map.setMapDest(getClass(), "nosuch:m.txt"));
        // An empty destination turns saving off and clears the destination.
        assertEquals(StringMap.Dest.NOSAVE, map.setMapDest(getClass(), ""));
        assertNull(map.getMapDest());
    }

    @Test
    void pendingChanges(@TempDir Path dir) throws Exception {
        StringMap map = new StringMap();
        map.put("b", "2");
        assertFalse(map.flush()); // no autosave, no destination: the change stays pending
        File f = new File(IOUtils.USERHOME, "StringMapTest/p.txt");
        f.delete();
        map.setAutosaving(true);
        map.setMapDest(getClass(), f.getPath());
        map.put("A", "x: y");
        assertTrue(map.flush());
        // The pending b is written along with A, one key : value line each, with A before b
        // because uppercase letters sort first.
        assertEquals(List.of("A : x: y", "b : 2"), Files.readAllLines(f.toPath()));

        map.setMutable(false);
        // A map set immutable ignores put.
        map.put("c", "3");
        assertFalse(map.containsKey("c"));

        StringMap back = new StringMap();
        back.setAutosaving(true);
        back.setMapDest(getClass(), f.getPath());
        assertTrue(back.read(getClass(), f.getPath()));
        assertEquals("x: y", back.get("A"));
        assertNull(back.getMapDest()); // reading detaches the destination
        assertFalse(back.read(getClass(), "~/StringMapTest/missing.txt"));

        // Writes to /dev/full fail for lack of space, so the link gives a file that opens but
        // cannot be saved.
        Path full = Files.createSymbolicLink(dir.resolve("full.txt"), Path.of("/dev/full"));
        assertEquals(StringMap.Dest.SAVING, back.setMapDest(getClass(), full.toString()));
        back.put("d", "4");
        assertFalse(back.flush()); // the disk is full when the writer closes: the change stays pending
    }
}
