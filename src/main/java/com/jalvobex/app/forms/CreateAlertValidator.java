package com.jalvobex.app.forms;

import android.app.Activity;
import android.util.Patterns;
import android.widget.EditText;

import com.jalvobex.app.R;

/**
 * Valida el formulario de la alerta: el e-mail es obligatorio y tiene que ser valido.
 */
public class CreateAlertValidator {

	private Activity activity;

	public CreateAlertValidator(Activity activity) {
		this.activity = activity;
	}

	// devuelve el numero de errores y los muestra en el campo del e-mail
	public int validaCampos() {
		int errores = 0;
		EditText email = (EditText) activity.findViewById(R.id.edMail);
		String valor = email.getText().toString();
		if (valor.isEmpty()) {
			email.setError(activity.getString(R.string.txt_error_email_empty));
			errores++;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(valor).matches()) {
			email.setError(activity.getString(R.string.txt_error_email_invalid));
			errores++;
		} else {
			email.setError(null);
		}
		return errores;
	}
}
