/*
 * Fetches the town list for a chosen province, or the district list for a chosen town, from the
 * location web service. Each result is stored as JSON in shared preferences, and then a listener
 * is notified. getTowns and getDistricts each show a progress dialog and build a token-bearing
 * parameter map. They post it through a Volley queue that all instances share. On success,
 * parseTowns or parseDistricts writes the "filter_town" or "filter_district" preference before the
 * dialog is dismissed and the listener runs, so setLoadLocationListener must be called before any
 * response arrives.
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
import com.google.gson.Gson;
import com.jalvobex.app.R;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.datamodel.TypeResult;
import com.jalvobex.app.listeners.LoadLocationListener;
import com.jalvobex.app.utils.DialogOneChoice;
import com.jalvobex.app.utils.EncryptionHelper;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper para descargar los valores de las listas de los elementos del filter.
 */
public class LoadLocationHelper extends JsonLogger {

    /**
     * Passed to logRequestJson and logResponseJson so a request and its response share one tag.
     */
    protected static final String LOG_TAG = "LoadLocationHelper";
    /**
     * Holds only the dialog from the latest get call, since each call overwrites it; every
     * callback dismisses whichever dialog is current at that moment.
     */
    private ProgressDialog pd;
    private Activity activity;
    /**
     * Static, so one queue is created lazily and then reused by every instance and every call.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Stays null until setLoadLocationListener is called; both success callbacks call it without a
     * null check.
     */
    private LoadLocationListener loadLocationListener;

    /**
     * The activity supplies resources, dialogs and preferences, and its isFinishing state gates
     * every dismiss.
     */
    public LoadLocationHelper(Activity activity) {
        this.activity = activity;
    }

    public void setLoadLocationListener(LoadLocationListener loadLocationListener) {
        this.loadLocationListener = loadLocationListener;
    }

