/*
 * Settings tab tests for the alert sound, the text size strip, and stopping auto refresh when Main
 * finishes. alertSound keeps every MediaPlayer that Main creates and checks which sound resources
 * are playing after each load. Fred is a saved friend on the page, so every load has a friend to
 * alert on. textSizeByNearestMark touches the five-mark strip and checks the selector image and
 * the saved zoom.
 */
package com.monitor.Warcraft2;

import static com.monitor.Warcraft2.Ui.fila;
import static com.monitor.Warcraft2.Ui.press;
import static com.monitor.Warcraft2.Ui.rows;
import static com.monitor.Warcraft2.Ui.serve;
import static com.monitor.Warcraft2.Ui.settings;
import static com.monitor.Warcraft2.Ui.tab;
import static com.monitor.Warcraft2.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The sounds of the players that are playing. */
	static List<Integer> playing(List<MediaPlayer> players) {
		List<Integer> sounds = new ArrayList<>();
		for (MediaPlayer player : players)
			if (player.isPlaying())
				sounds.add(shadowOf(player).getSourceResId());
		return sounds;
	}

	@Test
	public void alertSound() throws Exception {
		List<MediaPlayer> created = new ArrayList<>();
		// Registered before start, so every player that Main creates is recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		settings().edit().putInt("totalPlayers", 1).putString("Player1", "Fred").commit();
		serve("game 5sec a", "player Fred");
		Main main = Launch.start();
		Spinner sounds = (Spinner) fila(main, 4).getChildAt(0);
		// With no saved soundSelection, position 8 is expected to be selected.
		assertEquals(8, sounds.getSelectedItemPosition());
		// The host tells the spinner's first selection twice, the second time while or after the
		// first load ends; the next load plays the sound that the last one set
		press(tab(main, R.drawable.tab1).getChildAt(4));
		Launch.settle();
		assertEquals(Arrays.asList(R.raw.human_rescue), playing(created));

		// A throwaway LinearLayout serves as the drop-down's parent.
		ViewGroup row = (ViewGroup) sounds.getAdapter().getDropDownView(3, null, new LinearLayout(main));
		// Child 1 of the row plays a preview: error starts while human_rescue is still playing,
		// because no time has passed.
		row.getChildAt(1).performClick();
		assertEquals(Arrays.asList(R.raw.human_rescue, R.raw.error), playing(created));
		// Clicking the row itself selects position 3 and saves it as soundSelection.
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, settings().getInt("soundSelection", -1));

		// Stops every sound, so the next checks see only new ones.
		created.stream().filter(MediaPlayer::isPlaying).forEach(MediaPlayer::stop);
		// Child 1 of the sound row is expected to mute the alert sound, and the second press turns
		// it back on.
		press(fila(main, 4).getChildAt(1));
		press(tab(main, R.drawable.tab1).getChildAt(4));
		Launch.settle();
		assertTrue(playing(created).isEmpty());
		press(fila(main, 4).getChildAt(1));
		press(tab(main, R.drawable.tab1).getChildAt(4));
		Launch.settle();
		assertEquals(Arrays.asList(R.raw.error), playing(created));
		main.finish();

		// A new Main restores the saved position 3.
		sounds = (Spinner) fila(Launch.start(), 4).getChildAt(0);
		assertEquals(3, sounds.getSelectedItemPosition());
	}

	@Test
	public void textSizeByNearestMark() throws Exception {
		serve("game 5sec a", "player Fred");
		Main main = Launch.start();
		ViewGroup strip = (ViewGroup) fila(main, 5).getChildAt(0);
		ImageView selector = (ImageView) strip.getChildAt(1);
		float[] zooms = {0.5f, 0.75f, 1, 1.5f, 2};
		for (int mark = 0; mark < 5; mark++) {
			// The marks lie at 0, ¼, ½, ¾ and the full width; touching down on a mark shows
			// text_size1 + mark, which needs the five drawables to be numbered in order.
			touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() * mark / 4f);
			assertEquals(R.drawable.text_size1 + mark, Ui.drawable(selector.getDrawable()));
			// Lifting at x 0 still saves the zoom of the mark shown on the down.
			touch(strip, MotionEvent.ACTION_UP, 0);
			assertEquals(zooms[mark], settings().getFloat("zoom", 0), 0);
		}
		touch(strip, MotionEvent.ACTION_DOWN, 0);
		// 0.7 of the width is 2.8 quarters, nearest to mark 3, so text_size4 shows; zoom stays 2
		// from the last loop pass until the up saves 1.5.
		touch(strip, MotionEvent.ACTION_MOVE, strip.getWidth() * 0.7f);
		assertEquals(R.drawable.text_size4, Ui.drawable(selector.getDrawable()));
		assertEquals(2, settings().getFloat("zoom", 0), 0);
		touch(strip, MotionEvent.ACTION_UP, 0);
		assertEquals(1.5f, settings().getFloat("zoom", 0), 0);
		Launch.settle();
		for (int tab = R.drawable.tab1; tab <= R.drawable.tab2; tab++) {
			TextView title = (TextView) tab(main, tab).getChildAt(1);
			TextView row = Ui.listRow(main, tab, 0).findViewById(R.id.textView);
			// Row text is expected at 1.5 times the title's size, within 0.01; the loop from tab1
			// to tab2 needs tab2 to be tab1 + 1.
			assertEquals(title.getTextSize() * 1.5f, row.getTextSize(), 0.01f);
		}
	}

	@Test
	public void finishingStopsAutoRefresh() throws Exception {
		serve("game 5sec a", "player Fred");
		Main main = Launch.start();
		main.finish();
		serve("game 5sec a", "player Fred", "player Ana");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Launch.settle();
		// After finish, 60 seconds of looper time must bring no load that adds Ana.
		assertEquals(1, rows(main, R.drawable.tab1).size());
	}
}
