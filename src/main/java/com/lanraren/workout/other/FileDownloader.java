package com.lanraren.workout.other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileDownloader {
    /**
     * Saves the body of a GET of the URL into outputFile. When the download fails, outputFile is
     * deleted, so that no empty or partial file is taken for a cached one.
     */
    public static void downloadFile(String fileUrl, File outputFile) throws IOException {
        boolean saved = false;
        try (InputStream in = new URL(fileUrl).openStream();
             OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            saved = true;
        } finally {
            if (!saved) {
                outputFile.delete();
            }
        }
    }
}
