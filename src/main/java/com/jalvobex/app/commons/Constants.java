/*
 * Holds the strings the app shares: the server's OK answer, the two search types, the actions on
 * notifications and history, the filter names, and the names of the analytics screens.
 */
package com.jalvobex.app.commons;

public class Constants {

	// respuesta correcta del servidor
	public static final String OK = "OK";

	// tipos de busqueda (tipoBusqueda)
	public static final String SEARCH_TEXT = "texto";
	public static final String SEARCH_LOCATION = "localizacion";

	// acciones sobre las notificaciones y el historial (action / estado)
	public static final String ACTION_ENABLE = "enable";
	public static final String ACTION_DISABLE = "disable";
	public static final String ACTION_DELETE = "delete";

	// nombres de los filtros
	public static final String TIPO_OPERACION = "TIPO_OPERACION";
	/**
	 * Filters are looked up by these names with Utilidades.getFilter, which ignores case, so a
	 * saved filter named "precio" still matches PRECIO.
	 */
	public static final String TIPO_VIVIENDA = "TIPO_VIVIENDA";
	public static final String PROVINCIA = "PROVINCIA";
	public static final String POBLACION = "POBLACION";
	public static final String ORDENACION = "ORDENACION";
	public static final String PRECIO = "PRECIO";
	public static final String SUPERFICIE = "SUPERFICIE";

	// pantallas de analytics
	public static final String SEARCH_VIEW = "SearchView";
	public static final String FEATURES_VIEW = "FeaturesView";
	public static final String LIST_ADVERTS_VIEW = "ListAdvertsView";
	public static final String LAST_SEARCHES_VIEW = "LastSearchesView";
	public static final String SETTINGS_VIEW = "SettingsView";
	public static final String SELECT_OTHER_LOCATION_VIEW = "SelectOtherLocationView";
}
