/*
 * Base class holding a worker thread, a stop flag and a monitor for pausing and resuming work.
 * onStart first stops any earlier thread, then clears the flag. onStop sets the flag, wakes
 * waiters, waits briefly and then interrupts a thread that is still alive. onPause blocks the
 * calling thread on the monitor until onResume or onStop wakes it.
 */
package com.mellenia.android.base;

import android.content.Context;
import android.util.Log;

public class BaseThread  {
    //==============================================================
    // Debugging
    //==============================================================
    public static final String TAG = "BaseThread";
    public static final Boolean DBG = false;
    
    protected static final int SLEEP_TIME = 5;
    
    protected Context mContext = null;
    /** Thread **/
    protected Thread mThread = null;
    protected Object mObject = new Object();
    /**
     * Set by onStop and cleared by onStart. onPause and onResume do nothing while it is set.
     */
    protected boolean mbStop = false;

    protected BaseThread(){}
    
    protected BaseThread(Context context){
        mContext = context;
    }
    
    /**
     * Waits at most timeout milliseconds when it is positive, and with no limit otherwise. An
     * interrupt is printed and ends the wait.
     */
    protected void thd_wait(long timeout){
        synchronized (mObject) {
            try {
                // 最多等待timeout毫秒,不大于0时一直等待
                if (timeout>0) {
                    mObject.wait(timeout);
                } else {
                    mObject.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    protected void thd_notify(){
        synchronized (mObject) {
            // Wakes only one waiting thread; thd_notifyAll wakes all of them.
            mObject.notify();
        }
    }
    
    protected void thd_notifyAll(){
        synchronized (mObject) {
            try {
                mObject.notifyAll();
            } catch (IllegalMonitorStateException e) {
                /** 对一个没有持有的对象的监视器发出通知 **/
            }
        }
    }
    
    protected void onStart() {
        if (DBG) {Log.v(TAG, "onStart()");}
        // Stops and drops any thread from an earlier run before the flag is cleared for a new one.
        this.onStop();
        mbStop = false;
    }

    public void onStop() {
        if (DBG) {Log.v(TAG, "onStop()");}
        mbStop = true;
        // Waiters are woken first so they can see mbStop and exit on their own.
        thd_notifyAll();
        //先等待线程退出,仍未退出则中断
        if(mThread!=null && mThread.isAlive())
        { try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); } }
        // A thread still alive after the 50 ms grace is interrupted. The reference is then dropped
        // whether or not it has ended.
        if (mThread!=null && mThread.isAlive()) { mThread.interrupt(); }
        mThread = null;
    }

    public void onPause() {
        if (DBG) {Log.v(TAG, "onPause()");}
        // A timeout of -1 means the caller waits until notified.
        if(!mbStop) {thd_wait(-1);}
    }

    public void onResume() {
        if (DBG) {Log.v(TAG, "onResume()");}
        // Wakes one thread waiting on the monitor, such as the one blocked in onPause.
        if(!mbStop) {thd_notify();}
    }
    
}
