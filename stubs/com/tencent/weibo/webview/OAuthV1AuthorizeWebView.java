// Stand-in for the Tencent Weibo SDK: the authorize screen. No Tencent page can be shown here; the
// host answers for it, and it returns no result of its own.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.os.Bundle;

public class OAuthV1AuthorizeWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
