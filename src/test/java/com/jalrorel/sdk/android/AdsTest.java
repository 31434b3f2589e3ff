package com.jalrorel.sdk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.LinkedList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import unnamed.Game;
import unnamed.GameCanvas;
import unnamed.GameHost;
import unnamed.Hud2;
import unnamed.Main;

/** Ads, purchases, rewards, SDK messages and the SDK's helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AdsTest {
	GameHost host;

	/** The Inneractive banner: the layout AdBannerInit adds over the game's content. */
	View hintBanner() {
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof LinearLayout ? last : null;
	}

	/** An SDK message opens the dialog page; the back key closes it again. */
	void openAndCloseDialog(Runnable whileOpen, Runnable whenClosed) {
		int page = Game.screenId;
		MessageService.message("Title", "Line", null, null, null);
		onPage(11);
		assertTrue(Game.dialogOpen);
		whileOpen.run();
		host.key(KeyEvent.KEYCODE_BACK);
		onPage(page);
		assertFalse(Game.dialogOpen);
		whenClosed.run();
	}

	/**
	 * Waits for the menu page id; the frame that switches pages drops the input queued before it,
	 * so a few frames pass before the next input.
	 */
	void onPage(int id) {
		assertTrue("page " + id, host.runUntil(() -> Game.screenId == id && GameCanvas.getCurrentScreen() == Game.getInstance(), 5000));
		host.run(300);
	}

	/**
	 * Holds the key a second: its release clears the soft-key flag that the frame which took the
	 * press acts on after painting, so a short press on a busy machine can be lost.
	 */
	void press(int keyCode) {
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		host.run(1000);
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	void waitFor(String what, java.util.function.BooleanSupplier condition) {
		assertTrue(what, host.runUntil(() -> {
			host.screenshot(); // draws the views, so their animations run
			return condition.getAsBoolean();
		}, 5000));
	}

	@Test
	public void adsPurchasesRewardsAndMessages() {
		host = new GameHost().started();
		onPage(2);

		// Inneractive banner (OLDB=false): the stand-in's ad, added hidden, seen only while the dialog page
		// is open.
		assertTrue(Main.showAds);
		waitFor("hint banner added", () -> hintBanner() != null);
		View hint = ((ViewGroup) hintBanner()).getChildAt(0);
		assertFalse(hint.isShown());
		openAndCloseDialog(() -> waitFor("hint shown", hint::isShown), () -> waitFor("hint hidden", () -> !hint.isShown()));

		// A reward reaches GameState.d.
		int score = Game.totalScore;
		MessageService.reward(250);
		assertEquals(score + 250, Game.totalScore);

		// Purchases from the shop page: the left soft key buys the selected item 0 (1000 points).
		host.tap(400, 240);
		onPage(37);
		press(KeyEvent.KEYCODE_MENU);
		host.run(300);
		assertEquals("unpaid credits nothing", score + 250, Game.totalScore);
		assertFalse(Game.removeAdMob);
		assertTrue(Main.showAds && Main.interstitialEnabled);
		Store.paid = true;
		press(KeyEvent.KEYCODE_MENU);
		assertTrue(host.runUntil(() -> Game.removeAdMob, 3000));
		assertEquals(score + 1250, Game.totalScore);
		assertFalse(Main.showAds || Main.interstitialEnabled);
		assertTrue("saved", SdkCore.getSetting("isRemoveAdMob", false));

		// The OLDB banner: Hud2 over LoadingOverlay, started as Main.run does, runs on the
		// stand-in's ad. Shown while the dialog is open, hidden after, removed on the game's exit.
		Main.showAds = true;
		Game.oldBanner = true;
		Hud2.launch(10, 0, 185, false, true);
		ViewGroup layout = AppCtrl.getAddLayout();
		waitFor("banner added", () -> layout.getChildCount() == 1 && layout.getChildAt(0) instanceof AdView);
		View banner = layout.getChildAt(0);
		assertEquals(View.GONE, banner.getVisibility());
		openAndCloseDialog(() -> waitFor("banner shown", () -> banner.getVisibility() == View.VISIBLE),
				() -> waitFor("banner hidden", () -> banner.getVisibility() == View.GONE));
		GameCanvas.quit = true;
		waitFor("banner removed", () -> layout.getChildCount() == 0 && host.activity.isFinishing());
	}

	/** The SDK's helpers: a record written and read back, and each helper posted by its owner. */
	@Test
	public void sdkHelpers() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppCtrl.context = activity;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new PersistedEntry(7, "c\u00f6de", "file:/x/d\u00e9j\u00e0.dat", "/x", 1234567890123L, "d\u00e9j\u00e0.dat").writeTo(new DataOutputStream(bytes));
		PersistedEntry entry = PersistedEntry.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(List.of(7, "c\u00f6de", "file:/x/d\u00e9j\u00e0.dat", "/x", 1234567890123L, "d\u00e9j\u00e0.dat"),
				List.of(entry.fileLen, entry.code, entry.url, entry.path, entry.timestamp, entry.filename));

		WebView web = new WebView(activity);
		new WebViewHost(web).load("http://base.invalid/", "<p>hi</p>");
		ShadowLooper.idleMainLooper();
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("http://base.invalid/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

		ItemListView view = new ItemListView(activity);
		view.update(new LinkedList<>(List.of("a", "b", "c")), 1, false, "Pick");
		ShadowLooper.idleMainLooper();
		assertEquals("Pick", view.title.getText().toString());
		assertEquals(3, view.list.getAdapter().getCount());
		assertEquals(1, view.list.getCheckedItemPosition());
		assertFalse(view.list.isEnabled());
	}
}
