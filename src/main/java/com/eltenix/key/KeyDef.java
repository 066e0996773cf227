package com.eltenix.key;

import android.view.KeyEvent;

public class KeyDef {
	/**
	 * nativeInt is the MCU's key code, androidKey the framework's key code for the same key.
	 */
	public enum KeyType {
		KEY_POWER(0x01, KeyEvent.KEYCODE_POWER),
		KEY_MODE(0x02, KeyEvent.KEYCODE_BUTTON_MODE),
		KEY_MUTE(0x03, KeyEvent.KEYCODE_VOLUME_MUTE),
		KEY_DISPLAY(0x04, KeyEvent.KEYCODE_BRIGHTNESS_DOWN),
		KEY_PLAY(0x05, KeyEvent.KEYCODE_MEDIA_PLAY),
		KEY_PAUSE(0x06, KeyEvent.KEYCODE_MEDIA_PAUSE);

		public int nativeInt;
		public int androidKey;

		KeyType(int ni, int androidKey) {
			nativeInt = ni;
			this.androidKey = androidKey;
		}

		/**
		 * null for a code no key has.
		 */
		public static KeyType nativeToType(int ni) {
			for (KeyType type : values()) {
				if (type.nativeInt == ni) {
					return type;
				}
			}
			return null;
		}

		public static KeyType androidToType(int keyCode) {
			for (KeyType type : values()) {
				if (type.androidKey == keyCode) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * The same numbers as KeyEvent's actions.
	 */
	public enum KeyAction {
		ACTION_DOWN(KeyEvent.ACTION_DOWN),
		ACTION_UP(KeyEvent.ACTION_UP);

		public int nativeInt;

		KeyAction(int ni) {
			nativeInt = ni;
		}

		public static KeyAction nativeToType(int ni) {
			for (KeyAction action : values()) {
				if (action.nativeInt == ni) {
					return action;
				}
			}
			return null;
		}
	}
}
