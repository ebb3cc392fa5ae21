package com.fenvatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The stand-in game server on patchpath.txt's port, serving a copy of stubs/patch, and the game's static flags reset. */
public abstract class GameTestBase {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	protected File patch;
	protected HttpServer server;
	protected jiuzhoudiguosamll game;

	@Before
	public void startServer() throws Exception {
		jiuzhoudiguosamll.isDoOnCreate = false;
		jiuzhoudiguosamll.isLoadEnd = false;
		jiuzhoudiguosamll.isNoticeDownLoadFinish = false;
		jiuzhoudiguosamll.isToolBarVisible = false;
		jiuzhoudiguosamll.isSetToolBarVisible = false;
		jiuzhoudiguosamll.userID_SDK = "";
		jiuzhoudiguosamll.token_SDK = "";
		patch = folder.newFolder("patch");
		Path from = new File("stubs/patch").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = patch.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
			}
		}
		server = GameServer.start(18080, patch);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	protected jiuzhoudiguosamll start() {
		game = Robolectric.buildActivity(jiuzhoudiguosamll.class).setup().get();
		return game;
	}

	protected void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the dialog with this title, as the user sees it. */
	protected AlertDialog dialog(String title) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String log(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
		return text.toString();
	}
}
