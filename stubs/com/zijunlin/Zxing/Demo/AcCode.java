package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Stand-in for the camera QR scanner, which is outside code and needs a device. The code's text is
 * typed into one field; done or enter returns it with RESULT_OK in the "resultCode" extra, and Back
 * cancels.
 */
public class AcCode extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditText code = new EditText(this);
		code.setSingleLine();
		code.setHint("QR code text");
		code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				setResult(RESULT_OK, new Intent().putExtra("resultCode", v.getText().toString()));
				finish();
				return true;
			}
		});
		setContentView(code);
	}
}
