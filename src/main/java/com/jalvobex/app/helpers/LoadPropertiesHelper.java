/*
 * Loads the app's start-up configuration from a web service in three chained POST requests on one
 * shared Volley queue: page properties, then the user's last searches, then the initial search
 * filters. Each success handler parses its JSON reply, turns the result into Gson JSON and saves
 * it in the settings shared preferences, and only then starts the next request. The last step
 * calls the registered LoadPropertiesListener. If any request fails, a connection dialog is shown,
 * the chain stops there and the listener is not called. The activity and queue are static, so
 * every instance uses the most recently constructed helper's activity.
 */
package com.jalvobex.app.helpers;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jalvobex.app.R;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.datamodel.LastSearch;
import com.jalvobex.app.datamodel.PageProperties;
import com.jalvobex.app.datamodel.Range;
import com.jalvobex.app.datamodel.TypeResult;
import com.jalvobex.app.listeners.LoadPropertiesListener;
import com.jalvobex.app.utils.DialogOneChoice;
import com.jalvobex.app.utils.EncryptionHelper;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits logRequestJson and logResponseJson, which log each outgoing parameter map and each JSON
 * reply under LOG_TAG.
 */
public class LoadPropertiesHelper extends JsonLogger {

	private static final String LOG_TAG = "LoadPropertiesHelper";
	/**
	 * Created on first use by whichever load method runs first, then reused by all three steps and
	 * by every instance.
	 */
	private static RequestQueue mRequestQueue;
	/**
	 * Static, so constructing a second helper replaces the activity that pending callbacks of an
	 * earlier helper will use for dialogs and preferences.
	 */
	private static Activity activity;
	/**
	 * Called without a null check when the filters reply arrives, so it must be set before
	 * loadProperties starts the chain.
	 */
	private LoadPropertiesListener loadPropertiesListener;

	public LoadPropertiesHelper(Activity activity) {
		LoadPropertiesHelper.activity = activity;
	}

	/**
	 * Setter for listener
	 * 
	 * @param loadPropertiesListener
	 */
	public void setloadPropertiesListener(
			LoadPropertiesListener loadPropertiesListener) {
		this.loadPropertiesListener = loadPropertiesListener;
	}

	/**
	 * Load properties page, then last searches and filters initials via Volley
	 * 
	 * @param idPais
	 *            country ID
	 */
	public void loadProperties(int idPais) {
		// The queue is bound to the application context rather than the activity, so it can
		// outlive the activity that created it.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		// Empties the queue's response cache before each call so that no earlier cached reply is
		// reused for this request.
		mRequestQueue.getCache().clear();
		String url = null;
		// A host saved in settings overrides the built-in default host. Either way, "{host}" in
		// the path template is replaced by plain text, so any trailing slash on the host stays in
		// the URL.
		String host = Utilidades.getSettingsSharedPreferences("host", activity);
		if (host != null) {
			url = "{host}/mobileWebServices/pageProperties".replace("{host}", host);
		} else {
			url = "{host}/mobileWebServices/pageProperties".replace("{host}",
					"https://listings.example/");
		}

		// request token: current date wrapped in a shared prefix/suffix, encrypted
		String strToEncript = "TOKEN_PREFIX" + Utilidades.getDateFormatted()
				+ "TOKEN_SUFFIX";
		// The token encrypts the current formatted date between a fixed prefix and suffix. The
		// same formatted date is also sent in clear as fechaPeticion, so a new token is built for
		// every request.
		String token = EncryptionHelper.getInstance(activity).encrypt(
				strToEncript);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fechaPeticion", Utilidades.getDateFormatted());
		params.put("token", token);
		params.put("idPais", idPais);
		params.put("uniqueId",
				Utilidades.getSettingsSharedPreferences("uniqueId",
						activity));
		// If the package lookup fails, the trace is printed and the request is still sent, only
		// without androidVersionCode.
		PackageInfo pInfo;
		try {
			pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);

			params.put("androidVersionCode", pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		logRequestJson(params, LOG_TAG);

		// Passing a non-null JSON body to this Volley constructor makes the request a POST whose
		// body is the params map.
		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					logResponseJson(response, LOG_TAG);

					// Parsing comes first, so the idUsuario that parseProperties saves is already
					// in settings when loadLastSearches reads it for its own request.
					parseProperties(response);
					loadLastSearches();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Skips the dialog when the activity is closing, because a dialog cannot be shown
				// on a window that is being torn down. The error is then dropped silently, and the
				// chain does not continue.
				if (!activity.isFinishing()) {
					Log.d("LoadPropertiesHelper.Response.ErrorListener",
							"Error Response code: " + error.getMessage());
					String errMsg = VolleyErrorHelper.getMessage(error,
							activity);
					VolleyLog.e("Error: ", errMsg);
					DialogOneChoice dialogSimple = new DialogOneChoice(activity,
							errMsg,
							activity.getString(R.string.txt_title_check_connection),
							activity.getString(R.string.txt_title_aceptar));
					dialogSimple.show();
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Only this first request sends the shared common headers. The later two steps
				// send just an Accept header.
				HashMap<String, String> headers = Utilidades
						.setCommonHeaders(activity);
				return headers;
			}
		};
		// RetryPolicy
		int socketTimeout = 30000;
		// With Volley's default of one retry and a backoff multiplier of 1, the first attempt
		// waits 30 s and the retry waits 60 s before the error listener runs.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);

		mRequestQueue.add(req);
	}

