package com.fenvatro;

import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game client from its start under Robolectric: mvn test -Pstart. Takes the update up to the game view. */
@RunWith(RobolectricTestRunner.class)
public class Start extends GameTestBase {
	@Test
	public void game() throws Exception {
		ShadowLog.stream = System.out;
		start();
		System.out.println("start: dialog 游戏有更新 shown, pressing 更新");
		press(dialog("游戏有更新"), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> jiuzhoudiguosamll.isLoadEnd && jiuzhoudiguosamll.isNoticeDownLoadFinish);
		System.out.println("start: game view up: " + screen().getChildAt(0) + " under " + screen().getChildAt(1));
		System.out.println("start: app files: " + Arrays.toString(game.getFilesDir().list()));
	}
}
