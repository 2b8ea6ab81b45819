/*
 * Robolectric tests of the friends and games alerts that Main shows after a load, and of games
 * marked as started. Each test saves friends or game filters in the settings, serves a page,
 * starts Main and reads the alert dialogs that are showing. It then closes them with ok(), serves
 * a new page and reloads through the refresh image. alerts() and ok() skip AlertDialog instances,
 * so context menus and the game-ended alerts never count as friends or games alerts.
 */
package com.monitor.Warcraft2;

import static com.monitor.Warcraft2.Ui.fila;
import static com.monitor.Warcraft2.Ui.listRow;
import static com.monitor.Warcraft2.Ui.menu;
import static com.monitor.Warcraft2.Ui.option;
import static com.monitor.Warcraft2.Ui.pick;
import static com.monitor.Warcraft2.Ui.press;
import static com.monitor.Warcraft2.Ui.serve;
import static com.monitor.Warcraft2.Ui.settings;
import static com.monitor.Warcraft2.Ui.tab;
import static com.monitor.Warcraft2.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	/** What the friends and games alerts that are showing say. */
	static List<String> alerts() {
		List<String> texts = new ArrayList<>();
		// getShownDialogs keeps dialogs that have since closed, so isShowing limits the result to
		// those still up.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && !(dialog instanceof AlertDialog))
				texts.addAll(texts(dialog.getWindow().getDecorView()));
		return texts;
	}

	/** Presses OK on every friends or games alert that is showing. */
	static void ok() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A fresh list for each dialog, so a button found in an earlier dialog is not clicked
			// a second time.
			ArrayList<View> ok = new ArrayList<>();
			if (dialog.isShowing() && !(dialog instanceof AlertDialog))
				dialog.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
			for (View button : ok)
				button.performClick();
		}
	}

	static void reload(Main main) throws Exception {
		// Child 4 of the players tab is the refresh image; settle() waits for the load it starts
		// and for what that load posts.
		press(tab(main, R.drawable.tab1).getChildAt(4));
		Launch.settle();
	}

	/** The colour of the games list's row at that position. */
	static int colour(Main main, int position) {
		// listRow counts only rows that are laid out, so position 0 is the first row on screen.
		return ((TextView) listRow(main, R.drawable.tab2, position).findViewById(R.id.textView)).getCurrentTextColor();
	}

	@Test
	public void friendAlert() throws Exception {
		// Friend names match regardless of case: the page says Fred and the alert shows the saved
		// fred. Ana's PlayerEnabled2 flag is false, which keeps her out.
		settings().edit().putInt("totalPlayers", 3).putString("Player1", "fred").putString("Player2", "Ana")
				.putBoolean("PlayerEnabled2", false).putString("Player3", "Zed").commit();
		serve("game 5sec a", "player Fred", "player Ana", "player Zed");
		Main main = Launch.start();
		// Each name is followed by a newline, and names are separated by a blank line, so two
		// friends give "fred\n\nZed\n".
		assertEquals(Arrays.asList("** 2 FRIENDS ONLINE **", "fred\n\nZed\n", "OK"), alerts());
		ok();
		assertTrue(alerts().isEmpty());
		serve("game 5sec a", "player Zed");
		reload(main);
		// With one friend online, the title loses its count and turns singular.
		assertEquals(Arrays.asList("** FRIEND ONLINE **", "Zed\n", "OK"), alerts());
		ok();
		// Pressing child 1 of the friends row in the settings tab is expected to stop friend
		// alerts, so the next reload shows none while Zed is still online.
		press(fila(main, 2).getChildAt(1));
		reload(main);
		assertTrue(alerts().isEmpty());
	}

	@Test
	public void gamesAlert() throws Exception {
		settings().edit().putInt("totalGames", 3).putString("Game1", "BGH").putString("Game2", "hills")
				.putBoolean("GameEnabled2", false).putString("Game3", "ffa").commit();
		// Filters match part of the game name regardless of case: BGH matches "2v2 bgh" and ffa
		// matches "FFA fast". hills is disabled, and "1v1" matches no filter. The alert lists
		// names without their ages.
		serve("game 5sec 2v2 bgh", "game 1sec 3v3 hills", "game 2min FFA fast", "game 1min 1v1", "player Fred");
		Main main = Launch.start();
		assertEquals(Arrays.asList("*** 2 GAMES UP ***", "2v2 bgh\n\nFFA fast\n", "OK"), alerts());
		ok();
		serve("game 5sec 2v2 bgh", "player Fred");
		reload(main);
		assertEquals(Arrays.asList("*** 1 GAME UP ***", "2v2 bgh\n", "OK"), alerts());
		ok();
		// Child 1 of the games filter row in the settings tab is expected to stop games alerts.
		press(fila(main, 3).getChildAt(1));
		reload(main);
		assertTrue(alerts().isEmpty());
	}

	@Test
	public void startedGames() throws Exception {
		settings().edit().putInt("totalGames", 1).putString("Game1", "bgh").commit();
		serve("game 5sec 2v2 bgh", "game 1sec ffa", "game 1min 1v1", "player Fred");
		Main main = Launch.start();
		ok();
		option(main, 1);
		View row = listRow(main, R.drawable.tab2, 1);
		// Marking row 1 and then unmarking it must leave it white.
		pick(menu(row, false), "Mark as started");
		pick(menu(row, false), "Unmark as started");
		Launch.settle();
		assertEquals(Color.WHITE, colour(main, 1));
		for (int position = 0; position < 2; position++) {
			// Marks rows 0 and 1, "2v2 bgh" and "ffa", which take the rgb(245, 205, 75) colour
			// while row 2 stays white.
			pick(menu(listRow(main, R.drawable.tab2, position), false), "Mark as started");
		}
		Launch.settle();
		assertEquals(Color.rgb(245, 205, 75), colour(main, 0));
		assertEquals(Color.rgb(245, 205, 75), colour(main, 1));
		assertEquals(Color.WHITE, colour(main, 2));
		reload(main);
		// bgh still matches the filter, yet a started game raises no games alert.
		assertTrue(alerts().isEmpty());

		// Both started games are gone from the page, so each is expected to get its own "ALERT,
		// GAME HAS ENDED!" AlertDialog, with its name as the message and in list order.
		serve("game 1min 1v1", "player Fred");
		reload(main);
		List<String> ended = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && "ALERT, GAME HAS ENDED!".equals(shadowOf((AlertDialog) dialog).getTitle()))
				ended.add(shadowOf((AlertDialog) dialog).getMessage().toString());
		assertEquals(Arrays.asList("2v2 bgh", "ffa"), ended);
		// Ending cleared the started mark, so bgh alerts again when it comes back and row 0 is
		// white.
		serve("game 5sec 2v2 bgh", "game 1sec ffa", "player Fred");
		reload(main);
		assertEquals(Arrays.asList("*** 1 GAME UP ***", "2v2 bgh\n", "OK"), alerts());
		assertEquals(Color.WHITE, colour(main, 0));
	}
}
