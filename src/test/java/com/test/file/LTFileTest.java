/*
 * Checks that LTFile reports its outcome as a boolean. A file it has opened takes string and byte
 * writes, appended in order. A missing directory, a path never opened, and writes to /dev/full
 * (where every write fails for lack of space) return false.
 */
package com.test.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LTFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openAndWriteReportFailures() throws Exception {
        LTFile lt = new LTFile();
        String ok = tmp.getRoot() + "/a.txt";
        assertTrue(lt.openFile(ok, false));
        assertTrue(lt.writeFile(ok, "ab", false));
        assertTrue(lt.writeFile(ok, new byte[] {'c'}, false));
        // "ab" then 'c' gives "abc", so both writes go to the same open file in order.
        assertEquals("abc", new String(Files.readAllBytes(new File(ok).toPath())));

        assertFalse(lt.openFile(tmp.getRoot() + "/no/such/dir/a.txt", false));
        // Writing to a path that was never opened fails rather than opening it.
        assertFalse(lt.writeFile("never-opened", "ab", false));
        assertFalse(lt.writeFile("never-opened", new byte[1], false));
        // a full disk
        assertTrue(lt.openFile("/dev/full", true));
        // Opening /dev/full succeeds, but both write forms then return false.
        assertFalse(lt.writeFile("/dev/full", "ab", true));
        assertFalse(lt.writeFile("/dev/full", new byte[1], true));
    }
}
