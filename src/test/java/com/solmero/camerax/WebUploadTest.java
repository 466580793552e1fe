/*
 * Tests the web upload end to end. Each test opens an image preview, picks a service, signs in
 * through a local PhotoServiceServer and answers the uploader's dialogs in turn, then checks what
 * the server stored. setUp resets the settings singleton, points HttpsURLConnection at the
 * server's TLS context, registers the app keys and writes a JPEG file; tearDown stops the server.
 * The helpers share one pattern: act on a dialog, then run the main looper until the next dialog
 * with the expected text appears. Their calls must therefore follow the order in which the
 * uploader asks.
 */
package com.solmero.camerax;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PhotoServiceServer;

/** From the preview's web upload button to the photo stored at the (stand-in) service. */
@RunWith(RobolectricTestRunner.class)
public class WebUploadTest {
	private PhotoServiceServer server;
	private File picture;
	private byte[] jpeg;

	@Before
	public void setUp() throws Exception {
		// Static fields outlive a single test, so without this reset getInstance would hand back
		// the settings object, and its state, from an earlier test.
		Field instance = CameraProSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);

		SSLContext ssl = PhotoServiceServer.sslContext("target/standin.p12", "changeit".toCharArray());
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		Map<String, String> apps = new HashMap<String, String>();
		apps.put(WebuploaderActivity.FACEBOOK_APP_ID, "relay-only");
		apps.put(WebuploaderActivity.FLICKR_KEY, WebuploaderActivity.FLICKR_SECRET);
		apps.put(WebuploaderActivity.PICASA_CLIENT_ID, WebuploaderActivity.PICASA_CLIENT_SECRET);
		apps.put(WebuploaderActivity.TWITTER_KEY, WebuploaderActivity.TWITTER_SECRET);
		apps.put(WebuploaderActivity.TWITPIC_KEY, "");
		server = new PhotoServiceServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), ssl, apps);
		server.start();

		// a noisy picture, so the upload takes several chunks
		int[] pixels = new int[320 * 240];
		// Seed 1 makes the pixels, and so the bytes that assertUploaded compares, the same on
		// every run.
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = random.nextInt();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		jpeg = out.toByteArray();
		// open() points lastImagePath at this file.
		picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_0001.jpg");
		Files.write(picture.toPath(), jpeg);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void facebookUploadsIntoNewAlbum() throws Exception {
		WebuploaderActivity activity = open(UploadService.Facebook);
		signIn(activity);
		post("At the beach");
		// Item 1 leads to the dialog asking for a new album name, as the next await shows.
		shadowOf(await("Select an album")).clickOnItem(1);
		AlertDialog name = await("new name for the album");
		((EditText)shadowOf(name).getView()).setText("trip");
		ok(name);
		ok(await("successfully uploaded"));

		assertUploaded(0, "facebook", "trip", "At the beach");
		assertTrue(activity.isFinishing());
		// Shows that the token held in memory was also written to the preferences.
		assertEquals(activity.settings.facebookToken, prefs().getString("facebookToken", ""));
	}

	@Test
	public void flickrUploadsIntoChosenPhotoset() throws Exception {
		// Added before sign-in so that photosets.getList already returns it and item 0 can pick
		// it. The assertion below then proves that addPhoto moved the photo into "Holidays".
		server.addAlbum("flickr", "Holidays");
		signIn(open(UploadService.Flickr));
		// The comma, spaces and ampersand test that app and server percent-encode alike for the
		// signature: the server's enc turns this into Sunset%2C%208%20pm%20%26%20clear.
		post("Sunset, 8 pm & clear");
		shadowOf(await("Select an album")).clickOnItem(0);
		ok(await("successfully uploaded"));

		assertUploaded(0, "flickr", "Holidays", "Sunset, 8 pm & clear");
		assertTrue(prefs().getString("flickrSecret", "").length() > 0);
	}

	@Test
	public void picasaNewAlbumThenPickedFromListWithStoredToken() throws Exception {
		signIn(open(UploadService.Picasa));
		post("Day one");
		shadowOf(await("Select an album")).clickOnItem(1);
		AlertDialog name = await("new name for the album");
		((EditText)shadowOf(name).getView()).setText("trip");
		ok(name);
		ok(await("successfully uploaded"));

		// the second upload needs no login, and "trip" is in the list after the two fixed entries
		open(UploadService.Picasa);
		post("Day two");
		AlertDialog albums = await("Select an album");
		assertEquals("trip", albums.getListView().getItemAtPosition(2));
		// The album just created is also preselected.
		assertEquals(2, albums.getListView().getCheckedItemPosition());
		shadowOf(albums).clickOnItem(2);
		ok(await("successfully uploaded"));

		assertUploaded(0, "picasa", "trip", "Day one");
		assertUploaded(1, "picasa", "trip", "Day two");
	}

	@Test
	public void twitterPostsPictureLinkWithMessage() throws Exception {
		signIn(open(UploadService.Twitter));
		post("Hello from the hills");
		ok(await("successfully uploaded"));

		assertUploaded(0, "twitpic", null, "Hello from the hills");
		assertEquals("Hello from the hills https://twitpic.com/" + server.photos.get(0).id, server.statuses.get(0));
	}

	@Test
	public void failedUploadIsRetried() throws Exception {
		signIn(open(UploadService.Twitter));
		// Sign-in is complete once the message prompt shows; the server is stopped only then, so
		// that only the upload fails.
		await("Please enter a message");
		server.stop();
		post("Second try");
		AlertDialog retry = await("error during upload");
		// start() creates a new HttpsServer but keeps this object's tokens, so the retry still
		// holds a valid token.
		server.start();
		ok(retry);
		await("successfully uploaded");

		assertUploaded(0, "twitpic", null, "Second try");
	}

	@Test
	public void requestReachingACancelledWorkerIsDropped() throws Exception {
		WebuploaderActivity activity = open(UploadService.Twitter);
		// Cancel on the login prompt; join then waits up to 10 s for the worker thread to end
		// before a photo is handed to it directly.
		await("website will be opened").getButton(BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		activity.uploader.join(10000);
		activity.uploader.startUploadPhoto(picture.getPath());

		assertTrue(activity.isFinishing());
		assertTrue(server.photos.isEmpty());
	}

	/** Prepares the last picture, opens its preview, taps web upload and picks the service. */
	private WebuploaderActivity open(UploadService service) {
		// The settings singleton is filled before the preview is built.
		CameraProSettings settings = CameraProSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.lastImagePath = picture.getPath();
		Camera camera = Camera.open();
		settings.supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
		camera.release();
		settings.imageResolutionIdx = 0;

		// Built without an Intent, unlike in StartApp.
		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
		preview.findViewById(R.id.prev_btnWebUpload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(service.ordinal());
		return Robolectric.buildActivity(WebuploaderActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
	}

	/** No valid token: the user signs in on the page the web view shows (the browser's part), then presses Ok. */
	private void signIn(WebuploaderActivity activity) throws Exception {
		ok(await("website will be opened"));
		// Acts as the browser. The login URL answers with a 302 to the relay, HttpsURLConnection
		// follows it, and the relay records the code or verifier and answers 200.
		HttpsURLConnection page = (HttpsURLConnection)new URL(shadowOf(activity.webView).getLastLoadedUrl()).openConnection();
		assertEquals(200, page.getResponseCode());
		// Ok makes the worker collect the recorded value from the relay.
		activity.findViewById(R.id.upload_btnOk).performClick();
	}

	private void post(String message) throws Exception {
		AlertDialog dialog = await("Please enter a message");
		((EditText)shadowOf(dialog).getView()).setText(message);
		ok(dialog);
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(BUTTON_POSITIVE).performClick();
		// Runs the tasks posted by the click, so the next dialog can appear.
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main looper until a dialog showing the text appears, at most 10 s. */
	private AlertDialog await(String text) throws InterruptedException {
		// 500 rounds of 20 ms give the 10 s. Message and title are joined, so text in either one
		// matches; a missing one shows up as "null".
		for (int i = 0; i < 500; i++) {
			shadowOf(getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && (shadowOf(dialog).getMessage() + " " + shadowOf(dialog).getTitle()).contains(text))
				return dialog;
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog with " + text);
	}

	private void assertUploaded(int index, String service, String album, String message) {
		PhotoServiceServer.Photo photo = server.photos.get(index);
		assertEquals(service, photo.service);
		assertEquals(album, photo.album);
		assertEquals(message, photo.message);
		// The server keeps the uploaded file as sent, so the bytes must match exactly.
		assertArrayEquals(jpeg, photo.bytes);
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(CameraProSettings.PREFERENCES, Context.MODE_PRIVATE);
	}
}
