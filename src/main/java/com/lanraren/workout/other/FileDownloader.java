package com.lanraren.workout.other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileDownloader {
    /** Saves the body of a GET of the URL into outputFile. */
    public static void downloadFile(String fileUrl, File outputFile) throws IOException {
        try (InputStream in = new URL(fileUrl).openStream();
             OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
