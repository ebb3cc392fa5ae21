/*
 * Shared fixture for the Robolectric tests. Before each test it resets the static flags of
 * jiuzhoudiguosamll, copies the patch files into a temporary folder and starts the local HTTP
 * server on that copy. After each test it waits for any pending notice download, then stops the
 * server. Helpers start the activity, wait by running the main looper, find dialogs by title,
 * press their buttons, and read preferences and logs. serve overwrites served files in the test's
 * own copy only.
 */
package com.fenvatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The stand-in game server on patchpath.txt's port, serving a copy of stubs/patch, and the game's static flags reset. */
public abstract class GameTestBase {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	protected File patch;
	protected HttpServer server;
	protected ActivityController<jiuzhoudiguosamll> controller;
	protected jiuzhoudiguosamll game;

	@Before
	public void startServer() throws Exception {
		// These statics outlive each activity within one JVM, so without this reset a test would
		// see the previous test's login or load state.
		jiuzhoudiguosamll.isDoOnCreate = false;
		jiuzhoudiguosamll.isLoadEnd = false;
		jiuzhoudiguosamll.isNoticeDownLoadFinish = false;
		jiuzhoudiguosamll.isToolBarVisible = false;
		jiuzhoudiguosamll.isSetToolBarVisible = false;
		jiuzhoudiguosamll.userID_SDK = "";
		jiuzhoudiguosamll.token_SDK = "";
		// A fresh copy per test, so serve() and file deletions never change stubs/patch.
		patch = folder.newFolder("patch");
		Path from = new File("stubs/patch").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = patch.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
			}
		}
		// Port 18080 matches HttpRequest.sessionCheckUrl, so login checks reach this server too.
		server = GameServer.start(18080, patch);
	}

	@After
	public void stopServer() throws InterruptedException {
		// the game fetches its notice file once entered
		waitFor(() -> !jiuzhoudiguosamll.isLoadEnd || jiuzhoudiguosamll.isNoticeDownLoadFinish);
		// Stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	protected jiuzhoudiguosamll start() {
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(jiuzhoudiguosamll.class).setup();
		game = controller.get();
		return game;
	}

	/** The game screen that initView sets: the engine's view, then the loading overlay. */
	protected ViewGroup screen() {
		return (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Starts the game and skips the update: the native game is loaded and calls in from then on. */
	protected void enterGame() throws InterruptedException {
		start();
		press(dialog("游戏有更新"), DialogInterface.BUTTON_NEGATIVE);
	}

	protected void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1500 rounds, each a looper run plus a 10 ms sleep, so roughly 15 s before the
		// final assert fails the test.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			// Running the main looper lets callbacks posted there, such as Matrix answers, take
			// effect between checks.
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the dialog with this title (null: none), as the user sees it. */
	protected AlertDialog dialog(String title) throws InterruptedException {
		waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// Objects.toString turns a null title into "", so a title of null matches an untitled
			// dialog.
			return latest != null && latest.isShowing()
					&& Objects.toString(title, "").equals(Objects.toString(shadowOf(latest).getTitle(), ""));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.fenvatro.gn.jwz.qh360", Context.MODE_PRIVATE);
	}

	protected void serve(String path, String text) throws IOException {
		// Creates or overwrites the file in this test's copy; its parent folder must already
		// exist.
		Files.write(new File(patch, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles so that work the click handler posts to the main thread is done before the caller
		// checks.
		idle();
	}

	protected String log(String tag) {
		StringBuilder text = new StringBuilder();
		// One message per line, so callers can match a whole line by appending \n, as UpdateTest
		// does.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
		return text.toString();
	}
}
