/*
 * Connects one client to the MCU service obtained in Init. Outgoing commands and registrations go
 * straight through the service proxy, each tagged with TAG. Incoming packets arrive on the binder
 * callback, are repacked into a Message and handled on a private HandlerThread, where they reach
 * the parser and then the listener. Init must run before Register, UnRegister or the monopoly
 * calls, because those use mcuProxy without a null check; Send2Mcu instead returns false until
 * then. The parser and listener can be set at any time, and the worker thread reads them for each
 * packet.
 */
package com.eltenix.mcu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.eltenix.EltenixManager;
import com.eltenix.EltenixServer;
import com.eltenix.common.LogDebug;
import com.eltenix.common.LogUtils;
import com.eltenix.protocol.McuParse;

public class McuClient implements Handler.Callback {

    private String TAG = McuClient.class.getSimpleName();
    private HandlerThread mHandlerThread;
    private Handler mWorkerHandler;
    private McuDataListener mMcuDataListener;
    private EltenixServer mcuProxy;
    private McuParse mcuParse;

    /**
     * A null tag keeps the class's simple name as TAG, and that tag names this client in every
     * proxy call.
     */
    public McuClient(String tag){
        if(tag!=null) {
            TAG = tag;
        }
    }
    /**
     * Registers the single command cmd with this client's one callback binder, so every registered
     * command is delivered through the same path into handleMessage.
     */
    public boolean Register(byte cmd){
        return mcuProxy.registerMcuListener(TAG, new byte[]{cmd},  callback.asBinder());
    }
    public boolean UnRegister(byte cmd){
        return mcuProxy.unregisterMcuListener(TAG, new byte[]{cmd}, callback.asBinder());
    }

    public boolean Send2Mcu(byte cmd, byte[] datas, byte len){
        return Send2Mcu(cmd, datas, len, true);
    }
    public boolean Send2Mcu(byte cmd, byte[] datas, byte len, boolean bRetry){
        return Send2Mcu(cmd, datas, len, bRetry,0);
    }
    /**
     * The shorter overloads default bRetry to true and iMask to 0; false is returned while
     * mcuProxy is still null.
     */
    public boolean Send2Mcu(byte cmd, byte[] datas, byte len, boolean bRetry, int iMask){
        boolean bSuccess = false;
        if(mcuProxy!=null) {
            bSuccess = mcuProxy.send2Mcu(TAG, cmd, datas, len, bRetry, iMask);
        }
        return bSuccess;
    }
    public void EntryMonopolize(byte[] cmds){
        _Monopolize(true, cmds);
    }
    public void LeaveMonopolize(){
        _Monopolize(false, null);
    }
    /**
     * Errors from the service are printed and dropped, so callers get no sign that entering or
     * leaving monopoly mode failed.
     */
    private void _Monopolize(boolean bEntry, byte[] cmds){
        try {
            mcuProxy.monopoly(TAG, bEntry, cmds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Runs on a binder thread; handing the packet to mWorkerHandler moves parsing and listener
     * calls onto the worker thread, and the return value only says whether the message was queued.
     */
    private IMcuCallback callback = new IMcuCallback.Stub() {
        @Override
        public boolean OnMcuData(byte bycmd, byte[] byData, int iLen, int iMask) throws RemoteException {
            Message message = Message.obtain();
            message.what = 3;
            message.setData(McuDef.newPacketBundle(bycmd, byData, iLen, false, iMask));
            return mWorkerHandler.sendMessage(message);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // Message code 3 is the only code this handler acts on; other codes are accepted
                // and ignored.
                case 3: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        byte cmd = bundle.getByte("bundle_key_cmd");
                        byte[] arr = bundle.getByteArray("bundle_key_arr");
                        int len = bundle.getInt("bundle_key_len");
                        int iMask = bundle.getInt("bundle_key_mask");
                        if (LogDebug.IS_DEBUG_READ()) {
                            McuDef.LogHex(TAG + ":RcvMcu:", cmd, arr, len);
                        }
                        // The parser sees each packet before the listener does.
                        if (mcuParse != null) {
                            mcuParse.parse(cmd, arr, len);
                        }
                        if (mMcuDataListener != null) {
                            mMcuDataListener.RcvFromMcu(cmd, arr, len,  iMask);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public interface McuDataListener {
        void RcvFromMcu(byte cmd, byte[] datas, int len, int iMask);
    }

    public void setMcuDataListener(McuDataListener mcuDataListener) {
        this.mMcuDataListener = mcuDataListener;
    }

    public void setMcuParse(McuParse mcuParse) {
        this.mcuParse = mcuParse;
    }

    public void Init(Context c){
        LogUtils.LOGE(TAG, "McuClient Init++:"+this);
        // The worker thread is named after this object, and its Looper is ready once start
        // returns, so the Handler can be built right away.
        mHandlerThread = new HandlerThread(this.toString());
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        mWorkerHandler = new Handler(looper, this);
        mcuProxy = (EltenixServer)c.getSystemService(EltenixManager.JAC_SERVICE);
        LogUtils.LOGE(TAG, "McuClient Init--:"+this);
    }

    public void DeInit(Context c){
        mHandlerThread.quitSafely();
        mWorkerHandler = null;
    }
}
