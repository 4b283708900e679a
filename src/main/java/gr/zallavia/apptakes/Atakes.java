/*
 * Shows the entries of one category, using the extras of the launching intent: the json string
 * holds an array of categories, each with a name and a children array of named entries. onResume
 * reads the extras, sets the category icon and rebuilds the list. runIntent, backToCategories and
 * backToFavourites pass the json, sex and favlist extras on to the next screen.
 * removeFromFavourites drops an entry from category 0, rewrites data.json in internal storage and
 * removes the name from favlist.
 */
package gr.zallavia.apptakes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Atakes extends Activity {

	ListView atakes;
	String[] titles;
	ImageView back;
	List<Map<String, String>> AtakesList = new ArrayList<Map<String, String>>();
	ArrayList<String> favlist;
	String category;
	String sex;
	int categoryId;
	String jsonData;
	ImageView categoryView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atakes);

		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToCategories();

			}
		});

		categoryView = (ImageView) this.findViewById(R.id.category);

		atakes = (ListView) findViewById(R.id.listView);
		atakes.setCacheColorHint(Color.TRANSPARENT);
		// favlist is edited in place by removeFromFavourites, and every outgoing intent sends this
		// same list on.
		favlist = getIntent().getStringArrayListExtra("favlist");

	}

	@Override
	protected void onResume() {

		category = getIntent().getStringExtra("text");
		sex = getIntent().getStringExtra("sex");
		// categoryId defaults to 0, the favourites category. It indexes both cat_icons and the
		// json array, so it must be below 13 and below the array size.
		categoryId = getIntent().getIntExtra("categoryId", 0);
		// drawable names of the category icons, indexed by category id
		String[] cat_icons = { "areskoun", "kafene", "stratou", "mapas",
				"xorafkiou", "ktinwn", "tziniou", "kollimatos", "ksenika",
				"panairkou", "llion", "tou_fagiou", "poulloou" };
		// The icon is found by name at runtime; a name with no drawable yields 0, and getDrawable
		// then throws.
		int id = getResources().getIdentifier(cat_icons[categoryId], "drawable",
				this.getPackageName());
		Drawable d = getResources().getDrawable(id);
		categoryView.setImageDrawable(d);
		// initList parses the intent's json again on each resume and replaces jsonData with it.
		initList(categoryId);
		super.onResume();
	}

	protected void runIntent(int id, String text) {

		Intent mouth = new Intent(this, Mouth.class);
		mouth.putExtra("id", id);
		mouth.putExtra("categoryId", categoryId);
		mouth.putExtra("text", text);
		mouth.putExtra("sex", sex);
		// jsonData is the string last parsed by initList or last written by removeFromFavourites.
		mouth.putExtra("json", jsonData);
		mouth.putStringArrayListExtra("favlist", this.favlist);
		startActivity(mouth);

	}

	protected void backToFavourites() {
		Intent favs = new Intent(this, Atakes.class);
		favs.putExtra("categoryId", categoryId);
		favs.putExtra("sex", sex);
		favs.putExtra("json", jsonData);
		favs.putStringArrayListExtra("favlist", this.favlist);
		startActivity(favs);
	}

	public void backToCategories() {
		Intent categories = new Intent(this, Categories.class);
		categories.putExtra("sex", sex);
		categories.putExtra("json", jsonData);
		categories.putStringArrayListExtra("favlist", this.favlist);
		startActivity(categories);

	}

	protected void removeFromFavourites(String atakaname) {

		// Parsing starts from the intent's json rather than from jsonData, so each call edits the
		// data the activity was launched with.
		jsonData = getIntent().getStringExtra("json");
		JSONParser parser = new JSONParser();
		JSONArray jsonarray = null;
		try {
			jsonarray = (JSONArray) (parser.parse(jsonData));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// the favourites are the children of the first category
		JSONArray children = (JSONArray) ((JSONObject) jsonarray.get(0))
				.get("children");

		// Only the first child with a matching name is removed. If no name matches, the array is
		// written back unchanged.
		for (int i = 0; i < children.size(); i++) {

			JSONObject ataka = (JSONObject) children.get(i);
			if (ataka.get("name").equals(atakaname)) {
				children.remove(i);
				break;
			}
		}
		// The edited array overwrites data.json. An IOException is swallowed, so a failed write
		// leaves only the in-memory change in jsonData.
		jsonData = jsonarray.toJSONString();

		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(
					new File(getFilesDir() + File.separator + "data.json")));
			bufferedWriter.write(jsonData);
			bufferedWriter.close();

		} catch (IOException e) {
		}
		// Only the first matching name is removed from favlist; a name that is not present leaves
		// the list as it is.
		for (int i = 0; i < this.favlist.size(); i++) {
			if (this.favlist.get(i).equals(atakaname)) {
				this.favlist.remove(i);
				break;

			}
		}
	}

	private void initList(int id) {

		AtakesList.clear();

		jsonData = getIntent().getStringExtra("json");
		JSONParser parser = new JSONParser();
		JSONArray jsonarray = null;
		try {
			jsonarray = (JSONArray) (parser.parse(jsonData));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// id selects the category; an id at or past the array size throws
		// IndexOutOfBoundsException.
		JSONArray children = (JSONArray) ((JSONObject) jsonarray.get(id))
				.get("children");
		titles = new String[children.size()];
		for (int i = 0; i < children.size(); i++) {

			JSONObject ataka = (JSONObject) children.get(i);
			titles[i] = ataka.get("name").toString();
		}
		RemoveListAdapter atakesAdapter;
		// Category 0 (the favourites) gets true as the adapter's third argument, and every other
		// category gets false.
		if (id != 0) {
			atakesAdapter = new RemoveListAdapter(this, titles, false);
		} else {
			atakesAdapter = new RemoveListAdapter(this, titles, true);
		}

		atakes.setAdapter(atakesAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_atakes, menu);
		return true;
	}

}
