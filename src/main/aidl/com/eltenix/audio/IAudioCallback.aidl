package com.eltenix.audio;

interface IAudioCallback {
    void onVolumeChanged(int id, int value);
    void onMuteChanged(boolean mute, int value);
}
