package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.FileNotFoundException;

/**
 * Profile pictures: a number's avatar is its contact's photo.
 */
public final class ProfilePictureManager {
    final Context context;

    ProfilePictureManager(Context context) {
        this.context = context;
    }

    static Bitmap loadContactAvatar(Context context, String number, int width, int height) {
        Uri photo = ContactUtils.getContactPhotoUri(context, number);
        try {
            return photo == null ? null : Bitmap.createScaledBitmap(BitmapFactory.decodeStream(
                    context.getContentResolver().openInputStream(photo)), width, height, true);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** Nothing is cached: each load is fresh. */
    final void loadAvatar(String number, ImageView view, boolean forceRefresh) {
        Bitmap avatar = loadContactAvatar(context, number, 96, 96);
        if (avatar == null) {
            view.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            view.setImageBitmap(avatar);
        }
    }
}
