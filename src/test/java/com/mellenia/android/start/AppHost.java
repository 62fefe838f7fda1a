package com.mellenia.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.config.BackupSettings;
import com.mellenia.android.backup.ui.task.ContactScanRunnable;
import com.mellenia.android.cache.PreferenceCache;
import com.mellenia.android.db.MelleNiaSQLiteHelper;
import com.mellenia.android.user.db.UserDatabaseHelper;
import com.mellenia.android.stub.provider.PhoneStores;
import com.mellenia.android.stub.server.ServerStub;
import com.mellenia.android.ui.storage.BackupStorage;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a start, as the phone would do it: the app's server (the stand-in) and the phone's data stores,
 * the launcher activity, the activities and services that the app starts, the main looper's clock, the screen.
 */
public class AppHost {

	/**
	 * Null until start() succeeds. Tests read its base URL and its store, and stop() allows it to
	 * be null.
	 */
	public ServerStub server;

	/**
	 * Starts the server stand-in and points the app's address setting at it; registers the phone's stores and mounts
	 * its storage, which the app's own database needs (opened again, as the application was created before).
	 */
	public AppHost start() throws Exception {
		// Set first, so that StorageManager.init and the database helper below find external
		// storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a newly installed app: none of the settings, storage paths, contact scan or queued requests of an earlier start
		for (Class<?> cls : new Class<?>[] { PreferenceCache.class, BackupSettings.class, AppConfig.class, StorageManager.class, BackupStorage.class, ContactScanRunnable.class }) {
			// PreferenceCache keeps its state in mPreferences and the others in a static
			// "instance". A renamed field makes getDeclaredField throw, and start() fails.
			Field field = cls.getDeclaredField(cls == PreferenceCache.class ? "mPreferences" : "instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// StorageManager is rebuilt with the application right after its instance was cleared,
		// before anything below uses storage paths.
		StorageManager.getInstance().init(RuntimeEnvironment.getApplication());
		Method clearTask = MelleniaAPI.class.getDeclaredMethod("clearTask");
		clearTask.setAccessible(true);
		clearTask.invoke(null);
		// nor the request in flight at an earlier test's end: its answer was posted to the looper that the test reset
		Field running = MelleniaAPI.class.getDeclaredField("mIsRunning");
		running.setAccessible(true);
		running.set(null, false);
		// Runs after storage is mounted and StorageManager is set up, the order the class comment
		// asks for.
		MelleNiaSQLiteHelper.initialize(RuntimeEnvironment.getApplication());
		// a newly installed app: no session, and none of the logins or donations that the user database keeps in statics
		MelleniaAPI.setSessionId(null);
		// There is no user database to empty when no helper was created yet.
		if (UserDatabaseHelper.getInstance() != null) {
			UserDatabaseHelper.getInstance().openDatabase().execSQL("DELETE FROM user_login");
			UserDatabaseHelper.getInstance().openDatabase().execSQL("DELETE FROM user_donation");
		}
		// The server is started before the properties are set, since its base URL exists only once
		// it runs.
		server = ServerStub.start();
		// The API and file addresses point at the same server.
		System.setProperty("mellenia.api.url", server.getBaseUrl());
		System.setProperty("mellenia.file.url", server.getBaseUrl());
		PhoneStores.registerAll(RuntimeEnvironment.getApplication());
		return this;
	}

	/**
	 * Can be called when start() failed before the server was set.
	 */
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** Lets the main thread run for the given time while the app's background threads answer. */
	public void run(long millis) {
		// The limit is wall time, because background threads run in real time. Each pass moves the
		// looper clock 100 ms and sleeps at least 20 ms. So run(500) makes at most about 25 passes
		// and can move the looper clock up to about 2.5 s.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			runServices();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		}
	}

	/** Starts the services that the app asked for. */
	public void runServices() {
		Intent intent;
		// The loop runs until the queue is empty, so a service started by a service run here is
		// also started.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// Every service is built fresh and gets flags 0 and start id 1.
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Builds the launcher activity, runs the splash that it starts until the splash finishes, and hands its result back. */
	public <T extends Activity> T launch(Class<T> launcher) {
		ActivityController<T> controller = Robolectric.buildActivity(launcher).setup();
		return finishSplash(controller.get());
	}

	private <T extends Activity> T finishSplash(T main) {
		// No splash was started for a result, so only the settling run below is done.
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		if (request != null) {
			ActivityController<? extends Activity> splash = buildFor(request.intent);
			// At most 100 rounds of run(100), about 10 s of wall time, while the splash keeps
			// going.
			for (int i = 0; i < 100 && !splash.get().isFinishing(); i++) {
				run(100);
			}
			// The launcher always gets RESULT_CANCELED with no data, whatever the splash set.
			shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		}
		// Gives the main screen 500 ms for its own requests after the splash.
		run(500);
		return main;
	}

	/** Opens the activity that an intent names, as the phone would. */
	@SuppressWarnings("unchecked")
	public ActivityController<? extends Activity> buildFor(Intent intent) {
		try {
			// The intent must name an explicit component.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts shown on the screen, in order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree. Texts come depth-first, and empty
		// ones are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Measures and lays the view out on a 480x800 screen. */
	public static void layOut(View root) {
		// The size is a fixed 480x800, whatever screen the test is configured with.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Draws the activity's window into a PNG file. */
	public static void shot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		layOut(root);
		// The same size as the layout above, so the whole window fits the picture.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file must have a parent path, or getParentFile() is null.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
