package com.jalvobex.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.jalvobex.app.utils.Utilidades;

/**
 * Se muestra cuando el servidor ya no da acceso a esta version (acceso false):
 * muestra el mensaje del servidor y lleva a la ficha de la tienda.
 */
public class UpdateAppActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_simple);

		((TextView) findViewById(R.id.txt_title_sorry)).setText(getString(R.string.txt_title_update_app));
		((TextView) findViewById(R.id.txt_title_sorry_message_results_not_found)).setText(
				Utilidades.getSettingsSharedPreferences("accesoMsg", this));
		TextView accept = (TextView) findViewById(R.id.accept);
		accept.setText(getString(R.string.txt_title_update_app));
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				finish();
			}
		});
	}
}
