/*
 * A broadcast receiver that, for each intent it receives, creates a WeChat API object for the
 * context and registers the app ID with it.
 */
package info.britenix.hzmtr.simcpux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 注册到微信
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}
}
