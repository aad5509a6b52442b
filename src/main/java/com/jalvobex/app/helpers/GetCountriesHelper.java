/*
 * Fetches the list of countries from the server, stores it as JSON in shared preferences and then
 * tells a listener that it is ready. getCountries shows a progress dialog and sends one Volley
 * request whose body holds a token built from the current date. On success the response goes
 * through parseCountries, then to the listener, and then the dialog is closed. On failure an error
 * dialog is shown instead. The request queue is static, so it is created once and shared by every
 * instance of the helper.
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
import com.jalvobex.app.datamodel.Country;
import com.jalvobex.app.listeners.GetCountriesListener;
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

public class GetCountriesHelper extends JsonLogger {
	private final static String LOG_TAG = "GetCountriesHelper";
	/**
	 * Created on first use from the application context, so it does not hold on to the activity;
	 * each call clears its cache before adding a request.
	 */
	private static RequestQueue mRequestQueue;
	/**
	 * Set by getCountries and closed by the success path, the error path or a parse failure; each
	 * of them checks isShowing first, so closing it twice does no harm.
	 */
	private ProgressDialog pd;
	
	private GetCountriesListener  getCountriesListener;
	
	private Activity activity;
	
	public GetCountriesHelper(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Must be set before a successful response arrives, because onResponse calls the listener
	 * without checking it for null.
	 */
	public void setgetCountriesListener(GetCountriesListener getCountriesListener){
        this.getCountriesListener = getCountriesListener;
    }
	
	/**
     * Recoge los paises del servidor y los guarda en preferencias
     */
    public void getCountries() {
    	// The dialog is shown before the request is queued and stays up until one of the callbacks
    	// closes it.
    	pd = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.txt_title_getting_countries));

        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        // Emptying the shared cache means no earlier cached entry can answer this request.
        mRequestQueue.getCache().clear();

        String url = activity.getString(R.string.countries_url);
        
        // The token wraps the formatted current date in fixed text and is then encrypted, so it
        // changes with the date; the same date text is also sent in plain form as fechaPeticion.
        String strToEncript = "<token-prefix>"+Utilidades.getDateFormatted()+"<token-suffix>";
        
        String token = EncryptionHelper.getInstance(activity).encrypt(strToEncript);

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("fechaPeticion", Utilidades.getDateFormatted());
        params.put("token", token);
		// Locale.toString gives forms such as "es_ES".
		params.put("localeUsuario", Locale.getDefault().toString());
        
        JsonLogger.logRequestJson(params, LOG_TAG);

        // Because a non-null JSON body is passed, this JsonObjectRequest constructor sends a POST
        // whose body is the params map as JSON.
        JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                        	//Log response
        					JsonLogger.logResponseJson(response, LOG_TAG);
                        	
                        	// Parsing runs first, so when the status is OK the "countries"
                        	// preference is already written by the time the listener is called.
                        	parseCountries(response);        	
                			
                        	getCountriesListener.onGetCountriesListenerChange();
                        	
                        	if (!activity.isFinishing() && pd != null && pd.isShowing())
            					pd.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// If the activity is finishing, the error is dropped completely: nothing
                    	// is logged, no dialog is shown and nothing is dismissed.
                    	if (!activity.isFinishing()){
	                    	Log.d(LOG_TAG + ".Response.ErrorListener", "Error Response code: " + error.getMessage());
	
	                        // VolleyErrorHelper turns the Volley error into the message text shown
	                        // in the dialog.
	                        String errMsg = VolleyErrorHelper.getMessage(error, activity);
	
	                        VolleyLog.e("Error: ", errMsg);
	                        
	                        final DialogOneChoice dialogSimple = new DialogOneChoice(activity, errMsg, activity.getString(R.string.txt_title_check_connection), activity.getString(R.string.txt_title_aceptar));
	            	        dialogSimple.show();
	                        
	                        
	                        if (pd != null && pd.isShowing())
	            				pd.dismiss();
                    	}
                    }                    
                }){
		        @Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		        	// The common headers from Utilidades are attached to this request.
		        	HashMap<String, String> headers = Utilidades.setCommonHeaders(activity);	
		            return headers;
		        }
			};                
        
        // Each attempt may wait up to 60000 ms (60 s); Volley's DefaultRetryPolicy raises the
        // timeout by timeout × backoff multiplier before each retry.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        mRequestQueue.add(req);
    }
        
    /**
     * Preferences are written only when "response" equals Constants.OK, ignoring case, and
     * "paises" is present. A JSONException is handled here, so the caller still goes on to notify
     * the listener.
     */
    private void parseCountries(JSONObject json) {    	 
    	try {    		
    		// json.get throws JSONException when "response" is missing, and control goes to the
    		// catch below; String.valueOf also accepts status values that are not strings.
    		if (String.valueOf(json.get("response")).equalsIgnoreCase(Constants.OK)){
	    		if (!json.isNull("paises")){
	    			JSONArray json_array_countries = json.getJSONArray("paises");
	    			ArrayList<Country> countries = new ArrayList<Country>();
	    			for (int j=0; j<json_array_countries.length(); j++){
	    				JSONObject json_country = json_array_countries.getJSONObject(j);
	    				
	    				Country c = new Country();
	    				
	    				// Each field is copied only when it is present and not null; missing
	    				// fields keep Country's defaults.
	    				if (!json_country.isNull("host"))
	    					c.setHost(json_country.getString("host"));
	    				
	    				if (!json_country.isNull("locale"))
	    					c.setLocale(json_country.getString("locale"));
	    				
	    				// HTML entities in names are decoded, so "Espa&ntilde;a" becomes "España".
	    				if (!json_country.isNull("nombre"))
	    					c.setName(StringEscapeUtils.unescapeHtml4(json_country.getString("nombre")));
	    				
	    				// getString also returns a numeric value as text, so both 34 and "34" end
	    				// up as 34.
	    				if (!json_country.isNull("idPais"))
	    					c.setIdPais(Integer.valueOf(json_country.getString("idPais")));
	    				
	    				countries.add(c);
	    			}
	    			
	            	// The whole list replaces the earlier "countries" value; an empty "paises"
	            	// array stores "[]".
	            	Gson gson = new Gson();
	            	String countries_json = gson.toJson(countries);
	            	
	            	Utilidades.putSettingsSharedPreferences("countries", countries_json, activity);
	    		}
    		} 
    	}catch (JSONException e) {
    		e.printStackTrace();
    		
    		if (!activity.isFinishing() && pd != null && pd.isShowing())
				pd.dismiss();
        }
    }

}
