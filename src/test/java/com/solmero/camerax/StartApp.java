/*
 * Walks the app through its screens in one fixed order, with each screen built from the Intent
 * that the one before it started. The order is the camera screen and the dialog raised at start,
 * the image preview after a capture, the web upload activity against a PhotoServiceServer on the
 * loopback address, and then the settings tabs and the activity behind the current tab. save is
 * the shared step: it calls idle(), renders a view into a bitmap and writes it as a PNG, so every
 * screen is captured the same way.
 */
package com.solmero.camerax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import standin.PhotoServiceServer;

/**
 * Starts the app under Robolectric: the camera screen as the launcher opens it, then the screens a
 * user reaches from it, each saved as a PNG under target/screenshots. The web upload talks to the
 * stand-in photo services (stubs/standin), which this run starts on 127.0.0.1.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class, qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends CameraTestBase {

	@Test
	public void screens() throws Exception {
		// Must come before start(): it registers camera 0 with Robolectric's camera shadow, so the
		// device reports a camera while the screen is being set up.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		settings().enableGrid = true;
		start();
		save(activity.getWindow().getDecorView(), "camera");
		// Takes the dialog shown last during start(). getLatestDialog gives null if none was
		// shown, and the chained call then throws.
		save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "licence-dialog");

		capture();
		// getNextStartedActivity takes the Intent that the camera activity recorded on capture, so
		// the preview gets the same extras the app would pass it.
		Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		save(preview.getWindow().getDecorView(), "image-preview");

		// web upload to the stand-in services, from the preview's button
		SSLContext ssl = PhotoServiceServer.sslContext("target/standin.p12", "changeit".toCharArray());
		// This is process-wide: every HttpsURLConnection, the app's included, now trusts the
		// certificate in target/standin.p12, which the server also presents.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		Map<String, String> apps = new HashMap<String, String>();
		apps.put(WebuploaderActivity.PICASA_CLIENT_ID, WebuploaderActivity.PICASA_CLIENT_SECRET);
		PhotoServiceServer server = new PhotoServiceServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), ssl, apps);
		server.start();
		preview.findViewById(R.id.prev_btnWebUpload).performClick();
		// Relies on the chooser listing the services in UploadService declaration order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(UploadService.Picasa.ordinal());
		Activity upload = Robolectric.buildActivity(WebuploaderActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
		// Polls up to 500 rounds of 20 ms, about 10 s, until the latest alert dialog has no list,
		// that is, until the service chooser has been replaced. A timeout does not fail the test;
		// the screens are simply saved as they stand.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog().getListView() != null; i++) {
			idle();
			Thread.sleep(20);
		}
		save(upload.getWindow().getDecorView(), "web-upload");
		save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "web-upload-dialog");
		server.stop();

		shadowOf(activity).clickMenuItem(1);
		SettingsViewTabActivity tabs = Robolectric.buildActivity(SettingsViewTabActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		save(tabs.getWindow().getDecorView(), "settings");
		// Reads the current tab's content Intent from its Robolectric shadow spec, so that the
		// activity it names can be built directly, like the other screens.
		Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec())).getContentAsIntent();
		Activity general = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
		save(general.getWindow().getDecorView(), "settings-general");
	}

	static void save(View view, String name) throws Exception {
		idle();
		// Math.max(1, ...) is needed because createBitmap throws for a width or height of 0, which
		// a view that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + new File(dir, name + ".png").getAbsolutePath());
	}
}
