/*
 * Dialog-style screen saying a search found nothing. The "query" extra is shown in quotes with
 * hyphens turned into spaces, and accept only closes the screen.
 */
package com.jalvobex.app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

public class ResultsNotFoundActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_simple);

		// A missing extra becomes an empty string, so the message shows two quotes rather than
		// "null". For example, "piso-centro" displays as "piso centro".
		String query = getIntent().getStringExtra("query") != null ? getIntent().getStringExtra("query") : "";
		((TextView) findViewById(R.id.txt_title_sorry)).setText(getString(R.string.txt_title_sorry));
		((TextView) findViewById(R.id.txt_title_sorry_message_results_not_found)).setText(
				getString(R.string.txt_title_results_not_found, "\"" + query.replace("-", " ") + "\""));
		TextView accept = (TextView) findViewById(R.id.accept);
		accept.setText(getString(R.string.txt_title_aceptar));
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
