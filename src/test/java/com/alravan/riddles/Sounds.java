package com.alravan.riddles;

import org.robolectric.shadows.ShadowMediaPlayer;

/** Host set-up: Robolectric's MediaPlayer plays only the sources it is told of. */
final class Sounds {

    static void register() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }
}
