/*
 * Shows the name and link passed in the starting intent's "name" and "link" extras. A tap on the
 * share button opens Facebook's web sharer through an ACTION_VIEW intent, with the link as its "u"
 * query parameter.
 */
package gr.zallavia.apptakes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Facebook extends Activity {

	TextView nameText;
	TextView linkText;
	Button shareButton;
	String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook);

		// Kept in a field because shareLink runs later, on the click, and reads it from there.
		link = getIntent().getStringExtra("link");

		nameText = (TextView) findViewById(R.id.nameText);
		nameText.setText(getIntent().getStringExtra("name"));
		linkText = (TextView) findViewById(R.id.linkText);
		linkText.setText(link);

		shareButton = (Button) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareLink();
			}
		});
	}

	/**
	 * Hands the link to Facebook's web sharer, which the Facebook app or a browser opens.
	 */
	public void shareLink() {
		// appendQueryParameter encodes the value, so any ? or & inside the link stays part of the
		// u parameter.
		Uri sharer = Uri.parse("https://www.facebook.com/sharer/sharer.php")
				.buildUpon().appendQueryParameter("u", link).build();
		startActivity(new Intent(Intent.ACTION_VIEW, sharer));
	}
}
