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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: the camera screen as the launcher opens it, then the screens a
 * user reaches from it, each saved as a PNG under target/screenshots.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class, qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends CameraTestBase {

	@Test
	public void screens() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		settings().enableGrid = true;
		start();
		save(activity.getWindow().getDecorView(), "camera");
		save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "licence-dialog");

		capture();
		Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		save(preview.getWindow().getDecorView(), "image-preview");

		shadowOf(activity).clickMenuItem(1);
		SettingsViewTabActivity tabs = Robolectric.buildActivity(SettingsViewTabActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		save(tabs.getWindow().getDecorView(), "settings");
		Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec())).getContentAsIntent();
		Activity general = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
		save(general.getWindow().getDecorView(), "settings-general");
	}

	static void save(View view, String name) throws Exception {
		idle();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + new File(dir, name + ".png").getAbsolutePath());
	}
}
