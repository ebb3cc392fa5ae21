/*
 * Robolectric tests of the static methods the native game calls on jiuzhoudiguosamll, and of the
 * back key. Most tests first enter the game by skipping the update. They then drive one call and
 * check its trace: intents started through Matrix, log lines under the tags game, chuhan and
 * Matrix, toasts and dialogs. Login goes through the local server that GameTestBase starts, so
 * user ids and tokens come from real HTTP replies.
 */
package com.fenvatro;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.dalnotor.lib.HttpRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The static entry points that the native game calls, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class GameEntryTest extends GameTestBase {

	/**
	 * Clears token_SDK so the wait below ends only on a token from this call. It then runs the
	 * login and waits for the server reply to set the token. It returns the intent Matrix started,
	 * whose function_code tells which SDK screen was asked for.
	 */
	private Intent login(Runnable call) throws InterruptedException {
		jiuzhoudiguosamll.token_SDK = "";
		call.run();
		waitFor(() -> !jiuzhoudiguosamll.token_SDK.isEmpty());
		return shadowOf(game).getNextStartedActivity();
	}

	private long settingsOpened() {
		// Counts only exact lines for function_code 20, so anti-addiction queries, also logged by
		// execute with 11, are left out.
		return log("Matrix").lines().filter("execute function_code=20"::equals).count();
	}

	@Test
	public void loginAndAccountSwitchTakeTheUserFromTheServer() throws Exception {
		enterGame();
		assertEquals(1, login(jiuzhoudiguosamll::loginInGame).getIntExtra("function_code", 0));
		String first = jiuzhoudiguosamll.userID_SDK;
		// The token is 32 lowercase hex digits, the form of an MD5 digest as the server writes it.
		assertTrue(jiuzhoudiguosamll.token_SDK.matches("[0-9a-f]{32}"));
		assertTrue(log("game").contains("nativeRequestChecktoken1(" + first + ", android)"));
		assertEquals(14, login(jiuzhoudiguosamll::loginchangeInGame).getIntExtra("function_code", 0));
		// Each login gets a fresh random authorization code, so the server derives a different
		// user id from it.
		assertNotEquals(first, jiuzhoudiguosamll.userID_SDK);
		assertTrue(log("chuhan").contains("mAccountSwitchCallback"));
	}

	@Test
	public void loginServerRefusesAWrongSign() throws Exception {
		enterGame();
		// Signed with a key other than AppKey, so the server answers errno 2, bad sign, and
		// userID_SDK keeps the empty value the base class set.
		HttpRequest.getUserIDFromSDKServer("4f2a", "", jiuzhoudiguosamll.MD5("4f2a&wrongkey"));
		assertEquals("", jiuzhoudiguosamll.userID_SDK);
		assertTrue(log("chuhan").contains("sessionCheck refused: bad sign"));
	}

	@Test
	public void rechargeSendsThePayIntentAndToastsTheUnpaidAnswer() throws Exception {
		enterGame();
		login(jiuzhoudiguosamll::loginInGame);
		jiuzhoudiguosamll.uldlogin("hero");
		jiuzhoudiguosamll.setServerID(7);
		// Charging 6 is expected to reach the pay intent as amount "600" and product id "6". The
		// user id hero and server id 7 come from the two calls above.
		jiuzhoudiguosamll.tocharge(6);
		// Matrix answers every payment as unpaid, and the game shows that answer as a toast, so
		// once the toast appears the whole round trip has run.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		Intent pay = shadowOf(game).getNextStartedActivity();
		assertEquals(2, pay.getIntExtra("function_code", 0));
		assertEquals("600", pay.getStringExtra("amount"));
		assertEquals("6", pay.getStringExtra("product_id"));
		assertEquals("hero", pay.getStringExtra("app_user_id"));
		assertEquals("7", pay.getStringExtra("app_ext_1"));
		assertEquals(jiuzhoudiguosamll.userID_SDK, pay.getStringExtra("qihoo_user_id"));
		assertEquals(jiuzhoudiguosamll.token_SDK, pay.getStringExtra("access_token"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付未完成"));
	}

	@Test
	public void inputDialogHandsTheTextToTheGameOrSaysItClosed() throws Exception {
		enterGame();
		jiuzhoudiguosamll.showInputView(1);
		// null waits for a dialog with no title.
		AlertDialog input = dialog(null);
		((EditText) shadowOf(input).getView()).setText("长风");
		press(input, BUTTON_POSITIVE);
		assertTrue(log("game").contains("nativeSetInputString(长风)"));
		// Cancelling this second input dialog is expected to log nativeDisDialog rather than any
		// text.
		jiuzhoudiguosamll.showInputView(0);
		press(dialog(null), BUTTON_NEGATIVE);
		assertTrue(log("game").contains("nativeDisDialog()"));
	}

	@Test
	public void openHttpOpensTheAddressAndAnEmptyPathKeepsIt() throws Exception {
		enterGame();
		jiuzhoudiguosamll.openHttp("http://localhost:18080/news.html");
		// An empty address is expected to reopen the last one, so two VIEW intents with the same
		// URL follow.
		jiuzhoudiguosamll.openHttp("");
		idle();
		for (int i = 0; i < 2; i++) {
			Intent browser = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("http://localhost:18080/news.html", browser.getDataString());
		}
	}

	@Test
	public void loadingOverlayShowsAndHides() throws Exception {
		enterGame();
		// Child 1 of the game screen is the loading overlay, hidden until gotoLoading.
		View loadView = screen().getChildAt(1);
		assertEquals(View.INVISIBLE, loadView.getVisibility());
		jiuzhoudiguosamll.gotoLoading();
		idle();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		assertEquals(View.VISIBLE, loadView.getVisibility());
		jiuzhoudiguosamll.outLoading();
		idle();
		assertFalse(loading.isShowing());
		assertEquals(View.INVISIBLE, loadView.getVisibility());
	}

	@Test
	public void toolBarOpensSettingsOnceAndQueriesAntiAddiction() throws Exception {
		enterGame();
		jiuzhoudiguosamll.setToolBarVisible(true);
		idle();
		assertTrue(jiuzhoudiguosamll.getToolBarVisible());
		// Before login, Matrix refuses the anti-addiction query with a message starting 未登录, which
		// the game shows as a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未登录"));
		jiuzhoudiguosamll.setToolBarVisible(true);
		idle();
		// Showing the tool bar again while it is already shown must not open settings a second
		// time.
		assertEquals(1, settingsOpened());
		jiuzhoudiguosamll.setToolBarVisible(false);
		idle();
		assertFalse(jiuzhoudiguosamll.getToolBarVisible());
		login(jiuzhoudiguosamll::loginInGame);
		jiuzhoudiguosamll.setToolBarVisible(true);
		// After login the anti-addiction query reports status 0, so the game asks the player to
		// register. Settings then open once more.
		dialog("检查到您未进行实名注册，请尽快进行实名注册");
		assertEquals(2, settingsOpened());
	}

	@Test
	public void backKeyOffersToStayOrToLeave() throws Exception {
		enterGame();
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button, 继续游戏, makes Matrix answer which 0, and the game stays.
		press(dialog("退出游戏？"), BUTTON_POSITIVE);
		idle();
		assertFalse(game.isFinishing());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button answers which 2. The game disconnects from the server and finishes,
		// and destroying it kills the process.
		press(dialog("退出游戏？"), BUTTON_NEGATIVE);
		idle();
		assertTrue(game.isFinishing());
		assertTrue(log("game").contains("nativeDisConnectServer()"));
		controller.destroy();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void helpersTheGameCalls() throws Exception {
		// Standard MD5 test vector for "abc", in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", jiuzhoudiguosamll.MD5("abc"));
		assertFalse(jiuzhoudiguosamll.isFileExit(null));
		// The setter returns the flag it stores, for both values.
		assertFalse(jiuzhoudiguosamll.setIsDownLoadNoticeFinish(false));
		assertFalse(jiuzhoudiguosamll.isNoticeDownLoadFinish);
		assertTrue(jiuzhoudiguosamll.setIsDownLoadNoticeFinish(true));
		assertTrue(jiuzhoudiguosamll.isNoticeDownLoadFinish);
		enterGame();
		// Matches the 6 that UpdateTest expects stored as gameversioncode on first start.
		assertEquals(6, jiuzhoudiguosamll.getVersionCode(game));
		game.ExitGame();
		assertTrue(game.isFinishing());
	}
}
