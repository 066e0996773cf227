/*
 * Carries one event as a type tag from eMessage plus an untyped extra, which the receiver reads
 * back through the getter that matches what the sender stored. Obtain builds a new instance on
 * each call. PhoneExtra and SourceExtra are payload shapes for call-state events and for
 * page/device events.
 */
package com.eltenix.source;

import com.eltenix.state.JacState;

public class JacMessage {
    public static class PhoneExtra{
        public JacState.eCallState callState;
        /**
         * Stays "" when the one-argument constructor is used, so readers get an empty string
         * rather than null.
         */
        public String callNumber = "";

        public PhoneExtra(JacState.eCallState callState,String callNumber){
            this.callNumber = callNumber;
            this.callState = callState;
        }

        public PhoneExtra(JacState.eCallState callState){
            this.callState = callState;
        }
    }
    public static class SourceExtra{
        public String page;
        /**
         * Left null by the one-argument constructor.
         */
        public String device;

        public SourceExtra(String page,String device){
            this.page = page;
            this.device = device;
        }

        public SourceExtra(String page){
            this.page = page;
        }
    }
    /**
     * Read while the enum constants initialise in declaration order, so each constant gets the
     * next value from 0: MSG_CMD_INIT is 0 and MSG_STATE_NAVIGATION is 17.
     */
    private static int eMessagePOS = 0;
    public enum eMessage{
        MSG_CMD_INIT(eMessagePOS++),
        MSG_CMD_DEINIT(eMessagePOS++),
        MSG_CMD_SYSTEM_READY(eMessagePOS++),
        MSG_CMD_SHUTDOWN(eMessagePOS++),
        MSG_CMD_POWER(eMessagePOS++),
        MSG_CMD_SOURCE(eMessagePOS++),
        MSG_CMD_DISPLAY(eMessagePOS++),
        MSG_CMD_MUTE(eMessagePOS++),
        MSG_CMD_EXEC_CACHE(eMessagePOS++),
        MSG_STATE_DEVICE(eMessagePOS++),
        MSG_STATE_BACKCAR(eMessagePOS++),
        MSG_STATE_BRAKE(eMessagePOS++),
        MSG_STATE_DISPLAY(eMessagePOS++),
        MSG_STATE_MUTE(eMessagePOS++),
        MSG_STATE_PHONE(eMessagePOS++),
        MSG_STATE_LAMP(eMessagePOS++),
        MSG_STATE_PACKAGE(eMessagePOS++),
        MSG_STATE_NAVIGATION(eMessagePOS++);

        public int nativeInt;

        /**
         * Must list the constants in declaration order, because nativeToType indexes this array by
         * nativeInt; a new constant must be added here at the matching position.
         */
        private static eMessage sTypes[] =
                {
                        MSG_CMD_INIT,
                        MSG_CMD_DEINIT,
                        MSG_CMD_SYSTEM_READY,
                        MSG_CMD_SHUTDOWN,
                        MSG_CMD_POWER,
                        MSG_CMD_SOURCE,
                        MSG_CMD_DISPLAY,
                        MSG_CMD_MUTE,
                        MSG_CMD_EXEC_CACHE,
                        MSG_STATE_DEVICE,
                        MSG_STATE_BACKCAR,
                        MSG_STATE_BRAKE,
                        MSG_STATE_DISPLAY,
                        MSG_STATE_MUTE,
                        MSG_STATE_PHONE,
                        MSG_STATE_LAMP,
                        MSG_STATE_PACKAGE,
                        MSG_STATE_NAVIGATION,
                };

        /**
         * Maps a numeric code back to its constant, for example 5 to MSG_CMD_SOURCE; values below
         * 0 or above 17 throw ArrayIndexOutOfBoundsException.
         */
        static public eMessage nativeToType(int ni) {
            return sTypes[ni];
        }
        eMessage(int ni){
            nativeInt = ni;
        }
    }

    public eMessage iWhat;
    private Object extra;
    private JacMessage(eMessage iWhat,Object extra){
        this.iWhat = iWhat;
        this.extra = extra;
    }

    public static JacMessage Obtain(eMessage iWhat,Object extra){
        return new JacMessage(iWhat,extra);
    }

    public static JacMessage Obtain(eMessage iWhat){
        return new JacMessage(iWhat,null);
    }

    /**
     * Casts and unboxes the extra, so a null extra, as from Obtain without one, throws
     * NullPointerException and a non-Boolean throws ClassCastException; getIntExtra behaves the
     * same way for Integer.
     */
    public boolean getBooleanExtra(){
        return (Boolean)extra;
    }

    public int getIntExtra(){
        return (Integer)extra;
    }

    public String getStringExtra(){
        return (String)extra;
    }

    public Object getExtra(){
        return extra;
    }

    public SourceExtra getSourceExtra(){
        return (SourceExtra)extra;
    }

    public PhoneExtra getPhoneExtra(){
        return (PhoneExtra)extra;
    }
}
