/*
 * Starts MainActivity with its first sync and prints the welcome text, the name, each grid
 * button's label and the stored airport, hotel and station counts. It asserts nothing, so a run
 * only shows on the console what the launcher screen would show.
 */
package co.dorvalin.cmsmobilebookerlib;

import android.widget.GridView;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.Activities.MainActivity;

import org.junit.Test;

/**
 * The README's start command: the app's launcher screen, started as Android starts it, beside the
 * CMS stand-in, showing what it shows once its first sync has stored the lists.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainActivity main = startAndSync().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		System.out.println("Main screen: " + text(main, R.id.tvWellcomeMain) + " " + text(main, R.id.tvNameMain));
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			System.out.println("  [" + ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_label)).getText() + "]");
		System.out.println("Stored: " + places("Airport") + " airports, " + places("Hotel") + " hotels, " + places("Station") + " stations");
	}
}
