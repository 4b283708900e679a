/*
 * Loads the app's JSON data, preferring data.json in the app's files directory over the bundled
 * atakes.json asset. It keeps the whole array as a string and collects the names of the first
 * element's children into favlist. Tapping the male or female image starts Categories with the
 * chosen sex, that JSON string and favlist. onCreate calls readDataFromJSON before the listeners
 * are set, so both fields are filled before runIntent can run.
 */
package gr.zallavia.apptakes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Select extends Activity {
	ArrayList<String> favlist;
	String jsonData;
	ImageView male;
	ImageView female;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);

		readDataFromJSON();

		male = (ImageView) findViewById(R.id.male);
		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runIntent("male");
			}
		});

		female = (ImageView) findViewById(R.id.female);
		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runIntent("female");
			}
		});
	}

	public void readDataFromJSON() {
		// Read data from json if exists else read from assets
		File datafile = new File(getApplicationContext().getFilesDir()
				.getAbsolutePath() + "/data.json");
		String alldata = "";
		if (datafile.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File(
						getFilesDir() + File.separator + "data.json")));
				StringBuilder buf = new StringBuilder("");
				String read;
				while ((read = br.readLine()) != null) {
					// readLine drops line breaks, so lines are joined with nothing between them;
					// the JSON parser does not need the breaks.
					buf.append(read);
				}
				alldata = buf.toString();
				br.close();
			} catch (IOException e) {
			}
		} else {
			byte[] buffer = null;
			try {
				InputStream is = getApplicationContext().getAssets().open(
						"atakes.json");
				// available() is taken as the full asset size, and one read call is expected to
				// fill the buffer.
				int size = is.available();

				buffer = new byte[size];
				is.read(buffer);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			alldata = new String(buffer);
		}

		JSONParser parser = new JSONParser();
		Object jsonObject = null;
		try {
			jsonObject = parser.parse(alldata);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The top-level JSON value must be an array; the whole array is kept as a string so it can
		// be passed on as an intent extra.
		JSONArray data = (JSONArray) jsonObject;
		jsonData = data.toJSONString(); // save all data

		// The first array element is treated as the favourites category, and the name of each of
		// its children becomes one favlist entry, in order.
		JSONObject cat_obj = (JSONObject) data.get(0);
		JSONArray children = (JSONArray) cat_obj.get("children");

		// get favourites category
		favlist = new ArrayList<String>();
		for (int i = 0; i < children.size(); i++) {
			JSONObject fav_obj = (JSONObject) children.get(i);
			favlist.add(fav_obj.get("name").toString());
		}
	}

	/**
	 * The sex value is either "male" or "female", as set by the two image listeners in onCreate.
	 */
	public void runIntent(String sex) {
		Intent intent = new Intent(this, Categories.class);
		intent.putExtra("sex", sex);
		intent.putExtra("json", jsonData);
		intent.putStringArrayListExtra("favlist", favlist);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_select, menu);
		return true;
	}

}
