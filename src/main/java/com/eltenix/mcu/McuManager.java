/*
 * Owns the serial link to the MCU and routes traffic between it and client binders. Clients
 * register per command, and each registration becomes a death-linked handler in mMapBinder.
 * Packets that the serial side hands back through Send2App are copied out of that map and
 * delivered to every live binder for the command. Outgoing packets pass through Send2Mcu, which
 * lets only the listed commands through while a monopoly is active. Map changes lock mMapBinder,
 * while monopoly state and sends lock this object, so the two sides never block each other.
 */
package com.eltenix.mcu;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.eltenix.atc.LocalSocketServer;
import com.eltenix.common.LogDebug;
import com.eltenix.common.LogUtils;
import com.eltenix.common.XUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class McuManager implements McuSerial.AppCallback {

    private static final String TAG = "McuServer";
	private static final String UART_NAME = "/dev/ttyMT1";
    private static final int UART_BAUD = 115200;

    /**
     * Static, so it counts Init calls minus DeInit calls across all instances; only the first Init
     * opens the serial port and socket, and only the DeInit that brings the count to zero or below
     * closes them.
     */
    private static AtomicInteger
            giReference = new AtomicInteger(0);

    // persist.eltenix.uart may name another port than the unit's own.
    private McuSerial mcuSerial = new McuSerial(SystemProperties.get("persist.eltenix.uart", UART_NAME), UART_BAUD);
    LocalSocketServer localSocket4Atc;

    public McuManager(){
        // The socket server is created only when persist.eltenix.supportics is true or unset.
        if(SystemProperties.getBoolean("persist.eltenix.supportics", true)){
            localSocket4Atc = new LocalSocketServer();
        }
    }

    public void Init(Context c){
        if(giReference.getAndIncrement() == 0) {
            LogUtils.LOGE(TAG, "ElteNix McuManager Running!!!");
            mcuSerial.Init(this);
            if(localSocket4Atc !=null){
                localSocket4Atc.Init(c);
            }
        }
    }

    public void DeInit(Context c){
        if(giReference.decrementAndGet() <= 0) {
            if(localSocket4Atc !=null){
                localSocket4Atc.DeInit(c);
            }
            mcuSerial.DeInit();
            // A DeInit without a matching Init drives the count to -1, which still tears down;
            // resetting it to 0 makes the next Init count as the first again.
            giReference.set(0);
        }
    }

    /**
     * Maps each command, sign-extended from its byte (0x90 becomes -112), to its handlers, newest
     * first because Register pushes onto the front; Send2App widens bytes the same way, so the
     * keys match.
     */
    TreeMap<Integer, LinkedList<McuCallbackDeathHandler>> mMapBinder = new TreeMap<>();

    /**
     * Ties one client binder to one registered command; when the client process dies, binderDied
     * removes that binder from every command in the array it was registered with.
     */
    protected class McuCallbackDeathHandler implements IBinder.DeathRecipient {
        private byte[] cmds;
        private IBinder mBinder;
        private IMcuCallback mCb;
        private String id;

        public McuCallbackDeathHandler(String owner, byte[] bs, IBinder binder) {
            id = owner;
            mBinder = binder;
            cmds = bs;
            mCb = IMcuCallback.Stub.asInterface(binder);
        }

        public void linkDeath() {
            try {
                mBinder.linkToDeath(this, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void unlinkDeath() {
            mBinder.unlinkToDeath(this, 0);
        }

        @Override
        public void binderDied() {
            UnRegister(id, cmds, mBinder);
        }

        public IBinder getBinder() {
            return mBinder;
        }

        public IMcuCallback getMcuCallback() {
            return mCb;
        }

        public String getId() {
            return id;
        }
    }

    public boolean Register(String owner, byte[] bs, IBinder binder) {
        synchronized (mMapBinder) {
            try {
                nextCmd:
                for (int iCmd : bs) {
                    LinkedList<McuCallbackDeathHandler> list = null;
                    if (!mMapBinder.containsKey(iCmd)) {
                        list = new LinkedList<>();
                        mMapBinder.put(iCmd, list);
                    } else {
                        list = mMapBinder.get(iCmd);
                    }
                    // A binder already listed for this command is not added twice.
                    for (McuCallbackDeathHandler handler : list) {
                        if (handler.getBinder().equals(binder)) {
                            //repeatRegister
                            LogUtils.LOGE(TAG, owner + ".Register: repeat cmd:" + XUtils.Byte2Hex((byte) (iCmd & 0xff)));
                            continue nextCmd;
                        }
                    }
                    LogUtils.LOGE(TAG, owner + ".Register:" + XUtils.Byte2Hex((byte) (iCmd & 0xff)));
                    // A fresh handler with its own death link is made for each command, and each
                    // one carries the full bs array, so any one of them dying unregisters all of
                    // them.
                    McuCallbackDeathHandler mcuCallback = new McuCallbackDeathHandler(owner, bs, binder);
                    mcuCallback.linkDeath();
                    list.push(mcuCallback);
                }
                // False only when bs is empty.
                return bs.length > 0;
            }catch (Exception e){
                e.printStackTrace();
                return  false;
            }
        }
    }

    /**
     * Removes and unlinks every handler for binder under each listed command and drops lists left
     * empty; returns true if anything was removed, and unknown commands or binders are skipped
     * without error.
     */
    public boolean UnRegister(String owner, byte[] bs, IBinder binder) {
        boolean bRet = false;
        synchronized (mMapBinder) {
            try {
                for (int iCmd : bs) {
                    LogUtils.LOGE(TAG, owner + ".UnRegister:" + XUtils.Byte2Hex((byte) (iCmd & 0xff)));
                    if (mMapBinder.containsKey(iCmd)) {
                        LinkedList<McuCallbackDeathHandler> list = mMapBinder.get(iCmd);
                        Iterator<McuCallbackDeathHandler> it = list.iterator();
                        while (it.hasNext()) {
                            McuCallbackDeathHandler handler = it.next();
                            if (handler.getBinder().equals(binder)) {
                                handler.unlinkDeath();
                                it.remove();
                                bRet = true;
                            }
                        }
                        if (list.isEmpty()) {
                            mMapBinder.remove(iCmd);
                            bRet = true;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return bRet;
    }
    /**
     * Monopoly state is read and written under the lock on this, the same lock that Send2Mcu
     * takes.
     */
    boolean mbMonopoly = false;
    byte[] mCmdsMonopoly;
    /**
     * Null cmds always leave monopoly mode, even with bEntryOrLeave true, and clear the allowed
     * list; the result is the mode now set.
     */
    public boolean Monopoly(String owner, boolean bEntryOrLeave, byte[] cmds){
        try {
            synchronized (this) {
                    mbMonopoly = bEntryOrLeave;
                if (cmds != null) {
                    LogUtils.LOGE( owner+".Monopoly", "cmds: " +XUtils.ByteArrToHex(cmds));
                    mCmdsMonopoly = cmds;
                } else {
                    mCmdsMonopoly = null;
                    mbMonopoly = false;
                }
                LogUtils.LOGE( owner+".Monopoly", mbMonopoly?"Entry":"Leave");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return mbMonopoly;
    }

	/**
	 * Returns false for a null user, for a command blocked by monopoly, or when forwarding throws;
	 * true only means the packet was handed to mcuSerial.
	 */
	public boolean Send2Mcu(String user, byte cmd, byte[] data, int len, boolean ack, int mask){
	    try {
            if(user == null) return false;
            if (LogDebug.IS_DEBUG_WRITE()) {
                LogUtils.LOGE(user + ".App2Mcu", "cmd:" + XUtils.Byte2Hex(cmd) + " data_len:" + data.length + " len:" + len + " need ack:" + ack+" mask:"+mask);
            }
            synchronized (this) {
                // Example: with monopoly entered on {0x10, 0x20}, cmd 0x20 is sent and cmd 0x30 is
                // logged and refused.
                if (mbMonopoly && (mCmdsMonopoly != null)) {
                    for(byte chr: mCmdsMonopoly){
                        if(chr == cmd){
                            mcuSerial.Send2Mcu(cmd, data, len, ack, mask);
                            return true;
                        }
                    }
                    LogUtils.LOGE(TAG, "Under Monopoly Mode ignore Cmd:"+XUtils.Byte2Hex(cmd));
                    return false;
                }
                mcuSerial.Send2Mcu(cmd, data, len, ack,mask);
            }
        }catch (Exception e){
	        e.printStackTrace();
	        return false;
        }
		return true;
	}

    @Override
    public void Send2App(byte byCmd, byte[] byCmdDatas, byte byDataLen, int iMask) {
        if (LogDebug.IS_DEBUG_READ()) {
            McuDef.LogHex("Send2App", byCmd, byCmdDatas, byDataLen);
        }
        int iCmd = byCmd;
        LinkedList<McuCallbackDeathHandler> list = null;
        // A copy, so clients may register, unregister or die while it is delivered.
        synchronized (mMapBinder) {
            if (mMapBinder.containsKey(iCmd)) {
                list = new LinkedList<>(mMapBinder.get(iCmd));
            }
        }
        if (list != null) {
            // Clients are called in turn and failures are printed per client, so one broken client
            // does not stop delivery to the rest; dead binders are skipped.
            for (McuCallbackDeathHandler handler : list) {
                try {
                    if(handler.getBinder().isBinderAlive()) {
                        // The length is masked to 0..255, so a byte of 0xC8 (-56) arrives as 200.
                        handler.getMcuCallback().OnMcuData(byCmd, byCmdDatas, byDataLen & 0xff, iMask);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
