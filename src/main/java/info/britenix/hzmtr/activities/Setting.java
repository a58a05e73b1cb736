/*
 * Shows the current language choice and lets the user change it through a dialog, saving the key
 * as soon as an entry is picked.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import info.britenix.hzmtr.R;

/**
 * Language setting: simplified or traditional Chinese, stored as "ZHS" or "ZHT" under
 * SettingInfo/language_key, which the start screen applies.
 */
public class Setting extends Activity {
	/**
	 * Indexed like R.array.langs: position 0 is ZHS and position 1 is ZHT, so a dialog's which
	 * maps straight into this array.
	 */
	private static final String[] LANGUAGE_KEYS = { "ZHS", "ZHT" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set);
		final TextView language = (TextView) findViewById(R.id.txtLanguage);
		final String[] names = getResources().getStringArray(R.array.langs);
		// ZHS when nothing is saved; any value other than ZHT also shows entry 0.
		String saved = getSharedPreferences("SettingInfo", MODE_PRIVATE).getString("language_key", "ZHS");
		language.setText(names["ZHT".equals(saved) ? 1 : 0]);

		findViewById(R.id.select_lag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Setting.this).setTitle(R.string.selectlang)
						.setItems(R.array.langs, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Written synchronously, and the label updates at once; this
								// screen does not switch the app's locale itself.
								getSharedPreferences("SettingInfo", MODE_PRIVATE).edit()
										.putString("language_key", LANGUAGE_KEYS[which]).commit();
								language.setText(names[which]);
							}
						}).show();
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
