/*
 * Exercises the settings screens and the settings store. Helpers work the tab screen the way a
 * user does: openTab selects a tab and builds its activity from the tab's intent, tap clicks a
 * preference row, and typeAndConfirm and pickListItem answer the dialog that opens. change then
 * pauses, stops and destroys the tab, which the tests expect to save the value. freshSettings
 * drops the singleton so values are read back from SharedPreferences, proving a change was stored
 * and not only held in memory. The last tests call CameraProSettings directly for the
 * save-and-reload round trip and for output file names.
 */
package com.solmero.camerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
	freshSettings();
	// Camera 0 is registered with the shadow camera so the device reports at least one camera;
	// aThirdCameraCanBeChosenAsSource adds two more.
	ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** Drops the singleton, so the next getInstance loads from SharedPreferences again. */
    private CameraProSettings freshSettings() throws Exception {
	// Only the singleton is dropped. SharedPreferences are kept, so getInstance rebuilds the
	// object from what was stored.
	final Field instance = CameraProSettings.class.getDeclaredField("instance");
	instance.setAccessible(true);
	instance.set(null, null);
	return CameraProSettings.getInstance(context);
    }

    private static void idle() {
	shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the nth match in the order collect finds them; fewer matches than nth plus one throw
     * IndexOutOfBoundsException.
     */
    private static <T extends View> T find(final View v, final Class<T> type, final int nth) {
	final List<View> found = new java.util.ArrayList<View>();
	collect(v, type, found);
	return type.cast(found.get(nth));
    }

    private static void collect(final View v, final Class<?> type, final List<View> found) {
	// Pre-order traversal, so a matching parent is listed before its descendants.
	if (type.isInstance(v)) found.add(v);
	if (v instanceof ViewGroup)
	    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
		collect(((ViewGroup) v).getChildAt(i), type, found);
    }

    /** Taps the row of the preference with this key, as the user does on the screen. */
    private static Preference tap(final Activity activity, final String key) {
	// Only preference screens work here; other tabs must be driven through their views.
	final PreferenceActivity screen = (PreferenceActivity) activity;
	final Preference pref = screen.findPreference(key);
	final ListView list = screen.getListView();
	final ListAdapter adapter = list.getAdapter();
	for (int i = 0; i < adapter.getCount(); i++)
	    if (adapter.getItem(i) == pref) list.performItemClick(null, i, i);
	idle();
	return pref;
    }

    private static void typeAndConfirm(final Activity activity, final String key, final String text) {
	final EditTextPreference pref = (EditTextPreference) tap(activity, key);
	// Relies on tap having opened the preference's dialog. The text goes in before the positive
	// button, which is what stores it.
	pref.getEditText().setText(text);
	((AlertDialog) pref.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	idle();
    }

    private static void pickListItem(final int position) {
	((AlertDialog) ShadowDialog.getLatestDialog()).getListView()
		.performItemClick(null, position, position);
	idle();
    }

    /**
     * Selects the tab and starts its activity from the tab's intent: Robolectric's TabHost only
     * records the tabs, so the test does the device's part.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> openTab(final SettingsViewTabActivity tabs,
	    final int index) throws Exception {
	// Robolectric records the tab change but starts nothing, so the content intent is pulled from
	// the current tab's shadow spec and its class is built by name.
	tabs.getTabHost().setCurrentTab(index);
	final Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(
		tabs.getTabHost()).getCurrentTabSpec())).getContentAsIntent();
	return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent()
		.getClassName()), intent).setup();
    }

    /** Changes one value on a tab and leaves it, which pauses the tab's activity. */
    private interface Change {
	void on(Activity tab) throws Exception;
    }

    private static void change(final SettingsViewTabActivity tabs, final int index,
	    final Change change) throws Exception {
	final ActivityController<Activity> tab = openTab(tabs, index);
	change.on(tab.get());
	// The tab is always torn down in pause, stop, destroy order, and the tests rely on that to
	// save its change.
	tab.pause().stop().destroy();
    }

    @Test
    public void everyTabSavesItsChangeOnLeavingAndTheScreenReopensOnTheLastTab() throws Exception {
	ActivityController<SettingsViewTabActivity> controller = Robolectric
		.buildActivity(SettingsViewTabActivity.class).setup();
	final SettingsViewTabActivity tabs = controller.get();

	// One tap toggles the checkbox; at the end, both the singleton and the stored value must be
	// true.
	change(tabs, 0, tab -> tap(tab, "askbeforeexit"));
	change(tabs, 1, tab -> {
	    final DialogPreference quality = (DialogPreference) tap(tab, "jpegquality");
	    // The first SeekBar in the dialog's view tree is the quality slider, and 80 must show in
	    // the summary once confirmed.
	    find(quality.getDialog().getWindow().getDecorView(), SeekBar.class, 0).setProgress(80);
	    ((AlertDialog) quality.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	    idle();
	    assertTrue(quality.getSummary().toString().endsWith("(Current value 80)"));
	});
	// The save tab is a plain layout, so its checkbox is clicked as a view.
	change(tabs, 2, tab -> tab.findViewById(R.id.cbxRemoveAllExifData).performClick());
	change(tabs, 3, tab -> {
	    tab.findViewById(R.id.save_btnFnImg).performClick();
	    idle();
	    // Entry 1 of the name-pattern list is expected to store campro_@COUNTER.
	    pickListItem(1);
	    tab.findViewById(R.id.save_btnSuperimposeColor).performClick();
	    idle();
	    final Dialog colours = ShadowDialog.getLatestDialog();
	    final View hue = colours.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
	    // a third of the way down the hue bar is 240 degrees: blue
	    hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, hue.getHeight() / 3f, 0));
	    ((AlertDialog) colours).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	    idle();
	});
	change(tabs, 4, tab -> typeAndConfirm(tab, "selftimerdelay", "4"));
	change(tabs, 5, tab -> {
	    tap(tab, "antishakesensitivity");
	    // The final assertions expect list entry 2 to be stored as sensitivity 2.
	    pickListItem(2);
	});
	change(tabs, 6, tab -> tap(tab, "timelapse_af"));
	change(tabs, 7, tab -> typeAndConfirm(tab, "burstnrpics", "5"));
	change(tabs, 8, tab -> tap(tab, "bracketing_af"));
	change(tabs, 9, tab -> tap(tab, "videorecordaudio"));
	// The tab screen is left too, so the reopened screen can show which tab was current.
	controller.pause().stop().destroy();

	final CameraProSettings s = CameraProSettings.getInstance(context);
	// The stored names differ from the preference keys tapped above, for example jpegQuality for
	// jpegquality.
	final SharedPreferences prefs = context.getSharedPreferences(
		CameraProSettings.PREFERENCES, Context.MODE_PRIVATE);
	assertTrue(s.askBeforeExit && prefs.getBoolean("askBeforeExit", false));
	assertEquals(80, prefs.getInt("jpegQuality", 0));
	assertTrue(prefs.getBoolean("removeExifData", false));
	assertEquals("campro_@COUNTER", prefs.getString("imgStorageFn", null));
	assertEquals(0xff0000ff, prefs.getInt("superimposeColor", 0));
	assertEquals(4, prefs.getInt("selfTimerInterval", 0));
	assertEquals(2, prefs.getInt("antiShakeSensitivity", 0));
	assertTrue(prefs.getBoolean("afTimelapse", false));
	assertEquals(5, s.burstPicCount);
	assertEquals(5, prefs.getInt("burstPicCount", 0));
	assertTrue(prefs.getBoolean("adBracketing", false));
	// The default here is true, so an absent key fails the check just as a stored true would.
	assertFalse(s.videoRecordAudio || prefs.getBoolean("videoRecordAudio", true));

	final SettingsViewTabActivity reopened = Robolectric
		.buildActivity(SettingsViewTabActivity.class).setup().get();
	// Tab 9 was opened last and is expected to be current again.
	assertEquals(9, reopened.getTabHost().getCurrentTab());
	final PreferenceActivity video = (PreferenceActivity) openTab(reopened, 9).get();
	assertFalse(((CheckBoxPreference) video.findPreference("videorecordaudio")).isChecked());
	// A newly built tab must also show the stored quality in its summary, not only the tab that
	// set it.
	assertTrue(((PreferenceActivity) openTab(reopened, 1).get()).findPreference("jpegquality")
		.getSummary().toString().endsWith("(Current value 80)"));
    }

    @Test
    public void clearedNumberFieldsKeepTheirValuesOnLeaving() throws Exception {
	CameraProSettings s = CameraProSettings.getInstance(context);
	// Values before any edit; a cleared number field must leave each one unchanged.
	final int[] before = { s.imagePreviewTime, s.timeLapseInterval, s.burstDelay,
		s.burstPicCount, s.bracketingDelay, s.bracketingSettlingTime };
	final SettingsViewTabActivity tabs = Robolectric.buildActivity(SettingsViewTabActivity.class)
		.setup().get();
	// Empty text is typed and confirmed in each number field, as a user clearing it would do.
	change(tabs, 1, tab -> typeAndConfirm(tab, "imagepreviewtime", ""));
	change(tabs, 6, tab -> typeAndConfirm(tab, "timelapseinterval", ""));
	change(tabs, 7, tab -> {
	    typeAndConfirm(tab, "burstdelay", "");
	    typeAndConfirm(tab, "burstnrpics", "");
	});
	change(tabs, 8, tab -> {
	    typeAndConfirm(tab, "bracketingdelay", "");
	    typeAndConfirm(tab, "bracketingSettlingTime", "");
	});
	// Reloading from SharedPreferences shows that the stored values, not only the in-memory ones,
	// are unchanged.
	s = freshSettings();
	assertTrue(Arrays.equals(before, new int[] { s.imagePreviewTime, s.timeLapseInterval,
		s.burstDelay, s.burstPicCount, s.bracketingDelay, s.bracketingSettlingTime }));
    }

    @Test
    public void aThirdCameraCanBeChosenAsSource() throws Exception {
	// With camera 0 from setUp there are three cameras, and list entry 2 must become cameraId 2.
	ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
	ShadowCamera.addCameraInfo(2, new Camera.CameraInfo());
	change(Robolectric.buildActivity(SettingsViewTabActivity.class).setup().get(), 0, tab -> {
	    tap(tab, "sourcecamera");
	    pickListItem(2);
	});
	assertEquals(2, freshSettings().cameraId);
    }

    @Test
    public void folderChooserEntersAFolderAndReturnsItOnlyWhenConfirmed() throws Exception {
	final File start = tmp.newFolder("pics");
	new File(start, "b").mkdirs();
	// b is made before a, yet the list below must be sorted, after the parent entry.
	new File(start, "a/inner").mkdirs();
	final Activity save = openTab(Robolectric.buildActivity(SettingsViewTabActivity.class)
		.setup().get(), 3).get();
	final EditText path = save.findViewById(R.id.save_edtPathImg);
	path.setText(start.getPath());

	save.findViewById(R.id.save_btnStorageImg).performClick();
	// The chooser is started for a result and begins at the path typed into the field.
	Intent request = shadowOf(save).getNextStartedActivityForResult().intent;
	assertEquals(start.getPath(), request.getStringExtra("START_PATH"));
	FileDialog chooser = Robolectric.buildActivity(FileDialog.class, request).setup().get();
	final ListView list = chooser.getListView();
	assertEquals(Arrays.asList("..", "a", "b"), Arrays.asList(
		list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2)));
	// Row 1 is a. Clicking it enters that folder, whose only child, inner, then sits after the
	// parent entry.
	list.performItemClick(null, 1, 1);
	assertEquals("inner", list.getAdapter().getItem(1));
	// Confirm returns the folder currently shown, a, not the start folder.
	chooser.findViewById(R.id.fdConfirm).performClick();
	assertTrue(chooser.isFinishing());
	assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
	final Intent result = shadowOf(chooser).getResultIntent();
	// Robolectric does not route the result back, so it is handed to the save tab by hand.
	shadowOf(save).receiveResult(request, Activity.RESULT_OK, result);
	assertEquals(new File(start, "a").getPath(), path.getText().toString());

	save.findViewById(R.id.save_btnStorageImg).performClick();
	request = shadowOf(save).getNextStartedActivityForResult().intent;
	chooser = Robolectric.buildActivity(FileDialog.class, request).setup().get();
	// Row 0 moves up to the parent, and cancelling after that must leave the field at a.
	chooser.getListView().performItemClick(null, 0, 0);
	chooser.findViewById(R.id.fdCancel).performClick();
	assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
	shadowOf(save).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(chooser).getResultIntent());
	assertEquals(new File(start, "a").getPath(), path.getText().toString());
    }

    @Test
    public void everyPersistedFieldSurvivesSaveAndReload() throws Exception {
	// Fields the test expects not to survive a save and reload; every other public non-static
	// field must.
	final List<String> notStored = Arrays.asList("isCameraOpening", "defaultShareService",
		"lastImagePath", "zoomSupported", "exposureCompensationSupported", "minExposureCompensation",
		"maxExposureCompensation", "exposureCompensationStep", "supportedPictureSizes",
		"supportedPreviewSizes", "settingsTabIndex",
		"resetSettingsAfterStart");
	CameraProSettings s = CameraProSettings.getInstance(context);
	int n = 1;
	for (final Field f : CameraProSettings.class.getFields()) {
	    if (Modifier.isStatic(f.getModifiers()) || notStored.contains(f.getName())) continue;
	    final Class<?> t = f.getType();
	    // n starts at 2 and grows per field, so every field gets its own value: booleans flip,
	    // ints become 1000 + n, floats n + 0.5, strings "v" + n.
	    n++;
	    if (t == boolean.class) f.setBoolean(s, !f.getBoolean(s));
	    else if (t == int.class) f.setInt(s, 1000 + n);
	    else if (t == float.class) f.setFloat(s, n + 0.5f);
	    else if (t == String.class) f.set(s, "v" + n);
	    else if (t == int[].class) for (int i = 0; i < ((int[]) f.get(s)).length; i++) ((int[]) f.get(s))[i] = n * 10 + i;
	}
	final SettingsSnapshot preset = new SettingsSnapshot("night");
	preset.flashMode = "torch";
	preset.brightnessAdj = 42;
	// A named preset with two set values checks that presets are stored too.
	s.presets.add(preset);
	s.saveSettings(context);

	final CameraProSettings loaded = freshSettings();
	for (final Field f : CameraProSettings.class.getFields()) {
	    if (Modifier.isStatic(f.getModifiers()) || notStored.contains(f.getName()) || f.getName().equals("presets")) continue;
	    // Arrays are compared by content; other values are boxed by get and compared with equals.
	    if (f.getType() == int[].class) assertTrue(f.getName(), Arrays.equals((int[]) f.get(s), (int[]) f.get(loaded)));
	    else assertEquals(f.getName(), f.get(s), f.get(loaded));
	}
	final SettingsSnapshot back = (SettingsSnapshot) loaded.presets.get(0);
	assertEquals("night", back.name);
	assertEquals("torch", back.flashMode);
	assertEquals(42, back.brightnessAdj);
    }

    @Test
    public void resetAfterStartKeepsTheAppSettingsButDropsTheCameraParameters() throws Exception {
	CameraProSettings s = CameraProSettings.getInstance(context);
	// With the flag set, the next load is expected to reset camera parameters such as flash and
	// scene to their defaults while keeping app settings like JPEG quality.
	s.resetSettingsAfterStart = true;
	s.flashMode = "on";
	s.sceneMode = "night";
	s.jpegQuality = 55;
	s.saveSettings(context);

	s = freshSettings();
	assertEquals("off", s.flashMode);
	assertEquals("auto", s.sceneMode);
	assertEquals(55, s.jpegQuality);
	assertTrue(s.resetSettingsAfterStart);
	// Loading with the flag set also empties the stored preferences.
	assertTrue(context.getSharedPreferences(CameraProSettings.PREFERENCES, Context.MODE_PRIVATE).getAll().isEmpty());
	// Saving again puts the values back, so quality 55 survives the next load.
	s.saveSettings(context);
	assertEquals(55, freshSettings().jpegQuality);
    }

    @Test
    public void outputPathFillsThePatternAndCountsPastExistingFiles() throws Exception {
	final CameraProSettings s = CameraProSettings.getInstance(context);
	s.imgStoragePath = tmp.newFolder("img").getPath();
	// Only the video path ends in a slash. The expected names below show the image path gets one
	// added and the video path none.
	s.videoStoragePath = tmp.newFolder("vid").getPath() + "/";
	s.imgCreateNewDirForEachDate = true;
	s.imgStorageFn = "@y-@m-@d_@H.@M.@S";
	s.videoStorageFn = "clip_@COUNTER";

	final Date before = new Date();
	// The path is taken between two clock reads, so either second may name the file.
	final String photo = s.getOutputFilePath("jpg", false);
	final Date after = new Date();
	// With a folder per date, the name is the date folder followed by the pattern with its year,
	// month, day and time fields filled in.
	final SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd'/'yyyy-MM-dd_HH.mm.ss'.jpg'");
	assertTrue(photo, photo.equals(s.imgStoragePath + "/" + pattern.format(before))
		|| photo.equals(s.imgStoragePath + "/" + pattern.format(after)));
	// The date folder must already exist when the path is returned.
	assertTrue(new File(photo).getParentFile().isDirectory());

	final String clip = s.getOutputFilePath("mp4", true);
	// The counter has six digits and starts at 000000 when no file exists.
	assertEquals(s.videoStoragePath + "clip_000000.mp4", clip);
	new File(clip).createNewFile();
	new File(s.videoStoragePath + "clip_000001.mp4").createNewFile();
	// Existing files 000000 and 000001 are skipped, which gives 000002.
	assertEquals(s.videoStoragePath + "clip_000002.mp4", s.getOutputFilePath("mp4", true));

	s.videoStorageFn = "IMG";
	new File(s.videoStoragePath + "IMG.mp4").createNewFile();
	// Without @COUNTER, the plain name IMG.mp4 is already taken, so a counter starting at 000001
	// is appended.
	assertEquals(s.videoStoragePath + "IMG000001.mp4", s.getOutputFilePath("mp4", true));
    }
}
