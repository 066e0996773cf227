/*
 * Holds the current brake, back-car, mute, display, call, lamp, GIS, GPS-visible and power states.
 * A setter call pushes the new value as an int to each registered IJacState listener. Listeners
 * register with a binder, get a full snapshot right away, and are dropped when their process dies.
 * startObserve and stopObserve manage three broadcast receivers. One turns storage mounts into a
 * music source command. One counts GIS audio reports into setGis and forwards call status. One
 * forwards changes of the foreground package. The last two forward by pushing JacMessages to
 * jacSystem.
 */
package com.eltenix.state;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.eltenix.EltenixManagerService;
import com.eltenix.common.LogDebug;
import com.eltenix.common.LogUtils;
import com.eltenix.data.DataStore;
import com.eltenix.mediaprovider.CustomMediaStore;
import com.eltenix.source.JacMessage;
import com.eltenix.source.Page;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JacStateManager {
	private static final String TAG = "JacStateManager";
	/**
	 * Guards listJacStateListener during registration, removal and every notify loop; the state
	 * fields are written without it.
	 */
	private final Object LIST_LOCK = new Object();
	private Context context;
	private EltenixManagerService.JacSystem jacSystem;
	private LinkedList<JacStateDeathHandler> listJacStateListener = new LinkedList<JacStateDeathHandler>();
	private boolean bBrake = false;
	private boolean bBackCar = false;
	private boolean bMute = false;
	private boolean bDisplay = false;
	private boolean bLamp = false;
	private boolean bGis = false;
	private boolean bGpsVisable = false;
	/**
	 * Initial snapshot until a setter runs: no call, power on, and all flags false.
	 */
	private JacState.eCallState ePhone = JacState.eCallState.eCall_Idle;
	private JacState.ePowerState powerState = JacState.ePowerState.ePowerOn;

	public JacStateManager(Context context, EltenixManagerService.JacSystem jac) {
		this.context = context;
		jacSystem = jac;
	}

	public boolean isBrake() {
		return bBrake;
	}

	public void setBrake(boolean bBrake) {
		// Stores and notifies only on a real change, so setting the same value twice sends
		// nothing; listeners get 1 for true and 0 for false.
		if (this.bBrake != bBrake) {
			this.bBrake = bBrake;
			notifyBrake(bBrake ? 1 : 0);
		}
	}

	public boolean isBackCar() {
		return bBackCar;
	}

	public void setBackCar(boolean bBackCar) {
		if (this.bBackCar != bBackCar) {
			this.bBackCar = bBackCar;
			notifyBackCar(bBackCar ? 1 : 0);
		}
	}

	public boolean isMute() {
		return bMute;
	}

	public void setMute(boolean bMute) {
		if (this.bMute != bMute) {
			this.bMute = bMute;
			notifyMute(bMute ? 1 : 0);
		}
	}

	public boolean isDisplay() {
		return bDisplay;
	}

	public void setDisplay(boolean bDisplay) {
		if (this.bDisplay != bDisplay) {
			this.bDisplay = bDisplay;
			notifyDisplay(bDisplay ? 1 : 0);
		}
	}

	public JacState.eCallState getPhone() {
		return ePhone;
	}

	/**
	 * True for every call state except Terminated and Idle, the same split JacState uses before
	 * calling OnPhone.
	 */
	public boolean isPhone() {
		boolean bResult = false;
		switch (ePhone) {
			case eCall_Terminated:
			case eCall_Idle:
				bResult = false;
				break;
			default:
				bResult = true;
		}
		return bResult;
	}

	public void setPhone(JacState.eCallState ePhone) {
		if (this.ePhone != ePhone) {
			this.ePhone = ePhone;
			// Listeners get the numeric code; for example, eCall_Held sends 1.
			notifyPhone(ePhone.nativeInt);
		}
	}

	public boolean isLamp() {
		return bLamp;
	}

	public void setLamp(boolean bLamp) {
		if (this.bLamp != bLamp) {
			this.bLamp = bLamp;
			notifyLamp(bLamp ? 1 : 0);
		}
	}

	public boolean isGis() {
		return bGis;
	}

	public void setGis(boolean bGis) {
		if (this.bGis != bGis) {
			this.bGis = bGis;
			notifyGis(bGis ? 1 : 0);
		}
	}

	public boolean isGpsVisable() {
		return bGpsVisable;
	}

	public void setGpsVisable(boolean bGpsVisable) {
		if (this.bGpsVisable != bGpsVisable) {
			this.bGpsVisable = bGpsVisable;
			notifyGpsVisable(bGpsVisable ? 1 : 0);
		}
	}

	public JacState.ePowerState getPowerState() {
		return powerState;
	}
	public void setPowerState(JacState.ePowerState powerState) {
		// Unlike the other setters there is no change check, so every call notifies, even when the
		// value is the same.
		this.powerState = powerState;
		notifyPower(this.powerState);
	}

	/**
	 * Sends all nine values to one listener in a fixed order. A single try covers them, so an
	 * exception in one call skips the calls after it.
	 */
	private void notifyAllState(IJacState jacStateCB) {
		try {
			jacStateCB.OnBrake(bBrake ? 1 : 0);
			jacStateCB.OnBackCar(bBackCar ? 1 : 0);
			jacStateCB.OnMute(bMute ? 1 : 0);
			jacStateCB.OnDisplay(bDisplay ? 1 : 0);
			jacStateCB.OnPhone(ePhone.nativeInt);
			jacStateCB.OnLamp(bLamp ? 1 : 0);
			jacStateCB.OnGis(bGis ? 1 : 0);
			jacStateCB.OnGpsVisable(bGpsVisable ? 1 : 0);
			jacStateCB.OnPower(powerState.nativeInt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs a listener binder with its IJacState proxy and registers for its death, so the entry
	 * can remove itself when the remote process dies.
	 */
	class JacStateDeathHandler implements IBinder.DeathRecipient {

		IBinder binder;
		IJacState jacState;

		public JacStateDeathHandler(IBinder binder) {
			this.binder = binder;
			jacState = IJacState.Stub.asInterface(binder);
		}

		public void linkDeath() {
			try {
				// Flags 0; a failure is only printed, and registerJacStateListener still adds the
				// entry.
				binder.linkToDeath(this, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void unlinkDeath() {
			binder.unlinkToDeath(this, 0);
		}

		@Override
		public boolean equals(Object o) {
			// Matches a raw IBinder, not another handler, by comparing toString results;
			// unregisterJacStateListener relies on this through handler.equals(binder).
			if (o instanceof IBinder) {
				if (o.toString().equals(binder.toString())) {
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public void binderDied() {
			// Called when the listener's process dies; removes this entry, which also unlinks the
			// recipient.
			unregisterJacStateListener(binder);
		}

		public IBinder getBinder() {
			return binder;
		}

		public IJacState getJacState() {
			return jacState;
		}
	}

	/**
	 * Every notify method holds LIST_LOCK for the whole loop so the list cannot change
	 * mid-iteration; each listener has its own try, so one failing listener does not stop delivery
	 * to the others.
	 */
	private void notifyBrake(int state) {
		synchronized (LIST_LOCK) {
			for (JacStateDeathHandler handler : listJacStateListener) {
				try {
					handler.getJacState().OnBrake(state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyBackCar(int state) {
		synchronized (LIST_LOCK) {
			for (JacStateDeathHandler handler : listJacStateListener) {
				try {
					handler.getJacState().OnBackCar(state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyDisplay(int state) {
		synchronized (LIST_LOCK) {
			for (JacStateDeathHandler handler : listJacStateListener) {
				try {
					handler.getJacState().OnDisplay(state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyMute(int state) {
		synchronized (LIST_LOCK) {
			for (JacStateDeathHandler handler : listJacStateListener) {
				try {
					handler.getJacState().OnMute(state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyPhone(int state) {
		synchronized (LIST_LOCK) {
			for (JacStateDeathHandler handler : listJacStateListener) {
				try {
					handler.getJacState().OnPhone(state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyLamp(int state) {
		synchronized (LIST_LOCK) {
			for (JacStateDeathHandler handler : listJacStateListener) {
				try {
					handler.getJacState().OnLamp(state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	private void notifyGis(int state) {
		synchronized (LIST_LOCK) {
			for (JacStateDeathHandler handler : listJacStateListener) {
				try {
					handler.getJacState().OnGis(state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyGpsVisable(int state) {
		synchronized (LIST_LOCK) {
			for (JacStateDeathHandler handler : listJacStateListener) {
				try {
					handler.getJacState().OnGpsVisable(state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyPower(JacState.ePowerState eState) {
		synchronized (LIST_LOCK) {
			for (JacStateDeathHandler handler : listJacStateListener) {
				try {
					handler.getJacState().OnPower(eState.nativeInt);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean registerJacStateListener(IBinder binder) {
		boolean bResult = false;
		try {
			synchronized (LIST_LOCK) {
				for (JacStateDeathHandler handler : listJacStateListener) {
					// The duplicate check compares binder references, so registering the same
					// binder object twice returns false without a second snapshot.
					if (handler.getBinder() == binder) {
						LogUtils.LOGE(TAG, "this binder has been registered!");
						return false;
					}
				}
				JacStateDeathHandler handler = new JacStateDeathHandler(binder);
				handler.linkDeath();
				// push inserts at the head, so the newest listener is notified first.
				listJacStateListener.push(handler);
				LogUtils.LOGD(TAG, "register JacState:" + binder.toString());
				// Sent while LIST_LOCK is still held, so a concurrent notify waits and cannot
				// interleave with this snapshot.
				notifyAllState(handler.getJacState());
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}

	public boolean unregisterJacStateListener(IBinder binder) {
		boolean bResult = false;
		try {
			synchronized (LIST_LOCK) {
				Iterator<JacStateDeathHandler> it = listJacStateListener.iterator();
				while (it.hasNext()) {
					JacStateDeathHandler handler = it.next();
					// Unlinks and removes only the first matching entry; returns false when
					// nothing matches.
					if (handler.equals(binder)) {
						handler.unlinkDeath();
						LogUtils.LOGD(TAG, "unregister JacState:" + binder.toString());
						it.remove();
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}


	private ReceiverStorage mReceiverStorage = new ReceiverStorage();
	private class ReceiverStorage extends BroadcastReceiver {
		/**
		 * -1 while unregistered; otherwise the uptime at register, which starts the steady window.
		 */
		private long mRecoveryTime = -1;
		/**
		 * Steady window in milliseconds, read once from the system property, default 5000.
		 */
		private final int MOUNT_WAIT_STEADY = SystemProperties.getInt(DataStore.PERSIST_KEY_MOUNTSTEADY,1000 * 5);

		public void register() {
			try {
				mRecoveryTime = SystemClock.uptimeMillis();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
				filter.addAction(Intent.ACTION_MEDIA_EJECT);
				filter.addAction(Intent.ACTION_MEDIA_REMOVED);
				filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
				filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
				// A filter with no data scheme matches only intents without data, and these media
				// intents carry a file URI, so the scheme is needed for them to arrive.
				filter.addDataScheme("file");
				context.registerReceiver(this, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void unregister() {
			try {
				mRecoveryTime = -1;
				context.unregisterReceiver(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (TAG) {
				try {
					if (null != intent) {
						String action = intent.getAction();
						Uri uri = intent.getData();
						// An intent with no data URI makes uri null and throws here; the catch
						// below absorbs it.
						String storagePath = CustomMediaStore.getStoragePath(uri.getPath());

						// Events inside the window are dropped. For example, register at uptime
						// 10000: a mount at 14000 is 4000 past, not over 5000, so it is ignored;
						// at 16000 it is handled.
						if (mRecoveryTime != -1 && (SystemClock.uptimeMillis() - mRecoveryTime) > MOUNT_WAIT_STEADY) {
							if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
									action.equals(Intent.ACTION_MEDIA_EJECT) ||
									action.equals(Intent.ACTION_MEDIA_REMOVED) ||
									action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
								LogUtils.LOGD(TAG, storagePath + " eject!!!");
							} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
								LogUtils.LOGD(TAG, storagePath + " mount!!!");

								// Only a mount with auto-play on asks jacSystem to open the music
								// page for that storage path; the eject-type actions are only
								// logged.
								if(DataStore.getAutoPlay()) {
									jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_SOURCE, new JacMessage.SourceExtra(Page.PAGE_MUSIC, storagePath)));
								}
							}
						} else {
							LogUtils.LOGE(TAG, "wait mount service steady! ignore:" + storagePath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private StateReceiver stateReceiver = new StateReceiver();
	public class StateReceiver extends BroadcastReceiver {
		/**
		 * Number of outstanding GIS-on reports; GIS counts as active while this is above zero.
		 */
		private int mGis = 0;
		private static final String ACTION_GIS_STATUS = "android.media.GIS_AUDIO_STATUS_ACTION";//GIS状态改变时发送 广播
		private static final String EXTRA_GIS_STATE = "android.media.EXTRA_GIS_AUDIO_STATUS_TYPE";
		private static final String ACTION_CALL_STATUS = "com.eltenix.call.state.change";
		public static final String EXTRA_CALL_STATE = "call_type";
		public static final String EXTRA_CALL_NUMBER = "call_number";
		public static final String EXTRA_FULL_DISPLAY = "full_display";

		private static final String ACTION_DEBUG_SERIAL = "android.debug.serial";

		public void register() {
			try {
				// Resets the count without calling setGis.
				mGis = 0;
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_GIS_STATUS);
				filter.addAction(ACTION_CALL_STATUS);
				filter.addAction(ACTION_DEBUG_SERIAL);
				context.registerReceiver(this, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void unregister() {
			try {
				context.unregisterReceiver(this);
				// clear a pending GIS state so it does not stay active after unregistering
				if(mGis > 0){
					mGis = 0;
					setGis(mGis > 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(ACTION_GIS_STATUS)) {
					boolean state = intent.getBooleanExtra(EXTRA_GIS_STATE, false);
					// Each true adds one and each false takes one away, never below zero. For
					// example, true, true, false leaves 1, so GIS stays on; one more false gives 0
					// and setGis(false).
					if (state) {
						mGis++;
					} else {
						mGis--;
						if (mGis < 0) {
							mGis = 0;
						}
					}

					LogUtils.LOGE(TAG, "OnGis:" + (mGis > 0));
					setGis(mGis > 0);
				} else if (intent.getAction().equals(ACTION_CALL_STATUS)) {
					// A missing extra defaults to Idle's code 8, and an out-of-range code throws
					// and is caught. The state goes to jacSystem as MSG_STATE_PHONE with the
					// number; setPhone is not called here.
					JacState.eCallState eCall = JacState.eCallState.nativeToType(intent.getIntExtra(EXTRA_CALL_STATE, JacState.eCallState.eCall_Idle.nativeInt));
					String number = intent.getStringExtra(EXTRA_CALL_NUMBER);
					jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_PHONE , new JacMessage.PhoneExtra(eCall, number)));
				} else if (intent.getAction().equals(ACTION_DEBUG_SERIAL)) {
					LogDebug.updateDebug();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private TopPackageReceiver packageReceiver = new TopPackageReceiver();
	private class TopPackageReceiver extends BroadcastReceiver {
		/**
		 * Last package pushed; starting empty makes the first foreground report always go out.
		 */
		private String topPackage = "";
		private ActivityManager activityManager;
		public void register() {
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.activity.action.STATE_CHANGED");
				context.registerReceiver(this, filter);
				// Set only here, so getPackageName needs register to have run first.
				activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void unregister() {
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the process name whose pid matches, or null when the list is empty or nothing
		 * matches; the result is used only for logging.
		 */
		private String getPackageName(int pId) {
			String processName = null;
			List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
			if (processList == null || processList.size() == 0) {
				return null;
			}
			for (int i = 0; i < processList.size(); ++i) {
				try {
					ActivityManager.RunningAppProcessInfo info = processList.get(i);
					if (info.pid != pId) {
						continue;
					}
					processName = info.processName;
					break;
				} catch (Exception e) {
				}
			}
			return processName;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.activity.action.STATE_CHANGED")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String strpackage = bundle.getString("package");
					String strclass	= bundle.getString("class");
					String strstate = bundle.getString("state");
					int pid = bundle.getInt("pid");

					if ("foreground".equals(strstate) && strpackage != null) {
						String pidPackage = getPackageName(pid);
						if (!strpackage.equals(pidPackage)) {
							LogUtils.LOGD(TAG, "package:" + strpackage);
						}
						LogUtils.LOGD(TAG, "show: package:" + pidPackage + " class:" +  strclass + " pid:" + pid);
						// Pushes only when the foreground package changes, so repeated reports of
						// the same package send nothing.
						if (!topPackage.equals(strpackage)) {
							jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_PACKAGE, strpackage));
							topPackage = strpackage;
						}
					} else if ("background".equals(strstate)) {
						LogUtils.LOGD(TAG, "hide: package:" + strpackage + " class:" +  strclass + " pid:" + pid);
					}
				}
			}
		}
	}

	public void startObserve() {
		mReceiverStorage.register();
		packageReceiver.register();
		stateReceiver.register();
	}

	/**
	 * Each unregister catches the exception from unregistering a receiver that was never
	 * registered. StateReceiver also sends setGis(false) if GIS was still counted as active.
	 */
	public void stopObserve() {
		mReceiverStorage.unregister();
		packageReceiver.unregister();
		stateReceiver.unregister();
	}
}
