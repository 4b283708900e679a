/*
 * Builds one list row per title from the remove_list layout, showing the title and, when isfav is
 * set, a remove icon. Taps are passed to the hosting Atakes activity: a title tap calls runIntent
 * with the row position and title, and an icon tap removes the title from favourites and then
 * calls backToFavourites. The context passed in must be an Atakes activity, because getView casts
 * it on every tap.
 */
package gr.zallavia.apptakes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class RemoveListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private final boolean isfav;

	public RemoveListAdapter(Context context, String[] values, boolean isfav) {
		super(context, R.layout.remove_list, values);
		this.context = context;
		this.values = values;
		this.isfav = isfav;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// A fresh row is inflated on each call and convertView is never reused.
		View rowView = inflater.inflate(R.layout.remove_list, null, true);

		TextView textView = (TextView) rowView.findViewById(R.id.atakatxt);
		final String ataka_title = values[position];
		textView.setText(ataka_title);

		// runIntent receives this list index along with the title.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Atakes) context).runIntent(position, ataka_title);
			}

		});
		
		// Without isfav the remove image gets no drawable and no click listener.
		if(isfav){
			ImageView imageView = (ImageView) rowView.findViewById(R.id.removeimg);
			imageView.setImageResource(R.drawable.remove);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Atakes) context).removeFromFavourites(ataka_title);
					((Atakes) context).backToFavourites();
				}
			});
		}

		return rowView;
	}
}
