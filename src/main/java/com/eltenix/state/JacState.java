/*
 * Turns integer state codes arriving over the IJacState binder interface into typed callbacks.
 * Each binder method wraps its int in a Message tagged with a JSMSG code and posts it to a
 * Handler. The Handler's callback maps the code back to a JSMSG, turns the value into a boolean or
 * an enum, and calls the matching On* hook. The hooks here are empty defaults for a subclass to
 * override. asBinder exposes the stub so the object can be registered as a listener.
 */
package com.eltenix.state;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.eltenix.common.LogUtils;

public class JacState {
	/**
	 * Shared counter that each JSMSG constructor reads and then increments, so the constants get
	 * codes 0 to 8 in declaration order.
	 */
	private static int STATE_POS = 0;
	public static enum JSMSG {
		STATE_BRAKE, STATE_BACKCAR, STATE_DISPLAY,
		STATE_MUTE, STATE_PHONE, STATE_LAMP, STATE_POWER,
		STATE_GIS, STATE_GPSVISABLE;
		/**
		 * Holds the constants in code order, so nativeToType(n) returns the constant whose
		 * nativeInt is n; a code outside 0..8 throws ArrayIndexOutOfBoundsException.
		 */
		private static JSMSG[] sTypes = new JSMSG[] {STATE_BRAKE, STATE_BACKCAR, STATE_DISPLAY, STATE_MUTE,
				STATE_PHONE, STATE_LAMP, STATE_POWER, STATE_GIS, STATE_GPSVISABLE};

		public int nativeInt;

		public static JSMSG nativeToType(final int ni) {
			return sTypes[ni];
		}

		private JSMSG() {
			nativeInt = STATE_POS++;
		}
	};
	public static enum ePowerState {
		ePowerOn(0),
		ePowerSleep(1),
		ePowerOff(2);
		private static ePowerState[] sTypes = new ePowerState[] {ePowerOn, ePowerSleep, ePowerOff};
		public int nativeInt;
		public static ePowerState nativeToType(final int ni) {
			return sTypes[ni];
		}
		private ePowerState(int ni) {
			this.nativeInt = ni;
		}
	}
	public static enum eCallState {
		eCall_Active(0),	// call active
		eCall_Held(1),		// call on hold,active as well
		eCall_Dialing(2),	// active, dialing, not alerting
		eCall_Alerting(3),	// active, remote party is ringing or vibrating
		eCall_Incoming(4),	// active, a normal call is incoming
		eCall_Waiting(5),	// active and holding at least one call
		eCall_HeldByResponseAndHold(6),	// held, previously Held by response, then hold failed
		eCall_Terminated(7),	// call ended, but not yet marked as idle
		eCall_Idle(8);		//no active call ongoing

		public int nativeInt;
		private static eCallState[] sTypes = new eCallState[] {eCall_Active, eCall_Held, eCall_Dialing, eCall_Alerting,
				eCall_Incoming, eCall_Waiting, eCall_HeldByResponseAndHold, eCall_Terminated, eCall_Idle};
		/**
		 * Indexes by code, for example 4 gives eCall_Incoming; a code outside 0..8 throws.
		 */
		public static eCallState nativeToType(final int ni) {
			return sTypes[ni];
		}
		private eCallState(int ni) {
			nativeInt = ni;
		}
	};

	/**
	 * A Handler built without a Looper argument binds to the Looper of the constructing thread, so
	 * a JacState must be created on a Looper thread or this constructor throws; every On* hook
	 * then runs on that thread, in arrival order.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				// msg.what is a JSMSG code and msg.obj is the Integer boxed by obtainMessage; a
				// bad code or a non-Integer obj throws here and is caught below.
				JSMSG jsmsg = JSMSG.nativeToType(msg.what);
				LogUtils.LOGD("JacState:", "update: " + jsmsg + " state:" + msg.obj);
				switch (jsmsg) {
					case STATE_BRAKE:
						// Any nonzero value means true, so both 1 and 5 turn the flag on.
						OnBrake(((int)msg.obj) != 0);
						break;
					case STATE_BACKCAR:
						OnBackCar(((int)msg.obj) != 0);
						break;
					case STATE_PHONE:
						eCallState callState = eCallState.nativeToType((int) msg.obj);
						// OnPhone gets true unless the call is over, and it always fires before
						// OnCall. For example, 4 maps to eCall_Incoming and gives OnPhone(true)
						// then OnCall(eCall_Incoming), while 7 or 8 gives OnPhone(false).
						OnPhone(!(callState == eCallState.eCall_Idle || eCallState.eCall_Terminated == callState));
						OnCall(callState);
						break;
					case STATE_MUTE:
						OnMute(((int)msg.obj) != 0);
						break;
					case STATE_DISPLAY:
						OnDisplay(((int)msg.obj) != 0);
						break;
					case STATE_LAMP:
						OnLamp(((int)msg.obj) != 0);
						break;
					case STATE_POWER:
						OnPower(ePowerState.nativeToType((int) msg.obj));
						break;
					case STATE_GIS:
						OnGis(((int)msg.obj) != 0);
						break;
					case STATE_GPSVISABLE:
						OnGpsVisable(((int)msg.obj) != 0);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning false lets the Handler also call its own handleMessage, which this Handler
			// leaves at the default.
			return false;
		}
	});

	/**
	 * These methods run on binder threads and only post a Message, so decoding and the hooks
	 * always happen on the Handler's thread.
	 */
	private Binder jacState = new IJacState.Stub() {
		@Override
		public void OnBrake(int state) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(JSMSG.STATE_BRAKE.nativeInt, state));
		}

		@Override
		public void OnBackCar(int state) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(JSMSG.STATE_BACKCAR.nativeInt, state));
		}

		@Override
		public void OnDisplay(int state) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(JSMSG.STATE_DISPLAY.nativeInt, state));
		}

		@Override
		public void OnMute(int state) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(JSMSG.STATE_MUTE.nativeInt, state));
		}

		@Override
		public void OnPhone(int state) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(JSMSG.STATE_PHONE.nativeInt, state));
		}

		@Override
		public void OnLamp(int state) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(JSMSG.STATE_LAMP.nativeInt, state));
		}

		@Override
		public void OnPower(int state) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(JSMSG.STATE_POWER.nativeInt, state));
		}

		@Override
		public void OnGis(int state) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(JSMSG.STATE_GIS.nativeInt, state));
		}

		@Override
		public void OnGpsVisable(int state) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(JSMSG.STATE_GPSVISABLE.nativeInt, state));
		}

	};
	/**
	 * Each hook gets the decoded value for one code.
	 */
	public void OnBrake(boolean bState) {

	}
	public void OnBackCar(boolean bState) {

	}
	public void OnDisplay(boolean bState) {

	}
	public void OnMute(boolean bState) {

	}
	/**
	 * Receives the full call state, while OnPhone gets only whether a call is in progress.
	 */
	public void OnCall(eCallState eState) {

	}
	public void OnPhone(boolean bState) {

	}
	public void OnLamp(boolean bState) {

	}
	public void OnPower(ePowerState eState) {

	}
	public void OnGis(boolean bState) {

	}
	public void OnGpsVisable(boolean bState) {

	}

	/**
	 * Returns the stub, which can be passed to JacStateManager.registerJacStateListener; that
	 * method wraps it with IJacState.Stub.asInterface and at once sends it every current state.
	 */
	public IBinder asBinder() {
		return jacState;
	}
}
