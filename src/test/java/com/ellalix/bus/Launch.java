/*
 * Runs the app as one Robolectric test that is meant to be looked at by hand. It reuses AppTest's
 * server start, launch and search helpers and, when asked, waits for a search answer. It then
 * walks the window's view tree to print the visible text and renders the window into a PNG. Native
 * graphics mode makes Bitmap and Canvas really draw, so the image holds actual pixels.
 */
package com.ellalix.bus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: MyApplication, then the launcher activity, as Android starts them; prints the texts
 * on the screen and saves target/screen.png. -Dsearch=LINE searches that line first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		AppTest.startBusLines();
		Activity main = AppTest.launch();
		String search = System.getProperty("search");
		if (search != null) {
			AppTest.search(main, search);
			final ListView lines = (ListView) main.findViewById(R.id.listView1);
			// Waits until the list has rows or any toast has appeared, either one being the answer
			// to the search; waitFor fails after about 5 s otherwise.
			AppTest.waitFor(() -> lines.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		View window = main.getWindow().getDecorView();
		print(window);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/screen.png");
	}

	private static void print(View view) {
		// A hidden view skips its whole subtree, so text inside a GONE container is never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
