/*
 * Keeps the audio state in three id-keyed maps: effect parameters, per-channel volumes and EQ gain
 * arrays per mode. The constructor logs three Android stream volumes and registers a receiver that
 * copies media volume changes into the MEDIA_VOLUME parameter. It also seeds the channel volumes,
 * while parameters themselves arrive later through addParam. load restores writable parameters and
 * user EQ gains from SharedPreferences, and save writes one parameter back. apply pushes each
 * writable parameter to AudioManager, to setPosition or to the registered AudioInfoCallback; the
 * callback should be set before apply, and destroy must be called to unregister the receiver.
 */
package com.eltenix.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.util.SparseArray;

import com.eltenix.utils.Logcat;

public class AudioInfo {
    /**
     * Gain arrays keyed by EQ mode. Mode 1 is the array that the user-gain methods read, write,
     * load and save.
     */
    private SparseArray<int[]> mEqGains;
    private SparseArray<AudioEffectParam> mParams;
    private SparseArray<AudioInc.Channel> mVolumes;
    private AudioManager mAudioManager;
    private AndroidVolumeReceiver mAndroidVolumeReceiver;
    private Context mContext;
    private AudioInfoCallback mAudioInfoCallback;
    private SharedPreferences mSharedPreferences;
    private static final String PREFERENCE_NAME = "Audio";
    private static final String USER_EQ_GAIN = "UserEqGain";
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public AudioInfo(AudioManager mgr, Context context) {
        mEqGains = new SparseArray<int[]>();
        mParams = new SparseArray<AudioEffectParam>();
        mVolumes = new SparseArray<AudioInc.Channel>();
        mAndroidVolumeReceiver = new AndroidVolumeReceiver();
        mContext = context;
        mAudioManager = mgr;

        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        initAndroidVolume();
        initVolumes();
    }

    public void destroy() {
        mContext.unregisterReceiver(mAndroidVolumeReceiver);
    }

    /**
     * Returns true only when the parameter exists and its own set returns true; an unknown id is
     * logged and gives false. Callers use this result to decide whether to touch hardware, so
     * false means nothing happens downstream.
     */
    public boolean setParam(int id, int value) {
        boolean ret = false;
        AudioEffectParam param = getParam(id);
        if (param != null) {
            if(param.set(value))
                return true;
        } else {
            Logcat.d("Can not found audio param " + AudioEffectParam.Id.getName(id));
        }

        return ret;
    }

    /**
     * The first registration of an id wins, and a later addParam with the same id is ignored, so
     * values set before a repeated registration survive. updateParam is the way to replace a
     * parameter.
     */
    public void addParam(AudioEffectParam param) {
        if (param == null) {
            return;
        }
        if (getParam(param.mId) == null) {
            mParams.put(param.mId, param);
        }
    }

    public void updateParam(AudioEffectParam param) {
        if (param == null) {
            return;
        }
        int id = param.mId;
        mParams.delete(id);
        mParams.put(id, param);
    }

    public AudioEffectParam getParam(int id) {
        return mParams.get(id);
    }

    public void removeParam(int id) {
        mParams.delete(id);
    }

    public void clearParam() {
        mParams.clear();
    }

    /**
     * Seeds 15 channels, each ranging from 0 to 40 with a default of 15, which the log line
     * reports in dB. Only these channels can hold a volume; setChannelVolume on any other is
     * logged and refused.
     */
    private void initVolumes() {
        addChannelVolume(1);
        addChannelVolume(3);
        addChannelVolume(4);
        addChannelVolume(5);
        addChannelVolume(6);
        addChannelVolume(70);
        addChannelVolume(11);
        addChannelVolume(12);
        addChannelVolume(25);
        addChannelVolume(21);
        addChannelVolume(23);
        addChannelVolume(31);
        addChannelVolume(32);
        addChannelVolume(33);
        addChannelVolume(29);
    }

