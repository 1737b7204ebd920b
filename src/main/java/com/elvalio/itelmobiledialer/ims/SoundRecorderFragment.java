/*
 * A fragment whose only view is a button that starts and stops a microphone recording into a new
 * AMR file in the app's external "recordings" folder. A non-null recorder marks a recording in
 * progress; every end goes through stop, which releases the recorder and reports to the host
 * activity, which must implement AudioRecordListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.File;
import java.io.IOException;

/**
 * The sound recorder: its button records from the microphone (AMR) and stops; the recording's
 * path goes to the hosting AudioRecordListener (null when nothing was recorded).
 */
public final class SoundRecorderFragment extends Fragment implements View.OnClickListener {
    MediaRecorder recorder;
    String path;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        button.setText(R.string.record);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public final void onClick(View view) {
        // A live recorder means this click ends the recording and reports its path.
        if (recorder != null) {
            stop(path);
            ((Button) view).setText(R.string.record);
            return;
        }
        recorder = new MediaRecorder();
        try {
            path = File.createTempFile("AUDIO_", ".amr", getActivity().getExternalFilesDir("recordings")).getPath();
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            ((Button) view).setText(R.string.stop_recording);
        } catch (IOException e) {
            // The recorder never started, so stop(null) only releases it and reports null.
            stop(null);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (recorder != null) {
            // Leaving the screen discards the recording: the host gets null, not the path.
            stop(null);
        }
    }

    private void stop(String recorded) {
        if (recorded != null) {
            recorder.stop();
        }
        recorder.release();
        recorder = null;
        ((AudioRecordListener) getActivity()).onAudioRecorded(recorded);
    }
}
