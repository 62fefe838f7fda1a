package com.mellenia.android.start;

import android.app.Activity;

import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.soundeffect.ui.activity.SoundMainFragActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts one of the two programs under Robolectric, the host: -Dapp=backup (BackupMainFragActivity, the default)
 * or -Dapp=sound (SoundMainFragActivity). Prints the main screen's texts and writes target/&lt;app&gt;-main.png.
 * Run: mvn -o -q test -Dtest=AppStart -Dapp=sound
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Without -Dapp this runs the Backup program.
	 */
	@Test
	public void start() throws Exception {
		String app = System.getProperty("app", "backup");
		// Any value other than "sound" launches Backup, but the picture's name still uses the
		// given value.
		Class<? extends Activity> launcher = "sound".equals(app) ? SoundMainFragActivity.class : BackupMainFragActivity.class;
		AppHost host = new AppHost().start();
		try {
			Activity main = host.launch(launcher);
			File png = new File("target/" + app + "-main.png");
			AppHost.shot(main, png);
			System.out.println("== " + launcher.getSimpleName() + " ==");
			for (String text : AppHost.visibleTexts(main.getWindow().getDecorView())) {
				System.out.println(text);
			}
			System.out.println("== picture: " + png.getAbsolutePath());
		} finally {
			// The server is stopped even when the launch or the picture fails.
			host.stop();
		}
	}
}
