// Stand-in for the 360 game SDK's entry point (sign-in, payment, quit screen, settings,
// anti-addiction query). No account or billing service is behind it: sign-in hands out a fresh
// authorization code, payment always answers unpaid. Every answer is posted to the main thread.
package com.qihoopay.insdk.matrix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.UUID;

import org.json.JSONObject;

public class Matrix {

	public static void init(Context context, boolean isLandScape, IDispatcherCallback callback) {
		answer(callback, "{\"error_code\":0}");
	}

	public static void invokeActivity(final Context context, Intent intent, final IDispatcherCallback callback) {
		int code = intent.getIntExtra("function_code", 0);
		Log.d("Matrix", "invokeActivity function_code=" + code);
		if (code == 9) {
			DialogInterface.OnClickListener quit = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String label = ((AlertDialog) dialog).getButton(which).getText().toString();
					answer(callback, json("which", which == DialogInterface.BUTTON_POSITIVE ? 0 : 2, "label", label));
				}
			};
			new AlertDialog.Builder(context).setTitle("退出游戏？")
					.setPositiveButton("继续游戏", quit).setNegativeButton("退出游戏", quit)
					.setCancelable(false).show();
			return;
		}
		context.startActivity(intent);
		if (code == 1 || code == 14) {
			answer(callback, json("errno", 0, "data", json("code", UUID.randomUUID().toString().replace("-", ""))));
		} else if (code == 2) {
			answer(callback, json("error_code", 1, "error_msg", "支付未完成: amount " + intent.getStringExtra("amount")
					+ ", product_id " + intent.getStringExtra("product_id")));
		} else {
			answer(callback, json("error_code", 0));
		}
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		Log.d("Matrix", "execute function_code=" + intent.getIntExtra("function_code", 0));
		if (intent.getIntExtra("function_code", 0) == 11) {
			if (TextUtils.isEmpty(intent.getStringExtra("qihoo_user_id"))
					|| TextUtils.isEmpty(intent.getStringExtra("access_token"))) {
				answer(callback, json("error_code", 4010201, "error_msg", "未登录, 无法查询防沉迷信息"));
			} else {
				// no real-name record is kept here
				answer(callback, "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":0}]}}");
			}
		} else {
			answer(callback, json("error_code", 0));
		}
	}

	private static JSONObject json(Object... pairs) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				object.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return object;
	}

	private static void answer(final IDispatcherCallback callback, final Object data) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onFinished(data.toString());
			}
		});
	}
}
