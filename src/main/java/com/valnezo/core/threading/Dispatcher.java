package com.valnezo.core.threading;

import com.valnezo.core.util.BackgroundThreads;

/**
 * Runs a callback on the thread its mode names.
 */
public final class Dispatcher {
	public enum ThreadMode {
		/** The thread that finished the work. */
		Background,
		/** The main (UI) thread. */
		Main
	}

	public static void dispatch(ThreadMode mode, Runnable task) {
		if (mode == ThreadMode.Main) {
			BackgroundThreads.handler.post(task);
		} else {
			task.run();
		}
	}
}
