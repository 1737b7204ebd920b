/*
 * Moves a picture between a local file and the picture server, then shows it. The same instance
 * runs twice: first on a background thread, where it does the HTTP exchange, sets done and posts
 * itself to the main looper; then on the main thread, where done makes it only decode the file
 * into the view. Null credentials means a download.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * On its own thread, an upload ("user:password" credentials) PUTs the file to the picture server,
 * keeps it as the own picture and announces "uploadComplete"; a download GETs a picture into the
 * file. The view then shows it. A failure changes nothing.
 */
final class PictureTransfer implements Runnable {
    final Context context;
    final String url;
    final String credentials;
    final File file;
    final ImageView view;
    /**
     * Set after a successful transfer; it switches the second run to display only.
     */
    private boolean done;

    PictureTransfer(Context context, String url, String credentials, File file, ImageView view) {
        this.context = context;
        this.url = url;
        this.credentials = credentials;
        this.file = file;
        this.view = view;
    }

    @Override
    public final void run() {
        if (done) {
            // Subsampled to the view's current size; a view that is not yet laid out reports 0 and
            // gets the full picture.
            view.setImageBitmap(ProfilePictureManager.decodeBitmap(file.getPath(), view.getHeight(), view.getWidth()));
            return;
        }
        boolean upload = credentials != null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (upload) {
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
                copy(new FileInputStream(file), connection.getOutputStream());
            }
            // Only a 200 answer goes on: an upload copies its own file to the own-picture file,
            // and a download writes the response body into file. Any other code, or an
            // IOException, ends the run without posting.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                copy(upload ? new FileInputStream(file) : connection.getInputStream(), new FileOutputStream(
                        upload ? ProfilePictureManager.getProfileImageFile(context, null) : file));
                done = true;
                if (upload) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
                }
                // The ImageView may only be touched on the main thread, hence this object posts
                // itself there.
                new Handler(Looper.getMainLooper()).post(this);
            }
        } catch (IOException e) {
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
