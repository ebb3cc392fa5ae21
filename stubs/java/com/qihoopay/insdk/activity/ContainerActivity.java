// Stand-in for the 360 game SDK's screen host: an empty activity that the SDK's intents name.
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
