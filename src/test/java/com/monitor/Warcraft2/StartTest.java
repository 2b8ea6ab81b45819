/*
 * Tests of the screen at launch, of bringing a touched tab to the front and restoring it, and of
 * the logo's link. Before each test the same one-game, one-player page is served.
 */
package com.monitor.Warcraft2;

import static com.monitor.Warcraft2.Ui.option;
import static com.monitor.Warcraft2.Ui.tabs;
import static com.monitor.Warcraft2.Ui.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void serve() throws Exception {
		// Qualified because this method's own name hides Ui.serve inside the class.
		Ui.serve("game 5sec 2v2", "player Fred");
	}

	@Test
	public void startShowsLogoAndTabsAndLoads() throws Exception {
		Main main = Launch.start();
		ViewGroup pantalla = main.findViewById(R.id.pantalla);
		ImageView logo = (ImageView) pantalla.getChildAt(0);
		assertEquals(R.drawable.warcraft, Ui.drawable(logo.getDrawable()));
		// The tabs take 95% of pantalla's width, cut to an int; 480 pixels, for example, gives
		// 456. In height they take whatever the logo leaves.
		assertEquals((int) (pantalla.getWidth() * 0.95), tabs(main).getWidth());
		assertEquals(pantalla.getHeight() - logo.getHeight(), tabs(main).getHeight());
		assertEquals(R.drawable.tab1, top(main));
		// The first dialog shown is the loading dialog, and it is closed by the time start
		// returns.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading ... ", shadowOf(loading).getMessage());
		assertFalse(loading.isShowing());
		assertEquals("Total: 1", Ui.text(Ui.tab(main, R.drawable.tab1).getChildAt(1)));
	}

	@Test
	public void touchedTabComesToFrontAndIsRestored() throws Exception {
		Main main = Launch.start();
		option(main, 2);
		assertEquals(R.drawable.tab3, top(main));
		option(main, 1);
		assertEquals(R.drawable.tab2, top(main));
		main.finish();
		// A new Main is expected to put the last chosen tab back on top.
		assertEquals(R.drawable.tab2, top(Launch.start()));
	}

	@Test
	public void logoOpensWebSite() throws Exception {
		Main main = Launch.start();
		((ViewGroup) main.findViewById(R.id.pantalla)).getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://en.war2.ru/", intent.getDataString());
	}
}
