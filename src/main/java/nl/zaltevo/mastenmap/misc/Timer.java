/*
 * Runs a Runnable repeatedly on an Android Handler, waiting the interval in milliseconds before
 * each run. The delegate built by setOnTickHandler runs the tick and then reposts itself while
 * ticking is true. start posts the first run, while stop and pause remove pending posts and differ
 * only in the paused flag they leave.
 */
package nl.zaltevo.mastenmap.misc;

import android.os.Handler;

public class Timer {
	private int _interval;
	private Runnable delegate;
	private Handler handler;
	private Runnable _tickHandler;

	private boolean paused;
	private boolean ticking;

	public int getInterval() {
		return _interval;
	}

	public void setInterval(int delay) {
		_interval = delay;
	}

	public boolean isTicking() {
		return ticking;
	}

	public boolean isPaused() {
		return paused;
	}

	public Timer(int interval) {
		_interval = interval;
		// The Handler binds to the constructing thread's Looper, so ticks run on that thread.
		handler = new Handler();
	}

	public Timer(int interval, Runnable onTickHandler) {
		_interval = interval;
		setOnTickHandler(onTickHandler);
		handler = new Handler();
	}

	public void start(int interval, Runnable onTickHandler) {
		// While already ticking this does nothing, so the given interval and handler are ignored.
		if (false == ticking) {
			_interval = interval;
			setOnTickHandler(onTickHandler);
			handler.postDelayed(delegate, _interval);
			ticking = true;
			paused = false;
		}
	}

	public void start() {
		if (false == ticking) {
			handler.postDelayed(delegate, _interval);
			ticking = true;
			paused = false;
		}
	}

	public void stop() {
		handler.removeCallbacks(delegate);
		ticking = false;
		paused = false;
	}

	public void pause() {
		handler.removeCallbacks(delegate);
		ticking = false;
		paused = true;
	}

	public void setOnTickHandler(Runnable onTickHandler) {
		if (onTickHandler != null) {
			_tickHandler = onTickHandler;
			delegate = new Runnable() {
				@Override
				public void run() {
					_tickHandler.run();

					// Re-run the timer only while it is still ticking
					if (_tickHandler != null && ticking)
						handler.postDelayed(delegate, _interval);
				}
			};
		}
	}

}
