/*
 * Declares seek bar callbacks that report progress as a long instead of the int SeekBar itself
 * uses.
 */
package com.jalnorio.service;

import android.widget.SeekBar;

public interface SFPSaveRecordInterface {

    void progressChanged(SeekBar sk, long progress, boolean fromUser);

    void trackSeekBar(SeekBar sk, long progress);

    void afterTrackSeekbar(SeekBar sk, long progress);
}
