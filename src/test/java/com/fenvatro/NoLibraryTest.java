/*
 * Without the native library, a full update still runs but the game cannot start, so a retry
 * dialog appears. Pressing retry is expected to download the resources again.
 */
package com.fenvatro;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run alone, without the native game library's folder on java.library.path. */
@RunWith(RobolectricTestRunner.class)
public class NoLibraryTest extends GameTestBase {
	@Test
	public void missingLibraryOffersToFetchTheResourcesAgain() throws Exception {
		start();
		press(dialog("游戏有更新"), BUTTON_POSITIVE);
		String missing = "有必要资源没有下载，无法启动游戏";
		AlertDialog retry = dialog(missing);
		// Removing map_01.txt lets its return prove the retry fetched again. Meanwhile the version
		// stays 3 and isLoadEnd stays false.
		File lastStep = new File(game.getFilesDir(), "map_01.txt");
		assertTrue(lastStep.delete());
		press(retry, BUTTON_POSITIVE);
		dialog(missing);
		assertTrue(lastStep.isFile());
		assertEquals(3, prefs().getInt("VersionConde", 0));
		assertFalse(jiuzhoudiguosamll.isLoadEnd);
	}
}
