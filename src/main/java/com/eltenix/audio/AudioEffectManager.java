/*
 * Client for the audio effect service reached through the eltenix_manager binder. getService looks
 * the service up once and keeps the IAudio proxy in a static field shared by all instances; each
 * setter and getter fetches that proxy and makes one remote call. The constructor registers
 * mAudioCallback with the service; callbacks arrive on binder threads, pass through a per-instance
 * cache that drops repeated values, and are posted on EventBus, whose main-thread subscribers hand
 * them to the AudioListener. So the listener hears only of changes, and only on the main thread.
 */
package com.eltenix.audio;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.SparseIntArray;

import com.eltenix.EltenixManager;
import com.eltenix.EltenixServer;
import com.eltenix.IEltenixManager;
import com.eltenix.utils.EventBusUtil;
import com.eltenix.utils.Logcat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioEffectManager {

	private Context    mContext;
	private EventBusUtil mEventBus = null;
	private AudioListener mAudioListener = null;
	/**
	 * Static, so one proxy lookup serves every AudioEffectManager in the process; stays null until
	 * a lookup succeeds.
	 */
	private static IAudio 	msAudioInterface = null;
	private AdStatus mAdStatus;


    public interface AudioListener{
		void onVolumeChanged(int index, int value);
		void onMuteChanged(boolean mute, int value);
    }

	/**
	 * The listener may be null; the subscriber methods then drop events. Registration is wrapped
	 * in catch Exception, so a failed lookup or remote error still leaves a usable object that
	 * simply gets no callbacks.
	 */
	public AudioEffectManager(Context context, AudioListener listener, String reason) {
		mContext = context;
		mAudioListener = listener;
		mEventBus = new EventBusUtil(this, true);
		IAudio audioEffect = getService();
		try {
			audioEffect.registerCallback(mAudioCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logcat.d(reason + "create AudioEffect!");
	}

	/**
	 * Not synchronized, so two threads may both do the lookup; the field holds whichever result is
	 * written last. A failed lookup leaves it null and the next call tries again.
	 */
	private static IAudio getService() {
		if(msAudioInterface != null)
		{
			return msAudioInterface;
		}

		try {
			EltenixServer jacServer = new EltenixServer(null, IEltenixManager.Stub.asInterface(
					ServiceManager.getService(EltenixManager.JAC_SERVICE)));

			msAudioInterface = IAudio.Stub.asInterface(jacServer.getAudioInterface());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return msAudioInterface;
	}

	/**
	 * If getService returns null, audio is null and the call throws NullPointerException, which
	 * the RemoteException catch does not absorb; the same holds for every wrapper below.
	 */
	public void setAudioVolume(int percent)
	{
		IAudio audio = getService();
		try {
			audio.setAudioVolume(percent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setCompensationVolume(int channelId,int percent)
	{
		IAudio audio = getService();
		try {
			audio.setCompensationVolume(channelId, percent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the remote call throws, the same as a real reading of 0; the other int
	 * getters behave alike.
	 */
	public int getCompensationVolume(int channelId)
	{
		IAudio audio = getService();
		int compensationValue = 0;
		try {
			compensationValue = audio.getCompensationVolume(channelId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return compensationValue;
	}


	public void setMixerEnable(boolean enable) {
		IAudio audio = getService();
		try {
			audio.setMixerEnable(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean getMixerEnable(){
		IAudio audio = getService();
		boolean bret = false;
		try {
			bret = audio.getMixerEnable();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bret;
	}

	public void setAudioEffectSoftMute(boolean bmute)
	{
		IAudio audio = getService();
		try {
			audio.setAudioEffectSoftMute(bmute);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setAnalogMediaVolumePercent(int percent)
	{
		IAudio audio = getService();
		try {
			audio.setAnalogMediaVolumePercent(percent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int getAnalogMediaVolumePercent()
	{
		IAudio audio = getService();
		int volume = 0;
		try {
			volume = audio.getAnalogMediaVolumePercent();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return volume;
	}

	public void setBalanceSpeakerValue(int value)
	{
		IAudio audio = getService();
		try {
			audio.setBalanceSpeakerValue(value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int getBalanceSpeakerValue(){
		IAudio audio = getService();
		int value = 0;
		try {
			value = audio.getBalanceSpeakerValue();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setAudioEffectLoudness(int loudness)
	{
		IAudio audio = getService();
		try {
			audio.setAudioEffectLoudness(loudness);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int getAudioEffectLoudness(){
		int bret = 0;
		IAudio audio = getService();
		try {
			bret = audio.getAudioEffectLoudness();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bret;
	}

	public void setAudioEffectSubwoofer(int subwoof){
		IAudio audio = getService();
		try {
			audio.setAudioEffectSubwoofer(subwoof);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int getAudioEffectSubwoofer(){
		IAudio audio = getService();
		int subwoof = 0;
		try {
			subwoof = audio.getAudioEffectSubwoofer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return subwoof;
	}

	public void setAudioEffectTreble(int treble){
		IAudio audio = getService();
		try {
			audio.setAudioEffectTreble(treble);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int getAudioEffectTreble(){
		IAudio audio = getService();
		int treble = 0;
		try {
			treble = audio.getAudioEffectTreble();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return treble;
	}

	public void setAudioEffectMiddle(int middle){
		IAudio audio = getService();
		try {
			audio.setAudioEffectMiddle(middle);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int getAudioEffectMiddle(){
		IAudio audio = getService();
		int middle = 0;
		try {
			middle = audio.getAudioEffectMiddle();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return middle;
	}

	public void setAudioEffectBass(int bass){
		IAudio audio = getService();
		try {
			audio.setAudioEffectBass(bass);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int getAudioEffectBass(){
		IAudio audio = getService();
		int bass = 0;
		try {
			bass = audio.getAudioEffectBass();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bass;
	}

	/**
	 * Returns null if the remote call fails, so callers must check before indexing.
	 */
	public int[] getEqGains(int eqMode){
		int[] values = null;
		IAudio audio = getService();
		try {
			values = audio.getEqGains(eqMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Runs on binder threads, so it only filters and posts; listener calls happen later on the
	 * main thread through the subscribers below.
	 */
	private IAudioCallback mAudioCallback = new IAudioCallback.Stub() {
		@Override
		public void onVolumeChanged(int id, int value){
			Logcat.d(AudioEffectParam.Id.getName(id) + " : " + value);
			// updateCache returns true only for a new id or a changed value, so a repeated (id,
			// value) pair never reaches the listener.
			if (getAdStatus().updateCache(id, value)) {
				post(new AudioInc.EventVolumeChanged(id, value));
			}
		}

		@Override
		public void onMuteChanged (boolean isMute, int value){
			// mute state is cached under id 1
			if (getAdStatus().updateCache(AudioEffectParam.Id.MUTE, isMute ? 1 : 0)) {
				post(new AudioInc.EventMuteChanged(isMute, value));
			}
		}
	};

	/**
	 * ThreadMode.MAIN makes EventBus deliver this on the Android main thread, so the listener may
	 * touch UI.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVolumeChanged(AudioInc.EventVolumeChanged ev) {
		if (mAudioListener != null) {
			mAudioListener.onVolumeChanged(ev.mId, ev.mValue);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMuteChanged(AudioInc.EventMuteChanged ev) {
		if (mAudioListener != null) {
			mAudioListener.onMuteChanged(ev.mMute, ev.mSource);
		}
	}

	public void post(Object ev) {
		if (mEventBus != null) {
			mEventBus.post(ev);
		}
	}
	
	public void postSticky(Object ev) {
		if (mEventBus != null) {
			mEventBus.postSticky(ev);
		}
	}

	/**
	 * Synchronized on the outer instance so concurrent binder callbacks create only one AdStatus.
	 */
	private synchronized AdStatus getAdStatus() {
		if (mAdStatus == null) {
			mAdStatus = new AdStatus();
		}
		return mAdStatus;
	}

	private class AdStatus {
		private SparseIntArray mValueCaches = new SparseIntArray();

		/**
		 * Synchronized because callbacks for different ids may arrive at once. Example: (3, 10)
		 * stores and returns true, (3, 10) again returns false, (3, 12) overwrites and returns
		 * true.
		 */
		public synchronized boolean updateCache(int id, int value) {
			if (mValueCaches == null) {
				return false;
			}
			
			if (mValueCaches.indexOfKey(id) >= 0 && value == mValueCaches.get(id)) {
				return false;
			}
			
			mValueCaches.put(id, value);
			return true;
		}
	}
}
