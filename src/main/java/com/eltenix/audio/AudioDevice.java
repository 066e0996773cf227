/*
 * Java handle for one audio chip driven through the native Jancarhw library. The constructor
 * checks the volume range and optional dB curve, then calls nativeCreate, whose returned id every
 * later call passes back to the native side. Power, mixer, mute, volume, channel and parameter
 * methods are one-line forwards keyed by that id, and destroy hands it to nativeDestroy.
 */
package com.eltenix.audio;

import android.util.Log;

public class AudioDevice {
	private static final String TAG = "AudioDevice";
	static {
		System.loadLibrary("Jancarhw");
	}

	private int        mId;
	private int        mVolumeMin;
	private int        mVolumeMax;

	public AudioDevice(int chipId, int busIndex, int resetGpio, int volumeMin, int volumeMax, float[] dBCurve) {
		mId = 0;
		mVolumeMin = 0;
		mVolumeMax = 0;

		mVolumeMin = volumeMin;
		mVolumeMax = volumeMax;
		
		// The do-while(false) body runs once. A bad chipId or busIndex is only logged; the curve
		// checks instead set bDoNotWork, which drops the curve but still lets the device be
		// created.
		do {
			boolean bDoNotWork = false;
			
			if (chipId < 0 || busIndex < 0) {
				Log.e(TAG, "audio device chip id " + AudioInc.ChipId.getName(chipId) + " or i2c bus index " + busIndex + " not valid");
			}
			
			if (mVolumeMax <= mVolumeMin) {
				bDoNotWork = true;
				Log.w(TAG, "Set " + AudioInc.ChipId.getName(chipId) + " volume curve failed: max(" + mVolumeMax + ") <= min(" + mVolumeMin + ")");
			}
			
			if (null != dBCurve) {
				int dataCount = dBCurve.length;
				if (dataCount <= 1) {
					bDoNotWork = true;
					Log.w(TAG, "Set " + AudioInc.ChipId.getName(chipId) + " volume curve failed: length 0");
				}
				
				// The curve needs one entry per volume step: with min 0 and max 30 it must hold 31
				// values.
				if (dataCount != mVolumeMax - mVolumeMin + 1) {
					bDoNotWork = true;
					Log.w(TAG, "Set " + AudioInc.ChipId.getName(chipId) + " volume curve failed: invalid length(" + dataCount + ")");
				}
				
				// Checks every pair, so the curve must be strictly increasing; each offending pair
				// logs its own warning, e.g. {0, -3, -6} logs three.
				for (int i = 0; i < dataCount - 1; i++) {
					for (int j = i + 1; j < dataCount; j++) {
						if (dBCurve[i] >= dBCurve[j]) {
							bDoNotWork = true;
							Log.w(TAG, "Set " + AudioInc.ChipId.getName(chipId) + " volume curve failed: buf[" + i + "] >= buf[" + j + "]");
						}
					}
				}
			}
			
			if (bDoNotWork && null != dBCurve) {
				dBCurve = null;
			}
		} while(false);
		
		// A null dBCurve reaches nativeCreate either because none was given or because a check
		// failed.
		mId = nativeCreate(chipId, busIndex, resetGpio, mVolumeMin, mVolumeMax, dBCurve);
		Log.e(TAG, "create audio device " + AudioInc.ChipId.getName(chipId) + ", i2c bus index " + busIndex + ", slotId " + mId);
	}

	native private int nativeCreate(int chipId, int i2c, int reset, int volMin, int volMax, float[] dBCurve);

	native private void nativeDestroy(int id);

	native private void nativePowerOn(int id);
	native private void nativePowerOff(int id);

	native private void nativeSwitchChannelTo(int id, int index);

	native private void nativeSetParam(int id, int param, int value);

	native private void nativeSetMixer(int id, boolean enable);
	native private void nativeSetMediaVolumePercent(int id, int percent);
	native private void nativeSetSoftMute(int id, boolean bmute);
	native private void nativeSetVolume(int id, int value);

	/**
	 * Returns mId, the value nativeCreate returned, not the chipId given to the constructor.
	 */
	public int getChipId() {
		return mId;
	}
	
	public int getVolumeMin() {
		return mVolumeMin;
	}
	
	public int getVolumeMax() {
		return mVolumeMax;
	}

	public void destroy() {
		nativeDestroy(mId);
	}

	public void powerOn() {
		nativePowerOn(mId);
	}
	
	public void powerOff() {
		nativePowerOff(mId);
	}

	public void setMixer(boolean enable) {
		nativeSetMixer(mId, enable);
	}
	
	public void setMediaVolumePercent(int percent) {
		nativeSetMediaVolumePercent(mId, percent);
	}

	public void setSoftMute(boolean bmute) {
		nativeSetSoftMute(mId, bmute);
	}

	public void setVolume(int dB) {
		nativeSetVolume(mId, dB);
	}
	
	public void switchChannelTo(int index) {
		nativeSwitchChannelTo(mId, index);
	}
	
	public void setParam(int param, int value) {
		nativeSetParam(mId, param, value);
	}
}
