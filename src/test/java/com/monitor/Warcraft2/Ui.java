/*
 * Helpers shared by every test here. Loading the class starts server.StatusServer on a free port,
 * serving a temp file, and sets the server property that Launch.start saves as serverUrl. Tests
 * call serve or settings before Launch.start, which loads this class in time. The view helpers
 * find tabs by their background resource and reach rows, titles and buttons by child position, so
 * they depend on the order of Main's layout.
 */
package com.monitor.Warcraft2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StatusServer;

/** What the tests share: the status page stand-in and the ways to reach Main's views. */
class Ui {

	static final Path page;
	static {
		try {
			page = Files.createTempFile("status", ".txt");
			// Port 0 makes the system pick a free port, read back from getAddress.
			HttpServer server = StatusServer.start(0, page);
			// The path ends in server.php, which LoadTest replaces to reach a different page.
			System.setProperty("server", "http://127.0.0.1:" + server.getAddress().getPort() + "/status/server.php");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** What the status page lists from now on: "game AGE NAME" and "player NAME" lines. */
	static void serve(String... lines) throws IOException {
		// Replaces the whole file, one line per argument, so each call sets the entire page.
		Files.write(page, Arrays.asList(lines));
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("warcraftConfiguration", Context.MODE_PRIVATE);
	}

	static ViewGroup tabs(Main main) {
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.pantalla)).getChildAt(1);
	}

	/** The players (R.drawable.tab1), games (tab2) or settings (tab3) tab, told by its background. */
	static ViewGroup tab(Main main, int background) {
		// Every child is checked and the last match wins; null means no tab has that background.
		ViewGroup found = null;
		for (int i = 0; i < tabs(main).getChildCount(); i++) {
			View child = tabs(main).getChildAt(i);
			if (child.getBackground() != null && drawable(child.getBackground()) == background)
				found = (ViewGroup) child;
		}
		return found;
	}

	/** The background of the tab on top of the stack. */
	static int top(Main main) {
		// The last vertical child is the one drawn on top; 0 means none.
		int top = 0;
		for (int i = 0; i < tabs(main).getChildCount(); i++) {
			LinearLayout child = (LinearLayout) tabs(main).getChildAt(i);
			if (child.getOrientation() == LinearLayout.VERTICAL)
				top = drawable(child.getBackground());
		}
		return top;
	}

	static int drawable(Drawable drawable) {
		// getCreatedFromResId gives the resource the drawable was loaded from; null gives 0.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** Touches the players (0), games (1) or settings (2) area of the top bar. */
	static void option(Main main, int option) {
		for (int i = 0; i < tabs(main).getChildCount(); i++) {
			LinearLayout child = (LinearLayout) tabs(main).getChildAt(i);
			// The horizontal child is the top bar, and its children 0, 1 and 2 are the three
			// areas; only a down event is sent.
			if (child.getOrientation() == LinearLayout.HORIZONTAL)
				touch(child.getChildAt(option), MotionEvent.ACTION_DOWN, 1);
		}
	}

	static void touch(View view, int action, float x) {
		// Zero down and event times, y fixed at 1 and no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
	}

	static void press(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1);
		touch(view, MotionEvent.ACTION_UP, 1);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** A row of the settings tab: 1 auto refresh, 2 friends, 3 games filters, 4 sounds, 5 text size. */
	static ViewGroup fila(Main main, int row) {
		return (ViewGroup) tab(main, R.drawable.tab3).getChildAt(row);
	}

	/** The context menu that a click, or a long click, on the view opens. */
	static AlertDialog menu(View view, boolean longClick) {
		if (longClick)
			view.performLongClick();
		else
			view.performClick();
		// Runs what the click posted before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the latest AlertDialog even when the click opened none, which ListsTest checks
		// by counting shown dialogs.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the menu's item of that title; fails if there is none. */
	static void pick(AlertDialog menu, String item) {
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			// The item's toString must equal the title exactly.
			if (menu.getListView().getAdapter().getItem(i).toString().equals(item)) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** Every text that the view and its children show. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView)
			texts.add(text(view));
		// Depth first, with a view's own text before its children's.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** The row of the players (tab1) or games (tab2) list that shows at that position. */
	static View listRow(Main main, int tab, int position) {
		// Child 2 of a tab is its ListView; getChildAt reaches only rows that are laid out.
		return ((ListView) tab(main, tab).getChildAt(2)).getChildAt(position);
	}

	/** The rows of the players or games list, as they show. */
	static List<String> rows(Main main, int tab) {
		ListView list = (ListView) tab(main, tab).getChildAt(2);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.textView)));
		return rows;
	}
}
