package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Profile pictures: a number's avatar is its contact's photo.
 */
public final class ProfilePictureManager {
    final Context context;

    ProfilePictureManager(Context context) {
        this.context = context;
    }

    /** The photo of the number's contact scaled to width by height, or null when it has none. */
    static Bitmap loadContactAvatar(Context context, String number, int width, int height) {
        Uri photo = ContactUtils.getContactPhotoUri(context, number);
        if (photo == null) {
            return null;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(photo);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IOException e) {
            return null;
        }
    }

    /** Shows the number's avatar, or the placeholder. Nothing is cached, so each load is fresh. */
    final void loadAvatar(String number, ImageView view, boolean forceRefresh) {
        Bitmap avatar = loadContactAvatar(context, number, 96, 96);
        if (avatar == null) {
            view.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            view.setImageBitmap(avatar);
        }
    }
}
