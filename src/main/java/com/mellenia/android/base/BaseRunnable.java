/*
 * Base class for tasks that expose a public run state and a shared monitor. Other threads block in
 * twait until a notify call, or until setStoped sets the state back to stop.
 */
package com.mellenia.android.base;

import android.content.Context;

public abstract class BaseRunnable {
    
    protected Context context = null;
    protected Object mutex = new Object();
    
    /**
     * Holds one of the State values; it starts as stop.
     */
    public int state = State.stop;

    /**
     * fn:构造函数
     * @param context  Activity	
     */
    public BaseRunnable(Context context) {
        super();
        this.context = context;
    }
    
    /**
     * fn:运行状态 0:stop 1:prepare 2:starting 3:finish	
     * @param state
     */
    public void setStoped(int state){
        this.state = state;
        // Only a change to stop wakes the threads blocked in twait; the other states are just
        // recorded.
        if(this.state == State.stop){
            tnotify();
        }
    }
    
    /**
     * fn:等待线程运行,超时值不大于0时一直等待
     */
    public void twait(long i) {
        synchronized (mutex) {
            try {
                // A timeout of 0 or less waits with no time limit. A positive value waits that
                // many milliseconds at most.
                if (i <= 0) {
                    mutex.wait();
                } else {
                    mutex.wait(i);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; it is printed and not passed on.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * fn:一直等待线程运行
     */
    public void twait() {
        synchronized (mutex) {
            try {
                mutex.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * fn:通知继续运行线程
     */
    public void tnotify(){
        synchronized (mutex) {
            try {
                // Wakes every thread waiting on mutex, not just one.
                mutex.notifyAll();
            } catch (IllegalMonitorStateException e) {
                /** 对一个没有持有的对象的监视器发出通知 **/
            }
        }
    }
    
    public interface State{
        /** 线程停止 **/
        public static final int stop = 0;
        /** 线程准备 **/
        public static final int prepare = 1;
        /** 线程开始 **/
        public static final int starting = 2;
        /** 线程结束 **/
        public static final int finish = 3;
    }
    
}
