/*
 * Subclass of EltenixServer that adds audio-focus and global-key forwarding and replaces the base
 * monopoly stub with a real call to the service's monopolize method; each method hands its
 * arguments to the IEltenixManager passed to the constructor.
 */
package com.eltenix;

import android.content.Context;
import android.os.RemoteException;

public class EltenixManager extends EltenixServer {
    public static final String JAC_SERVICE = "eltenix_manager";

    public EltenixManager(Context context,IEltenixManager eltenixManager){
        super(context,eltenixManager);
    }

    public void notifyAudioFocus(int usage,int focusGain,String packageName){
        try {
            mEltenixManager.notifyAudioFocus(focusGain,usage,packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's answer, or false when the remote call throws RemoteException.
     */
    public boolean handleGlobalKey(int keyCode, int action){
        try {
            return mEltenixManager.handleGlobalKey(keyCode, action);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean monopoly(String monoName, boolean bEntry, byte[] cmds){
        boolean bSuccess = false;
        try {
            bSuccess = mEltenixManager.monopolize(monoName,bEntry,cmds);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return bSuccess;
    }
}
