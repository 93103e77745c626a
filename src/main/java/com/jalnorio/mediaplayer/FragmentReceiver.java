/*
 * Forwards every broadcast it receives to the fragment's refreshNetworkInfo and ignores the
 * intent's action and extras; which broadcasts arrive depends on how it is registered.
 */
package com.jalnorio.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FragmentReceiver extends BroadcastReceiver {

    final JalnorioMediaPlayerFragment fragment;

    FragmentReceiver(JalnorioMediaPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshNetworkInfo();
    }
}