    private void addChannelVolume(int channel) {
        float def = 15.0f;
        mVolumes.put(channel, new AudioInc.Channel(channel, 0.0f, 40.0f, def));
        Logcat.d(AudioInc.Channel.getName(channel) + ":" + def + " dB");
    }

    public AudioInc.Channel getChannelVolume(int channel) {
        return mVolumes.get(channel);
    }

    public float getChannelVolumeValue(int channel) {
        float volume = 0;
        AudioInc.Channel ret = getChannelVolume(channel);
        if(null != ret){
            volume = ret.mValue;
        }
        return volume;
    }

    /**
     * Same contract as setParam: returns true only if the channel exists and its set returns true.
     */
    public boolean setChannelVolume(int channel, float value) {
        boolean ret = false;
        AudioInc.Channel param = getChannelVolume(channel);
        if (param != null) {
           if(param.set(value))
               return true;
        } else {
            Logcat.d("Can not found channel " + AudioInc.Channel.getName(channel));
        }

        return ret;
    }

    /**
     * Goes through each channel's own set, so whatever that method enforces also applies to the
     * defaults.
     */
    public void resetChannelVolume() {
        for (int i = 0; i < mVolumes.size(); i++) {
            AudioInc.Channel param = mVolumes.valueAt(i);
            if(null != param){
                param.set(param.mDefault);
            }
        }
    }

    public boolean isChannelVolumeAvailable(int channel) {
        return getChannelVolume(channel) != null;
    }

    /**
     * Only parameters already added are restored, so addParam must come first. Each writable
     * parameter is read from the preference named by its decimal id, falling back to its default,
     * and is assigned to mValue directly without its set. Band gains are then read from keys
     * UserEqGain0, UserEqGain1 and so on, defaulting to 0; with no EQ_BAND_COUNT parameter the
     * count is 0 and no band is read. Nothing is pushed to hardware here.
     */
    public void load() {
        int size = mParams.size();
        for (int i = 0; i < size; i++) {
            AudioEffectParam param = mParams.valueAt(i);
            if (!param.isReadOnly()) {
                param.mValue = mSharedPreferences.getInt(String.valueOf(param.mId), param.mDefault);
                Logcat.d("param " + AudioEffectParam.Id.getName(param.mId) + " = " + param.mValue);
            }
        }

        int eqBandCount = getEqBandCount();
        for (int i = 0; i < eqBandCount; i++) {
            int gain = mSharedPreferences.getInt(USER_EQ_GAIN + String.valueOf(i), 0);
            setUserEqGain(i, gain);
        }
    }

    public void save(int id) {
        // The mute state is not persisted
        if(id == AudioEffectParam.Id.MUTE)
            return;

        // Uses the same key scheme as load. Editor.apply writes asynchronously, and an unknown id
        // still commits an empty edit.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        AudioEffectParam param = getParam(id);
        if (param != null) {
            editor.putInt(String.valueOf(param.mId), param.mValue);
        }
        editor.apply();
    }

