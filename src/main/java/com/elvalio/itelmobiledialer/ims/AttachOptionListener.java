package com.elvalio.itelmobiledialer.ims;

/**
 * Told the attachment picked: 0 camera, 1 video, 2 gallery, 3 file, 4 none.
 */
public interface AttachOptionListener {
    void onAttachOptionSelected(int option);
}
