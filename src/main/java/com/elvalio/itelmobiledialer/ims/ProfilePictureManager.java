package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Profile pictures: the own one goes up to the picture server (setting "pictureurl", one picture
 * per user under it); a number's avatar is its picture from there, kept in a file, else its contact's photo.
 */
public final class ProfilePictureManager {
    final Context context;

    ProfilePictureManager(Context context) {
        this.context = context;
    }

    /** The own picture (number null) or the kept avatar of a number. */
    static File getProfileImageFile(Context context, String number) {
        return new File(context.getFilesDir(), number == null ? "profile.jpg" : "avatar_" + number + ".jpg");
    }

    /** The picture at path, subsampled to no less than h by w (0 for full size); null when unreadable. */
    static Bitmap decodeBitmap(String path, int h, int w) {
        byte[] data;
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            data = new byte[(int) file.length()];
            file.readFully(data);
            file.close();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (h > 0 && w > 0 && options.outHeight / options.inSampleSize >= 2 * h
                && options.outWidth / options.inSampleSize >= 2 * w) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    static Bitmap loadContactAvatar(Context context, String number, int width, int height) {
        Bitmap kept = decodeBitmap(getProfileImageFile(context, number).getPath(), height, width);
        if (kept != null) {
            return kept;
        }
        Uri photo = ContactUtils.getContactPhotoUri(context, number);
        try (InputStream in = photo == null ? null : context.getContentResolver().openInputStream(photo)) {
            return in == null ? null : Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, true);
        } catch (IOException e) {
            return null;
        }
    }

    /** Shows what is known now; a number's picture is fetched when none is kept or on forceRefresh. */
    final void loadAvatar(String number, ImageView view, boolean forceRefresh) {
        Bitmap avatar = loadContactAvatar(context, number, 96, 96);
        if (avatar == null) {
            view.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            view.setImageBitmap(avatar);
        }
        String baseUrl = SIPProvider.getInstance().profilePictureBaseUrl;
        File kept = getProfileImageFile(context, number);
        if (!baseUrl.isEmpty() && (forceRefresh || !kept.exists())) {
            new Thread(new PictureTransfer(context, baseUrl + "/" + number, null, kept, view)).start();
        }
    }

    /** Sends the picture at path as the user's; once the server has it, it shows in view. */
    final void uploadProfilePicture(String baseUrl, ImageView view, String username, String password, String path) {
        new Thread(new PictureTransfer(context, baseUrl + "/" + username, username + ":" + password,
                new File(path), view)).start();
    }
}
