/*
 * Runs a head-unit system service behind the IEltenixManager Binder interface, tying together an
 * MCU link, key handling, page/source switching, audio focus and shared system state. MCU parser
 * callbacks, the power key and some Binder calls become JacMessage objects pushed onto the
 * JacSystem worker thread, which pops and handles them one by one and also drives timers for
 * reverse-gear polling, heartbeats and clock sync. The constructor starts that thread and queues
 * MSG_CMD_INIT; finalize queues MSG_CMD_DEINIT. Other Binder calls go straight to KeyManager,
 * McuManager, SourceMgr, JacStateManager or AudioImpl.
 */
package com.eltenix;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.eltenix.audio.AudioImpl;
import com.eltenix.common.ListThread;
import com.eltenix.common.LogDebug;
import com.eltenix.common.LogUtils;
import com.eltenix.data.DataStore;
import com.eltenix.key.KeyDef;
import com.eltenix.key.KeyManager;
import com.eltenix.mcu.McuClient;
import com.eltenix.mcu.McuDef;
import com.eltenix.mcu.McuManager;
import com.eltenix.mcu.McuSender;
import com.eltenix.ndk.JacNdk;
import com.eltenix.protocol.McuParse;
import com.eltenix.source.JacMessage;
import com.eltenix.source.SourceMgr;
import com.eltenix.state.JacState;
import com.eltenix.state.JacStateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class EltenixManagerService extends IEltenixManager.Stub  {
	private static final String TAG = "ElteNixManagerService";
	/**
	 * Static, so it stays set for the whole process; execInit clears it on its first run and
	 * execDeInit sets it back, which lets init run once per init/deinit cycle.
	 */
	private static boolean mbFirstRun = true;
	private Context context;
	private static McuClient mcuClient = new McuClient("JacKernel");
	/**
	 * MCU command codes this service listens for; execMcuInit registers each with mcuClient and
	 * execMcuDeInit unregisters the same list.
	 */
	private static byte cmds[] = {McuDef.CMD_KEY, McuDef.CMD_POWER_OFF_DELAY, McuDef.CMD_DATE, McuDef.CMD_TIME, McuDef.CMD_BRAKE, McuDef.CMD_BACKCAR, McuDef.CMD_LAMP, McuDef.CMD_MCU_VERSION, McuDef.CMD_MUTE_STATE};
	private McuSender mcuSender = new McuSender(mcuClient);
	private McuParse mcuParse = new McuParse();
	private KeyManager keyManager;

	/**
	 * Called by McuParse for MCU key frames and passes the key's native type and action codes to
	 * KeyManager; a RemoteException is only printed.
	 */
	private McuParse.KeyListener keyListener = new McuParse.KeyListener() {
		@Override
		public void onKeyClick(KeyDef.KeyType keyType, KeyDef.KeyAction action) {
			try {
				keyManager.sendKeyEvent(keyType.nativeInt, action.nativeInt);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private McuManager mcuManager = new McuManager();
	private JacStateManager jacStateManager;
	private AudioImpl audioImpl;

	/**
	 * Keeps the last date and time the MCU reported. Date and time arrive in separate callbacks,
	 * so each callback rewrites the clock from all six stored fields; fields not yet received are
	 * still 0.
	 */
	private class JacSysTime implements McuParse.SystemTimeListener {
		private boolean bSynced = false;
		/**
		 * Read by Timer1sProc, which sends the system time to the MCU only after the first update
		 * from the MCU has been handled.
		 */
		public boolean isSynced() {
			return bSynced;
		}

		@Override
		public void updateSystemDate(int year, int mon, int day) {
			this.year = year;
			this.mon = mon;
			this.day = day;

			setSystemTime();
		}

		@Override
		public void updateSystemTime(int hour, int min, int sec) {
			this.hour = hour;
			this.min = min;
			this.sec = sec;

			setSystemTime();
		}

		private int year;
		private int mon;
		private int day;
		private int hour;
		private int min;
		private int sec;
		/**
		 * Month goes to Calendar.MONTH unchanged, and Calendar counts January as 0, so mon must
		 * already be zero-based. The clock is set only when the result in seconds fits in a signed
		 * int. bSynced becomes true even when setTime is skipped, but not when an exception is
		 * thrown first.
		 */
		private void setSystemTime() {
			try {
				final Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, mon);
				c.set(Calendar.DAY_OF_MONTH, day);
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, min);
				c.set(Calendar.SECOND, sec);

				LogUtils.LOGE(TAG, "setSystemTime:" + c);
				long when = c.getTimeInMillis();

				if (when / 1000 < Integer.MAX_VALUE) {
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					am.setTime(when);
				}
				bSynced = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The delay value is only logged; any power-off-delay frame queues a full shutdown.
	 */
	private McuParse.PowerListener shutdownListener = new McuParse.PowerListener() {
		@Override
		public void updatePowerOffDelay(int iDelay) {
			LogUtils.LOGE(TAG, "updatePowerOffDelay:" + iDelay);
			jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_SHUTDOWN));
		}
	};

	private McuParse.BrakeListener brakeListener = new McuParse.BrakeListener() {
		@Override
		public void onBrake(boolean bBrake) {
			LogUtils.LOGE(TAG, "onBrake:" + bBrake);
			jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_BRAKE, bBrake));
		}
	};
	private McuParse.MuteListener muteListener = new McuParse.MuteListener() {
		@Override
		public void onMute(boolean bMute) {
			LogUtils.LOGE(TAG, "onMute:" + bMute);
			jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_MUTE, bMute));
		}
	};
	/**
	 * MCU reverse-gear reports are forwarded only when DataStore says the MCU is the reverse
	 * source; otherwise queryBCState polls a GPIO instead, so just one of the two paths feeds
	 * MSG_STATE_BACKCAR.
	 */
	private McuParse.BackCarListener backCarListener = new McuParse.BackCarListener() {
		@Override
		public void onBackCar(boolean bBackCar) {
			LogUtils.LOGE(TAG, "onBackCar:" + bBackCar);
			if (DataStore.isMcuBackCar()) {
				jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_BACKCAR, bBackCar));
			}
		}
	};
	private McuParse.LampListener lampListener = new McuParse.LampListener() {
		@Override
		public void onLamp(boolean bLight) {
			LogUtils.LOGE(TAG, "onLamp:" + bLight);
			jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_LAMP, bLight));
		}
	};
	private McuParse.McuVersionListener mcuVersionListener = new McuParse.McuVersionListener() {
		@Override
		public void updateMcuVersion(String version) {
			LogUtils.LOGE(TAG, "updateMcuVersion:" + version);
		}
	};

	private JacSysTime jacSysTime = new JacSysTime();

	/**
	 * Worker thread that owns the message queue inherited from ListThread; every state change goes
	 * through JacMessageProc on this thread, so the handlers run one after another and never
	 * overlap.
	 */
	public class JacSystem extends ListThread {
		public final Object HB_LOCK = new Object();
		private boolean isMcuBC = DataStore.isMcuBackCar();
		private McuSender.HeartBeat heartBeat = McuSender.HeartBeat.HB_STOP;
		/**
		 * HB_LOCK guards heartBeat because Binder or callback threads may call this while the
		 * worker reads it in isHeartBeatAlive.
		 */
		public void setHeartBeat(McuSender.HeartBeat heartBeat) {
			synchronized(HB_LOCK) {
				this.heartBeat = heartBeat;
				// Only start/stop are forwarded to the MCU; alive beats are sent by the timer
				if (heartBeat == McuSender.HeartBeat.HB_START || heartBeat == McuSender.HeartBeat.HB_STOP) {
					mcuSender.CmdHeartbeat(heartBeat);
				}
			}
		}

		private boolean isHeartBeatAlive() {
			synchronized(HB_LOCK) {
				return (heartBeat != McuSender.HeartBeat.HB_STOP);
			}
		}

		public static final int SECOND = 1000;
		/**
		 * Uptime, not wall clock, so a clock change from JacSysTime does not disturb the
		 * one-second timer.
		 */
		private long secondTimer = SystemClock.uptimeMillis();

		public static final int GPIO_BACKCAR = 51;
		public static final int GPIO_HIGH = 0x01;
		public static final int GPIO_LOW = 0x00;
		/**
		 * GPIO 51 is active-low: a low level means reverse is engaged and a high level means it is
		 * not. Any other read result is ignored. A message is queued only when the level differs
		 * from the state already in JacStateManager, so a steady level sends nothing.
		 */
		private void queryBCState() {
			if (!isMcuBC) {
				boolean bBackCar = false;
				long state = mJacNdk.nativeReadGPIO(GPIO_BACKCAR);
				if (state == GPIO_HIGH) {
					bBackCar = false;
				}else if (state == GPIO_LOW){
					bBackCar = true;
				}else {
					return;
				}

				if (bBackCar != jacStateManager.isBackCar()) {
					LogUtils.LOGE(TAG, "OnBackCar:" + bBackCar);
					jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_BACKCAR, bBackCar));
				}
			}
		}

		private void Timer100msProc() throws Exception{
			queryBCState();
		}

		/**
		 * Unless in pure debug mode, sends an alive heartbeat each second until HB_STOP is set,
		 * plus the system time once the MCU time has been received.
		 */
		private void Timer1sProc() {
			if (!LogDebug.IS_DEBUG_PURE()) {
				if(isHeartBeatAlive()) {
					mcuSender.CmdHeartbeat(McuSender.HeartBeat.HB_ALIVE);
				}

				if (jacSysTime.isSynced()) {
					mcuSender.CmdSystemTime();
				}
			}
		}

		/**
		 * Holds deferred MSG_CMD_SOURCE requests while a call or reverse gear is active. Keys are
		 * message types, so a newer request replaces the older one and only the last page request
		 * survives.
		 */
		TreeMap<JacMessage.eMessage, JacMessage> mActionCache = new TreeMap<JacMessage.eMessage, JacMessage>();

		private void JacMessageProc(JacMessage msg) throws Exception {
			if (msg != null) {
				// Unless power is on, only power and shutdown messages get through; everything
				// else is logged and dropped, not delayed.
				if (jacStateManager.getPowerState() != JacState.ePowerState.ePowerOn && msg.iWhat != JacMessage.eMessage.MSG_CMD_POWER
						&& msg.iWhat != JacMessage.eMessage.MSG_CMD_SHUTDOWN) {
					LogUtils.LOGE(TAG, "JacMessage: " + msg.iWhat + ", system is:" + jacStateManager.getPowerState());
					return;
				}

				LogUtils.LOGE(TAG, "JacMessage: " + msg.iWhat);
				switch (msg.iWhat) {
					case MSG_CMD_INIT:
						execInit();
						break;
					case MSG_CMD_DEINIT:
						execDeInit();
						break;
					case MSG_CMD_SYSTEM_READY:
						execSystemReady();
						break;
					case MSG_CMD_SHUTDOWN:
						execShutDown();
						break;
					case MSG_CMD_POWER:
						execPower();
						break;
					case MSG_CMD_SOURCE:
						// During a call or reverse gear the page switch is cached;
						// MSG_CMD_EXEC_CACHE replays it once both have ended. A request without
						// SourceExtra cycles to the next source.
						if (jacStateManager.isPhone() || jacStateManager.isBackCar()) {
							mActionCache.put(msg.iWhat, msg);
						}else {
							JacMessage.SourceExtra extra = msg.getSourceExtra();
							if (extra != null) {
								sourceManager.launcherAppEx(extra.page,extra.device);
							}else{
								sourceManager.switchSource();
							}
						}
						break;
					case MSG_CMD_DISPLAY:
						// With no extra the flag flips the current state: if the screen is on, a
						// bare MSG_CMD_DISPLAY turns it off. A boolean extra sets the value
						// directly. The MCU is told before JacStateManager is updated.
						boolean bDisplay = !jacStateManager.isDisplay();
						if (msg.getExtra() != null) {
							bDisplay = msg.getBooleanExtra();
						}
						mcuSender.CmdLightDisplay(bDisplay);
						jacStateManager.setDisplay(bDisplay);
						break;
					case MSG_CMD_MUTE:
						boolean bMute = !jacStateManager.isMute();
						if (msg.getExtra() != null) {
							bMute = msg.getBooleanExtra();
						}
						mcuSender.CmdMute(bMute);
						jacStateManager.setMute(bMute);
						break;
					case MSG_CMD_EXEC_CACHE:
						// Copies the cached messages in key order and hands them to MergeToFirst
						// on the queue, then empties the cache so each cached request is replayed
						// once.
						if (!mActionCache.isEmpty()) {
							Iterator<Map.Entry<JacMessage.eMessage, JacMessage>> it = mActionCache.entrySet().iterator();
							ArrayList<Object> arrayList = new ArrayList<>(mActionCache.size());
							while (it.hasNext()) {
								Map.Entry<JacMessage.eMessage, JacMessage> entry = it.next();
								arrayList.add(entry.getValue());
							}

							jacSystem.MergeToFirst(arrayList);
							mActionCache.clear();
						}
						break;
					case MSG_STATE_LAMP:
						jacStateManager.setLamp(msg.getBooleanExtra());
						break;

					case MSG_STATE_BRAKE:
						jacStateManager.setBrake(msg.getBooleanExtra());
						break;

					case MSG_STATE_BACKCAR:
						jacStateManager.setBackCar(msg.getBooleanExtra());
						
						// Reversing changes how the phone page should open, so the last PhoneExtra
						// is queued again to make execPhone rerun with the new reverse state.
						if(jacStateManager.isPhone()){
							jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_PHONE, phoneExtra));
						}
						notifyCache();
						break;

					case MSG_STATE_PHONE:
						execPhone(msg);
						break;

					case MSG_STATE_MUTE:
						jacStateManager.setMute(msg.getBooleanExtra());
						break;

					case MSG_STATE_PACKAGE:
						sourceManager.notifyTopPackage(msg.getStringExtra());
						break;
					case MSG_STATE_DISPLAY:
						jacStateManager.setDisplay(msg.getBooleanExtra());
						break;
					case MSG_STATE_NAVIGATION:
						jacStateManager.setGpsVisable(msg.getBooleanExtra());
						break;
					default:
						break;
				}
			}
		}

		/**
		 * Must run before MCU frames can be handled: the client is initialised, each command in
		 * cmds registered, every parser listener attached, and the parser is given to the client
		 * last.
		 */
		private void execMcuInit(Context context) {
			LogUtils.LOGE(TAG, "execMcuInit++");
			mcuClient.Init(context);
			for(byte cmd : cmds) {
				mcuClient.Register(cmd);
			}
			mcuParse.setKeyListener(keyListener);
			mcuParse.setPowerListener(shutdownListener);
			mcuParse.setSystemTimeListener(jacSysTime);
			mcuParse.setBrakeListener(brakeListener);
			mcuParse.setBackCarListener(backCarListener);
			mcuParse.setLampListener(lampListener);
			mcuParse.setMcuVersionListener(mcuVersionListener);
			mcuParse.setMuteListener(muteListener);
			mcuClient.setMcuParse(mcuParse);
			LogUtils.LOGE(TAG, "execMcuInit--");
		}

		private void execMcuDeInit(Context context) {
			try {
				for(byte cmd : cmds) {
					mcuClient.UnRegister(cmd);
				}
				mcuClient.DeInit(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs only while mbFirstRun is set. The flag is cleared before the try, so a failure
		 * partway through is printed and not retried until execDeInit resets it. mAM is fetched
		 * here, and _execPower relies on it when going to sleep.
		 */
		private void execInit()  throws Exception {
			if (mbFirstRun) {
				mbFirstRun = false;
				try {
					mcuManager.Init(context);

					SourceMgr.runBootService(context);
					execMcuInit(context);

					//开始发心跳
					setHeartBeat(McuSender.HeartBeat.HB_START);
					mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * Reverses execInit, resets the static flags so a later init and system-ready can run
		 * again, and finally stops this worker loop.
		 */
		private void execDeInit() throws Exception {
			execMcuDeInit(context);
			jacStateManager.stopObserve();
			mcuManager.DeInit(context);
			mbFirstRun = true;
			mbSystemReady = false;
			jacSystem.exit();
		}

		private void execDevice(String device, boolean bPlugIn)  throws Exception {
			
		}

		private void execBrake(boolean bBrake)  throws Exception {
			
		}

		private void execBackCar(boolean bBackCar)  throws Exception {
			
		}

		/**
		 * Runs once per init cycle: reopens the last source, starts state observation and unmutes
		 * the MCU.
		 */
		private void execSystemReady()  throws Exception {
			if (!mbSystemReady) {
				mbSystemReady = true;
				sourceManager.launcherLastSource();
				jacStateManager.startObserve();
				//关闭静音
				mcuSender.CmdMute(false);
			}
		}

		/**
		 * Last phone info, kept so the MSG_STATE_BACKCAR handler can requeue it.
		 */
		private JacMessage.PhoneExtra phoneExtra;

		/**
		 * A message without PhoneExtra changes nothing. The phone page is shown in the foreground
		 * only if the car is not reversing and navigation is not visible; once the call ends,
		 * notifyCache releases any page requests held back.
		 */
		private void execPhone(JacMessage msg)  throws Exception {
			phoneExtra = msg.getPhoneExtra();
			
			if (phoneExtra != null) {
				jacStateManager.setPhone(phoneExtra.callState);

				if (jacStateManager.isPhone()) {
					sourceManager.startPhonePage(phoneExtra.callState,phoneExtra.callNumber, !jacStateManager.isBackCar() && !jacStateManager.isGpsVisable());
				}
				notifyCache();
			}
		}

		/**
		 * Queues the cache replay only when neither reverse gear nor a call is active; otherwise
		 * the cache waits for the next state change.
		 */
		private void notifyCache() throws Exception {
			if (!jacStateManager.isBackCar() && !jacStateManager.isPhone()) {
				jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_EXEC_CACHE));
			}
		}
		
		private boolean mbPowerOn = true;
		private boolean mbPaused = false;

		/**
		 * The power key toggles: starting from mbPowerOn true, the first press sleeps the unit and
		 * the second wakes it.
		 */
		private void execPower()  throws Exception {
			_execPower(!mbPowerOn);
		}

		/**
		 * Sleep blanks the screen, mutes, disables touch and pauses active music, remembering the
		 * pause in mbPaused. Wake undoes these and sends KEY_PLAY only if this code paused
		 * playback. On wake the power state is set to on before the state messages are queued, so
		 * the gate in JacMessageProc lets them through.
		 */
		private void _execPower(boolean bPower) {
			try {
				mbPowerOn = bPower;
				if (mbPowerOn) {
					if (mbPaused) {
						keyManager.sendKeyEvent(KeyDef.KeyType.KEY_PLAY);
						mbPaused = false;
					}
					DataStore.Enable();
					jacStateManager.setPowerState(JacState.ePowerState.ePowerOn);

					mJacNdk.nativeDisableTp(0);
					jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_MUTE, false));
					mcuSender.CmdMute(false);

					jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_DISPLAY, true));
					mcuSender.CmdLightDisplay(true);

				}else{
					DataStore.Disable();
					jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_DISPLAY, false));
					mcuSender.CmdLightDisplay(false);
					jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_MUTE, true));
					mcuSender.CmdMute(true);

					//关屏时停止触摸
					mJacNdk.nativeDisableTp(1);

					jacStateManager.setPowerState(JacState.ePowerState.ePowerSleep);

					if (mAM.isMusicActive()) {
						mbPaused = true;
						keyManager.sendKeyEvent(KeyDef.KeyType.KEY_PAUSE);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The heartbeat stops first. Sleep and ePowerOff are applied next, then the platform's
		 * shutdown request is started with its confirmation extra set to false. Each stage has its
		 * own try, so a failure in one does not skip the MCU shutdown command at the end.
		 */
		private void execShutDown() {
			setHeartBeat(McuSender.HeartBeat.HB_STOP);
			try {
				_execPower(false);
				jacStateManager.setPowerState(JacState.ePowerState.ePowerOff);
			}catch (Exception e) {
				e.printStackTrace();
			}

			final String INTENT_ACTION_SHUTDOWN = "android.intent.action.ACTION_REQUEST_SHUTDOWN";
			final String INTENT_EXTRA_CONFIRM = "android.intent.extra.KEY_CONFIRM";
			try {
				final Intent intent = new Intent(INTENT_ACTION_SHUTDOWN);
				intent.putExtra(INTENT_EXTRA_CONFIRM, false);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}catch (Exception e) {
				e.printStackTrace();
			}
			mcuSender.CmdShutDown(DataStore.SHUTDOWN_DELAY);
		}
		
		public JacSystem() {
			
		}

		@Override
		public void run() {
			super.run();
			while(isRunning()) {
				WaitforSignalObject(100);
				
				try {
					JacMessage msg = (JacMessage) Pop();
					while (msg != null) {
						JacMessageProc(msg);
						msg = (JacMessage) Pop();
					}

					// Elapsed uptime is checked on each pass, so the one-second work happens on
					// the first pass at least SECOND ms after the last run.
					if (SystemClock.uptimeMillis() - secondTimer >= SECOND) {
						secondTimer = SystemClock.uptimeMillis();
						Timer1sProc();
					}
					Timer100msProc();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private JacNdk mJacNdk = new JacNdk();

	private JacSystem jacSystem;

	private static SourceMgr sourceManager;
	private static boolean mbSystemReady = false;

	private KeyManager.OnPowerListener powerListener = new KeyManager.OnPowerListener() {

		@Override
		public void OnPowerKey() {
			jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_POWER));
		}
	};

	private AudioManager mAM;

	/**
	 * The worker starts before the managers that are given it as their queue, and MSG_CMD_INIT is
	 * queued last so init runs after they exist. An exception here is printed and leaves the later
	 * fields null.
	 */
	public EltenixManagerService(Context context) {
		LogUtils.LOGE(TAG, "construct!++ : context:" + context);
		
		try {
			this.context = context;

			jacSystem = new JacSystem();
			jacSystem.start();

			jacStateManager = new JacStateManager(context, jacSystem);
			sourceManager = new SourceMgr(context,jacSystem);

			audioImpl = new AudioImpl(context);

			keyManager = new KeyManager(context, jacSystem);
			keyManager.setPowerListener(powerListener);

			jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_INIT));
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		LogUtils.LOGE(TAG, "construct!-- : context:" + context);
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		LogUtils.LOGE(TAG, "destruct!++");
		
		jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_DEINIT));
		jacSystem.exit();
		
		LogUtils.LOGE(TAG, "destruct!--");
	}

	@Override
	public String getVersion() throws RemoteException {
		return "build@2018-8-22 09:20:49";
	}

	@Override
	public void notifySystemReady() throws RemoteException {
		// Only queued; execSystemReady ignores repeat calls until the next deinit.
		jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_SYSTEM_READY));
	}


	@Override
	public void notifyAudioFocus(int durationHint, int stream, String packageName) throws RemoteException {
		try {
			sourceManager.notifyAudioFocus(durationHint,stream,packageName);
			audioImpl.onAudioFocus(durationHint,stream,packageName);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestKeyFocus(IBinder binder) throws RemoteException {
		keyManager.requestKeyFocus(binder);
	}

	@Override
	public void abandonKeyFocus(IBinder binder) throws RemoteException {
		keyManager.abandonKeyFocus(binder);
	}

	@Override
	public boolean sendKeyEvent(final int keyCode, final int keyAction) throws RemoteException {
		return keyManager.sendKeyEvent(keyCode,keyAction);
	}

	@Override
	public boolean handleGlobalKey(int keyCode, int keyAction) throws RemoteException {
		LogUtils.LOGD(TAG, "handleGlobalKey: key:" + keyCode + " action:" + keyAction);
		return keyManager.handleGlobalKey(keyCode,keyAction);
	}

	@Override
	public boolean registerMcuListener(String user, byte[] cmds, IBinder binder) throws RemoteException {
		return mcuManager.Register(user,cmds,binder);
	}

	@Override
	public boolean unregisterMcuListener(String user, byte[] cmds, IBinder binder) throws RemoteException {
		return mcuManager.UnRegister(user,cmds,binder);
	}

	@Override
	public boolean send2Mcu(String user, byte cmd, byte[] data, byte data_len, boolean bNeedAck, int iMask) {
		return mcuManager.Send2Mcu(user,cmd,data,data_len,bNeedAck,iMask);
	}

	@Override
	public boolean monopolize(String user, boolean bEntry, byte[] cmds) throws RemoteException {
		return mcuManager.Monopoly(user,bEntry,cmds);
	}

	@Override
	public boolean registerPage(String pageID, String packageName, String activityName, boolean bSource, boolean bMedia) throws RemoteException {
		return sourceManager.registerSource(pageID,packageName,activityName,bSource,bMedia);
	}

	@Override
	public boolean requestPage(String pageID) throws RemoteException {
		LogUtils.LOGE(TAG, "requestPage:" + pageID);
		jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_SOURCE, new JacMessage.SourceExtra(pageID)));
		
		return true;
	}

	@Override
	public boolean registerJacStateListener(IBinder binder) throws RemoteException {
		// Listeners are held by JacStateManager, so state changes made by the worker are reported
		// to each registered binder.
		return jacStateManager.registerJacStateListener(binder);
	}

	@Override
	public boolean unregisterJacStateListener(IBinder binder) throws RemoteException {
		return jacStateManager.unregisterJacStateListener(binder);
	}

	@Override
	public IBinder getAudioImpl() throws RemoteException {
		return audioImpl.asBinder();
	}
}
