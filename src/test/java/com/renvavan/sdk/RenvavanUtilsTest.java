/*
 * Checks RenvavanUtils.unzip with archives built in memory. Entries with nested paths land under
 * the target folder. An entry whose path climbs out with .. is refused with a message that starts
 * "Unzip error: Sec-issue", and nothing is written outside.
 */
package com.renvavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class RenvavanUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each file entry holds its own name as content, so a test can check content against the path;
     * names ending in / are directory entries and get no bytes.
     */
    private static ZipInputStream zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void unzipWritesNestedEntries() throws Exception {
        File target = folder.newFolder("assets");
        // tiles/a has no entry of its own, so the file read below shows that unzip creates the
        // missing parent folders.
        RenvavanUtils.unzip(zip("tiles/", "tiles/a/b.bin", "top.txt"), target);
        assertEquals("tiles/a/b.bin", new String(Files.readAllBytes(new File(target, "tiles/a/b.bin").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(target, "top.txt").isFile());
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
        File target = folder.newFolder("assets");
        Exception refused = assertThrows(Exception.class, () -> RenvavanUtils.unzip(zip("../assets2/evil.txt"), target));
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("Unzip error: Sec-issue"));
        // assets2 sits beside assets under the temporary root, where ../assets2 would land; the
        // check shows nothing was written there.
        assertFalse(new File(folder.getRoot(), "assets2/evil.txt").exists());
    }
}
