package com.renvavan.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RenvavanUtils {

    /**
     * Recursively delete a file, works for files and folders.
     *
     * @param fileOrDirectory The file or folder to delete
     */
    public static void deleteRecursive(java.io.File fileOrDirectory) {
        // Children go first, because a directory must be empty before it can be deleted.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error; the directory delete is still attempted.
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Unzip the contents of the given zipStream and writes the data into the 'targetDirectory'
     *
     * @param zipStream       Zip-Stream to unzip
     * @param targetDirectory Local directory to write the contents of the zip-file into
     */
    public static void unzip(ZipInputStream zipStream, File targetDirectory) throws Exception {
        try {
            // Canonical paths resolve "..", so with target /data/t an entry "../x" becomes /data/x
            // and is rejected.
            String targetDirCanonicalPath = targetDirectory.getCanonicalPath();
            ZipEntry ze;
            while ((ze = zipStream.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                // Appending the separator to the prefix keeps a sibling such as /data/tx from
                // passing as inside /data/t.
                String filePath = file.getCanonicalPath();
                // make sure the canonical path of the current entry lies inside the canonical path of the 'targetDirectory'
                // ensures that 'rogue' zip-entries cant write data outside the targetDirectory
                if (!filePath.equals(targetDirCanonicalPath)
                        && !filePath.startsWith(targetDirCanonicalPath + File.separator)) {
                    throw new Exception(
                            String.format("Sec-issue: potential traversal characters in name or location: Name:%s Root-abs-loc:%s Root-can-loc:%s Output-can-loc:%s",
                                    ze.getName(),
                                    targetDirectory.getAbsolutePath(),
                                    targetDirCanonicalPath,
                                    filePath)
                    );
                }

                if (ze.isDirectory()) {
                    file.mkdirs();
                } else {
                    String parentDirectory = file.getParent();
                    if (parentDirectory != null) {
                        // Make sure all the path components exist
                        new File(parentDirectory).mkdirs();
                    }

                    try (FileOutputStream fout = new FileOutputStream(file)) {
                        // Copies in 8 KB chunks; read returns -1 at the end of the current entry,
                        // not of the whole archive.
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zipStream.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                    }

                    zipStream.closeEntry();
                }
            }
        } catch (Exception e) {
            // Every failure, including the traversal check, is rethrown as a plain Exception with
            // only the message; the original type and cause are dropped.
            throw new Exception(String.format("Unzip error: %s", e.getMessage()));
        } finally {
            zipStream.close();
        }
    }
}
