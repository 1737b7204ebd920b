package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Tells the user that the picture server took the new profile picture ("uploadComplete").
 */
final class UploadCompleteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Toast.makeText(context, R.string.picture_uploaded, Toast.LENGTH_SHORT).show();
    }
}
