package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Cancel of the set-status dialog: the note stays as it was.
 */
final class CancelStatusListener implements DialogInterface.OnClickListener {
    CancelStatusListener(ImsStatusFragment fragment) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
