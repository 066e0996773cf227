/*
 * Serves the IAudio binder interface by pairing a parameter store, AudioInfo, with the hardware
 * layer, AudioPlatform. The constructor builds both, registers itself as AudioInfo's callback and
 * runs AudioPlatform.init, which registers default parameters and pushes them out. Most setters
 * write to AudioInfo first and reach the platform only when AudioInfo's setter returns true.
 * Volume and mute changes are then reported to the single registered IAudioCallback. Focus events
 * decide which channel AudioPlatform routes to and whether the mixer is on. The platform's current
 * channel decides which stored volume is live.
 */
package com.eltenix.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;

import com.eltenix.utils.Logcat;

public class AudioImpl extends IAudio.Stub implements AudioInfo.AudioInfoCallback {
    private IAudioCallback mIAudioCallback = null;
    private AudioInfo mAudioInfo;
    private AudioManager mAudioManager;
    private AudioPlatform mAudioPlatform;
    public AudioImpl(Context context){
        Logcat.d("onCreate start");
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mAudioInfo = new AudioInfo(mAudioManager, context);
        // The callback must be in place before init below. Init ends in AudioInfo.apply, which
        // hands most parameters to setAudioEffectParam, and mAudioPlatform is already assigned by
        // then, so those calls reach the device.
        mAudioInfo.setAudioInfoCallback(this);

        mAudioPlatform = new AudioPlatform(mAudioInfo);
        mAudioPlatform.init();
        Logcat.d("onCreate end");
    }
    /**
     * Returns true unless a step throws, in which case the trace is printed and false is returned.
     * Only a gain and a transient loss that allows ducking change routing; the other focus codes
     * leave routing as it is and still return true.
     */
    public boolean onAudioFocus(int focusChange, int stream, String packageName){
        try {
            AudioInc.JacAudioStream.nativeToType(stream);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    setAudioFocusGain(stream);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    setAudioTransientDuck(stream);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Stores the volume for any known channel, but drives the device and notifies listeners only
     * when that channel is the one currently routed. For example, with music routed, setVolume(11,
     * 20) just stores 20 for channel 11; a later switchAudioTo(11) reads it back through
     * applyChannelVolume. A false return from AudioInfo's setter, such as for an unknown channel,
     * leaves everything unchanged.
     */
    public void setVolume(int channel, int value) {
        if(mAudioInfo != null && mAudioPlatform != null){
            boolean ret = mAudioInfo.setChannelVolume(channel, value);
            int curChannel = mAudioPlatform.getCurChannel();
            if(ret && curChannel == channel){
                mAudioPlatform.setVolume(value);
                onEventVolumeChanged(channel, value);
            }
        }
    }

    /**
     * MUTE is a boolean parameter stored as 1 or 0, and AudioInfo.save skips it.
     */
    public void setMute(boolean mute) {
        if(mAudioInfo != null && mAudioPlatform != null) {
            boolean ret = mAudioInfo.setParam(AudioEffectParam.Id.MUTE, mute ? 1 : 0);
            if(ret){
                mAudioPlatform.setMute(mute);
                onEventMuteChanged(mute);
            }
        }
    }

    @Override
    public void setAudioEffectParam(int id, int value){
        if(mAudioPlatform != null) {
            mAudioPlatform.setParam(id, value);
        }
    }

    public void setAudioFocusGain(int audioChannel) {
        Logcat.d("AUDIOFOCUS_GAIN");
        if(mAudioPlatform != null){
            // Mixing is disabled first, so a focus gain leaves the mixer off whatever the MIXER
            // setting says. switchAudioTo returns early when the channel is already current, but
            // the mixer change above still happens.
            mAudioPlatform.setAudioMixer(false);
            mAudioPlatform.switchAudioTo(audioChannel);
        }
    }

    public void setAudioTransientDuck(int stream) {
        Logcat.d("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
        if(mAudioPlatform != null){
            // Mix the media with the new channel only when mixing is enabled
            if(getParam(AudioEffectParam.Id.MIXER) == 1){
                mAudioPlatform.setAnalogMediaVolumePercent(getParam(AudioEffectParam.Id.ANALOG_MEDIA_PERCENT));
                mAudioPlatform.setAudioMixer(true);
            }
            // The switch happens whether or not mixing is on; with mixing off, only the routing
            // and the new channel's stored volume change.
            mAudioPlatform.switchAudioTo(stream);
        }
    }

    @Override
    public void registerCallback(IAudioCallback callback) throws RemoteException {
        // Only one listener is kept, so a second registration replaces the first.
        mIAudioCallback = callback;
    }

    @Override
    public void unRegisterCallback(IAudioCallback callback) throws RemoteException {
        // The argument is ignored, so unregistering any callback drops whichever one is
        // registered.
        mIAudioCallback = null;
    }

    @Override
    public void setAudioVolume(int volume) throws RemoteException {
        if(mAudioPlatform != null){
            // Applies to whatever channel the platform is routed to at the moment of the call.
            setVolume(mAudioPlatform.getCurChannel(), volume);
        }
    }

    @Override
    public void setCompensationVolume(int channel, int value) throws RemoteException {
        setVolume(channel, value);
    }

    @Override
    public int getCompensationVolume(int channel) throws RemoteException {
        if(mAudioInfo != null) {
            // Channel volumes are floats, and the cast truncates them. Both an unknown channel and
            // a missing store give 0.
            return (int) mAudioInfo.getChannelVolumeValue(channel);
        }
        return 0;
    }

    @Override
    public void setMixerEnable(boolean mix) throws RemoteException {
        if(mAudioInfo != null) {
            // Only the stored setting changes. The device mixer is switched on later by
            // setAudioTransientDuck when it finds MIXER equal to 1.
            mAudioInfo.setParam(AudioEffectParam.Id.MIXER, mix ? 1 : 0);
        }
    }

    @Override
    public boolean getMixerEnable() throws RemoteException {
        return getParam(AudioEffectParam.Id.MIXER) == 1;
    }

    @Override
    public void setBalanceSpeakerValue(int value) throws RemoteException {
        setParam(AudioEffectParam.Id.BALANCE, value);
    }

    @Override
    public int getBalanceSpeakerValue() throws RemoteException {
        return getParam(AudioEffectParam.Id.BALANCE);
    }

    @Override
    public void setAudioEffectLoudness(int value) throws RemoteException {
        setParam(AudioEffectParam.Id.LOUDNESS, value);
    }

    @Override
    public int getAudioEffectLoudness() throws RemoteException {
        return getParam(AudioEffectParam.Id.LOUDNESS);
    }

    @Override
    public void setAudioEffectSubwoofer(int value) throws RemoteException {
        setParam(AudioEffectParam.Id.SUBWOOFER, value);
    }

    @Override
    public int getAudioEffectSubwoofer() throws RemoteException {
        return getParam(AudioEffectParam.Id.SUBWOOFER);
    }

    @Override
    public void setAudioEffectTreble(int value) throws RemoteException {
        setParam(AudioEffectParam.Id.TREBLE, value);
    }

    @Override
    public int getAudioEffectTreble() throws RemoteException {
        return getParam(AudioEffectParam.Id.TREBLE);
    }

    @Override
    public void setAudioEffectMiddle(int value) throws RemoteException {
        setParam(AudioEffectParam.Id.MIDDLE, value);
    }

    @Override
    public int getAudioEffectMiddle() throws RemoteException {
        return getParam(AudioEffectParam.Id.MIDDLE);
    }

    @Override
    public void setAudioEffectBass(int value) throws RemoteException {
        setParam(AudioEffectParam.Id.BASS, value);
    }

    @Override
    public int getAudioEffectBass() throws RemoteException {
        return getParam(AudioEffectParam.Id.BASS);
    }

    @Override
    public void setAudioEffectSoftMute(boolean on) throws RemoteException {
        setMute(on);
    }

    @Override
    public int[] getEqGains(int eqMode) throws RemoteException {
        // Returns the store's array for that mode, or null when no gains were set for it.
        return mAudioInfo.getEqGains(eqMode);
    }

    @Override
    public void setAnalogMediaVolumePercent(int muteLevel) throws RemoteException {
        if(mAudioInfo == null || mAudioPlatform == null) {
            return;
        }
        // The value is stored as ANALOG_MEDIA_PERCENT, registered by AudioPlatform with range 0 to
        // 100. It reaches the device only if the store's setter returns true.
        boolean ret = mAudioInfo.setParam(AudioEffectParam.Id.ANALOG_MEDIA_PERCENT, muteLevel);
        if(ret){
            mAudioPlatform.setAnalogMediaVolumePercent(muteLevel);
        }
    }

    @Override
    public int getAnalogMediaVolumePercent() throws RemoteException {
        return getParam(AudioEffectParam.Id.ANALOG_MEDIA_PERCENT);
    }


    public void onEventVolumeChanged(int channel, int volume) {
        // Reading the field once into a local means an unRegisterCallback between the null check
        // and the call cannot cause a null dereference.
        IAudioCallback callback = mIAudioCallback;
        if (callback == null) {
            return;
        }
        try {
            callback.onVolumeChanged(channel, volume);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onEventMuteChanged(boolean mute) {
        Logcat.d("onEventMuteChanged event:" + mute);
        IAudioCallback callback = mIAudioCallback;
        if (callback == null) {
            return;
        }
        try {
            // The platform's current channel is passed along with the mute state.
            callback.onMuteChanged(mute,mAudioPlatform.getCurChannel());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared by the effect setters above: the value is stored first, then the same id and value go
     * to the platform only when the store's setter returns true. mAudioPlatform is not
     * null-checked here; this relies on the constructor having assigned it.
     */
    private void setParam(int id, int value) {
        if(mAudioInfo != null) {
            boolean ret = mAudioInfo.setParam(id, value);
            if(ret){
                mAudioPlatform.setParam(id, value);
            }
        }
    }

    private int getParam(int id) {
        // A missing store or an unknown id yields 0, which getMixerEnable reads as disabled.
        int ret = 0;
        if(mAudioInfo != null) {
            AudioEffectParam param =  mAudioInfo.getParam(id);
            if (param != null) {
                ret = param.mValue;
            }
        }
        return ret;
    }
}
