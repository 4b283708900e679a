/*
 * Runs a frame loop on its own thread: while running is set, each pass locks the surface canvas,
 * lets the Mouth update and draw on it, sleeps 5 ms, then posts the canvas. setRunning(true) must
 * come before start(), or run ends at once.
 */
package gr.zallavia.apptakes;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class AnimationThread extends Thread {

	Mouth mouth;
	private boolean running;
	SurfaceHolder surfaceHolder;
	private static int sleepTime = 5;

	public void setRunning(boolean run) {
		running = run;
	}

	public AnimationThread(Mouth mouth, SurfaceHolder surfaceHolder) {
		super();
		this.mouth = mouth;
		this.surfaceHolder = surfaceHolder;
		running = false;
	}

	@Override
	public void run() {
		Canvas c = null;
		int loop = 0;
		while (running) {
			try {
				c = surfaceHolder.lockCanvas();
				synchronized (surfaceHolder) {
					mouth.update();
					mouth.render(c);
					Log.d(this.getName(), "Loop:" + loop);
					loop++;
					sleep(sleepTime);

				}

			} catch (InterruptedException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// lockCanvas can return null, and render is still called with it, so only a canvas
				// that was actually locked is posted back.
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	public boolean isRunning() {
		return running;
	}
}
