/*
 * For both the friends list and the games filter list, one script adds an entry through the
 * spinner's add row and another through a list row's context menu. It checks that a name differing
 * only in case is refused. It then disables one entry and deletes another, checking how the Player
 * or Game keys shift. After a restart it checks that the entries and flags persist, and finally
 * clears the list from a long-click menu that opens only while the settings tab is shown.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	static Spinner spinner(Main main, boolean players) {
		// Settings row 2 holds the friends spinner and row 3 the games filter spinner.
		return (Spinner) fila(main, players ? 2 : 3).getChildAt(0);
	}

	static List<String> entries(Main main, boolean players) {
		List<String> names = new ArrayList<>();
		// Starts at 1 because position 0 is the add row.
		for (int i = 1; i < spinner(main, players).getCount(); i++)
			names.add(((Main.Element) spinner(main, players).getItemAtPosition(i)).name());
		return names;
	}

	/** A row of the spinner's drop-down list: 0 is the add row. */
	static ViewGroup row(Main main, boolean players, int position) {
		Spinner spinner = spinner(main, players);
		// A null convertView makes the adapter build a new row view.
		return (ViewGroup) spinner.getAdapter().getDropDownView(position, null, spinner);
	}

	/** The friends list and the games filter list, kept as Player1..N or Game1..N. */
	static void editList(boolean players) throws Exception {
		String key = players ? "Player" : "Game";
		// The page has player Ana and game "Ana bgh", so row 0 of either list gives the second
		// entry.
		serve("game 5sec Ana bgh", "player Ana");
		Main main = Launch.start();
		// Brings the players or games tab to the front, so its list rows are laid out for listRow.
		option(main, players ? 0 : 1);
		row(main, players, 0).performClick();
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(players ? "Add nick-name" : "Add game filter", shadowOf(add).getTitle());
		((EditText) shadowOf(add).getView()).setText("Fred");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog context = menu(listRow(main, players ? R.drawable.tab1 : R.drawable.tab2, 0), false);
		pick(context, players ? "Add Player to List" : "Add Game to List");
		// A game is added under its full name without the age.
		String name = players ? "Ana" : "Ana bgh";
		assertEquals(Arrays.asList("Fred", name), entries(main, players));
		assertEquals(2, settings().getInt("total" + key + "s", 0));
		assertEquals(name, settings().getString(key + "2", null));
		row(main, players, 0).performClick();
		add = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(add).getView()).setText("fRED");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals((players ? "PLAYER" : "GAME") + " ALREADY IN LIST !", ShadowToast.getTextOfLatestToast());
		assertEquals(2, entries(main, players).size());

		// Disable the second entry, then delete the first: the second moves down with its flag
		View enabled = row(main, players, 2).getChildAt(1);
		press(enabled);
		assertFalse(settings().getBoolean(key + "Enabled2", true));
		ViewGroup first = row(main, players, 1);
		// The last child of a row deletes that entry.
		first.getChildAt(first.getChildCount() - 1).performClick();
		assertEquals(1, settings().getInt("total" + key + "s", 0));
		// After deleting entry 1, Ana moves to key 1 with its Enabled flag still false, and key 2
		// is removed.
		assertEquals(name, settings().getString(key + "1", null));
		assertFalse(settings().getBoolean(key + "Enabled1", true));
		assertFalse(settings().contains(key + "2"));
		main.finish();

		main = Launch.start();
		assertEquals(Arrays.asList(name), entries(main, players));
		assertFalse(((Main.Element) spinner(main, players).getItemAtPosition(1)).enabled());
		int shown = ShadowDialog.getShownDialogs().size();
		// Main restored the players or games tab on top, and while it is there a long click on the
		// spinner opens no dialog.
		menu(spinner(main, players), true);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		option(main, 2);
		AlertDialog clear = menu(spinner(main, players), true);
		pick(clear, players ? "Clear friends list?" : "Clear games list?");
		// The default of -1 proves that 0 was actually written.
		assertEquals(0, settings().getInt("total" + key + "s", -1));
		assertTrue(entries(main, players).isEmpty());
	}

	@Test
	public void friendsList() throws Exception {
		editList(true);
	}

	@Test
	public void gamesFilterList() throws Exception {
		editList(false);
	}
}
