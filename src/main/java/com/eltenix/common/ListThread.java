package com.eltenix.common;

import java.util.LinkedList;
import java.util.List;

/**
 * A thread with a message queue. Subclasses loop in run() while isRunning(), waiting with
 * WaitforSignalObject() and draining the queue with Pop().
 */
public class ListThread extends Thread {
	private final LinkedList<Object> mList = new LinkedList<Object>();
	private volatile boolean mbRunning = true;

	public void Push(Object object) {
		synchronized (mList) {
			mList.addLast(object);
			mList.notifyAll();
		}
	}

	public Object Pop() {
		synchronized (mList) {
			return mList.isEmpty() ? null : mList.removeFirst();
		}
	}

	/**
	 * Puts the items at the head of the queue, in their order, before anything already queued.
	 */
	public void MergeToFirst(List<Object> list) {
		synchronized (mList) {
			mList.addAll(0, list);
			mList.notifyAll();
		}
	}

	/**
	 * Returns at once when something is queued, else after a push, exit() or ms milliseconds.
	 */
	public void WaitforSignalObject(long ms) {
		synchronized (mList) {
			if (mList.isEmpty() && mbRunning) {
				try {
					mList.wait(ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isRunning() {
		return mbRunning;
	}

	public void exit() {
		synchronized (mList) {
			mbRunning = false;
			mList.notifyAll();
		}
	}

	@Override
	public void run() {
	}
}
