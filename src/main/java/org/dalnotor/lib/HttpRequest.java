/*
 * Trades an SDK authorization code for the game's user id and token. The code, extra data and
 * signature are form-posted to sessionCheckUrl. A JSON reply with errno 0 hands data.userid and
 * data.token to jiuzhoudiguosamll.LoginOK. Any other errno is logged, and any exception is caught
 * and logged, so on failure the game gets no call at all. The request blocks the calling thread
 * until a reply or a timeout.
 */
package org.dalnotor.lib;

import android.util.Log;

import com.fenvatro.jiuzhoudiguosamll;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequest 
{
	//本包的AppKey, 签名用
	public static final String AppKey = "5f622033bd0a192d408f52ef8aa30cd2";
	
	//游戏登录服务器的验证地址
	public static String sessionCheckUrl = "http://localhost:18080/client/login/sessionCheck";
	
	//用SDK的授权码向游戏服务器取用户id和token, 成功后交给游戏
	public static void getUserIDFromSDKServer(String code, String ext, String sign)
	{
		try 
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("ext", ext));
			params.add(new BasicNameValuePair("sign", sign));
			HttpPost post = new HttpPost(sessionCheckUrl);
			// UTF-8 form encoding keeps non-ASCII characters in ext or sign intact.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Allows up to 5 s to connect and 8 s of silence while reading; either expiry throws
			// into the catch below.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 8000);
			HttpResponse response = client.execute(post);
			// The body is parsed whatever the HTTP status, so an error page that is not JSON
			// throws and ends in the catch.
			JSONObject object = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			// getInt throws when errno is absent, which also lands in the catch.
			if (object.getInt("errno") == 0)
			{
				JSONObject data = object.getJSONObject("data");
				// A reply without userid or token throws here, so LoginOK is called only with both
				// values present.
				jiuzhoudiguosamll.LoginOK(data.getString("userid"), data.getString("token"));
			}
			else
			{
				// optString gives an empty message when errmsg is absent, instead of throwing.
				Log.e("chuhan", "sessionCheck refused: " + object.optString("errmsg"));
			}
		} 
		catch (Exception e) 
		{
			Log.e("chuhan", "sessionCheck failed: " + e);
		}
	}
}
