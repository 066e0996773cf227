package com.eltenix.audio;

import com.eltenix.audio.IAudioCallback;

interface IAudio {
    void registerCallback(IAudioCallback callback);
    void unRegisterCallback(IAudioCallback callback);
    void setAudioVolume(int volume);
    void setCompensationVolume(int channel, int value);
    int getCompensationVolume(int channel);
    void setMixerEnable(boolean mix);
    boolean getMixerEnable();
    void setBalanceSpeakerValue(int value);
    int getBalanceSpeakerValue();
    void setAudioEffectLoudness(int value);
    int getAudioEffectLoudness();
    void setAudioEffectSubwoofer(int value);
    int getAudioEffectSubwoofer();
    void setAudioEffectTreble(int value);
    int getAudioEffectTreble();
    void setAudioEffectMiddle(int value);
    int getAudioEffectMiddle();
    void setAudioEffectBass(int value);
    int getAudioEffectBass();
    void setAudioEffectSoftMute(boolean on);
    int[] getEqGains(int eqMode);
    void setAnalogMediaVolumePercent(int muteLevel);
    int getAnalogMediaVolumePercent();
}
