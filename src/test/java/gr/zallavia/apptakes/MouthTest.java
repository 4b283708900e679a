/*
 * Robolectric tests of the Mouth screen, which plays an item's sound while an AnimationThread
 * draws mouth frames onto its surface. Each test opens Mouth through the Screens helpers and
 * passes a BitmapSurfaceHolder to surfaceCreated. It then reads pixels, MediaPlayer shadow state,
 * started intents and files. knowTheSounds gives every asset a 600 ms length, so idling the main
 * looper past that ends the sound. stopAnimation destroys the surface and joins any running
 * thread, so no drawing outlives a test.
 */
package gr.zallavia.apptakes;

import static gr.zallavia.apptakes.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import host.BitmapSurfaceHolder;
import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MouthTest {
	/**
	 * The screen's background colour, read at the bitmap's corner to tell the background apart
	 * from the sprite.
	 */
	private static final int BACKGROUND = Color.parseColor("#f2d855");
	private Mouth mouth;

	@Before
	public void knowTheSounds() {
		// A device knows each sound's length; here each asset is told by its place in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Every source reports a 600 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
	}

	@After
	public void stopAnimation() throws InterruptedException {
		// Read before surfaceDestroyed, which can leave the field null, so the thread can still be
		// joined.
		AnimationThread running = mouth.thread;
		mouth.surfaceDestroyed(null);
		if (running != null) {
			running.join();
		}
	}

	private BitmapSurfaceHolder surface() {
		DisplayMetrics metrics = mouth.getResources().getDisplayMetrics();
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(metrics.widthPixels, metrics.heightPixels);
		// Called by hand because this holder ignores added callbacks and never reports a created
		// surface on its own.
		mouth.surfaceCreated(holder);
		return holder;
	}

	/** The colour at the middle of the drawn sprite frame; frame k of man_vert is rgb(160, 4k, 40). */
	private static int middle(BitmapSurfaceHolder holder) {
		// Reads a third of the way down, where the sprite frame is drawn; frame 60 of man_vert,
		// for example, gives rgb(160, 240, 40).
		return holder.bitmap.getPixel(holder.bitmap.getWidth() / 2, holder.bitmap.getHeight() / 3);
	}

	private DataSource asset(String path) throws Exception {
		// Builds the same key that the transform in knowTheSounds gives the player for this asset,
		// so the two DataSources compare equal.
		return DataSource.toDataSource("asset@" + mouth.getAssets().openFd(path).getStartOffset());
	}

	private boolean visible(int id) {
		// False for INVISIBLE and GONE alike.
		return mouth.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tapPlaysTheSoundAndAnimatesUntilItEnds() throws Exception {
		// setup runs create, start and resume, so the screen is ready for taps.
		ActivityController<Mouth> controller = Robolectric.buildActivity(Mouth.class,
				mouthIntent(json(), R.id.male, 1, 1)).setup();
		mouth = controller.get();
		BitmapSurfaceHolder holder = surface();
		// Before any tap, frame 0 is drawn on the background.
		assertEquals(BACKGROUND, holder.bitmap.getPixel(0, 0));
		assertEquals(Color.rgb(160, 0, 40), middle(holder));

		mouth.findViewById(R.id.mouth).performClick();
		assertTrue(mouth.mp.isPlaying());
		assertEquals(asset("male/kafene2.mp3"), shadowOf(mouth.mp).getDataSource());
		// The animation runs on its own thread, so the test polls for up to 5 s until the middle
		// pixel leaves frame 0.
		long until = System.currentTimeMillis() + 5000;
		while (middle(holder) == Color.rgb(160, 0, 40) && System.currentTimeMillis() < until) {
			Thread.sleep(5);
		}
		assertNotEquals(Color.rgb(160, 0, 40), middle(holder));

		// 700 ms of main-looper time passes the 600 ms length, ending the sound; the test then
		// expects the player stopped and the thread field cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertFalse(mouth.mp.isPlaying());
		assertNull(mouth.thread);
		// A short wait lets the last drawing reach the bitmap; rgb(160, 240, 40) is frame 60, the
		// frame expected once the sound is over.
		Thread.sleep(50);
		assertEquals(Color.rgb(160, 240, 40), middle(holder));
		assertEquals(BACKGROUND, holder.bitmap.getPixel(0, 0));

		// Pausing stops the sound and the mouth; a tap after resuming plays again.
		mouth.findViewById(R.id.mouth).performClick();
		AnimationThread animation = mouth.thread;
		// isAlive is checked right away, so pause must have stopped the thread before it returns.
		controller.pause();
		assertFalse(animation.isAlive());
		controller.resume();
		mouth.findViewById(R.id.mouth).performClick();
		assertTrue(mouth.mp.isPlaying());
		assertNotNull(mouth.thread);
	}

	@Test
	public void shakeStartsTheAnimationAndSoundButRestDoesNot() throws Exception {
		ActivityController<Mouth> controller = Robolectric.buildActivity(Mouth.class,
				mouthIntent(json(), R.id.female, 2, 0)).create();
		mouth = controller.get();
		SensorManager sensors = (SensorManager) mouth.getSystemService(Mouth.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.start().resume().visible();
		surface();

		long time = 0;
		for (int i = 0; i < 10; i++) {
			// Ten readings 20 ms apart with x moving by 0.2 give changes far below MIN_FORCE 10,
			// so no shake.
			shake(sensors, time += 20000000L, 0.2f * (i % 2));
		}
		assertNull(mouth.thread);
		assertFalse(mouth.mp.isPlaying());

		for (int i = 0; i < 4; i++) {
			// x goes from 0.2 to 15, then -15, then 15, each change at least 14.8; the third
			// reading, 100 ms after the first, completes a shake.
			shake(sensors, time += 50000000L, i % 2 == 0 ? 15 : -15);
		}
		assertNotNull(mouth.thread);
		assertTrue(mouth.mp.isPlaying());
		// Female category 2, item 0 is B one, whose sound is stratou1.
		assertEquals(asset("female/stratou1.mp3"), shadowOf(mouth.mp).getDataSource());
	}

	private static void shake(SensorManager sensors, long timestamp, float x) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, 0, 9.81f }).setTimestamp(timestamp).build());
	}

	@Test
	public void nextPlaysTheFollowingAtakaAndWrapsAfterTheLast() throws Exception {
		// Cat A item 0 is A one, a favourite here, so the remove button shows.
		mouth = mouth(json(A_ONE), R.id.male, 1, 0);
		surface();
		assertTrue(visible(R.id.rem_fav));

		MediaPlayer first = mouth.mp;
		mouth.findViewById(R.id.next).performClick();
		// The earlier player must be released (the END state) when next makes a new one.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals("A two", mouth.fav_name);
		assertTrue(mouth.mp.isPlaying());
		assertEquals(asset("male/kafene2.mp3"), shadowOf(mouth.mp).getDataSource());
		assertTrue(visible(R.id.add_fav));
		assertFalse(visible(R.id.rem_fav));

		// Next from A two, the last item of Cat A, wraps round to A one.
		mouth.findViewById(R.id.next).performClick();
		assertEquals("A one", mouth.fav_name);
		assertEquals(asset("male/kafene1.mp3"), shadowOf(mouth.mp).getDataSource());
		assertTrue(visible(R.id.rem_fav));
		assertFalse(visible(R.id.add_fav));
	}

	@Test
	public void nextAfterRemovingFromFavouritesStaysInTheShortenedList() throws Exception {
		// Favs holds only A one; after it is removed, next still gives A one.
		mouth = mouth(json(A_ONE), R.id.male, 0, 0);
		mouth.findViewById(R.id.rem_fav).performClick();
		mouth.findViewById(R.id.next).performClick();
		assertEquals("A one", mouth.fav_name);

		// Favs row 1 is A two; after removing it the list is A one, B one, and the test expects
		// next to give A one, not B one.
		mouth = mouth(json(A_ONE, A_TWO, B_ONE), R.id.male, 0, 1);
		surface();
		mouth.findViewById(R.id.rem_fav).performClick();
		mouth.findViewById(R.id.next).performClick();
		assertEquals("A one", mouth.fav_name);
	}

	@Test
	public void favouritesAreAddedAndRemovedAndReadBackBySelect() throws Exception {
		// Cat B item 0 is B one, not yet a favourite.
		mouth = mouth(json(A_ONE), R.id.male, 2, 0);
		File data = mouth.getFileStreamPath("data.json");

		mouth.findViewById(R.id.add_fav).performClick();
		assertTrue(visible(R.id.rem_fav));
		assertEquals(Arrays.asList("A one", "B one"), mouth.favlist);
		// Adding appends B one and writes the whole json back to files/data.json.
		assertEquals(JSONValue.parse(json(A_ONE, B_ONE)), JSONValue.parse(new String(Files.readAllBytes(data.toPath()), "UTF-8")));
		// A fresh Select reads the file back, so the change outlives the Mouth screen.
		assertEquals(Arrays.asList("A one", "B one"), Robolectric.buildActivity(Select.class).setup().get().favlist);

		mouth.findViewById(R.id.rem_fav).performClick();
		assertTrue(visible(R.id.add_fav));
		assertEquals(Arrays.asList("A one"), mouth.favlist);
		assertEquals(Arrays.asList("A one"), Robolectric.buildActivity(Select.class).setup().get().favlist);

		mouth.findViewById(R.id.back).performClick();
		// Back carries the json as it stands after the removal.
		assertEquals(JSONValue.parse(json(A_ONE)), JSONValue.parse(started(mouth, Atakes.class).getStringExtra("json")));
	}

	@Test
	public void ringtoneIsStoredAndMadeTheDefault() throws Exception {
		// Registers the in-memory media store under the authority "media".
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		mouth = mouth(json(), R.id.female, 1, 1);
		// A directory at the copy's path makes the first attempt fail: no default ringtone is set
		// and no dialog appears.
		File blocked = new File("/sdcard/media/audio/ringtones/A two.mp3");
		blocked.mkdirs();
		mouth.findViewById(R.id.ringtone).performClick();
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(mouth, RingtoneManager.TYPE_RINGTONE));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		blocked.delete();

		// With the path free, the second tap copies the sound and makes it the default.
		mouth.findViewById(R.id.ringtone).performClick();
		assertTrue(visible(R.id.ring_done));

		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(mouth, RingtoneManager.TYPE_RINGTONE);
		// The default ringtone URI points at the row that was inserted into MediaStoreProvider,
		// which answers this query.
		Cursor row = mouth.getContentResolver().query(ringtone, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("A two", row.getString(row.getColumnIndex(MediaStore.MediaColumns.TITLE)));
		assertEquals("true", row.getString(row.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
		File copy = new File(row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
		assertEquals(new File("/sdcard/media/audio/ringtones/A two.mp3"), copy);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("'A two'"));
		// Deleted so the copy does not stay on /sdcard for later tests.
		copy.delete();
	}

	@Test
	public void sendShowsSmsWithNameAndLinkForTheSex() throws Exception {
		mouth = mouth(json(), R.id.female, 2, 0);
		mouth.findViewById(R.id.send_ataka).performClick();
		// The first tap shows the sms and facebook buttons and hides the separator; the second tap
		// reverses both.
		assertTrue(visible(R.id.sms) && visible(R.id.facebook) && !visible(R.id.separator));
		mouth.findViewById(R.id.send_ataka).performClick();
		assertTrue(!visible(R.id.sms) && !visible(R.id.facebook) && visible(R.id.separator));

		mouth.findViewById(R.id.sms).performClick();
		Intent sms = shadowOf(mouth).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// Female selects B one's woman link, w3, inside a YouTube watch URL.
		assertEquals("B one\nhttps://www.youtube.com/watch?v=w3", sms.getStringExtra("sms_body"));

		// With checkActivities on, starting an activity that nothing handles throws, so sendAsSMS
		// returns false and shows the toast.
		shadowOf(mouth.getApplication()).checkActivities(true);
		assertFalse(mouth.sendAsSMS());
		assertEquals("SMS failed, please try again later!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookShowsTheAtakaAndSharesItsLink() throws Exception {
		// Male Cat A item 1 is A two, whose man link is m2.
		mouth = mouth(json(), R.id.male, 1, 1);
		mouth.findViewById(R.id.facebook).performClick();
		Facebook facebook = follow(mouth, Facebook.class);
		assertEquals("A two", ((TextView) facebook.findViewById(R.id.nameText)).getText().toString());
		assertEquals("https://www.youtube.com/watch?v=m2", ((TextView) facebook.findViewById(R.id.linkText)).getText().toString());

		facebook.findViewById(R.id.shareButton).performClick();
		Intent share = shadowOf(facebook).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertEquals("www.facebook.com", share.getData().getHost());
		assertEquals("https://www.youtube.com/watch?v=m2", share.getData().getQueryParameter("u"));
	}

	@Test
	public void backLeadsToTheCategoryOrAfterRandomToCategories() throws Exception {
		// Kept as a controller so this screen can be paused and resumed after another Mouth opens.
		ActivityController<Mouth> first = Robolectric.buildActivity(Mouth.class,
				mouthIntent(json(A_ONE), R.id.female, 2, 0)).setup();
		mouth = first.get();
		mouth.findViewById(R.id.back).performClick();
		Intent atakes = started(mouth, Atakes.class);
		assertEquals(2, atakes.getIntExtra("categoryId", 0));
		assertEquals("female", atakes.getStringExtra("sex"));
		assertEquals(Arrays.asList("A one"), atakes.getStringArrayListExtra("favlist"));

		// Another ataka further down a longer category, then back to the first screen.
		mouth(json(A_ONE), R.id.female, 1, 1);
		first.pause().resume();
		assertEquals("B one", mouth.fav_name);

		Categories categories = categories(json(), R.id.male);
		// After a random pick, back skips Atakes and goes to Categories.
		categories.findViewById(R.id.randomSelect).performClick();
		mouth = follow(categories, Mouth.class);
		mouth.findViewById(R.id.back).performClick();
		Intent back = started(mouth, Categories.class);
		assertEquals("male", back.getStringExtra("sex"));
		// json() has no favourites, so the list handed back is empty.
		assertEquals(Collections.emptyList(), back.getStringArrayListExtra("favlist"));
	}
}
