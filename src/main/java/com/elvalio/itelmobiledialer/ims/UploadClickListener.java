package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * The status screen's upload button: offers the camera and the gallery for a new profile picture.
 */
final class UploadClickListener implements View.OnClickListener {
    final ImsStatusFragment fragment;

    UploadClickListener(ImsStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ImsStatusFragment.chooseProfileImage(fragment);
    }
}
