package com.eltenix.ndk;

/**
 * GPIO and touch panel calls of libJancarhw.
 */
public class JacNdk {
	static {
		System.loadLibrary("Jancarhw");
	}

	/**
	 * The level of the gpio, or -1 when it cannot be read.
	 */
	public native long nativeReadGPIO(int gpio);

	public native void nativeDisableTp(int disable);
}
