package com.jalvobex.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner de las ubicaciones: su adaptador oculta el ultimo elemento (el titulo),
 * que se muestra seleccionado hasta que se elige uno.
 */
public class CustomSpinner extends Spinner {

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
