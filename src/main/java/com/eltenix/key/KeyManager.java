/*
 * Turns MCU and framework key events into actions. Both kinds go through handleKey, which accepts
 * any press but acts only on the release: it pushes source, mute or display messages to the
 * JacSystem queue, calls the power listener, or sends media keys through AudioManager. Framework
 * keys arrive through handleGlobalKey and are declined while the focus stack holds any entry. The
 * stack keeps one death handler per binder, newest first, and a client that dies removes its own
 * entry.
 */
package com.eltenix.key;

import android.content.Context;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.eltenix.EltenixManagerService;
import com.eltenix.common.LogUtils;
import com.eltenix.source.JacMessage;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs the unit's keys. A key's command runs when it is released (ACTION_UP); its press is taken
 * and does nothing. While an app holds key focus, the framework's keys are left to it.
 */
public class KeyManager {
	private static final String TAG = "KeyManager";
	/**
	 * Used only to reach AudioManager for media keys.
	 */
	private Context context;
	private EltenixManagerService.JacSystem jacSystem;
	private OnPowerListener powerListener;
	/**
	 * Guarded by its own monitor; requestKeyFocus, abandonKeyFocus and handleGlobalKey all lock
	 * it.
	 */
	private final LinkedList<KeyFocusDeathHandler> mFocusStack = new LinkedList<KeyFocusDeathHandler>();

	public interface OnPowerListener {
		void OnPowerKey();
	}

	public KeyManager(Context context, EltenixManagerService.JacSystem jacSystem) {
		this.context = context;
		this.jacSystem = jacSystem;
	}

	public void setPowerListener(OnPowerListener listener) {
		powerListener = listener;
	}

	/**
	 * A key from the MCU: keyType is KeyDef.KeyType.nativeInt. False for an unknown key or action.
	 */
	public boolean sendKeyEvent(int keyType, int action) throws RemoteException {
		// Either code may be unknown. The null that nativeToType then returns is caught in
		// handleKey, which answers false.
		return handleKey(KeyDef.KeyType.nativeToType(keyType), KeyDef.KeyAction.nativeToType(action));
	}

	/**
	 * A press and release of the key.
	 */
	public boolean sendKeyEvent(KeyDef.KeyType keyType) {
		// Only the release is passed, which is what runs a key's command. A null keyType gives
		// false.
		return handleKey(keyType, KeyDef.KeyAction.ACTION_UP);
	}

	/**
	 * A key that the framework intercepts; true when it is consumed here.
	 */
	public boolean handleGlobalKey(int keyCode, int action) {
		synchronized (mFocusStack) {
			if (!mFocusStack.isEmpty()) {
				LogUtils.LOGD(TAG, "key " + keyCode + " left to the focus holder");
				// false tells the caller the key is not consumed here, so it stays with the app
				// that holds focus.
				return false;
			}
		}
		// keyCode is matched against androidKey, and a key code that no KeyType carries gives null
		// and so false.
		return handleKey(KeyDef.KeyType.androidToType(keyCode), KeyDef.KeyAction.nativeToType(action));
	}

	private boolean handleKey(KeyDef.KeyType keyType, KeyDef.KeyAction action) {
		if (keyType == null || action == null) {
			LogUtils.LOGE(TAG, "unknown key:" + keyType + " action:" + action);
			return false;
		}
		LogUtils.LOGE(TAG, "key:" + keyType + " action:" + action);
		if (action != KeyDef.KeyAction.ACTION_UP) {
			// A press is consumed without any action, so both the down and the up of one key are
			// claimed.
			return true;
		}
		switch (keyType) {
			case KEY_POWER:
				// Without a listener, the power key is still consumed but does nothing.
				if (powerListener != null) {
					powerListener.OnPowerKey();
				}
				break;
			case KEY_MODE:
				jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_SOURCE));
				break;
			case KEY_MUTE:
				jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_MUTE));
				break;
			case KEY_DISPLAY:
				jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_CMD_DISPLAY));
				break;
			case KEY_PLAY:
				dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
				break;
			case KEY_PAUSE:
				dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
				break;
		}
		return true;
	}

	private void dispatchMediaKey(int keyCode) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp, forming a single press for the media session.
		am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
	}

	/**
	 * The newest request holds the focus; a binder that asks again moves to the top.
	 */
	public void requestKeyFocus(IBinder binder) {
		synchronized (mFocusStack) {
			// Removing any earlier entry for the binder first keeps one handler per binder.
			remove(binder);
			KeyFocusDeathHandler handler = new KeyFocusDeathHandler(binder);
			handler.linkDeath();
			// LinkedList.push adds at the head, so the newest holder comes first.
			mFocusStack.push(handler);
			LogUtils.LOGD(TAG, "requestKeyFocus:" + binder);
		}
	}

	public void abandonKeyFocus(IBinder binder) {
		synchronized (mFocusStack) {
			remove(binder);
			LogUtils.LOGD(TAG, "abandonKeyFocus:" + binder);
		}
	}

	private void remove(IBinder binder) {
		Iterator<KeyFocusDeathHandler> it = mFocusStack.iterator();
		while (it.hasNext()) {
			KeyFocusDeathHandler handler = it.next();
			// Binders are compared by identity, not by equals.
			if (handler.binder == binder) {
				handler.unlinkDeath();
				it.remove();
			}
		}
	}

	class KeyFocusDeathHandler implements IBinder.DeathRecipient {
		IBinder binder;

		KeyFocusDeathHandler(IBinder binder) {
			this.binder = binder;
		}

		void linkDeath() {
			try {
				binder.linkToDeath(this, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void unlinkDeath() {
			try {
				binder.unlinkToDeath(this, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void binderDied() {
			// Runs on a binder thread and takes the same lock as the other focus methods.
			abandonKeyFocus(binder);
		}
	}
}
