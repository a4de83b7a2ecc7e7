/*
 * Handles broadcasts in one of two modes fixed at construction: mode 0 clears two shared flags
 * under a lock and then refreshes the debug settings, while any other mode maps HDMI audio plug
 * events into a shared state value.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.audio.AudioRouteState;
import app.ads.AdDebugSettings;

import com.google.android.gms.internal.ads.v20;
import com.google.android.gms.internal.ads.w20;

/**
 * Receiver with two modes: mode 0 resets the ad debug logging state, mode 1 tracks
 * HDMI audio plug state changes.
 */
public final class HdmiAudioReceiver extends BroadcastReceiver {
  public final int mode;

  public HdmiAudioReceiver() {
    this.mode = 1;
  }

  public HdmiAudioReceiver(int mode) {
    this.mode = 0;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    switch (this.mode) {
      case 0:
        synchronized (v20.b) {
          v20.c = false;
          v20.d = false;
          w20.g("Ad debug logging enablement is out of date.");
        }

        AdDebugSettings.refresh(context);
        break;
      default:
        if ("android.media.action.HDMI_AUDIO_PLUG".equals(intent.getAction())) {
          final int state = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", -1);
          // Plug state 0 is stored as 1 and state 1 as 2; a missing extra (default -1) or any
          // other value leaves the stored state unchanged.
          if (state == 0) {
            AudioRouteState.hdmiPlugState = 1;
          } else if (state == 1) {
            AudioRouteState.hdmiPlugState = 2;
          }
        }
    }
  }
}
