package com.jalvobex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.datamodel.Range;
import com.jalvobex.app.datamodel.TypeResult;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Utilidades {

	private static final String SETTINGS = "settings";

	//**********************************************************************************************
	// PREFERENCIAS
	//**********************************************************************************************

	// devuelve el valor guardado o null si no hay ninguno
	public static String getSettingsSharedPreferences(String key, Context ctx) {
		return ctx.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, null);
	}

	// guarda el valor; con null se borra
	public static void putSettingsSharedPreferences(String key, String value, Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
		if (value == null)
			editor.remove(key);
		else
			editor.putString(key, value);
		editor.commit();
	}

	//**********************************************************************************************
	// PETICIONES
	//**********************************************************************************************

	// fecha de la peticion (fechaPeticion), que va tambien dentro del token
	public static String getDateFormatted() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
	}

	public static HashMap<String, String> setCommonHeaders(Context ctx) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		headers.put("Accept-Language", Locale.getDefault().toString());
		return headers;
	}

	// numero con separador de miles y los decimales pedidos: tipo 1 "1.234,5", otro "1,234.5"
	public static String formatearConComaPeriodo(double numero, int tipo, int decimales) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setGroupingSeparator(tipo == 1 ? '.' : ',');
		symbols.setDecimalSeparator(tipo == 1 ? ',' : '.');
		DecimalFormat format = new DecimalFormat("#,##0", symbols);
		format.setMinimumFractionDigits(decimales);
		format.setMaximumFractionDigits(decimales);
		return format.format(numero);
	}

	//**********************************************************************************************
	// FILTROS
	//**********************************************************************************************

	public static Filter getFilter(List<Filter> filters, String nombre) {
		if (filters != null) {
			for (Filter filter : filters) {
				if (nombre.equalsIgnoreCase(filter.getNombre()))
					return filter;
			}
		}
		return null;
	}

	// nombre traducido del elemento con ese valor, o "" si no esta
	public static String getNombreTraducido(List<TypeResult> lista, String valor) {
		for (TypeResult item : lista) {
			if (item.getValorParaFiltro() != null && item.getValorParaFiltro().equalsIgnoreCase(valor))
				return item.getNombreTraducido();
		}
		return "";
	}

	// posicion del tipo de vivienda guardado en key; el primero si no hay ninguno
	public static int findHomeinArray(List<TypeResult> lista, String key, Context ctx) {
		String valor = getSettingsSharedPreferences(key, ctx);
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).getValorParaFiltro() != null && lista.get(i).getValorParaFiltro().equalsIgnoreCase(valor))
				return i;
		}
		return 0;
	}

	// posicion de la ubicacion guardada en key (por valor o por nombre);
	// si no esta, el ultimo elemento, que es el titulo del spinner
	public static int findLocationinArray(List<TypeResult> lista, String key, Context ctx) {
		String valor = getSettingsSharedPreferences(key, ctx);
		if (valor != null) {
			for (int i = 0; i < lista.size(); i++) {
				if (valor.equalsIgnoreCase(lista.get(i).getValorParaFiltro()) || valor.equalsIgnoreCase(lista.get(i).getNombreTraducido()))
					return i;
			}
		}
		return lista.size() - 1;
	}

	public static CharSequence[] loadNameItemsFilter(List<TypeResult> lista) {
		CharSequence[] names = new CharSequence[lista.size()];
		for (int i = 0; i < lista.size(); i++)
			names[i] = lista.get(i).getNombreTraducido();
		return names;
	}

	public static CharSequence[] loadValueItemsFilter(List<TypeResult> lista) {
		CharSequence[] values = new CharSequence[lista.size()];
		for (int i = 0; i < lista.size(); i++)
			values[i] = lista.get(i).getValorParaFiltro();
		return values;
	}

	// posicion del valor en la lista, o -1
	public static int loadItemCheckedFilter(CharSequence[] values, String valor) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].toString().equals(valor))
				return i;
		}
		return -1;
	}

	// marcados los valores que estan en valor (separados por comas)
	public static boolean[] loadItemsCheckedFilter(CharSequence[] values, String valor) {
		boolean[] checked = new boolean[values.length];
		if (valor != null) {
			List<String> selected = Arrays.asList(valor.split(","));
			for (int i = 0; i < values.length; i++)
				checked[i] = selected.contains(values[i].toString());
		}
		return checked;
	}

	public static boolean isAllItemsChecked(boolean[] checked) {
		for (boolean item : checked) {
			if (!item)
				return false;
		}
		return true;
	}

	public static void resetAllItemsCheck(boolean[] checked) {
		Arrays.fill(checked, false);
	}

	// borra el valor de los filtros de ese tipo y los guarda
	public static void resetItemsCheckedList(ArrayList<Filter> filters, String tipo, Context ctx) {
		for (Filter filter : filters) {
			if (tipo.equalsIgnoreCase(filter.getTipo()))
				filter.setValor("");
		}
		putSettingsSharedPreferences("filters", new Gson().toJson(filters), ctx);
	}

	public static void setValueListInFilter(String nombre, String valor, List<Filter> filters) {
		Filter filter = getFilter(filters, nombre);
		if (filter != null)
			filter.setValor(valor);
	}

	public static void setValueRangeInFilter(String nombre, String minimo, String maximo, List<Filter> filters) {
		Filter filter = getFilter(filters, nombre);
		if (filter != null) {
			if (filter.getRango() == null)
				filter.setRango(new Range());
			filter.getRango().setRangoMinimo(minimo);
			filter.getRango().setRangoMaximo(maximo);
		}
	}

	// minimo elegido en la botonera, o "" si no hay
	public static String loadValueRangeBotoneraInFilter(String nombre, List<Filter> filters) {
		Filter filter = getFilter(filters, nombre);
		if (filter == null || filter.getRango() == null || filter.getRango().getRangoMinimo() == null)
			return "";
		return filter.getRango().getRangoMinimo();
	}

	// valor del extremo que mueve el slider (MINIMO o MAXIMO), o "" si no hay
	public static String loadValueRangeSliderInFilter(String nombre, List<Filter> filters, String extremo) {
		Filter filter = getFilter(filters, nombre);
		if (filter == null || filter.getRango() == null)
			return "";
		String valor = "MINIMO".equalsIgnoreCase(extremo) ? filter.getRango().getRangoMinimo() : filter.getRango().getRangoMaximo();
		return valor == null ? "" : valor;
	}
}
