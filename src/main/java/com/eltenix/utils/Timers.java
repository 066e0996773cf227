/*
 * Runs id-keyed one-shot and repeating timers on one Handler, with a SparseArray holding each id's
 * callback. Both kinds post messages whose what field is the id, so stop(id) clears the map entry
 * and any pending message together.
 */
package com.eltenix.utils;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

public class Timers {
    public interface TimerCallback{
        void onTimer(int id);
    }

    private SparseArray<TimerCallback> mTimers = new SparseArray<>();
    /**
     * Messages that carry a Runnable run it instead of reaching handleMessage, so only one-shot
     * timers arrive here.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int id = msg.what;
            Logcat.d("IVITimer id "+id);
            TimerCallback callback = mTimers.get(id);
            // Removed before the callback runs, so a start(id) made inside the callback keeps its
            // new entry.
            mTimers.remove(id);
            if (callback != null)
                callback.onTimer(msg.what);
        }
    };

    public void start(int id, int timeMs, TimerCallback callback){
        // Cancels any earlier timer with this id, so each id has at most one pending timer.
        stop(id);

        mTimers.put(id,callback);
        mHandler.sendEmptyMessageDelayed(id,timeMs);
    }

    public void startRepeat(int id, int timeMs, TimerCallback callback){
        stop(id);
        mTimers.put(id,callback);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling once the timer has been removed
                if (mTimers.get(id)==null)
                    return;

                // Rescheduled before the callback, so a stop(id) called inside the callback still
                // removes the next run.
                postDelayed(id, this, timeMs);
                if (callback!=null){
                    callback.onTimer(id);
                }
            }
        };
        postDelayed(id, runnable, timeMs);
    }

    // Posted under the timer's id, so stop(id) removes this loop and no other.
    private void postDelayed(int id, Runnable runnable, int timeMs) {
        Message msg = Message.obtain(mHandler, runnable);
        msg.what = id;
        mHandler.sendMessageDelayed(msg, timeMs);
    }

    public void stop(int id){
        mTimers.remove(id);
        mHandler.removeMessages(id);
    }

    /**
     * Repeating timers stay true until stop(id); one-shot timers turn false once fired.
     */
    public boolean isOnGoing(int id){
        return mTimers.get(id)!=null;
    }
}
