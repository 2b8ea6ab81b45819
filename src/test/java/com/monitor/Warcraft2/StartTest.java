package com.monitor.Warcraft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static ViewGroup tabs(Main main) {
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.pantalla)).getChildAt(1);
	}

	/** The tab on top of the stack, told by its background. */
	static int top(Main main) {
		int top = 0;
		for (int i = 0; i < tabs(main).getChildCount(); i++) {
			LinearLayout child = (LinearLayout) tabs(main).getChildAt(i);
			if (child.getOrientation() == LinearLayout.VERTICAL)
				top = shadowOf(child.getBackground()).getCreatedFromResId();
		}
		return top;
	}

	/** Touches the players (0), games (1) or settings (2) area of the top bar. */
	static void option(Main main, int option) {
		for (int i = 0; i < tabs(main).getChildCount(); i++) {
			LinearLayout child = (LinearLayout) tabs(main).getChildAt(i);
			if (child.getOrientation() == LinearLayout.HORIZONTAL)
				touch(child.getChildAt(option), MotionEvent.ACTION_DOWN, 1);
		}
	}

	static void touch(View view, int action, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
	}

	@Test
	public void startShowsLogoAndTabsAndLoads() throws Exception {
		Main main = Launch.start();
		ViewGroup pantalla = main.findViewById(R.id.pantalla);
		ImageView logo = (ImageView) pantalla.getChildAt(0);
		assertEquals(R.drawable.warcraft, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals((int) (pantalla.getWidth() * 0.95), tabs(main).getWidth());
		assertEquals(pantalla.getHeight() - logo.getHeight(), tabs(main).getHeight());
		assertEquals(R.drawable.tab1, top(main));
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading ... ", shadowOf(loading).getMessage());
		assertFalse(loading.isShowing());
	}

	@Test
	public void touchedTabComesToFrontAndIsRestored() throws Exception {
		Main main = Launch.start();
		option(main, 2);
		assertEquals(R.drawable.tab3, top(main));
		option(main, 1);
		assertEquals(R.drawable.tab2, top(main));
		main.finish();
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
