package com.almevik.kanjiquiz.util;

import android.content.Context;
import android.media.MediaPlayer;

public final class AppUtils {
    private AppUtils() {
    }

    /** Plays a raw sound resource once; does nothing where no player can be made for it. */
    public static void playSound(Context context, int soundResource) {
        MediaPlayer player = MediaPlayer.create(context, soundResource);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
