/*
 * Robolectric tests of the start-up update flow against the local server. They cover the version
 * check and the stepwise download that moves the stored VersionConde from 1 through 2 to 3. They
 * also cover skipping, retry after a lost network or server, empty and missing lists, the
 * store-package path, forced updates and resumed downloads. Each test may first change preferences
 * or its own copy of the served files, then starts the activity and follows the dialogs.
 */
package com.fenvatro;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import gameserver.GameServer;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Start, resource update, store package: UpdateManager against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends GameTestBase {
	/**
	 * The files the served update steps deliver; after a full update each must exist in the app's
	 * files folder.
	 */
	private static final String[] PATCH_FILES = {"ui_main.txt", "config_items.txt", "map_01.txt", "hero_list.txt", "ui_shop.txt"};

	@Test
	public void firstStartKeepsVersionsAndAsksToUpdate() throws Exception {
		start();
		dialog("游戏有更新");
		assertEquals(jiuzhoudiguosamll.getInstance(), game);
		// A first start stores resource version 1 and the app's version code 6 under both version
		// keys.
		assertEquals(1, prefs().getInt("VersionConde", 0));
		assertEquals(6, prefs().getInt("deffVersion", 0));
		assertEquals(6, prefs().getInt("gameversioncode", 0));
	}

	@Test
	public void updateDownloadsEachStepThenEntersTheGame() throws Exception {
		start();
		press(dialog("游戏有更新"), BUTTON_POSITIVE);
		waitFor(() -> jiuzhoudiguosamll.isLoadEnd && jiuzhoudiguosamll.isNoticeDownLoadFinish);
		for (String name : PATCH_FILES) {
			assertTrue(name, new File(game.getFilesDir(), name).isFile());
		}
		assertTrue(new File(game.getFilesDir(), "notice_config.xml").isFile());
		// The two served steps, 1to2 and 2to3, take the resource version from 1 to 3.
		assertEquals(3, prefs().getInt("VersionConde", 0));
		assertTrue(screen().getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void skipEntersTheGameAtOnce() throws Exception {
		start();
		// Skipping enters at once, keeps version 1 and downloads nothing.
		press(dialog("游戏有更新"), BUTTON_NEGATIVE);
		assertTrue(jiuzhoudiguosamll.isLoadEnd);
		assertEquals(1, prefs().getInt("VersionConde", 0));
		assertFalse(new File(game.getFilesDir(), PATCH_FILES[0]).exists());
	}

	@Test
	public void noNetworkAsksToRetryThenUpdates() throws Exception {
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// A null active network reads as offline; the test restores it before pressing retry.
		shadowOf(network).setActiveNetworkInfo(null);
		start();
		AlertDialog retry = dialog("無法連接網絡，請檢查網絡");
		shadowOf(network).setActiveNetworkInfo(connected);
		press(retry, BUTTON_POSITIVE);
		waitFor(() -> jiuzhoudiguosamll.isLoadEnd);
		assertEquals(3, prefs().getInt("VersionConde", 0));
	}

	@Test
	public void lostServerWhileLoadingAsksToRetryThenUpdates() throws Exception {
		start();
		AlertDialog ask = dialog("游戏有更新");
		// Stopped after the version check has answered, so the download itself fails.
		server.stop(0);
		press(ask, BUTTON_POSITIVE);
		AlertDialog retry = dialog("無法連接網絡，請檢查網絡");
		// Same port and folder as before, so the retry reaches a working server.
		server = GameServer.start(18080, patch);
		press(retry, BUTTON_POSITIVE);
		waitFor(() -> jiuzhoudiguosamll.isLoadEnd);
		assertEquals(3, prefs().getInt("VersionConde", 0));
	}

	@Test
	public void missingListOfALaterStepAsksToRetryAndKeepsTheVersion() throws Exception {
		// Without the second step's list, step 1to2 still applies, so the version stops at 2 and
		// the retry dialog shows.
		assertTrue(new File(patch, "all_480/2to3/DownloadList.xml").delete());
		start();
		press(dialog("游戏有更新"), BUTTON_POSITIVE);
		dialog("無法連接網絡，請檢查網絡");
		assertEquals(2, prefs().getInt("VersionConde", 0));
		assertFalse(jiuzhoudiguosamll.isLoadEnd);
	}

	@Test
	public void emptyListGoesOnToTheNextStep() throws Exception {
		// A list with no files still counts as a finished step, so both steps run and the version
		// reaches 3.
		serve("all_480/1to2/DownloadList.xml", "<update size=\"0K\" apk=\"0\"></update>");
		start();
		press(dialog("游戏有更新"), BUTTON_POSITIVE);
		waitFor(() -> jiuzhoudiguosamll.isLoadEnd);
		assertEquals(3, prefs().getInt("VersionConde", 0));
	}

	@Test
	public void storePackageFromVersionJsonOpensTheChannelAddress() throws Exception {
		// APK 1 in version.json selects the store package instead of resource steps.
		serve("all_480/version.json", "{\"Code\":3,\"Update\":0,\"APK\":1,\"Name\":\"game.apk\",\"Size\":\"9M\"}");
		assertStorePackageOpened();
	}

	@Test
	public void storePackageFlagInTheListOpensTheChannelAddress() throws Exception {
		// apk="1" in the first list selects the store package before any file is fetched.
		serve("all_480/1to2/DownloadList.xml", "<update size=\"9M\" apk=\"1\"><file id=\"1\" name=\"ui_main.txt\"/></update>");
		assertStorePackageOpened();
		assertFalse(new File(game.getFilesDir(), PATCH_FILES[0]).exists());
	}

	private void assertStorePackageOpened() throws Exception {
		start();
		press(dialog("游戏有更新"), BUTTON_POSITIVE);
		waitFor(() -> game.isFinishing());
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The game finishes after opening this store address.
		assertEquals("http://localhost:18080/qh360/store.html", browser.getDataString());
	}

	@Test
	public void higherInstalledVersionCodeStartsAgainFromBeginVersion() throws Exception {
		// A stored deffVersion of 5, below the app's 6, resets the resource version to 1 and
		// stores 6.
		prefs().edit().putInt("deffVersion", 5).putInt("VersionConde", 3).commit();
		start();
		dialog("游戏有更新");
		assertEquals(1, prefs().getInt("VersionConde", 0));
		assertEquals(6, prefs().getInt("deffVersion", 0));
	}

	@Test
	public void upToDateEntersTheGameWithoutAsking() throws Exception {
		// Stored versions already at 6 and 3, so the game loads without a dialog and logs no list
		// entry.
		prefs().edit().putInt("deffVersion", 6).putInt("VersionConde", 3).commit();
		start();
		waitFor(() -> jiuzhoudiguosamll.isLoadEnd);
		assertFalse(log("chuhan").contains("Good["));
	}

	@Test
	public void forcedUpdateOffersOnlyToQuit() throws Exception {
		serve("all_480/version.json", "{\"Code\":3,\"Update\":1,\"APK\":0,\"Name\":\"game.apk\",\"Size\":\"1K\"}");
		start();
		AlertDialog ask = dialog("游戏有更新");
		// With Update 1 the negative button reads 退出游戏 and quits instead of skipping.
		assertEquals("退出游戏", ask.getButton(BUTTON_NEGATIVE).getText().toString());
		press(ask, BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		// the process lives on: the next launch creates the activity again, as Android checks it
		controller.pause().stop().destroy();
		jiuzhoudiguosamll again = Robolectric.buildActivity(jiuzhoudiguosamll.class).create().get();
		// mCalled is Activity's record that super.onCreate ran, so true shows the new instance was
		// created normally.
		assertTrue(ReflectionHelpers.<Boolean>getField(again, "mCalled"));
	}

	@Test
	public void resumedDownloadSkipsFilesUpToTheStoredLoadIndex() throws Exception {
		// LoadIndex 1 marks the first file of step 1 as done, so loading resumes at id 2.
		prefs().edit().putInt("deffVersion", 6).putInt("VersionConde", 1).putInt("LoadIndex", 1).commit();
		start();
		press(dialog("游戏有更新"), BUTTON_POSITIVE);
		waitFor(() -> jiuzhoudiguosamll.isLoadEnd);
		// The trailing \n makes the match exact, so id=1 is not confused with ids such as 10.
		assertFalse(log("chuhan").contains("loadIndex=1,good id=1\n"));
		assertTrue(log("chuhan").contains("loadIndex=1,good id=2\n"));
	}
}
