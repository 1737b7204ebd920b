package com.elvalio.itelmobiledialer.ims;

/**
 * Told which emoticon of EmoticonHolder.emoticons the emoticon pad picked.
 */
public interface EmoticonSelectListener {
    void onEmoticonSelected(int position);
}
