/*
 * start() and settle() are what every test here uses to run Main. start() copies the server system
 * property into the saved serverUrl and swaps the AsyncTask executor for one thread per task,
 * counted in running, before building the activity. settle() then drives the main looper until
 * that count is zero. A RuntimeException from a load is kept in crash and rethrown by settle(), so
 * the test fails at that point as the app would. Both fields are static and shared by every Main
 * that start() builds.
 */
package com.monitor.Warcraft2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: Robolectric hosts Main and this class does a phone's part. It launches the app, gives
 * its window focus, lets the loads settle and writes what is on screen to target/screenshots.
 * Run it with: mvn -q test -Dtest=Launch -Dserver=URL, where URL is the status page to load.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Background loads still running. */
	static final AtomicInteger running = new AtomicInteger();

	/** What a load threw, which on a phone ends the app; settle() throws it. */
	static volatile RuntimeException crash;

	static Main start() throws InterruptedException {
		// With no server property, the saved serverUrl is left as it is.
		if (System.getProperty("server") != null)
			RuntimeEnvironment.getApplication().getSharedPreferences("warcraftConfiguration", Context.MODE_PRIVATE)
					.edit().putString("serverUrl", System.getProperty("server")).commit();
		// The phone's media service knows the length of every sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
		// AsyncTasks run on threads of their own, counted so that settle() knows when they end
		crash = null;
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted before the thread starts, so settle() never sees zero between the submit and
			// the run.
			running.incrementAndGet();
			new Thread(() -> {
				try {
					task.run();
				} catch (RuntimeException e) {
					// Only the last RuntimeException is kept; errors that are not
					// RuntimeExceptions are not caught here.
					crash = e;
				} finally {
					running.decrementAndGet();
				}
			}).start();
		});
		Main main = Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true).get();
		settle();
		return main;
	}

	/** Runs the main looper until no load is running and what the loads posted has been handled. */
	static void settle() throws InterruptedException {
		boolean done;
		do {
			// The count is read before idling, so the final pass still handles what the finished
			// loads posted. While loads run, each pass sleeps 20 ms.
			done = running.get() == 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(done ? 0 : 20);
		} while (!done);
		if (crash != null)
			throw crash;
	}

	@Test
	public void run() throws Exception {
		Main main = start();
		File dir = new File("target/screenshots");
		dir.mkdirs();
		write(main.getWindow().getDecorView(), new File(dir, "window.png"));
		// Each of the three stacked tabs on its own, the one on top last
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.pantalla)).getChildAt(1);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			// Only vertical children are tabs; the horizontal one is the bar that Ui.option
			// touches.
			if (((LinearLayout) tab).getOrientation() == LinearLayout.VERTICAL)
				write(tab, new File(dir, "tab-" + i + ".png"));
		}
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing())
				write(dialog.getWindow().getDecorView(), new File(dir, "dialog-" + ++n + ".png"));
		}
	}

	static void write(View view, File file) throws Exception {
		// The view must already be laid out, because createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}
}