	/**
	 * Second step of the chain, but public, so it can also be called on its own. When called
	 * alone, it sends whatever idUsuario and localeContent are already in settings, which may be
	 * null.
	 */
	public void loadLastSearches() {
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		mRequestQueue.getCache().clear();

		String url = null;
		String host = Utilidades.getSettingsSharedPreferences("host", activity);

		if (host != null) {
			url = "{host}/mobileWebServices/lastSearches".replace("{host}", host);
		} else {
			url = "{host}/mobileWebServices/lastSearches".replace("{host}",
					"https://listings.example/");
		}

		String strToEncript = "TOKEN_PREFIX" + Utilidades.getDateFormatted()
				+ "TOKEN_SUFFIX";
		String token = EncryptionHelper.getInstance(activity).encrypt(
				strToEncript);

		// fill params
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fechaPeticion", Utilidades.getDateFormatted());
		params.put("token", token);
		// Sends the device locale in Locale.toString form, for example "es_ES". The content locale
		// is read from settings, and this class never writes it.
		params.put("localeUsuario", Locale.getDefault().toString());
		params.put(
				"localeContenido",
				Utilidades.getSettingsSharedPreferences(
						"localeContent", activity));
		params.put("idUsuario",
				Utilidades.getSettingsSharedPreferences("idUsuario",
						activity));

		logRequestJson(params, LOG_TAG);

		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					logResponseJson(response, LOG_TAG);

					parseLastSearches(response);
					loadFiltersInitials();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!activity.isFinishing()) {
					Log.d("LoadPropertiesHelper.Response.ErrorListener",
							"Error Response code: " + error.getMessage());
					String errMsg = VolleyErrorHelper.getMessage(error, activity);
					VolleyLog.e("Error: ", errMsg);
					DialogOneChoice dialogSimple = new DialogOneChoice(activity,
							errMsg,
							activity.getString(R.string.txt_title_check_connection),
							activity.getString(R.string.txt_title_aceptar));
					dialogSimple.show();
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				return headers;
			}
		};
		// RetryPolicy
		int socketTimeout = 60000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);

		mRequestQueue.add(req);
	}

	/**
	 * A reply without a "response" key, or with a missing boolean flag, throws JSONException and
	 * ends in the catch below, which stores the default page properties.
	 */
	private void parseProperties(JSONObject json) {
		try {
			// The status comparison ignores case, and String.valueOf lets a non-string value such
			// as a number be compared as text.
			if (String.valueOf(json.get("response")).equalsIgnoreCase(
					Constants.OK)) {
				// Properties Page
				if (!json.isNull("pageProperties")) {
					// define objects (json and java)
					PageProperties pageProperties = new PageProperties();
					JSONObject json_properties = json
							.getJSONObject("pageProperties");

					// Only true values are copied into PageProperties. A false from the server
					// leaves the field at whatever a new PageProperties starts with, and
					// getBoolean throws if the key is missing.
					if (json_properties
							.getBoolean("tieneCabecera")) {
						pageProperties.setTieneCabecera(true);
					}
					if (json_properties
							.getBoolean("tieneBannerDestacados")) {
						pageProperties.setTieneBannerDestacados(true);
					}
					if (json_properties
							.getBoolean("cabeceraMovil")) {
						pageProperties.setCabeceraMovil(true);
					}
					if (json_properties
							.getBoolean("bannerDestacadosMovil")) {
						pageProperties.setBannerDestacadosMovil(true);
					}
					// numDestacados is set only when present and non-null. Otherwise the saved
					// JSON keeps the object's initial value.
					if (!json_properties.isNull("numDestacados")) {
						pageProperties.setNumDestacados(json_properties
								.getInt("numDestacados"));
					}

					Gson gson = new Gson();
					String properties = gson.toJson(pageProperties);
					Utilidades.putSettingsSharedPreferences(
							"pageProperties", properties, activity);
				}

				// get userId
				if (!json.isNull("idUsuario")) {
					String idUsuario = json.getString("idUsuario");
					Utilidades.putSettingsSharedPreferences("idUsuario",
							idUsuario, activity);
				}

				// get acceso
				if (!json.isNull("acceso")) {
					// accesoMsg is read only when acceso is present, so a message sent without
					// acceso is ignored and any earlier saved accesoMsg stays.
					String acceso = json.getString("acceso");
					Utilidades.putSettingsSharedPreferences("acceso",
							acceso, activity);

					// get accesoMsg
					if (!json.isNull("accesoMsg")) {
						String accesoMsg = json
								.getString("accesoMsg");
						Utilidades.putSettingsSharedPreferences(
								"accesoMsg", accesoMsg, activity);
					}
				}

				// get g_analytics_code
				if (!json.isNull("gAnalyticsUACode")) {
					String gAnalyticsUACode = json
							.getString("gAnalyticsUACode");
					Utilidades.putSettingsSharedPreferences(
							"gAnalyticsUACode", gAnalyticsUACode,
							activity);
				}

				// get idAdSense
				if (!json.isNull("gAdsenseChannelId")) {
					String gAdsenseChannelId = json
							.getString("gAdsenseChannelId");
					Utilidades.putSettingsSharedPreferences(
							"gAdsenseChannelId", gAdsenseChannelId,
							activity);
				}

				// reset data
				Utilidades.putSettingsSharedPreferences(
						"district", null, activity);
				// On every successful load, the saved district, town, province and sort index are
				// overwritten with null. This clears the user's earlier location and sort choices.
				Utilidades.putSettingsSharedPreferences("town",
						null, activity);
				Utilidades.putSettingsSharedPreferences("province",
						null, activity);
				Utilidades.putSettingsSharedPreferences(
						"ind_sort", null, activity);

			} else {
				// define objects (json and java)
				PageProperties pageProperties = new PageProperties();

				// set default values in case of failure
				pageProperties.setTieneCabecera(true);
				// Reached when the status is not OK. The defaults turn on both page sections and
				// turn off both mobile variants. The other saved keys (idUsuario, acceso and so
				// on) keep their earlier values.
				pageProperties.setTieneBannerDestacados(true);
				pageProperties.setCabeceraMovil(false);
				pageProperties.setBannerDestacadosMovil(false);

				Gson gson = new Gson();
				String properties = gson.toJson(pageProperties);
				Utilidades.putSettingsSharedPreferences("pageProperties",
						properties, activity);
			}
		} catch (JSONException e) {
			// define objects (json and java)
			PageProperties pageProperties = new PageProperties();

			// set default values in case of failure
			pageProperties.setTieneCabecera(true);
			// Same defaults as the non-OK branch. Keys saved before the exception remain. For
			// example, a reply with a valid idUsuario but no tieneCabecera flag never gets as far
			// as saving idUsuario, because the flag is read first.
			pageProperties.setTieneBannerDestacados(true);
			pageProperties.setCabeceraMovil(false);
			pageProperties.setBannerDestacadosMovil(false);

			Gson gson = new Gson();
			String properties = gson.toJson(pageProperties);
			Utilidades.putSettingsSharedPreferences("pageProperties",
					properties, activity);
		}
	}

	/**
	 * Saves the list only when the status is OK and ultimasBusquedas is present. In every other
	 * case, including a malformed element that throws, the previously saved "lastSearches" value
	 * is left unchanged.
	 */
	private void parseLastSearches(JSONObject json) {
		try {
			if (String.valueOf(json.get("response")).equalsIgnoreCase(
					Constants.OK)) {
				if (!json.isNull("ultimasBusquedas")) {
					JSONArray json_array_searches = json
							.getJSONArray("ultimasBusquedas");
					ArrayList<LastSearch> lastSearches = new ArrayList<LastSearch>();

					// Missing or null fields leave the matching LastSearch property unset. An
					// empty array still saves an empty list, which overwrites older searches.
					for (int j = 0; j < json_array_searches.length(); j++) {
						JSONObject json_last_search = json_array_searches
								.getJSONObject(j);

						LastSearch last_search = new LastSearch();

						if (!json_last_search.isNull("idAcceso")) {
							last_search.setIdAcceso(json_last_search
									.getInt("idAcceso"));
						}
						if (!json_last_search.isNull("texto")) {
							last_search.setTitle(json_last_search
									.getString("texto"));
						}
						if (!json_last_search.isNull("tipoBusqueda")) {
							last_search.setType(json_last_search
									.getString("tipoBusqueda"));
						}
						if (!json_last_search.isNull("timeAgo")) {
							last_search.setTimeAgo(json_last_search
									.getString("timeAgo"));
						}
						if (!json_last_search.isNull("description")) {
							last_search.setDescription(json_last_search
									.getString("description"));
						}
						if (!json_last_search.isNull("texto")) {
							last_search.setTitle(json_last_search
									.getString("texto"));
						}
						lastSearches.add(last_search);
					}

					Gson gson = new Gson();
					String lastSearches_json = gson.toJson(lastSearches);
					// The whole list is saved as one Gson JSON array under "lastSearches".
					Utilidades.putSettingsSharedPreferences(
							"lastSearches", lastSearches_json, activity);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Final step of the chain. Its success handler is the only place that notifies
	 * loadPropertiesListener.
	 */
	public void loadFiltersInitials() {
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		mRequestQueue.getCache().clear();

		String url = null;
		String host = Utilidades.getSettingsSharedPreferences("host", activity);
		if (host != null) {
			url = "{host}/mobileWebServices/filtros".replace("{host}", host);
		} else {

			url = "{host}/mobileWebServices/filtros".replace("{host}", "https://listings.example/");
		}

		String strToEncript = "TOKEN_PREFIX" + Utilidades.getDateFormatted()
				+ "TOKEN_SUFFIX";
		String token = EncryptionHelper.getInstance(activity).encrypt(
				strToEncript);

		// fill params
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fechaPeticion", Utilidades.getDateFormatted());
		params.put("token", token);
		params.put("localeUsuario", Locale.getDefault().toString());
		params.put(
				"localeContenido",
				Utilidades.getSettingsSharedPreferences(
						"localeContent", activity));
		// Marks this as the initial filters request, as opposed to any other filter query the
		// service may accept.
		params.put("inicial", true);

		logRequestJson(params, LOG_TAG);

		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					logResponseJson(response, LOG_TAG);

					parseFilters(response);
					// Runs after parseFilters has finished writing preferences, so the listener
					// can read every saved key right away. It runs even when the reply held no
					// filters.
					loadPropertiesListener.onLoadPropertiesListenerChange();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!activity.isFinishing()) {
					Log.d("LoadPropertiesHelper.Response.ErrorListener",
							"Error Response code: " + error.getMessage());
					String errMsg = VolleyErrorHelper.getMessage(error,
							activity);
					VolleyLog.e("Error: ", errMsg);
					DialogOneChoice dialogSimple = new DialogOneChoice(activity,
							errMsg,
							activity.getString(R.string.txt_title_check_connection),
							activity.getString(R.string.txt_title_aceptar));
					dialogSimple.show();
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				return headers;
			}
		};
		// RetryPolicy
		int socketTimeout = 30000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);

		mRequestQueue.add(req);
	}

	/**
	 * Unlike the other two parsers, this one does not check the "response" status. It saves
	 * whatever filtros and unit symbols are present.
	 */
	private void parseFilters(JSONObject json) {
		try {
			// Each filter is saved in the combined list under "filtersInitials". A JSONException
			// anywhere in the loop skips saving that list and the unit symbols that follow.
			if (!json.isNull("filtros")) {
				Gson gson = new Gson();
				JSONArray json_array_filters = json.getJSONArray("filtros");
				ArrayList<Filter> filters = new ArrayList<Filter>();

				for (int j = 0; j < json_array_filters.length(); j++) {
					JSONObject json_filter = json_array_filters.getJSONObject(j);

					Filter filter = new Filter();

					if (!json_filter.isNull("tipo")) {
						filter.setTipo(json_filter.getString("tipo"));
					}
					if (!json_filter.isNull("nombre")) {
						filter.setNombre(json_filter.getString("nombre"));
					}
					if (!json_filter.isNull("valor")) {
						filter.setValor(json_filter.getString("valor"));
					}
					// check si exite rang
					if (!json_filter.isNull("rango")) {
						// Range bounds, defaults, interval and extreme are all kept as strings,
						// exactly as received. Only the keys that are present are set.
						Range range = new Range();
						JSONObject json_range = json_filter
								.getJSONObject("rango");
						if (!json_range.isNull("rangoMinimo")) {
							range.setRangoMinimo(json_range
									.getString("rangoMinimo"));
						}
						if (!json_range.isNull("rangoMaximo")) {
							range.setRangoMaximo(json_range
									.getString("rangoMaximo"));
						}
						if (!json_range.isNull("rangoMinimoDef")) {
							range.setRangoMinimoDef(json_range
									.getString("rangoMinimoDef"));
						}
						if (!json_range.isNull("rangoMaximoDef")) {
							range.setRangoMaximoDef(json_range
									.getString("rangoMaximoDef"));
						}
						if (!json_range.isNull("intervalo")) {
							range.setIntervalo(json_range
									.getString("intervalo"));
						}
						if (!json_range.isNull("extremo")) {
							range.setExtremo(json_range
									.getString("extremo"));
						}
						filter.setRango(range);
					}
					// check si exite idOrder
					if (!json_filter.isNull("idOrden")) {
						filter.setIdOrden(json_filter.getInt("idOrden"));
					}
					// check si exite traduccionTitulo
					if (!json_filter.isNull("traduccionTitulo")) {
						filter.setTraduccionTitulo(json_filter
								.getString("traduccionTitulo"));
					}
					// check si exite lista
					if (!json_filter.isNull("lista")) {
						// Each list entry becomes a TypeResult with the value used for filtering
						// and its translated label. Missing keys leave the matching field unset.
						ArrayList<TypeResult> list = new ArrayList<TypeResult>();
						JSONArray json_array_list = json_filter
								.getJSONArray("lista");

						for (int i = 0; i < json_array_list.length(); i++) {
							JSONObject json_typeResult = json_array_list
									.getJSONObject(i);
							TypeResult typeResult = new TypeResult();
							if (!json_typeResult
									.isNull("valorParaFiltro")) {
								typeResult.setValorParaFiltro(json_typeResult
										.getString("valorParaFiltro"));
							}
							if (!json_typeResult
									.isNull("nombreTraducido")) {
								typeResult.setNombreTraducido(json_typeResult
										.getString("nombreTraducido"));
							}
							list.add(typeResult);
						}

						filter.setLista(list);

						// tipo vivienda
						if (filter.getNombre().equalsIgnoreCase(
								Constants.TIPO_VIVIENDA)) {
							String json_filter_vivienda = gson.toJson(filter);
							if (json_filter_vivienda != null
									&& !json_filter_vivienda.isEmpty()) {
								Utilidades.putSettingsSharedPreferences(
										"filter_vivienda", json_filter_vivienda,
										activity);
							}
						}

						// provincias
						if (filter.getNombre().equalsIgnoreCase(
								Constants.PROVINCIA)) {
							String json_filter_province = gson.toJson(filter);
							Utilidades.putSettingsSharedPreferences(
									"filter_province", json_filter_province,
									activity);
						}

						// orden
						if (filter.getNombre().equalsIgnoreCase(
								Constants.ORDENACION)) {
							// For the sort filter, only its option list is saved, not the whole
							// filter object, so readers of "filter_sort" get a JSON array of
							// TypeResult.
							String json_filters_sort = gson.toJson(list);
							Utilidades.putSettingsSharedPreferences(
									"filter_sort", json_filters_sort, activity);
						}

						// operacion
						if (filter.getNombre().equalsIgnoreCase(
								Constants.TIPO_OPERACION)) {
							String json_filter_operacion = gson.toJson(filter);
							Utilidades.putSettingsSharedPreferences(
									"filter_operacion", json_filter_operacion,
									activity);
						}
					}
					filters.add(filter);
				}

				// Filters without a lista are included here too, with lista unset.
				String json_filters = gson.toJson(filters);
				Utilidades.putSettingsSharedPreferences("filtersInitials",
						json_filters, activity);
			}
			// check simbolo moneda
			if (!json.isNull("simboloMoneda")) {
				// The symbols arrive HTML-escaped and are decoded before saving. For example,
				// "m&sup2;" is stored as "m²".
				Utilidades.putSettingsSharedPreferences("simboloMoneda",
						StringEscapeUtils.unescapeHtml4(json
								.getString("simboloMoneda")), activity);
			}
			// check simbolo superficie
			if (!json.isNull("simboloSuperficie")) {
				Utilidades.putSettingsSharedPreferences(
						"simboloSuperficie",
						StringEscapeUtils.unescapeHtml4(json
								.getString("simboloSuperficie")),
						activity);
			}

		} catch (JSONException e) {
			// Keys saved before the exception remain. The listener is still called afterwards by
			// the success handler.
			e.printStackTrace();
		}
	}
}
