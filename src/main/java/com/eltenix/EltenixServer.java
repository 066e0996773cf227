/*
 * Java-side client for the eltenix_manager system service: each forwarding method passes its
 * arguments unchanged to the IEltenixManager given to the constructor and returns the service's
 * reply. The Context argument is accepted but not stored. Callers fetch the binder themselves,
 * wrap it with IEltenixManager.Stub.asInterface and pass it in, as AudioEffectManager does; that
 * one interface reference is the only state.
 */
package com.eltenix;

import android.content.Context;
import android.os.IBinder;

/**
 * Thin wrapper over IEltenixManager. Every call except getVersion catches Exception, prints it, and
 * returns false or null, so callers cannot tell a failure from a refusal.
 */
public class EltenixServer {

    public static final String JAC_SERVICE = "eltenix_manager";
    /**
     * Set once in the constructor and read by every forwarding method; if it is null, each wrapped
     * call throws NullPointerException, which the catch blocks absorb, while getVersion lets it
     * escape.
     */
    IEltenixManager mEltenixManager;

    public EltenixServer(Context context,IEltenixManager eltenixManager){
        mEltenixManager = eltenixManager;
    }

    /**
     * The one method here with no catch: a RemoteException or any other failure reaches the
     * caller, which must handle the declared Exception.
     */
    public String getVersion() throws Exception {
        return mEltenixManager.getVersion();

    }

    /**
     * Failures are printed and swallowed, so the caller gets no sign whether the request reached
     * the service.
     */
    public void requestKeyFocus(IBinder bToken){
        try {
            mEltenixManager.requestKeyFocus(bToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void abandonKeyFocus(IBinder bToken){
        try {
            mEltenixManager.abandonKeyFocus(bToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean sendKeyEvent(int keyCode, int action){
        try {
            return mEltenixManager.sendKeyEvent(keyCode,action);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean registerMcuListener(String user, byte[] cmds, IBinder binder){
        try {
            return mEltenixManager.registerMcuListener(user,cmds,binder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean unregisterMcuListener(String user, byte[] cmds, IBinder binder){
        try {
            return mEltenixManager.unregisterMcuListener(user,cmds,binder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All six arguments go to the service as given; no check is made here that len matches
     * data.length.
     */
    public boolean send2Mcu(String user, byte cmd, byte[] data, byte len,boolean bNeedAck, int iMask){
        try {
            return mEltenixManager.send2Mcu(user,cmd,data,len,bNeedAck,iMask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The base class never contacts the service and always reports failure. EltenixManager
     * overrides it.
     */
    public boolean monopoly(String monoName, boolean bEntry, byte[] cmds){
        return false;
    }

    /**
     * Shorthand for the five-argument form with bSource and bMedia both false.
     */
    public boolean registerPage(String pageID,String packageName,String activityName){
        return registerPage(pageID,packageName,activityName,false,false);
    }

    public boolean registerPage(String pageID,String packageName,String activityName,boolean bSource,boolean bMedia){
        boolean bSuccess = false;
        try {
            bSuccess = mEltenixManager.registerPage(pageID,packageName,activityName,bSource,bMedia);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSuccess;
    }

    public boolean requestPage(String pageID){
       boolean bSuccess = false;
        try {
            bSuccess = mEltenixManager.requestPage(pageID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSuccess;
    }

    public boolean registerJacStateListener(IBinder jacState){
        boolean bSuccess = false;
        try {
            bSuccess = mEltenixManager.registerJacStateListener(jacState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSuccess;
    }

    public boolean unregisterJacStateListener(IBinder jacState) {
        boolean bSuccess = false;
        try {
            bSuccess = mEltenixManager.unregisterJacStateListener(jacState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSuccess;
    }

    /**
     * Returns the raw binder of the audio implementation, or null if the service call fails;
     * AudioEffectManager wraps it with IAudio.Stub.asInterface.
     */
    public IBinder getAudioInterface() {
        try{
            return mEltenixManager.getAudioImpl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
