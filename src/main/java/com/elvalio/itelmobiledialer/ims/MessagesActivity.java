/*
 * Lays out the messages screen and fills its two frames, the status fragment on top and the
 * conversation history below.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The messages tab: the own presence and picture above the conversations.
 */
public final class MessagesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
        // Only on a fresh start: after recreation the fragment manager restores both fragments
        // itself, so adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.status_frame, new ImsStatusFragment())
                    .add(R.id.history_frame, new ImsHistoryFragment()).commit();
        }
    }
}
