/*
 * Drives one DSP AudioDevice and remembers which channel is routed, starting from the music
 * stream. init creates and powers the device, registers the DSP's default parameters with
 * AudioInfo and has AudioInfo apply them. That routes most parameters back here through AudioImpl.
 * switchAudioTo chooses between two device inputs by channel and then loads that channel's stored
 * volume from AudioInfo. Device calls are skipped when no device exists.
 */
package com.eltenix.audio;

import android.media.AudioManager;

import com.eltenix.utils.Logcat;

public class AudioPlatform {

    private AudioDevice mAudioDevice;
    private AudioInfo mAudioInfo;
    /**
     * Ranges and defaults for the parameters registered in setAudioInfo. MIN_VOLUME and MAX_VOLUME
     * also give the device its volume range.
     */
    private static final int MIN_VOLUME = 0;
    private static final int MAX_VOLUME = 40;
    private static final int DEF_VOLUME = 33;
    private static final int DEF_LOUDNESS = 0;
    private static final int MIN_LOUDNESS = 0;
    private static final int MAX_LOUDNESS = 15;
    private static final int MIN_BASS_MIDDLE_TREBLE = -15;
    private static final int MAX_BASS_MIDDLE_TREBLE = 15;
    private static final int DEF_BASS = 15;
    private static final int DEF_MID = 15;
    private static final int DEF_TRE = 15;
    private static final int MIN_BALANCE_FADE = -7;
    private static final int MAX_BALANCE_FADE = 7;
    private static final int DEFAULT_BALANCE_FADE = 0;
    private static final int DEF_ANALOG_MEDIA_VOLUME_PERCENT = 10;

    private static final int AUDIO_DSP_I2C_INDEX = 0;
    /**
     * Starts at the music stream, so a first switchAudioTo(STREAM_MUSIC) returns early without
     * applying channel 3's stored volume.
     */
    private int mAudioChannel = AudioManager.STREAM_MUSIC;

    public static class InputChannel {
        public static final int MAIN_ARM_IN = 0;
        public static final int MAIN_2ND_IN = 1;
    }
 
    public AudioPlatform(AudioInfo info) {
        mAudioInfo = info;
    }

    public void init() {
        mAudioDevice = new AudioDevice(AudioInc.ChipId.DSP,AUDIO_DSP_I2C_INDEX,0,MIN_VOLUME,MAX_VOLUME,null);

        if(mAudioDevice != null)
        {
            // Power comes first, because setAudioInfo ends in AudioInfo.apply, whose parameter
            // writes reach this device through setParam.
            mAudioDevice.powerOn();
            setAudioInfo(AudioInc.ChipId.DSP);
            Logcat.d("init audio DSP finished");
        }
    }


    public void setTestAudioChannel(int channel) {

        if (mAudioDevice != null) {
            // The channel number is sent as a parameter id with value 0.
            mAudioDevice.setParam(channel, 0);
        }

    }
    private static final int AUDIO_SWITCH_UNMUTE_DELAY_MS = 1000;
    private static final int AUDIO_SWITCH_TO_PC_UNMUTE_DELAY_MS = 200;

    public void switchAudioTo(int channel) {
        
        if (channel == mAudioChannel) {
            Logcat.d("last channel is=" + mAudioChannel);
            return;
        }

        // The new channel is recorded before any device call, so getCurChannel reports it even
        // when no device exists.
        mAudioChannel = channel;
        Logcat.d(AudioInc.Channel.getName(channel));


        // Channels 11, 12, 21, 23 and 25 use the second input. Every other channel, including ones
        // AudioInfo does not know, uses the ARM input.
        switch (channel) {
            case 11:
            case 12:
            case 21:
            case 23:
            case 25:
                if (mAudioDevice != null)
                    mAudioDevice.switchChannelTo(InputChannel.MAIN_2ND_IN);
                break;

            default:
                if (mAudioDevice != null)
                    mAudioDevice.switchChannelTo(InputChannel.MAIN_ARM_IN);
                break;
        }

        // Each switch re-applies the new channel's stored volume. This is how setVolume calls made
        // while a channel was inactive take effect.
        applyChannelVolume(channel);
    }

    public int getCurChannel() {
        return mAudioChannel;
    }

    public void applyChannelVolume(int channel) {
        // The float volume is truncated to int, and a channel without a stored volume gets 0.
        if (mAudioInfo != null)
            setVolume((int)mAudioInfo.getChannelVolumeValue(channel));
    }

    public void setVolume(int volume) {

        if( mAudioDevice != null)
            mAudioDevice.setVolume(volume);
    }

    public void setParam(int id, int value) {

        if(mAudioDevice != null){
            mAudioDevice.setParam(id, value);
        }
    }

    public void setAnalogMediaVolumePercent(int percent) {
        if(mAudioDevice != null){
            mAudioDevice.setMediaVolumePercent(percent);
        }
    }

    public void setAudioMixer(boolean mix) {
        if(mAudioDevice != null) {
            mAudioDevice.setMixer(mix);
        }

    }

    public void setMute(boolean mute) {
        Logcat.d("to " + mute);
        if(mAudioDevice != null){
            mAudioDevice.setSoftMute(mute);
        }
    }

    private void requestInternalMute(int value){
        setMute(true);
    }  

    private void setAudioInfo(int chip){
        if(mAudioInfo == null){
            Logcat.d("setAudioInfo is null");
            return;
        }
        // Parameters are registered only for the DSP chip, but apply runs in any case. Because
        // addParam keeps the first registration of an id, calling this again leaves existing
        // values untouched.
        if(chip == AudioInc.ChipId.DSP) {
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.MEDIA_VOLUME, MIN_VOLUME, MAX_VOLUME, DEF_VOLUME));
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.NAVI_VOLUME, MIN_VOLUME, MAX_VOLUME, DEF_VOLUME));
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.TTS_VOLUME, MIN_VOLUME, MAX_VOLUME, DEF_VOLUME));

            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.MIXER, true));
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.MUTE, false));
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.ANALOG_MEDIA_PERCENT, 0, 100, DEF_ANALOG_MEDIA_VOLUME_PERCENT));

            int balanceFade = AudioEffectParam.getBalanceFadeCombine(DEFAULT_BALANCE_FADE, DEFAULT_BALANCE_FADE);
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.BALANCE, MIN_BALANCE_FADE, MAX_BALANCE_FADE, balanceFade));
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.LOUDNESS, MIN_LOUDNESS, MAX_LOUDNESS, DEF_LOUDNESS));
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.SUBWOOFER, false));
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.BASS, MIN_BASS_MIDDLE_TREBLE, MAX_BASS_MIDDLE_TREBLE, DEF_BASS));
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.MIDDLE, MIN_BASS_MIDDLE_TREBLE, MAX_BASS_MIDDLE_TREBLE, DEF_MID));
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.TREBLE, MIN_BASS_MIDDLE_TREBLE, MAX_BASS_MIDDLE_TREBLE, DEF_TRE));
            // POSITION ranges from 0 to 4 with 4 as the default, which setPosition treats as the
            // middle point.
            mAudioInfo.addParam(new AudioEffectParam(AudioEffectParam.Id.POSITION, 0, 4, 4));
        }
        mAudioInfo.apply();
    }
}
