/*
 * Requests the search filter definitions that match the chosen property type, operation, province,
 * town and district. It stores the parsed filters and the currency and area symbols in shared
 * preferences, then calls a listener with the search passed in. loadFiltersFeatures builds the URL
 * from the saved host, sends a request carrying a date-based encrypted token on a static shared
 * queue, and on success runs parseFiltersFeatures before it notifies the listener and closes the
 * progress dialog. Parsing writes the full filter list, the subset whose idOrden is not -1, the
 * sort options and the operation-type filter. The activity is kept in a static field, so every
 * instance uses the one that was passed to the most recent constructor call.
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
import com.jalvobex.app.datamodel.LastSearch;
import com.jalvobex.app.datamodel.Range;
import com.jalvobex.app.datamodel.TypeResult;
import com.jalvobex.app.listeners.LoadFeaturesListener;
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

public class LoadFeaturesHelper extends JsonLogger {
	private final static String LOG_TAG = "LoadFeaturesHelper";
	/**
	 * Created once from the application context and shared by all instances; its cache is cleared
	 * before every request.
	 */
	private static RequestQueue mRequestQueue;
	private ProgressDialog pd;
	
	private LoadFeaturesListener loadFeaturesListener;
    
    /**
     * Static, so each constructor call replaces the activity for all instances, including requests
     * that are still pending.
     */
    private static Activity activity;

	
	public LoadFeaturesHelper(Activity act){
		activity = act;
	}
	
	/**
	 * Must be set before a successful response arrives, because onResponse calls it without a null
	 * check.
	 */
	public void setFeaturesListener(LoadFeaturesListener featuresListener){
        this.loadFeaturesListener = featuresListener;
    }
	
	public void loadFiltersFeatures(String valorTipoVivienda, String valorTipoOperación, String valorProvincia, String valorPoblacion, String valorDistrito, final LastSearch lastSearch) {
    	pd = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.txt_title_getting_filters));

        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        mRequestQueue.getCache().clear();
        
        String url;
		// Holds the host chosen earlier; when no host is stored, the fixed default below is used.
		String host = Utilidades.getSettingsSharedPreferences("host", activity);
		
		if (host != null){
			// The host text is placed before "/mobileWebServices/filtros" as it stands, without
			// adding or removing a slash.
			url = ("{host}/mobileWebServices/filtros").replace("{host}", host);
		}else{
			url = ("{host}/mobileWebServices/filtros").replace("{host}", "https://listings.example/");
		}
        
        String strToEncript = "<token-prefix>"+Utilidades.getDateFormatted()+"<token-suffix>";        
        String token = EncryptionHelper.getInstance(activity).encrypt(strToEncript);

        // Values are Objects so that idAcceso can be put in with whatever type getIdAcceso
        // returns.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fechaPeticion", Utilidades.getDateFormatted());
        params.put("token", token);
		params.put("localeUsuario", Locale.getDefault().toString());
		params.put("localeContenido", Utilidades.getSettingsSharedPreferences("localeContent", activity));
		
		// Each criterion is sent only when it is not null, so the body carries just the chosen
		// ones; the key valorTipoOperacion is spelled without the accent that the parameter name
		// has.
		if (valorTipoVivienda!=null)
			params.put("valorTipoVivienda", valorTipoVivienda);
		if (valorTipoOperación!=null)
			params.put("valorTipoOperacion", valorTipoOperación);
		if (valorProvincia!=null)
			params.put("valorProvincia", valorProvincia);
		if (valorPoblacion!=null)
			params.put("valorPoblacion", valorPoblacion);
		if (valorDistrito!=null)
			params.put("valorDistrito", valorDistrito);
		// The same lastSearch is later handed unchanged to the listener.
		if (lastSearch!=null)
			params.put("idAcceso", lastSearch.getIdAcceso());
        
        JsonLogger.logRequestJson(params, LOG_TAG);

        // With a non-null body this constructor sends a POST whose body is the params map as JSON.
        JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {      
						try {
							// Log response
							JsonLogger.logResponseJson(response, LOG_TAG);

							// Parsing runs before the listener is called, so the listener sees the
							// preferences already written.
							parseFiltersFeatures(response);

							loadFeaturesListener.onLoadFeaturesChanged(lastSearch);

							if (!activity.isFinishing() && pd != null && pd.isShowing())
								pd.dismiss();
						} catch (JSONException e) {
							// Reached when parseFiltersFeatures rethrows; in that case the
							// listener is not called.
							e.printStackTrace();

							if (!activity.isFinishing() && pd != null && pd.isShowing())
								pd.dismiss();
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// If the activity is finishing, the failure is ignored completely.
                    	if (!activity.isFinishing()){
	                    	Log.d(LOG_TAG + ".Response.ErrorListener", "Error Response code: " + error.getMessage());
	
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
		        	HashMap<String, String> headers = Utilidades.setCommonHeaders(activity);
		            
		            return headers;
		        }
			};                
        
        // Each attempt may wait up to 60 s; the default retry count and backoff multiplier control
        // how the timeout grows between retries.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        mRequestQueue.add(req);
    }
    
    /**
     * A JSONException closes the dialog and is then thrown again, so the caller's catch runs too
     * and skips the listener.
     */
    private void parseFiltersFeatures(JSONObject json) throws JSONException {
    	try {
	    	// Without "filtros", none of the filter keys are touched; the symbol keys below are
	    	// still handled.
	    	if (!json.isNull("filtros")){
		    	// A single Gson instance serializes every value stored by this method.
		    	Gson gson = new Gson();
		    	
	    		JSONArray json_array_filters = json.getJSONArray("filtros");
		    	
		    	ArrayList<Filter> filters = new ArrayList<Filter>();
		    	ArrayList<Filter> filtersFeatures = new ArrayList<Filter>();
		    	
		    	for (int j=0; j<json_array_filters.length(); j++){
		    		JSONObject json_filter = json_array_filters.getJSONObject(j);
		            
		            Filter filter = new Filter();
		   
		            // Every field is optional; absent or null keys leave Filter's defaults in
		            // place.
		            if (!json_filter.isNull("tipo"))
		            	filter.setTipo(json_filter.getString("tipo"));
		            
		            if (!json_filter.isNull("nombre"))
		            	filter.setNombre(json_filter.getString("nombre"));
		            
		            if (!json_filter.isNull("valor"))
		            	filter.setValor(json_filter.getString("valor"));
		            
		            // All range bounds, defaults, interval and extreme are kept as strings, just
		            // as they arrive.
		            if (!json_filter.isNull("rango")){
		            	Range range = new Range();
		            		
		            	JSONObject json_range = json_filter.getJSONObject("rango");
		            			
		            	if (!json_range.isNull("rangoMinimo"))
	            			range.setRangoMinimo(json_range.getString("rangoMinimo"));
		            				
		            	if (!json_range.isNull("rangoMaximo"))
	            			range.setRangoMaximo(json_range.getString("rangoMaximo"));
		            			
		            	if (!json_range.isNull("rangoMinimoDef"))
	            			range.setRangoMinimoDef(json_range.getString("rangoMinimoDef"));
			            				
		            	if (!json_range.isNull("rangoMaximoDef"))
	            			range.setRangoMaximoDef(json_range.getString("rangoMaximoDef"));
		            			
		            	if (!json_range.isNull("intervalo"))
	            			range.setIntervalo(json_range.getString("intervalo"));
		            			
		            	if (!json_range.isNull("extremo"))
	            			range.setExtremo(json_range.getString("extremo"));
		            			
		            	filter.setRango(range);
		            }
		            
		            // getInt also accepts a numeric string such as "3".
		            if (!json_filter.isNull("idOrden"))
		            	filter.setIdOrden(json_filter.getInt("idOrden"));
		            
		            if (!json_filter.isNull("traduccionTitulo"))
		            	filter.setTraduccionTitulo(json_filter.getString("traduccionTitulo"));
		            
		            // Only filters that have a "lista" are compared against the two special names
		            // below.
		            if (!json_filter.isNull("lista")){
		            	ArrayList<TypeResult> list = new ArrayList<TypeResult>();
		            	JSONArray json_array_list = json_filter.getJSONArray("lista");
		           
		            	for (int i=0; i<json_array_list.length(); i++){
		            		TypeResult typeResult = new TypeResult();
		            		JSONObject json_typeResult = json_array_list.getJSONObject(i);
		            
			            	if (!json_typeResult.isNull("valorParaFiltro"))
			            		typeResult.setValorParaFiltro(json_typeResult.getString("valorParaFiltro"));
			            
			            	if (!json_typeResult.isNull("nombreTraducido"))
			            		typeResult.setNombreTraducido(json_typeResult.getString("nombreTraducido"));
		            		
		            		list.add(typeResult);
		            	}
		            	filter.setLista(list);
		            
		            	// For sorting, only the option list is stored under "filter_sort"; the
		            	// name match ignores case.
		            	if (filter.getNombre().equalsIgnoreCase(Constants.ORDENACION)){
			            	String json_filters_sort = gson.toJson(list);
			            	Utilidades.putSettingsSharedPreferences("filter_sort", json_filters_sort, activity);
		            	}
		            	
		            	// For the operation type, the whole Filter, including its options, is
		            	// stored under "filter_operacion"; if several filters match, the last one
		            	// wins.
		            	if (filter.getNombre().equalsIgnoreCase(Constants.TIPO_OPERACION)){
			            	String json_filter_operacion = gson.toJson(filter);
			            	Utilidades.putSettingsSharedPreferences("filter_operacion", json_filter_operacion, activity);
		            	}
		            }
		            
		            if (filter.getIdOrden() != -1) //los filtros con idOrden -1 no entran en filtersFeatures
		            	filtersFeatures.add(filter);
		            
		            // Every filter is added here, whatever its idOrden.
		            filters.add(filter);
		    	}
		    	
            	// The same variable is reused: first the full list goes to "filters", then the
            	// subset goes to "filtersFeatures". For example, 5 filters where one has idOrden
            	// -1 store 5 and 4 entries.
            	String json_filters = gson.toJson(filters);
            	Utilidades.putSettingsSharedPreferences("filters", json_filters, activity);
		    	
            	json_filters = gson.toJson(filtersFeatures);
            	Utilidades.putSettingsSharedPreferences("filtersFeatures", json_filters, activity);
    		}
	    	
	    	// Symbols are HTML-unescaped before storing, so "&euro;" becomes "€".
	    	if (!json.isNull("simboloMoneda"))
	    		Utilidades.putSettingsSharedPreferences("simboloMoneda", StringEscapeUtils.unescapeHtml4(json.getString("simboloMoneda")), activity);
	    	
	    	if (!json.isNull("simboloSuperficie"))	
	    		Utilidades.putSettingsSharedPreferences("simboloSuperficie", StringEscapeUtils.unescapeHtml4(json.getString("simboloSuperficie")), activity);
	    	
    	} catch (JSONException e) {
    		e.printStackTrace();
    		
    		// The dialog is closed here, and the caller's catch then finds it is no longer
    		// showing.
    		if (!activity.isFinishing() && pd != null && pd.isShowing())
				pd.dismiss();
    		throw e;
        }
    }


}
