package com.jalvobex.app.forms;

import android.app.Activity;
import android.widget.EditText;

import com.jalvobex.app.R;
import com.jalvobex.app.utils.Utilidades;

/**
 * Valida el formulario de busqueda cuando se busca en otra ubicacion: hace falta una provincia.
 */
public class SearchValidator {

	private Activity activity;

	public SearchValidator(Activity activity) {
		this.activity = activity;
	}

	// devuelve el numero de errores y los muestra en el campo de la ubicacion
	public int validaCampos() {
		int errores = 0;
		EditText search = (EditText) activity.findViewById(R.id.edSearch);
		if (Utilidades.getSettingsSharedPreferences("province", activity) == null) {
			search.setError(activity.getString(R.string.txt_error_choose_location));
			errores++;
		} else {
			search.setError(null);
		}
		return errores;
	}
}
