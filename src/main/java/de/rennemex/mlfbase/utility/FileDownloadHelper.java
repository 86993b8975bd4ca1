/*
 * Downloads a file over HTTP through the shared RequestHelper into the device's public Downloads
 * directory, then announces it by broadcast so it becomes visible to other apps. The file name is
 * the last path segment of the response's request URL, and an existing file with that name is
 * overwritten. Any failure is logged and returned as null.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class FileDownloadHelper {
    public final static String PDF_GOOGLE_DOCS_URL = "https://docs.google.com/gview?embedded=true&url=";

    /**
     * Downloads url into the public Downloads directory and announces the file to the media
     * scanner. Returns null when the request, the name lookup or the copy fails.
     */
    public File tryDownloadingPDF(Context context, String url) {
        File dir = new File(getDirectoryDownload());

        if (!dir.exists()) {
            dir.mkdir();
        }

        File result = downloadFile(url);
        if (result != null) {
            registerDownloadedFile(context, result);
        } else
            Logger.LogDebug("Error in tryDownloadingPDF(); url:" + url);

        return result;
    }

    /** Add the downloaded PDF file to the list of available files, stored on media scanner. */
    private void registerDownloadedFile(Context context, File file) {
        // KitKat and newer scan the single file; older versions send the media-mounted broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }
    }

    ///--------------------------------------------------------------------------------------------
    private File downloadFile(String url) {
        File target = null;

        try {
            Response response = RequestHelper.getInstance().getResponseFromUrl(url);
            if (response == null) {
                return null;
            }

            // Either an OK status message or code 200 counts as success. Any other response leaves
            // target null, so the method returns null.
            if (response.message().equalsIgnoreCase("OK") || response.code() == 200) {
                String fileName = null;

                try {
                    Uri file = Uri.parse(response.request().url().toString());
                    // getName keeps the text after the last slash, so a URL ending in /docs/a.pdf
                    // gives a.pdf. A query string stays part of the name.
                    fileName = new File("" + file).getName();
                } catch (Exception ex) {
                    Logger.LogError("Cannot be parsed: " + response.request().url());
                }

                if (fileName == null) {
                    Logger.LogError("downloadFile(): fileName is null:");
                    return null;
                }
                target = new File(getDirectoryDownload(), fileName);

                try (InputStream sourceInputStream = response.body().byteStream();
                     FileOutputStream targetOutputStream = new FileOutputStream(target)) {
                    // Copies in 32 KB chunks; try-with-resources closes both streams even when a
                    // read or write fails.
                    byte[] buffer = new byte[32768];
                    int readLen;
                    while ((readLen = sourceInputStream.read(buffer)) > 0) {
                        targetOutputStream.write(buffer, 0, readLen);
                    }
                }
            }
        } catch (IOException e) {
            Logger.LogError(e.getMessage());
            return null;
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
            return null;
        }
        return target;
    }

    private String getDirectoryDownload() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
    }
}