    /**
     * Writes every band of the mode-1 array under UserEqGain plus its index, matching the keys
     * load reads.
     */
    public void saveUserEqGain() {
        int[] gains = mEqGains.get(1);
        if(gains == null){
            Logcat.d("Can not found user eq gains");
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        for (int i = 0; i < gains.length; i++) {
            editor.putInt(USER_EQ_GAIN + String.valueOf(i), gains[i]);
        }
        editor.apply();
    }

    public int[] getEqGains(int mode) {
        return mEqGains.get(mode);
    }

    public void setEqGains(int mode, int[] gains) {
        // The array itself is stored, so later setUserEqGain writes on mode 1 also change the
        // caller's array.
        mEqGains.put(mode, gains);
    }

    /**
     * Each band gain of the chosen mode is copied into its band parameter and saved at once. A
     * mode with no gain array changes only EQ_MODE.
     */
    public void setEqMode(int mode) {
        setParam(AudioEffectParam.Id.EQ_MODE, mode);
        Logcat.d("to " + AudioEffectParam.EqMode.getName(mode));
        int[] gains = getEqGains(mode);
        if (gains != null) {
        for (int i = 0; i < gains.length; i++) {
            int id = AudioEffectParam.Id.getEqGainId(i);
            setParam(id, gains[i]);
            save(id);
        }
    }
    }

    /**
     * Switches EQ_MODE to 1. Only if that setter returns true, the current band parameter values
     * are copied into the mode-1 array, so the gains in effect become the user gains. A band whose
     * parameter is missing keeps its old user gain.
     */
    public void quitBuildInEqMode() {
        if(!setParam(AudioEffectParam.Id.EQ_MODE, 1)) return;

        int eqBandCount = getEqBandCount();
        for (int i = 0; i < eqBandCount; i++) {
            AudioEffectParam param = getParam(AudioEffectParam.Id.getEqGainId(i));
            if (param != null) {
                setUserEqGain(i, param.mValue);
            }
        }
    }

    /**
     * Returns 0 when EQ_BAND_COUNT was never registered, which turns the band loops in load and
     * quitBuildInEqMode into no-ops.
     */
    public int getEqBandCount() {
        AudioEffectParam param = getParam(AudioEffectParam.Id.EQ_BAND_COUNT);
        if (param == null) {
            return 0;
        }

        return param.mValue;
    }

    /**
     * Writes in place into the mode-1 array. A missing array, or an index outside 0 to length
     * minus 1, is logged and ignored.
     */
    public void setUserEqGain(int band, int gain) {
        int[] gains = mEqGains.get(1);
        if (gains == null) {
            Logcat.d("Can not found user eq gains");
            return;
        }

        if (band < 0 || band >= gains.length) {
            Logcat.d("Eq band out of range " + band);
            return;
        }
        gains[band] = gain;
    }

    private class AndroidVolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the stored MEDIA_VOLUME follows the system change; it is neither saved nor sent
            // to the callback here.
            String action = intent.getAction();

            if (VOLUME_CHANGED_ACTION.equals(action)) {
                int mediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                boolean ret = setParam(AudioEffectParam.Id.MEDIA_VOLUME, mediaVolume);
                if(ret){
                    Logcat.d("STREAM_MUSIC volume " + mediaVolume);
                }
            }
        }
    }

    /**
     * Registration happens on every construction and is undone only by destroy.
     */
    private void initAndroidVolume() {
        int streamType = AudioManager.STREAM_MUSIC;
        int max = mAudioManager.getStreamMaxVolume(streamType);
        int cur = mAudioManager.getStreamVolume(streamType);
        Logcat.d("Media Volume " + cur + "(max = " + max + ")");

        // Navigation stream of the platform
        streamType = 10;
        max = mAudioManager.getStreamMaxVolume(streamType);
        cur = mAudioManager.getStreamVolume(streamType);
        Logcat.d("Navigation Volume " + cur + "(max = " + max + ")");

        // TTS stream of the platform
        streamType = 9;
        max = mAudioManager.getStreamMaxVolume(streamType);
        cur = mAudioManager.getStreamVolume(streamType);
        Logcat.d("TTS Volume " + cur + "(max = " + max + ")");
        IntentFilter filter = new IntentFilter(VOLUME_CHANGED_ACTION);
        mContext.registerReceiver(mAndroidVolumeReceiver, filter);
    }

    /**
     * Receives each parameter that apply does not handle itself. AudioImpl implements it by
     * forwarding the parameter to the platform.
     */
    public interface AudioInfoCallback {
        void setAudioEffectParam(int id, int value);
    }
    public void setAudioInfoCallback(AudioInfoCallback callback) {
        mAudioInfoCallback = callback;
    }

    /**
     * Runs over the writable parameters in ascending id order, and ids 12 and 13 are skipped
     * outright. ANALOG_MEDIA_PERCENT and MIXER are left alone here and reach the device only
     * through AudioImpl's ducking path. The three stream volumes go straight to AudioManager with
     * flags 0, so no volume UI is shown. POSITION goes to setPosition; everything else goes to the
     * callback and is dropped if none is set.
     */
    public void apply() {
        int size = mParams.size();
        for (int i = 0; i < size; i++) {
            AudioEffectParam param = mParams.valueAt(i);
            if (param.isReadOnly()) {
                continue;
            }
            if(param.mId == 12 || param.mId == 13)
                continue;

            Logcat.d(param.getName() + ": " + param.mValue);
             switch (param.mId) {
                 case AudioEffectParam.Id.ANALOG_MEDIA_PERCENT:
                     case AudioEffectParam.Id.MIXER:
                         break;
                 case AudioEffectParam.Id.MEDIA_VOLUME:
                         mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, param.mValue, 0);
                         break;
                 case AudioEffectParam.Id.NAVI_VOLUME:
                         mAudioManager.setStreamVolume(10, param.mValue, 0);
                         break;
                 case AudioEffectParam.Id.TTS_VOLUME:
                         mAudioManager.setStreamVolume(9, param.mValue, 0);
                         break;
                 case AudioEffectParam.Id.POSITION:
                         setPosition(param.mValue);
                         break;
                    default:
                if (mAudioInfoCallback != null)
                    mAudioInfoCallback.setAudioEffectParam(param.mId, param.mValue);

                break;
            }

        }
    }

    /**
     * Places a listening point at one of four off-centre spots for positions 0 to 3, or at the
     * middle for 4; any other value is logged and leaves the point at the middle. The four speaker
     * corners sit at plus or minus 2 on each axis.
     */
    public void setPosition(int position) {
        Logcat.d("to ", AudioEffectParam.Position.getName(position));
        float W = 1.6f;
        Point fl = new Point(2, -2);   // Front left
        Point fr = new Point(-2, -2);  // Front right
        Point rl = new Point(2, 2);    // Rear left
        Point rr = new Point(-2, 2);   // Rear right
        Point ct = new Point(0, 0);    // Center

        switch (position) {
            case 0:
                ct.x = -1;
                ct.y = -1;
                break;
            case 1:
                ct.x = 1;
                ct.y = -1;
                break;
            case 2:
                ct.x = -1;
                ct.y = 1;
                break;
            case 3:
                ct.x = 1;
                ct.y = 1;
                break;
            case 4:
                ct.x = 0;
                ct.y = 0;
                break;
            default:
                Logcat.e("Unknown position " + position);
                break;
        }

        // Worked example for position 0, point (-1,-1). Front left (2,-2) is sqrt(10) ≈ 3.16 away,
        // front right sqrt(2) ≈ 1.41, rear left sqrt(18) ≈ 4.24 and rear right sqrt(10) ≈ 3.16, so
        // the maximum found below is about 4.24. Position 4 puts all four corners at sqrt(8) ≈
        // 2.83.
        SparseArray<Float> distances = new SparseArray<Float>();
        distances.put(0, getDistance(fl, ct));
        distances.put(1, getDistance(fr, ct));
        distances.put(2, getDistance(rl, ct));
        distances.put(3, getDistance(rr, ct));
        float maxDistance = 0;
        for (int i = 0; i < distances.size(); i++) {
            float value = distances.valueAt(i);
            if (value > maxDistance) {
                maxDistance = value;
            }
        } // Maximum distance field D1

        float C = 340f; // Speed of sound
        for (int i = 0; i < distances.size(); i++) {
            float distance = distances.valueAt(i);
            float D2 = maxDistance - distance; // Distance difference field
            float L = D2 * W / 4.0f;
        }
    }

    /**
     * Euclidean distance; the squared sum is computed in int arithmetic before the square root.
     */
    private float getDistance(Point a, Point b) {
        float x = (a.x - b.x) * (a.x - b.x) +
                  (a.y - b.y) * (a.y - b.y);
        return (float) Math.sqrt(x);
    }
}
