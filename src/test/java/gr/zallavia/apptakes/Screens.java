/*
 * Each helper drives the previous helper's screen with a click and follows the intent it starts. A
 * test therefore reaches Mouth by the path a user takes: Select, a sex button, a Categories row,
 * then an Atakes row. select writes the json first, so every later screen sees that data and its
 * favourites. Items are written with single quotes and become valid JSON only after json() turns
 * them into double quotes.
 */
package gr.zallavia.apptakes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.FileWriter;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the app's screens the way the app joins them, on json that a test writes to files/data.json. */
final class Screens {
	/**
	 * The man and woman values are the link ids that appear in the shared YouTube URLs.
	 */
	static final String A_ONE = "{'name':'A one','level':1,'sound':'kafene1','man':'m1','woman':'w1'}";
	static final String A_TWO = "{'name':'A two','level':1,'sound':'kafene2','man':'m2','woman':'w2'}";
	static final String B_ONE = "{'name':'B one','level':1,'sound':'stratou1','man':'m3','woman':'w3'}";

	/** Favourites holding the given items, then Cat A (A one, A two) and Cat B (B one). */
	static String json(String... favourites) {
		// Index 0 is always Favs, so category numbers in tests count from it: 1 is Cat A and 2 is
		// Cat B. json(A_TWO), for example, lists A two under both Favs and Cat A.
		return ("[{'name':'Favs','children':[" + String.join(",", favourites) + "]},"
				+ "{'name':'Cat A','children':[" + A_ONE + "," + A_TWO + "]},"
				+ "{'name':'Cat B','children':[" + B_ONE + "]}]").replace('\'', '"');
	}

	static Select select(String json) throws IOException {
		// Written to the application's files dir, the same file as getFileStreamPath("data.json"),
		// before Select is set up.
		try (FileWriter out = new FileWriter(RuntimeEnvironment.getApplication().getFilesDir() + "/data.json")) {
			out.write(json);
		}
		return Robolectric.buildActivity(Select.class).setup().get();
	}

	/** The intent of the activity that the given one started last, which must be of the type. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second call sees
		// the next intent, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The activity that the given one started last, started in turn. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Builds a fresh row view from the adapter, so it works even when the list has not laid
		// out any children.
		return list.getAdapter().getView(position, null, list);
	}

	static Categories categories(String json, int sexButton) throws IOException {
		Select select = select(json);
		select.findViewById(sexButton).performClick();
		return follow(select, Categories.class);
	}

	static Atakes atakes(String json, int sexButton, int category) throws IOException {
		Categories categories = categories(json, sexButton);
		ListView list = (ListView) categories.findViewById(R.id.listView);
		// performItemClick calls the list's item-click listener directly, as a tap would.
		list.performItemClick(row(categories, category), category, list.getItemIdAtPosition(category));
		return follow(categories, Atakes.class);
	}

	static Intent mouthIntent(String json, int sexButton, int category, int position) throws IOException {
		Atakes atakes = atakes(json, sexButton, category);
		row(atakes, position).findViewById(R.id.atakatxt).performClick();
		return started(atakes, Mouth.class);
	}

	static Mouth mouth(String json, int sexButton, int category, int position) throws IOException {
		return Robolectric.buildActivity(Mouth.class, mouthIntent(json, sexButton, category, position)).setup().get();
	}
}
