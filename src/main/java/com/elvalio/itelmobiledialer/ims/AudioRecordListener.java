package com.elvalio.itelmobiledialer.ims;

/**
 * Told the path of a finished sound recording (null when nothing was recorded).
 */
public interface AudioRecordListener {
    void onAudioRecorded(String path);
}
