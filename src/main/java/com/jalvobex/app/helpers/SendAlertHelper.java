/*
 * Sends a create-alert request for a search to a remote web service and reports the result.
 * sendAlert shows a progress dialog, builds a JSON body with a date-based encrypted token, the
 * email, locales and search data, and queues it on Volley. parseResponse decides whether the
 * listener is notified or an error dialog is shown, and the error callback shows a connection
 * dialog. setSendAlertListener must be called before a successful response arrives.
 */
package com.jalvobex.app.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.jalvobex.app.R;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.listeners.SendAlertListener;
import com.jalvobex.app.utils.DialogOneChoice;
import com.jalvobex.app.utils.EncryptionHelper;
import com.jalvobex.app.utils.Utilidades;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAlertHelper extends JsonLogger {

	private static final String LOG_TAG = "SendAlertHelper";
	/**
	 * Static, so one queue serves every instance; it is created lazily on the first send from the
	 * application context rather than the activity.
	 */
	private static RequestQueue mRequestQueue;
	private Activity activity;
	private SendAlertListener sendAlertListener;
	/**
	 * Progress dialog of the latest send, shown at the start of sendAlert and dismissed by
	 * whichever callback runs.
	 */
	private ProgressDialog pd = null;

	public SendAlertHelper(Activity act) {
		this.activity = act;
	}

	public void setSendAlertListener(SendAlertListener sendAlertListener) {
		this.sendAlertListener = sendAlertListener;
	}

	/**
	 * Enviar una petición de creación de alerta al servicio.
	 * 
	 * @param parametrosBusqueda
	 *            Lista combinada de todos los parámetros de la búsqueda.
	 * @param tipoBusqueda
	 *            Tipo de búsqueda
	 * @param email
	 *            Email del usuario
	 */
	public void sendAlert(String parametrosBusqueda, String tipoBusqueda, final String email) {

		pd = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.txt_title_creating));

		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());

		/**
		 * Clear Cache in case we go back to the app
		 */
		mRequestQueue.getCache().clear();

		String host = Utilidades.getSettingsSharedPreferences("host", activity);
		String urlTemplate = "{host}/mobileWebServices/alerta";
		String url;

		// if host is null we get the default host
		if (host != null) {
			url = urlTemplate.replace("{host}", host);
		} else {
			url = urlTemplate.replace("{host}", "https://api.example/");
		}

		// The current formatted date is wrapped in fixed text and encrypted; the date is also sent
		// on its own as fechaPeticion.
		String strToEncript = "TOKEN_PREFIX_PLACEHOLDER" + Utilidades.getDateFormatted() + "TOKEN_SUFFIX_PLACEHOLDER";
		String token = EncryptionHelper.getInstance(activity).encrypt(strToEncript);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fechaPeticion", Utilidades.getDateFormatted());
		params.put("token", token);
		params.put("email", email);
		params.put("localeUsuario", Locale.getDefault().toString());
		params.put("localeContenido", Utilidades.getSettingsSharedPreferences("localeContent", activity));
		params.put("tipoBusqueda", tipoBusqueda);
		params.put("busqueda", parametrosBusqueda);

		logRequestJson(params, LOG_TAG);

		// Volley sends a JsonObjectRequest that has a body as a POST.
		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							logResponseJson(response, LOG_TAG);
							if (parseResponse(response)) {
								// Notify listener.
								sendAlertListener.onSendAlertchanged();
							} else if (!activity.isFinishing()) {
								new DialogOneChoice(activity, activity.getString(R.string.txt_title_sorry),
										activity.getString(R.string.generic_error),
										activity.getString(R.string.txt_title_aceptar)).show();
							}

							// Dismissed only while the activity is alive and the dialog is still
							// showing, whatever the parse result.
							if (!activity.isFinishing() && (pd != null) && pd.isShowing()) {
								pd.dismiss();
							}

						} catch (JSONException e) {
							// A JSON failure here ends the request silently, with no listener call
							// and no error dialog.
							e.printStackTrace();
							if (!activity.isFinishing() && (pd != null) && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        Log.d("SendAlertHelper.Response.ErrorListener", "Error Response code: " + error.getMessage());

                        // The mapped error text becomes the dialog title, with the
                        // check-connection text as its body.
                        String errMsg = VolleyErrorHelper.getMessage(error, activity);
                        VolleyLog.e("Error: ", errMsg);

                        if (!activity.isFinishing())
                            new DialogOneChoice(activity, errMsg,
									activity.getString(R.string.txt_title_check_connection),
									activity.getString(R.string.txt_title_aceptar)).show();

						if (!activity.isFinishing() && (pd != null) && pd.isShowing()) {
							pd.dismiss();
						}
					}
				}) {
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = Utilidades.setCommonHeaders(activity);
				return headers;
			}
		};

		// Adding request to request queue
		int socketTimeout = 60000;
		// Each attempt starts with a 60 s timeout; with Volley's default of one retry and a
		// backoff multiplier of one, the retry waits 120 s.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);
		mRequestQueue.add(req);
	}

	/**
	 * Procesado de la respuesta del servicio
	 * 
	 * @param json
	 *            Respuesta del servicio
	 * @return si el servicio ha creado la alerta
	 */
	private boolean parseResponse(JSONObject json) {
		try {
			// Any value under response is turned into text and compared ignoring case; a missing
			// key throws, which dismisses the dialog and returns false so the caller shows the
			// error dialog.
			return String.valueOf(json.get("response")).equalsIgnoreCase(Constants.OK);
		} catch (JSONException e) {
			e.printStackTrace();
			if (!activity.isFinishing() && (pd != null) && pd.isShowing()) {
				pd.dismiss();
			}
			return false;
		}
	}

}
