/*
 * Plays one item from a JSON catalogue. It animates a mouth sprite on a SurfaceView while the
 * item's mp3 asset plays, and offers favourites, ringtone, SMS and sharing actions for that item.
 * The catalogue arrives as a JSON string in the launching Intent, together with the item index,
 * category index, sex and favourite names. The helpers reparse that string and fill the shared
 * fields fav_name, fav_sound, man_link and woman_link. onResume decodes the sprite sheet and
 * builds the player, and surfaceCreated draws frame 0. A tap or shake starts an AnimationThread,
 * and the end of the sound draws frame 60; favourite edits are written to data.json and passed on
 * through Intents.
 */
package gr.zallavia.apptakes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Mouth extends Activity implements SurfaceHolder.Callback{

	SurfaceView mouthview;
	/**
	 * Sprite sheet of 61 stacked frame rows, decoded in onResume and recycled in onPause. It is
	 * static, so every instance of this activity shares it.
	 */
	private static Bitmap bitmap = null;

	/**
	 * Non-null only while an animation runs. runAnimation starts one only when this is null, and
	 * stopAnimation and surfaceDestroyed set it back to null.
	 */
	AnimationThread thread = null;
	/**
	 * Set in surfaceCreated. stopAnimation and the thread started in runAnimation draw through
	 * this holder, so they need the surface to exist first.
	 */
	SurfaceHolder surfaceHolder;
	ImageView sms;
	ImageView facebook;
	ImageView ringtone;
	ImageView separator;
	ImageView backButton;
	ImageView nextButton;
	ImageView add_to_fav;
	ImageView remove_from_fav;
	ImageView ring_done;
	ImageView send_ataka;
	String man_link;
	String woman_link;
	/**
	 * Name of the current item, refreshed by createMediaPlayer and favAtakaExists. Favourites are
	 * matched by this exact string, and it also titles the ringtone file.
	 */
	String fav_name;
	String fav_sound;
	/**
	 * Row of the sprite sheet that render draws, from 0 to 60.
	 */
	private int frame;
	MediaPlayer mp;
	/**
	 * Index of the current item within the children of its category.
	 */
	int id;
	/**
	 * Index into the top-level JSON array. Index 0 is the favourites category, which
	 * addToFavourites and removeFromFavourites edit.
	 */
	static int categoryId;
	String sex;
	/**
	 * Favourite names, received from and passed on through Intents, and kept in step with category
	 * 0 of jsonData.
	 */
	ArrayList<String> favlist;
	/**
	 * Child count of the current category, used to wrap the next index back to 0.
	 */
	int child_size;

	private SensorManager mSensorManager = null;
	private ShakeEventListener mSensorListener = null;
	String jsonData;
	/**
	 * Multiplier for the drawn frame size, chosen by screen density in initializeBitmap.
	 */
	private double scale = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The item index, catalogue and favourite names are read before the views are wired,
		// because favAtakaExists below already needs id, jsonData and favlist.
		id = this.getIntent().getIntExtra("id", 0);
		jsonData = this.getIntent().getStringExtra("json");

		favlist = this.getIntent().getStringArrayListExtra("favlist");

		setContentView(R.layout.activity_mouth);

		mouthview = (SurfaceView) findViewById(R.id.mouth);
		mouthview.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				runAnimation(); 
			}
		});

		send_ataka = (ImageView) findViewById(R.id.send_ataka);
		send_ataka.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Shows the SMS and share icons together and hides the separator while they are
				// shown; a second tap reverses this.
				if (sms.getVisibility()==View.INVISIBLE){
					facebook.setVisibility(View.VISIBLE);
					sms.setVisibility(View.VISIBLE);
					separator.setVisibility(View.INVISIBLE);
				}else {
					facebook.setVisibility(View.INVISIBLE);
					sms.setVisibility(View.INVISIBLE);
					separator.setVisibility(View.VISIBLE);
				}

			}
		});

		ring_done = (ImageView) findViewById(R.id.ring_done);
		ringtone = (ImageView) findViewById(R.id.ringtone);
		ringtone.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The done marker and the dialog appear only on success.
				if (setAsRingtone()){
					ring_done.setVisibility(View.VISIBLE);
					AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(Mouth.this, R.style.AlertDialog));
					builder1.setMessage("'"+ fav_name +"' set as ringtone. Visit your sound settings for more info.");
					builder1.setCancelable(true);
					builder1.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
			}
		});

		facebook = (ImageView) findViewById(R.id.facebook);
		facebook.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				shareOnFaceBook();
			}
		});

		sms = (ImageView) findViewById(R.id.sms);
		sms.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				sendAsSMS();
			}
		});

		separator = (ImageView) findViewById(R.id.separator);

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (thread != null){
					if (thread.isRunning()){
						stopAnimation();
					}
				}
				// The random extra picks the screen the back button reopens: the category list
				// when it is set, otherwise the list for this category.
				if (Mouth.this.getIntent().getExtras().getBoolean("random")){
					backToCategories();
				} else {
					backToCategory();
				}
			}
		});

		add_to_fav = (ImageView) findViewById(R.id.add_fav);
		add_to_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addToFavourites();
				// Swaps the add and remove icons so that only the one matching the new state is
				// visible.
				remove_from_fav.setVisibility(View.VISIBLE);
				add_to_fav.setVisibility(View.INVISIBLE);

			}
		});
		remove_from_fav = (ImageView) findViewById(R.id.rem_fav);
		remove_from_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeFromFavourites();
				remove_from_fav.setVisibility(View.INVISIBLE);
				add_to_fav.setVisibility(View.VISIBLE);
			}
		});

		// The starting icon state follows whether the current item's name is already in favlist.
		if(favAtakaExists()){
			add_to_fav.setVisibility(View.INVISIBLE);
			remove_from_fav.setVisibility(View.VISIBLE);
		} else{
			remove_from_fav.setVisibility(View.INVISIBLE);
			add_to_fav.setVisibility(View.VISIBLE);
		}  


		nextButton = (ImageView) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps to the first item after the last one. child_size is set by
				// createMediaPlayer, which onResume has already called, and by a removal from the
				// favourites while they are played. Once none is left there is nothing to play.
				if (child_size == 0){
					return;
				}
				// With child_size 5 and id 4, next_id becomes 5 and wraps to 0.
				int next_id = id+1;

				if (next_id >= child_size){
					next_id = 0;
				}

				id = next_id;
				ring_done.setVisibility(View.INVISIBLE);
				sms.setVisibility(View.INVISIBLE);
				facebook.setVisibility(View.INVISIBLE);
				separator.setVisibility(View.VISIBLE);
				// The old player is released before createMediaPlayer builds one for the new id.
				// Stopping the running animation also draws the resting frame.
				if (mp!=null){
					mp.stop();
					mp.release();
				}
				if (thread != null){
					if (thread.isRunning()){
						stopAnimation();
					}
				}
				mp = createMediaPlayer();
				// At the end of the sound, the mouth stops on its final frame. The isRunning check
				// skips a thread that has already been told to stop.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						if (thread != null){
							if (thread.isRunning()){
								stopAnimation();
							}
						}
					}
				});
				// Plays the new item at once. A fresh thread starts because stopAnimation has
				// cleared thread.
				runAnimation();
				if(favAtakaExists()){
					add_to_fav.setVisibility(View.INVISIBLE);
					remove_from_fav.setVisibility(View.VISIBLE);
				} else{
					remove_from_fav.setVisibility(View.INVISIBLE);
					add_to_fav.setVisibility(View.VISIBLE);
				}
			} 
		});

		// Drawing waits for surfaceCreated, which supplies surfaceHolder through this callback.
		mouthview.getHolder().addCallback(this);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// A shake starts the animation just as a tap does. The listener is registered in onResume
		// and removed in onPause.
		if(mSensorManager != null) {
			mSensorListener = new ShakeEventListener();

			if(mSensorListener != null) {
				mSensorListener
				.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

					public void onShake() {
						runAnimation();
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		// sex and categoryId are read here because initializeBitmap and createMediaPlayer need
		// them. Both run on every resume, after onPause has recycled the bitmap and released the
		// player.
		sex = getIntent().getStringExtra("sex");
		categoryId = getIntent().getIntExtra("categoryId", 0);
		initializeBitmap();
		mp = createMediaPlayer();
		// At the end of the sound, the animation is stopped and frame 60 is drawn.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (thread != null){
					stopAnimation();
				}
			}
		});
		// Any exception while registering the accelerometer listener is swallowed, which leaves
		// taps as the only way to start the animation.
		try {
			if (mSensorManager != null){
				if(mSensorManager != null) {
					mSensorManager.registerListener(mSensorListener,
							mSensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_UI);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The player is stopped if it is playing and is then released. onResume builds a new one.
		if (mp!= null){
			if (mp.isPlaying()){
				mp.stop();
			}
		}
		if (mp != null){
			mp.release();
		}

		try {
			if (mSensorManager != null){
				if(mSensorManager != null) {
					mSensorManager.unregisterListener(mSensorListener);
				}
			}
		} catch (Exception e) {
		}
		// The mouth stops with the sound, and the thread is done drawing before the bitmap goes.
		if (thread != null){
			// A reference is kept because stopAnimation sets thread to null before the join.
			AnimationThread stopping = thread;
			stopAnimation();
			try {
				stopping.join();
			} catch (InterruptedException e) {
			}
		}
		// The sheet is decoded again in the next onResume.
		bitmap.recycle();
	}

	/**
	 * Flags the thread to end and drops the reference so runAnimation can start another. It then
	 * draws frame 60 as the resting mouth, which needs surfaceHolder to be set.
	 */
	private void stopAnimation(){
		thread.setRunning(false);
		thread = null;
		setFinalMouth(surfaceHolder);
	}

	/**
	 * Does nothing while a thread exists, so repeated taps or shakes do not restart the sound.
	 * Otherwise it resets to frame 0 and starts the thread and the player together.
	 */
	private void runAnimation(){
		if (thread == null){
			frame = 0;
			thread = new AnimationThread(this, surfaceHolder);
			thread.setRunning(true);
			thread.start();
			mp.start();

		}
	}

	/**
	 * Reopens the list for categoryId. It passes the current jsonData and favlist so that
	 * favourite edits made here carry over.
	 */
	private void backToCategory(){
		Intent atakes = new Intent(this, Atakes.class);
		atakes.putExtra("categoryId", categoryId);
		atakes.putExtra("sex",sex);
		atakes.putExtra("json", jsonData);
		atakes.putStringArrayListExtra("favlist", favlist);
		startActivity(atakes);
	}

	/**
	 * Reopens the category list, carrying the same edited catalogue and favourites.
	 */
	private void backToCategories(){
		Intent categories = new Intent(this, Categories.class);
		categories.putExtra("sex",sex);
		categories.putExtra("json", jsonData);
		categories.putStringArrayListExtra("favlist", favlist);
		startActivity(categories);
	}

	/**
	 * Launches a new instance of this activity for the following item, wrapping to 0 at
	 * child_size, and carries the random flag over.
	 */
	private void moveOnNextAtaka(int categoryId, int id){
		int next_id = id+1;

		if (next_id >= child_size){
			next_id = 0;
		}
		Intent mouth = new Intent(this, Mouth.class);
		mouth.putExtra("id", next_id);
		mouth.putExtra("categoryId", categoryId);
		mouth.putExtra("text", "");
		mouth.putExtra("sex", sex);
		mouth.putExtra("json", jsonData);
		mouth.putStringArrayListExtra("favlist",favlist);
		mouth.putExtra("random", getIntent().getExtras().getBoolean("random"));

		startActivity(mouth);
	}

	/**
	 * Reparses jsonData and reads the name of child id in the category given by the Intent. It
	 * stores that name in fav_name and reports whether favlist holds an equal string.
	 */
	private boolean favAtakaExists(){
		boolean fav_exists = false;

		JSONParser parser=new JSONParser();
		JSONArray jsonarray = null;
		try {
			jsonarray = (JSONArray) parser.parse(jsonData);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		JSONObject category = (JSONObject) jsonarray.get(this.getIntent().getIntExtra("categoryId", 0));
		JSONArray children = (JSONArray) category.get("children");

		System.out.println("id: "+id);

		fav_name = ((JSONObject) children.get(id)).get("name").toString();

		for (String favstr : favlist){
			if (favstr.equals(fav_name)){
				fav_exists = true;
				break;
			}
		}

		return fav_exists;
	}

	/**
	 * Removes the first child of category 0 whose name equals fav_name and rewrites the whole
	 * catalogue to data.json. It then drops the first matching name from favlist. When nothing
	 * matches, only the file rewrite happens.
	 */
	private void removeFromFavourites(){
		JSONParser parser=new JSONParser();
		JSONArray jsonarray = null;
		try {
			jsonarray = (JSONArray) parser.parse(jsonData);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		JSONObject favourites_category = (JSONObject) jsonarray.get(0);
		JSONArray children = (JSONArray) favourites_category.get("children");
		for (int i=0; i<children.size(); i++){
			if(((JSONObject)children.get(i)).get("name").equals(fav_name)){
				children.remove(i);
				break;
			}
		}
		// jsonData keeps the edited catalogue, so later parses and outgoing Intents see the
		// removal.
		jsonData = jsonarray.toJSONString();
		// When the favourites are being played, next has to wrap within the shortened list.
		if (categoryId == 0){
			child_size = children.size();
		}
		BufferedWriter bufferedWriter;
		try {
			// Write failures are ignored; jsonData and favlist still change in memory.
			bufferedWriter = new BufferedWriter(new FileWriter(new File(getFilesDir() + File.separator + "data.json")));
			bufferedWriter.write(jsonData);
			bufferedWriter.close();
		} catch (IOException e) {
		}

		for (int i=0; i<favlist.size(); i++){
			if (favlist.get(i).equals(fav_name)){
				favlist.remove(i);
				break;
			}
		}
	}

	/**
	 * Appends a favourite with level 1, built from the current item's shared fields, to category
	 * 0. It writes the catalogue back and adds the name to favlist. The add icon is visible only
	 * while the name is absent from favlist.
	 */
	private void addToFavourites(){
		JSONParser parser=new JSONParser();
		JSONArray jsonarray = null;
		try {
			jsonarray = (JSONArray) parser.parse(jsonData);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		JSONObject favourites_category = (JSONObject) jsonarray.get(0);
		JSONArray children = (JSONArray) favourites_category.get("children");

		//create the ataka
		JSONObject fav_obj = new JSONObject();
		System.out.println("fave name = "+fav_name);
		fav_obj.put("name", fav_name);
		fav_obj.put("level", 1);
		fav_obj.put("sound", fav_sound);
		fav_obj.put("man", man_link);
		fav_obj.put("woman", woman_link);

		children.add(fav_obj);

		jsonData = jsonarray.toJSONString();
		BufferedWriter bufferedWriter;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(new File(getFilesDir() + File.separator + "data.json")));
			bufferedWriter.write(jsonData);
			bufferedWriter.close();
		} catch (IOException e) {
		}

		favlist.add(fav_name);
	}

	/**
	 * Opens the sharing activity with the item name, its index, its category and a video link
	 * built from man_link or woman_link according to sex. For any other sex value, no link extra
	 * is sent.
	 */
	public void shareOnFaceBook() {
		Intent fb = new Intent(this, Facebook.class);
		fb.putExtra("name", fav_name);
		fb.putExtra("id", id);
		fb.putExtra("categoryId", categoryId);

		if (sex.equals("male")){
			fb.putExtra("link", "https://www.youtube.com/watch?v="+man_link);
		} else if (sex.equals("female")){
			fb.putExtra("link", "https://www.youtube.com/watch?v="+woman_link);
		}
		fb.putExtra("sex", sex);
		fb.putExtra("json", jsonData);
		fb.putStringArrayListExtra("favlist", favlist);

		startActivity(fb);
	}

	/**
	 * Copies this sex's mp3 asset for the item into a ringtones folder on external storage, naming
	 * the file after fav_name. It asks the media scanner to index the file, inserts a MediaStore
	 * row flagged only as a ringtone, and sets that row as the default ringtone. It returns false
	 * only when reading the asset or writing the file throws.
	 */
	public boolean setAsRingtone(){
		String sound_uri = sex+"/"+fav_sound+".mp3";
		byte[] buffer;

		try {
			InputStream fIn = getApplicationContext().getAssets().open(sound_uri);
			buffer = new byte[fIn.available()];
			fIn.read(buffer);
			fIn.close();
		} catch (IOException e) {
			return false;
		}

		String path = "/sdcard/media/audio/ringtones/";
		String filename = fav_name+".mp3";
		// Creates the folder and any missing parents before the write.
		if (!(new File(path)).exists()){new File(path).mkdirs();}

		FileOutputStream save;
		try {
			save = new FileOutputStream(path+filename);
			save.write(buffer);
			save.flush();
			save.close();
		} catch (FileNotFoundException e){
			return false;
		} catch (IOException e) {
			return false;
		}

		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ path+filename)));

		File k = new File(path, filename);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, fav_name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.AudioColumns.ARTIST, "app-takes");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		Uri newUri = getContentResolver().insert(uri, values);

		// The inserted row's URI becomes the system default ringtone.
		RingtoneManager.setActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE,
				newUri);
		return true;
	}

	/**
	 * Opens the messaging screen with the item name and its video link as the body. If sex is
	 * neither male nor female, the body stays empty. Any exception shows a toast and returns
	 * false.
	 */
	public boolean sendAsSMS(){
		try{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			String sms_content = "";
			if (sex.equals("male")){
				sms_content = fav_name+"\n"+"https://www.youtube.com/watch?v="+man_link;
			} else if (sex.equals("female")){
				sms_content = fav_name+"\n"+"https://www.youtube.com/watch?v="+woman_link;
			}
			sendIntent.putExtra( "sms_body", sms_content);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		} catch (Exception e){
			Toast.makeText(getApplicationContext(), "SMS failed, please try again later!", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int frmt, int w, int h) {
	}

	/**
	 * Keeps the holder for later drawing and shows frame 0 as soon as the surface exists.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		setDefaultMouth(holder);
	}

	private void setDefaultMouth(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		frame = 0;
		render(canvas);
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Frame 60 is the last of the 61 rows in the sheet.
	 */
	private void setFinalMouth(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		frame = 60;
		render(canvas);
		holder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (thread != null){
			thread.setRunning(false);
			thread = null;
		}

	}

	/**
	 * Advances one frame and wraps 61 back to 1, so a running loop cycles through rows 1 to 60.
	 * Row 0 shows only at start: 59, 60, then 1.
	 */
	public void update() {
		frame++;
		if (frame==61){
			frame = 1;
		}
	}

	private void initializeBitmap(){

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Densities not listed keep the previous scale, which starts at 1. This value only
		// scales the drawn size in render, because inSampleSize stays 1 and the full sheet is
		// always decoded.
		switch(metrics.densityDpi){
		case DisplayMetrics.DENSITY_LOW:
			scale = 0.7;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			scale = 0.9;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			scale = 1;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			scale = 1.5;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			scale = 1.8;
			break;
		}

		// Decoding with a sample size of 1 in ARGB_8888 keeps the full sheet at full colour. Only
		// the value female selects the female sheet; any other value gets the male one.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inDither = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		if (sex.equals("female")){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.woman_vert, options);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.man_vert, options);
		}
	}

	/**
	 * Draws row frame of the sheet, each row bitmap.getHeight()/61 pixels tall, scaled by scale,
	 * over a solid background. The row is centred across the screen, and its middle sits a third
	 * of the way down. For example, a 6100-pixel sheet has 100-pixel rows, so frame 60 spans 6000
	 * to 6100. A 400-wide row at scale 1.5 on a 1080 by 1920 screen lands at left 240, right 840,
	 * top 565, bottom 715.
	 */
	public void render(Canvas canvas) {
		// Rect that describes the area from which we draw
		Rect srcRect = new Rect(0, bitmap.getHeight()/61 * frame, bitmap.getWidth(), bitmap.getHeight()/61 * (frame+1));


		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		// Rect that describes the coordinates to which we draw
		Rect destRect = new Rect((int)(width/2 - srcRect.width() * scale/2), (int)(height/3 - srcRect.height()* scale/2), (int)(width/2 + srcRect.width()* scale/2), (int)(height/3 + srcRect.height()* scale/2));

		// Draw the sprite at <destRect>, using definition
		// in <srcRect>
		canvas.drawColor(Color.parseColor("#f2d855"));
		Paint drawPaint = new Paint();
		drawPaint.setAntiAlias(true);
		drawPaint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, srcRect, destRect, drawPaint);
	}

	/**
	 * Reparses jsonData and takes child id of category categoryId. It records child_size and the
	 * item's name, sound and links in the shared fields, then prepares a player on the asset
	 * sex/sound.mp3. An IOException is only printed, and the player is returned either way.
	 */
	private MediaPlayer createMediaPlayer(){
		MediaPlayer mp = new MediaPlayer();

		JSONParser parser=new JSONParser();
		JSONArray jsonarray = null;

		try {
			jsonarray = (JSONArray) parser.parse(jsonData);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		JSONObject category = (JSONObject) jsonarray.get(categoryId);
		JSONArray children = (JSONArray) category.get("children");
		JSONObject ataka = (JSONObject) children.get(id);

		child_size = children.size();

		fav_name  = ataka.get("name").toString();
		fav_sound = ataka.get("sound").toString();
		man_link = ataka.get("man").toString();
		woman_link = ataka.get("woman").toString();

		// The path reads sex from the Intent extra, the same extra onResume copies into the field.
		String sound_uri = this.getIntent().getStringExtra("sex")+"/"+ataka.get("sound").toString()+".mp3";

		AssetFileDescriptor afd;
		try {
			afd = getApplicationContext().getAssets().openFd(sound_uri);
			// An asset opened as a file descriptor is played as the slice given by its start
			// offset and length.
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mp;

	}

}
