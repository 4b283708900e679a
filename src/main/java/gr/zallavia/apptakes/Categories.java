/*
 * Lists the category names from the json extra and opens the next screen for either a chosen or a
 * random entry. onCreate fills CategoriesList with one map per category under the key "category"
 * and binds it to the list view; tapping a row sends its id and name to Atakes. The random button
 * picks a category and an entry at random and opens Mouth directly. Each outgoing intent forwards
 * the json and favlist extras unchanged, and sex is read in onResume.
 */
package gr.zallavia.apptakes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Categories extends Activity {

	ImageView randomSelect, back;
	String sex;
	int categ_num;
	SimpleAdapter categoriesAdapter;

	List<Map<String, String>> CategoriesList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_categories);

		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToSelect();

			}
		});

		randomSelect = (ImageView) this.findViewById(R.id.randomSelect);
		randomSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				randomAtaka();

			}
		});

		this.initList();

		ListView categories = (ListView) findViewById(R.id.listView);
		categories.setCacheColorHint(Color.TRANSPARENT);
		// SimpleAdapter shows the value stored under each map's "category" key in the row's text1
		// view.
		this.categoriesAdapter = new SimpleAdapter(this, this.CategoriesList,
				android.R.layout.simple_list_item_1, new String[] { "category" },
				new int[] { android.R.id.text1 });

		categories.setAdapter(this.categoriesAdapter);

		categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// simple_list_item_1 rows are TextViews, so the cast holds. SimpleAdapter returns
				// the position as the item id, so the id is also the category's index in the json
				// array.
				TextView text = (TextView) v;
				runIntent((int) id, text.getText().toString());
			}
		});

	}

	private void randomAtaka() {
		Random rand = new Random();
		int id;
		int categoryID;

		JSONParser parser = new JSONParser();
		JSONArray jsonarray = null;
		try {
			jsonarray = (JSONArray) (parser.parse(getIntent().getStringExtra("json")));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		JSONArray children;
		// categ_num comes from initList in onCreate; nextInt throws when it is 0, i.e. when the
		// json array is empty. A category without children, such as empty favourites, is drawn
		// again.
		do {
			categoryID = rand.nextInt(categ_num);
			children = (JSONArray) ((JSONObject) jsonarray.get(categoryID))
					.get("children");
		} while (children.isEmpty());
		// id is a valid index into the chosen category's children; with 4 children it falls
		// between 0 and 3.
		id = rand.nextInt(children.size());

		Intent mouth = new Intent(this, Mouth.class);
		mouth.putExtra("id", id);
		mouth.putExtra("categoryId", categoryID);
		// No row was chosen, so text is left empty, and the random extra marks this launch for
		// Mouth.
		mouth.putExtra("text", "");
		mouth.putExtra("sex", sex);
		mouth.putExtra("json", getIntent().getStringExtra("json"));
		mouth.putStringArrayListExtra("favlist",
				getIntent().getStringArrayListExtra("favlist"));
		mouth.putExtra("random", true);
		startActivity(mouth);
	}

	public void backToSelect() {
		Intent select = new Intent(this, Select.class);

		startActivity(select);
		// finish removes this screen from the back stack, so going back from Select does not
		// return here.
		finish();

	}

	public void runIntent(int id, String text) {

		Intent atakes = new Intent(this, Atakes.class);
		atakes.putExtra("categoryId", id);
		atakes.putExtra("text", text);
		atakes.putExtra("sex", sex);
		atakes.putExtra("json", getIntent().getStringExtra("json"));
		atakes.putStringArrayListExtra("favlist",
				getIntent().getStringArrayListExtra("favlist"));
		startActivity(atakes);

	}

	@Override
	protected void onResume() {

		// sex is set in onResume, which runs after onCreate, so it is in place before any click
		// handler can read it.
		sex = getIntent().getStringExtra("sex");
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_categories, menu);
		return true;
	}

	/**
	 * Returns a map with a single entry; initList passes the category's name text as the number
	 * argument.
	 */
	private HashMap<String, String> createCategory(String name, String number) {
		HashMap<String, String> category = new HashMap<String, String>();
		category.put(name, number);

		return category;
	}

	private void initList() {
		JSONParser parser = new JSONParser();
		JSONArray jsonarray = null;
		try {
			jsonarray = (JSONArray) (parser.parse(getIntent().getStringExtra("json")));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int i;
		// i is declared outside the loop so that categ_num ends up equal to the array size (13
		// categories give 13), which randomAtaka uses as its bound.
		for (i = 0; i < jsonarray.size(); i++) {
			JSONObject cat_obj = (JSONObject) jsonarray.get(i);
			this.CategoriesList.add(createCategory("category", cat_obj
					.get("name").toString()));
		}
		categ_num = i;
	}
}
