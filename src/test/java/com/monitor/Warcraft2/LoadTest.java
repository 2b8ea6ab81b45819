/*
 * Tests of loading the status page: turning it into list rows with ages, reloading through the
 * refresh image, the no-network path, cancelling a load with back, keeping the data when a load
 * fails, and the auto-refresh timer set by the seek bar. Each test serves a page, starts Main and
 * reads the tab titles and list rows through Ui.
 */
package com.monitor.Warcraft2;

import static com.monitor.Warcraft2.Ui.listRow;
import static com.monitor.Warcraft2.Ui.menu;
import static com.monitor.Warcraft2.Ui.option;
import static com.monitor.Warcraft2.Ui.pick;
import static com.monitor.Warcraft2.Ui.press;
import static com.monitor.Warcraft2.Ui.rows;
import static com.monitor.Warcraft2.Ui.serve;
import static com.monitor.Warcraft2.Ui.settings;
import static com.monitor.Warcraft2.Ui.tab;
import static com.monitor.Warcraft2.Ui.text;
import static com.monitor.Warcraft2.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {

	static String title(Main main, int tab) {
		// Child 1 of a tab is its title, which shows "Total: N".
		return text(tab(main, tab).getChildAt(1));
	}

	@Test
	public void loadShowsPlayersAndGamesWithTheirAges() throws Exception {
		// Ages expected: 5sec gives "(5 secs)", 1sec "(1 sec)", 12min "(12 min)", 1hr "(1 hr)",
		// 2hr "(2 hrs)". The game i is expected with no age. Multi-word names keep every word, and
		// the markup around Ana is dropped.
		serve("game 5sec a b", "game 1sec c", "game 12min d", "game 1hr e", "game 2hr f", "game 9sec g", "game 3min h",
				"game 4min i", "player Fred", "player <b>Ana</b>", "player Nick");
		Main main = Launch.start();
		assertEquals("Total: 3", title(main, R.drawable.tab1));
		assertEquals(Arrays.asList("Fred", "Ana", "Nick"), rows(main, R.drawable.tab1));
		assertEquals("Total: 8", title(main, R.drawable.tab2));
		assertEquals(Arrays.asList("a b (5 secs)", "c (1 sec)", "d (12 min)", "e (1 hr)", "f (2 hrs)", "g (9 secs)",
				"h (3 min)", "i"), rows(main, R.drawable.tab2));
	}

	@Test
	public void refreshImageReloadsOnPlayersAndGamesTabsOnly() throws Exception {
		serve("game 5sec a", "player Fred");
		Main main = Launch.start();
		for (int tab = 0; tab < 3; tab++) {
			option(main, tab);
			serve("game 5sec a", "player Fred", "player P" + tab);
			// tab1 + Math.min(tab, 1) uses the players tab's image for option 0 and the games
			// tab's image for options 1 and 2; this needs tab2 to follow tab1 in R's numbering.
			View refresh = tab(main, R.drawable.tab1 + Math.min(tab, 1)).getChildAt(4);
			touch(refresh, MotionEvent.ACTION_DOWN, 1);
			// While held down, the image shows the pressure drawable.
			assertEquals(R.drawable.pressure, Ui.drawable(((ImageView) refresh).getDrawable()));
			touch(refresh, MotionEvent.ACTION_UP, 1);
			Launch.settle();
			// With the settings tab on top the touch must not reload, so after option 2 the second
			// row is still P1 from the option 1 pass.
			assertEquals("P" + Math.min(tab, 1), rows(main, R.drawable.tab1).get(1));
		}
	}

	@Test
	public void noNetworkGivesToastAndNoData() throws Exception {
		serve("game 5sec a", "player Fred");
		// A null active network is what the app reads as no connection.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Main main = Launch.start();
		assertEquals("NO INTERNET CONNECTION!", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList(" NO DATA "), rows(main, R.drawable.tab1));
		assertEquals(Collections.singletonList(" NO DATA "), rows(main, R.drawable.tab2));
		press(tab(main, R.drawable.tab1).getChildAt(4));
		// The first toast came at start and the refresh press gives the second.
		assertEquals(2, ShadowToast.shownToastCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Thirty seconds of looper time with no touch are expected to bring a third toast.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void backOnLoadingDialogDropsThatLoad() throws Exception {
		serve("game 5sec a", "player Fred");
		Main main = Launch.start();
		serve("game 5sec a", "game 5sec b", "player Fred", "player Ana");
		press(tab(main, R.drawable.tab1).getChildAt(4));
		Dialog loading = ShadowDialog.getLatestDialog();
		// Back on the loading dialog closes it, and the result of that load is expected to be
		// dropped, so both totals stay at 1.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Launch.settle();
		assertFalse(loading.isShowing());
		assertEquals("Total: 1", title(main, R.drawable.tab1));
		assertEquals("Total: 1", title(main, R.drawable.tab2));
	}

	@Test
	public void failedLoadKeepsListsAndStartedGames() throws Exception {
		serve("game 5sec a", "game 5sec b", "player Fred");
		Main main = Launch.start();
		option(main, 1);
		pick(menu(listRow(main, R.drawable.tab2, 0), false), "Mark as started");
		int closed;
		// Port 0 picks a free port; closing the socket leaves nothing listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// No server answers, then the server answers with a page that is not the status page
		for (String url : Arrays.asList("http://127.0.0.1:" + closed + "/",
				settings().getString("serverUrl", "").replace("server.php", "none"))) {
			settings().edit().putString("serverUrl", url).commit();
			press(tab(main, R.drawable.tab1).getChildAt(4));
			Launch.settle();
			// The latest dialog is the loading dialog, which must be closed after a failed load.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("NO DATA FROM SERVER!", ShadowToast.getTextOfLatestToast());
			assertEquals("Total: 2", title(main, R.drawable.tab2));
			// The rows from the first load stay after each failed one.
			assertEquals(Arrays.asList("a (5 secs)", "b (5 secs)"), rows(main, R.drawable.tab2));
		}
	}

	@Test
	public void seekBarSetsAutoRefresh() throws Exception {
		serve("game 5sec a", "player Fred");
		Main main = Launch.start();
		ViewGroup fila1 = (ViewGroup) tab(main, R.drawable.tab3).getChildAt(1);
		View label = ((ViewGroup) fila1.getChildAt(0)).getChildAt(2);
		SeekBar bar = (SeekBar) fila1.getChildAt(1);
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 5f);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 5f);
		// The label and refreshTime follow progress × 0.6 seconds; for example, a progress of 20
		// gives "12 secs" and 12000 ms.
		int secs = (int) (bar.getProgress() * 0.6);
		assertEquals(secs + " secs", text(label));
		assertEquals(secs * 1000, settings().getInt("refreshTime", 0));
		for (int load = 2; load <= 3; load++) {
			serve("game 5sec a", "player Fred", "player P" + load);
			// One second short of the interval there is no load yet; one more second brings it.
			// The second pass shows the timer runs again after each load.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secs - 1));
			Launch.settle();
			assertFalse(rows(main, R.drawable.tab1).contains("P" + load));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Launch.settle();
			assertEquals("P" + load, rows(main, R.drawable.tab1).get(1));
		}
		// Progress 4 would be 2.4 s; the test expects it to snap to 0 and show " OFF".
		bar.setProgress(4);
		assertEquals(" OFF", text(label));
		assertEquals(0, bar.getProgress());
	}
}