    /**
    * Método para procesar la lista de poblacion si se selecciona una provincia.
    */
    public void getTowns(String idProvince) {
        // Shown before the request is queued; the success, parse-failure and network-error paths
        // each dismiss it.
        pd = ProgressDialog.show(activity, null,
                activity.getResources().getString(R.string.txt_title_getting_towns));

        // The queue is built from the application context so the shared static queue does not hold
        // this activity.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        // Clears the whole Volley cache before each request, which affects every request on the
        // shared queue.
        mRequestQueue.getCache().clear();
        String url;

        // When no "host" preference exists (null), the request goes to the fixed default host
        // instead.
        String host = Utilidades.getSettingsSharedPreferences("host", activity);
        if (host != null) {
            url = "{host}/mobileWebServices/ubicacion".replace("{host}", host);
        } else {
            url = "{host}/mobileWebServices/ubicacion".replace("{host}", "https://pisos.example/");
        }

        // The token is the formatted date wrapped in a fixed prefix and suffix, then encrypted by
        // EncryptionHelper.
        String strToEncript = "<TOKEN_PREFIX>" + Utilidades.getDateFormatted() + "<TOKEN_SUFFIX>";
        String token = EncryptionHelper.getInstance(activity).encrypt(strToEncript);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fechaPeticion", Utilidades.getDateFormatted());
        params.put("token", token);
        params.put("localeUsuario", Locale.getDefault().toString());
        params.put("localeContenido", Utilidades.getSettingsSharedPreferences("localeContent", activity));
        // String.valueOf turns a null id into the text "null", so that string is sent rather than
        // the key being dropped.
        params.put("valorProvincia", String.valueOf(idProvince));

        logRequestJson(params, LOG_TAG);

        // Because a JSON body is passed, Volley sends this request as a POST with the parameter
        // map as its body.
        JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response is parsed first, so the preference is already written when
                        // the listener reads it.
                        try {
                            JsonLogger.logResponseJson(response, LOG_TAG);
                            parseTowns(response);

                            // Dismissing is skipped if the activity is finishing or the dialog is
                            // already gone.
                            if (!activity.isFinishing() && pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }

                            // Runs even when the response was not OK and nothing was stored, so
                            // the listener may see the previous "filter_town" value.
                            loadLocationListener.onLoadProvinceChanged();
                        } catch (JSONException e) {
                            // parseTowns has already dismissed the dialog before rethrowing, so
                            // this check normally finds it no longer showing.
                            e.printStackTrace();
                            if (!activity.isFinishing() && pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("LoadLocationHelper.Response.ErrorListener",
                                "Error Response code: " + error.getMessage());

                        // VolleyErrorHelper turns the error into user text, which the dialog below
                        // shows.
                        String errMsg = VolleyErrorHelper.getMessage(error, activity);
                        VolleyLog.e("Error: ", errMsg);

                        DialogOneChoice dialogSimple = new DialogOneChoice(activity, errMsg,
                                activity.getString(R.string.txt_title_check_connection),
                                activity.getString(R.string.txt_title_aceptar));
                        dialogSimple.show();

                        if (!activity.isFinishing() && pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
            // The headers come from Utilidades.setCommonHeaders rather than being built here.
            HashMap<String, String> headers = Utilidades.setCommonHeaders(activity);
            return headers;
            }
        };

        // Uses a 60-second socket timeout with Volley's default retry count and backoff;
        // getDistricts uses 30 seconds.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        req.setRetryPolicy(policy);
        mRequestQueue.add(req);
    }

    /**
     * Método para procesar la lista de poblacion si se selecciona una provincia.
     * @param json Json con la respuesta.
     */
    private void parseTowns(JSONObject json) throws JSONException {
        try {
            // json.get throws JSONException when "response" is missing, which sends control to the
            // catch below.
            String response = String.valueOf(json.get("response"));

            // Any value other than Constants.OK, compared ignoring case, leaves the preference
            // unchanged.
            if (response.equalsIgnoreCase(Constants.OK)) {
                // If "poblaciones" is absent or null, nothing is stored.
                if (!json.isNull("poblaciones")) {
                    JSONObject json_towns = json.getJSONObject("poblaciones");

                    // The Filter is saved even when "lista" is missing, holding at most a name.
                    Filter filter_town = new Filter();
                    if (!json_towns.isNull("lista")) {
                        ArrayList<TypeResult> list_towns = new ArrayList<TypeResult>();

                        JSONArray json_array_list = json_towns.getJSONArray("lista");
                        // Every element must be a JSON object, or getJSONObject throws and the
                        // whole parse stops.
                        for (int i=0; i<json_array_list.length(); i++) {
                            JSONObject json_typeResult = json_array_list.getJSONObject(i);

                            TypeResult typeResult = new TypeResult();
                            // A field that is absent or null is left unset on the TypeResult.
                            if (!json_typeResult.isNull("valorParaFiltro"))
                                typeResult.setValorParaFiltro(json_typeResult.getString("valorParaFiltro"));
                            if (!json_typeResult.isNull("nombreTraducido"))
                                typeResult.setNombreTraducido(json_typeResult.getString("nombreTraducido"));

                            list_towns.add(typeResult);
                            // The same growing list is set on every pass, so after three elements
                            // the filter holds all three. An empty array never calls setLista.
                            filter_town.setLista(list_towns);
                        }
                    }

                    if (!json_towns.isNull("nombre"))
                        filter_town.setNombre(json_towns.getString("nombre"));

                    // Gson serialises the filter, and the result replaces any earlier
                    // "filter_town" value.
                    String json_filter_town = new Gson().toJson(filter_town);
                    Utilidades.putSettingsSharedPreferences("filter_town", json_filter_town, activity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Dismisses the dialog here, then rethrows so the caller's catch skips the listener.
            if (!activity.isFinishing() && pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            throw e;
        }
    }

    /**
     * Método para procesar la lista de distritos si se selecciona una pobacion.
     */
    public void getDistricts(String idProvincia, String idTown) {
        // Mirrors getTowns but sends the town id as well and uses its own dialog text.
        pd = ProgressDialog.show(activity, null,
                activity.getResources().getString(R.string.txt_title_getting_districts));

        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        mRequestQueue.getCache().clear();
        String url;

        String host = Utilidades.getSettingsSharedPreferences("host", activity);
        if (host != null)
            url = "{host}/mobileWebServices/ubicacion".replace("{host}", host);
        else
            url = "{host}/mobileWebServices/ubicacion".replace("{host}", "https://pisos.example/");

        String strToEncript = "<TOKEN_PREFIX>" + Utilidades.getDateFormatted() + "<TOKEN_SUFFIX>";
        String token = EncryptionHelper.getInstance(activity).encrypt(strToEncript);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fechaPeticion", Utilidades.getDateFormatted());
        params.put("token", token);
        params.put("localeUsuario", Locale.getDefault().toString());
        params.put("localeContenido", Utilidades.getSettingsSharedPreferences("localeContent", activity));
        // Both ids go through String.valueOf, so a null id is sent as "null".
        params.put("valorProvincia", String.valueOf(idProvincia));
        params.put("valorPoblacion", String.valueOf(idTown));

        logRequestJson(params, LOG_TAG);

        JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JsonLogger.logResponseJson(response, LOG_TAG);
                            // The district preference is written before the dialog closes and
                            // onLoadTownChanged runs.
                            parseDistricts(response);

                            if (!activity.isFinishing() && pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }

                            // Called even for a non-OK response, in which case the listener sees
                            // whatever "filter_district" already held.
                            loadLocationListener.onLoadTownChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (!activity.isFinishing() && pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("LoadLocationHelper.Response.ErrorListener",
                                "Error Response code: " + error.getMessage());

                        // Error handling is the same as in getTowns: log the error, show a
                        // connection dialog, and dismiss the progress dialog.
                        String errMsg = VolleyErrorHelper.getMessage(error, activity);
                        VolleyLog.e("Error: ", errMsg);

                        DialogOneChoice dialogSimple = new DialogOneChoice(activity, errMsg,
                                activity.getString(R.string.txt_title_check_connection),
                                activity.getString(R.string.txt_title_aceptar));
                        dialogSimple.show();

                        if (!activity.isFinishing() && pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike getTowns, only an Accept header is sent here, not the common headers from
                // Utilidades.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");

                return headers;
            }
        };

        // 30-second socket timeout, with the default retries and backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        req.setRetryPolicy(policy);
        mRequestQueue.add(req);
    }

    /**
     * Método para procesar la lista de distritos si se selecciona una pobacion.
     * @param json Json con la respuesta.
     */
    private void parseDistricts(JSONObject json) throws JSONException {
        try {
            // A missing "response" key throws JSONException and reaches the catch, which dismisses
            // the dialog and rethrows.
            String response = String.valueOf(json.get("response"));

            if (response.equalsIgnoreCase(Constants.OK)) {
                // Nothing is stored when "distritos" is absent or null, or when the response is
                // not OK.
                if (!json.isNull("distritos")) {
                    JSONObject json_districts = json.getJSONObject("distritos");

                    Filter filter_district = new Filter();
                    if (!json_districts.isNull("lista")) {
                        ArrayList<TypeResult> list_districts = new ArrayList<TypeResult>();

                        JSONArray json_array_list = json_districts.getJSONArray("lista");
                        // Same per-element rules as parseTowns: null fields are skipped, and a
                        // non-object element throws.
                        for (int i=0; i<json_array_list.length(); i++) {
                            JSONObject json_typeResult = json_array_list.getJSONObject(i);

                            TypeResult typeResult = new TypeResult();
                            if (!json_typeResult.isNull("valorParaFiltro"))
                                typeResult.setValorParaFiltro(json_typeResult.getString("valorParaFiltro"));
                            if (!json_typeResult.isNull("nombreTraducido"))
                                typeResult.setNombreTraducido(json_typeResult.getString("nombreTraducido"));

                            list_districts.add(typeResult);
                            filter_district.setLista(list_districts);
                        }
                    }

                    if (!json_districts.isNull("nombre"))
                        filter_district.setNombre(json_districts.getString("nombre"));

                    // Stored under "filter_district", replacing the previous value; a missing
                    // "lista" still stores a filter with only its name.
                    String json_filter_district = new Gson().toJson(filter_district);
                    Utilidades.putSettingsSharedPreferences("filter_district", json_filter_district, activity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Dismissing here and rethrowing means getDistricts' catch only logs and never
            // notifies the listener.
            if (!activity.isFinishing() && pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            throw e;
        }
    }

}
