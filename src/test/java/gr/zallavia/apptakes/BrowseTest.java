/*
 * Robolectric tests of the browsing screens. Select picks the sex and reads the data, Categories
 * lists the categories and offers a random pick, and Atakes lists a category's items and removes
 * favourites. Most tests open the screens through the Screens helpers, which first write the json
 * to files/data.json. They then check the intents each screen starts, those intents' extras and
 * what the lists show.
 */
package gr.zallavia.apptakes;

import static gr.zallavia.apptakes.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void selectWithoutDataFileReadsTheBundledAtakes() throws Exception {
		// Nothing writes files/data.json in this test, so Select falls back to the json bundled in
		// the assets.
		Select select = Robolectric.buildActivity(Select.class).setup().get();
		select.findViewById(R.id.female).performClick();

		Intent categories = shadowOf(select).getNextStartedActivity();
		assertEquals(Categories.class.getName(), categories.getComponent().getClassName());
		assertEquals("female", categories.getStringExtra("sex"));
		// Compared as parsed JSON, so whitespace and key order in the asset don't matter.
		Object bundled = JSONValue.parse(new String(Files.readAllBytes(Paths.get("src/main/assets/atakes.json")), "UTF-8"));
		assertEquals(bundled, JSONValue.parse(categories.getStringExtra("json")));
		// With no data file there are no favourites, and the extra is an empty list rather than
		// missing.
		assertEquals(Collections.emptyList(), categories.getStringArrayListExtra("favlist"));
	}

	@Test
	public void selectPrefersDataFileAndHandsOnItsFavourites() throws Exception {
		// Favourites hold only A two, which reaches Categories by its name in the favlist extra.
		Select select = select(json(A_TWO));
		select.findViewById(R.id.male).performClick();

		Intent categories = shadowOf(select).getNextStartedActivity();
		assertEquals("male", categories.getStringExtra("sex"));
		assertEquals(JSONValue.parse(json(A_TWO)), JSONValue.parse(categories.getStringExtra("json")));
		assertEquals(Arrays.asList("A two"), categories.getStringArrayListExtra("favlist"));
	}

	@Test
	public void categoryRowOpensItsAtakesWithIconAndNames() throws Exception {
		Categories categories = categories(json(), R.id.male);
		// Row 0 is Favs, so row 2 is the third category, Cat B.
		assertEquals("Cat B", ((TextView) row(categories, 2)).getText().toString());

		// Category index 1 is Cat A, which holds A one and A two.
		Atakes atakes = atakes(json(), R.id.male, 1);
		assertEquals(1, atakes.getIntent().getIntExtra("categoryId", -1));
		assertEquals("Cat A", atakes.getIntent().getStringExtra("text"));
		// Robolectric's drawable shadow records which resource the category icon was created from.
		assertEquals(R.drawable.kafene,
				shadowOf(((ImageView) atakes.findViewById(R.id.category)).getDrawable()).getCreatedFromResId());
		ListView list = (ListView) atakes.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("A two", ((TextView) row(atakes, 1).findViewById(R.id.atakatxt)).getText().toString());
		// json() has no favourites, so A two's row shows no remove icon.
		assertNull(((ImageView) row(atakes, 1).findViewById(R.id.removeimg)).getDrawable());
	}

	@Test
	public void randomPicksAnAtakaFromACategoryThatHasOne() throws Exception {
		Categories categories = categories(json(), R.id.female);
		// Repeated because the pick is random; twenty tries make it likely that a pick of the
		// empty Favs category at index 0 would show up.
		for (int i = 0; i < 20; i++) {
			categories.findViewById(R.id.randomSelect).performClick();
			Intent mouth = shadowOf(categories).getNextStartedActivity();
			assertEquals(Mouth.class.getName(), mouth.getComponent().getClassName());
			assertTrue(mouth.getBooleanExtra("random", false));
			assertEquals("female", mouth.getStringExtra("sex"));
			int category = mouth.getIntExtra("categoryId", 0);
			assertNotEquals(0, category);
			// Looks up the picked category in the same json so the item id can be bounded by that
			// category's children count.
			JSONArray children = (JSONArray) ((JSONObject) ((JSONArray) JSONValue.parse(json())).get(category)).get("children");
			assertTrue(mouth.getIntExtra("id", -1) < children.size());
		}
	}

	@Test
	public void removeIconTakesTheRowOutOfFavourites() throws Exception {
		// Category 0 is Favs, holding A one and A two.
		Atakes favourites = atakes(json(A_ONE, A_TWO), R.id.male, 0);
		row(favourites, 0).findViewById(R.id.removeimg).performClick();

		// Removing row 0 rewrites files/data.json so that only A two stays a favourite.
		assertEquals(JSONValue.parse(json(A_TWO)),
				JSONValue.parse(new String(Files.readAllBytes(favourites.getFileStreamPath("data.json").toPath()), "UTF-8")));
		// Removal starts Atakes again, and the new intent carries the shortened list.
		Atakes reopened = follow(favourites, Atakes.class);
		assertEquals(Arrays.asList("A two"), reopened.getIntent().getStringArrayListExtra("favlist"));
		ListView list = (ListView) reopened.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("A two", list.getAdapter().getItem(0));
	}

	@Test
	public void backLeadsToTheScreenBefore() throws Exception {
		Categories categories = categories(json(A_ONE), R.id.female);
		categories.findViewById(R.id.back).performClick();
		// Back from Categories starts Select and finishes this screen.
		assertEquals(Select.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
		assertTrue(categories.isFinishing());

		// Category 2 is Cat B.
		Atakes atakes = atakes(json(A_ONE), R.id.female, 2);
		atakes.findViewById(R.id.back).performClick();
		// Back from Atakes hands Categories the same sex, json and favourites it was opened with.
		Categories back = follow(atakes, Categories.class);
		assertEquals("female", back.getIntent().getStringExtra("sex"));
		assertEquals(JSONValue.parse(json(A_ONE)), JSONValue.parse(back.getIntent().getStringExtra("json")));
		assertEquals(Arrays.asList("A one"), back.getIntent().getStringArrayListExtra("favlist"));
	}
}
