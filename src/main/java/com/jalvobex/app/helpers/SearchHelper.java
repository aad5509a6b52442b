/*
 * Runs a paged advert search on the server and hands the parsed results to a listener. search
 * picks a progress message and builds a JSON body from its arguments and from stored preferences,
 * such as the locale, user id, notification state, filters and app version code. The request goes
 * on a request queue held in a static field and shared by all instances. The success callback
 * passes the reply to parseSearch, which builds an Adverts object and may save it as JSON under
 * the "adverts" preference. The listener then receives that object, along with whether the search
 * was by coordinates. On errors a one-button dialog is shown and the listener is not called.
 */
package com.jalvobex.app.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.jalvobex.app.datamodel.Advert;
import com.jalvobex.app.datamodel.Adverts;
import com.jalvobex.app.listeners.SearchListener;
import com.jalvobex.app.utils.DialogOneChoice;
import com.jalvobex.app.utils.EncryptionHelper;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its activity, dialog, listener, Gson and the last parsed Adverts; the
 * adverts field is replaced on every successful reply.
 */
public class SearchHelper extends JsonLogger {
	

	/** The m request queue. */
	private static RequestQueue mRequestQueue;

	/** The Progress Dialog. */
	private ProgressDialog pd;

	/**
	 * Interfaz para hacer el callback cuando tenemos respuesta.
	 */
	private SearchListener searchListener;
	
	/** The activity. */
	private Activity activity; 

	/** GSON. */
	private Gson gson;
	
	/** Adverts. */
	private Adverts adverts;	

	/** The log tag. */
	private static final String LOG_TAG = "SearchHelper";

	/**
	 * Instantiates a new search helper.
	 *
	 * @param activity the activity
	 */
	public SearchHelper(Activity activity ) {
		this.activity = activity;
	}
	
	
	/**
	 * Sets the search listener.
	 *
	 * @param searchListener the new search listener
	 */
	public void setSearchListener(SearchListener searchListener) {
		// Must be set before a reply arrives, because onResponse calls the listener without a null
		// check.
		this.searchListener = searchListener;
	}


	
	/**
	 * Search.
	 *
	 * @param query the query
	 */
	public void search(final String query, final String typeSearch, final String numPage, boolean hasFilter, final String radio, 
					   final ArrayList<String> coordenate, boolean notificacion, final boolean sort, final boolean primerAcceso) {
		
		// A sort shows the sorting text. Otherwise a dialog is shown only for page "1": the
		// locating text for a coordinate search, or else the searching text with the query. In
		// that text hyphens become spaces, so "casa-playa" appears as "casa playa". Later pages of
		// an unsorted search show no dialog at all.
		if(!activity.isFinishing()){
			
			if(sort){
				pd= ProgressDialog.show(activity, null, activity.getResources().getString(R.string.txt_title_sorting));
			}
			else{
				if(numPage.equalsIgnoreCase("1")){
					
					if( coordenate != null){
						pd= ProgressDialog.show(activity, null, activity.getResources().getString(R.string.txt_title_locating));
					}
					else{
						pd= ProgressDialog.show(activity, null, activity.getResources().getString(R.string.txt_title_searching) + " \"" + query.replace("-", " ") +"\"");
					}
				}
			}
		}
		
		
		gson = new Gson();

		// Static fields belong to their own class, so this queue is separate from the one in
		// ManageRecentSearchesHelper, and it is shared by all SearchHelper instances.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		
		// Borrar la cache en memoria para que consiga datos frescos del servidor.
		mRequestQueue.getCache().clear();
		
		
		String host = Utilidades.getSettingsSharedPreferences("host", activity);
		String url;  
		if(host != null){
			url = "{host}/mobileWebServices/search".replace("{host}", host); 
		}
		else {
			url = "{host}/mobileWebServices/search".replace("{host}", "https://api.example/");
		}
  
		
		/******************************
		 * TOKEN
		 ****************************/
		String strToEncript = "TOKEN_PREFIX_PLACEHOLDER" + Utilidades.getDateFormatted()+ "TOKEN_SUFFIX_PLACEHOLDER";
		String token = EncryptionHelper.getInstance(activity).encrypt(strToEncript);
		
		
		
		/******************************
		 * Post params 
		 ****************************/
		
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fechaPeticion", Utilidades.getDateFormatted() );
		params.put("token", token);	
		params.put("localeUsuario", Locale.getDefault().toString());
		params.put("localeContenido", Utilidades.getSettingsSharedPreferences("localeContent", activity));
		params.put("tipoBusqueda", typeSearch);
		params.put("numPagina", numPage);        
		params.put("radio", radio);
		params.put("poligono", null);
		

		params.put("idUsuario", Utilidades.getSettingsSharedPreferences("idUsuario", activity));
		params.put("tipoDispositivo", "android");
		params.put("notificacion", notificacion);
		
		String estado;
		// Result for the "checkNotification" preference: missing gives enable, and "true" in any
		// case gives enable. Any other text, such as "false" or "yes", gives disable, because
		// Boolean.valueOf is true only for "true".
		if(Utilidades.getSettingsSharedPreferences("checkNotification", activity) == null){
			estado = Constants.ACTION_ENABLE;
		}
		else if(!Boolean.valueOf(Utilidades.getSettingsSharedPreferences("checkNotification", activity))){
			estado = Constants.ACTION_DISABLE;
		}
		else{  
			estado = Constants.ACTION_ENABLE;
		}
		params.put("estado", estado);
		// Sent as the number 1 or 0, not as a JSON boolean.
		if(primerAcceso){
			params.put("primerAcceso", 1);  
		}
		else{
			params.put("primerAcceso", 0);  
		}

		
		/******************************
		 * COORDINATE OR KEYWORD
		 ****************************/
		
		if( coordenate != null){
			
			// Gson turns the list into JSON text, for example ["40.4","-3.7"], and parsing it back
			// gives a JSONArray. The coordinates are then nested as an array rather than a string.
			// If parsing fails, coordenada is null, and the keyword is sent empty.
			String json_coordenate = gson.toJson(coordenate);
		 	
		 	JSONArray coordenate_array = null;
		 	if(json_coordenate != null){
		 		try {
		 			coordenate_array = new JSONArray(json_coordenate);
		 		} catch (JSONException e1) {
		 			e1.printStackTrace();
		 		}
		 	}
			
		 	params.put("coordenada", coordenate_array);
			params.put("busqueda", "");
		}
		else{
			// Spaces become hyphens, so "casa playa" is sent as "casa-playa"; this is the reverse
			// of the dialog text.
			params.put("busqueda", query.replace(" ", "-"));
		}
		
		
		/******************************
		 * FILTERS 
		 ****************************/
		
		if(hasFilter){
		 	String json_filters = Utilidades.getSettingsSharedPreferences("filters", activity);
		 	
		 	JSONArray filters = null;
		 	if(json_filters != null){
		 		try {
		 			filters = new JSONArray(json_filters);
		 		} catch (JSONException e1) {
		 			e1.printStackTrace();
		 		}
		 	}

				
			params.put("filtros", filters);
		}
		else{
		 	String json_filters = "[]";
		 	
		 	JSONArray filters = null;
		 	if(json_filters != null){
		 		try {
		 			filters = new JSONArray(json_filters);
		 		} catch (JSONException e1) {
		 			e1.printStackTrace();
		 		}
		 	}

				
			params.put("filtros", filters);
		}
		
		
		
		/** Version code from the manifest **/	
		PackageInfo pInfo;
		// If the package lookup fails, "version" is left out of the body and the request is still
		// sent.
		try {
			pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			int version = pInfo.versionCode;
			params.put("version", version);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		Log.d("DeepLinking", "params : "+params); 
		
		// Logging
		logRequestJson(params, LOG_TAG);   
		
		
		// The body is non-null, so Volley sends a POST and calls back on the main thread.
		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params
				),
	            new Response.Listener<JSONObject>() {
	                @Override
	                public void onResponse(JSONObject response) {
	                    try {
	    					// Logging
	                    	logResponseJson(response, LOG_TAG);
	                    	
		    				// Parsing also decides whether the stored "adverts" preference is
		    				// replaced, so it runs before the listener sees the result.
		    				adverts = parseSearch(response, numPage);
		    				
		    				// The second argument is true only for coordinate searches; the
		    				// coordinate list is passed back as it was given, null included.
		    				if(coordenate != null){
		    					searchListener.onSearchListenerChange(adverts, true, sort, coordenate);
		    				}
		    				else{
		    					searchListener.onSearchListenerChange(adverts, false, sort, coordenate);
		    				}
		    				
		    				
		    				
		    				// pd is cleared after dismissal, so a later page request that shows no
		    				// dialog finds null here.
		    				if(!activity.isFinishing())
		    					if( pd != null && pd.isShowing()){
							        pd.dismiss();
							        pd = null;
		    				}
	                        
	                    } catch (JSONException e) {
	                        e.printStackTrace();
			   	            
	                        if(!activity.isFinishing())
	                        	if( pd != null && pd.isShowing()){
	                        		pd.dismiss();
	                        }
	                    }
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	
		       	        // When the activity is finishing, nothing is logged or shown; in every
		       	        // case the listener gets no error callback.
		       	        if(!activity.isFinishing()){
		       	        	Log.d(LOG_TAG+".Response.ErrorListener", "Error Response code: " + error.getMessage());
		       	        	
			        		String errMsg = VolleyErrorHelper.getMessage(error, activity);
							VolleyLog.e("Error: ", errMsg);
							DialogOneChoice dialogSimple = new DialogOneChoice(activity, errMsg, activity.getString(R.string.txt_title_check_connection), activity.getString(R.string.txt_title_aceptar));
							dialogSimple.show();
			   	            			   	            
				            if(pd != null && pd.isShowing()){
				                pd.dismiss();
				            }
		       	        }
	                }
	    }){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = Utilidades.setCommonHeaders(activity);
				return headers;
			}
		};
		
		/** Setting timeout to request **/
		int socketTimeout = 60000;// 60 seconds
		// The first attempt waits 60 000 ms, and Volley's default retry count and backoff
		// multiplier apply after that.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);
		
		// Adding request to request queue
		mRequestQueue.add(req);
		
	}


	/**
	 * Parses the search.
	 *
	 * @param json the json
	 * @param numPage the num page
	 * @return the adverts
	 */
	private Adverts parseSearch(JSONObject json, String numPage) {
		Adverts adverts = new Adverts();
	 	
		try {

			
			// String response code. 
			if ( String.valueOf( json.get("response") ).equalsIgnoreCase( Constants.OK ) ) {
				
				
				// For each advert, a field is copied only when its key is present and not null;
				// missing keys keep the Advert's defaults.
				if (!json.isNull("anuncios")) {
					JSONArray json_array_adverts = json.getJSONArray("anuncios");
					LinkedList<Advert> items =  new LinkedList<Advert>(); 
	
					for (int j = 0; j < json_array_adverts.length(); j++) {
						JSONObject json_advert = json_array_adverts.getJSONObject(j);
						
						Advert ad = new Advert();
		
						if (!json_advert.isNull("idCliente")) {
							ad.setIdCustomer(json_advert.getInt("idCliente"));
						}
						if (!json_advert.isNull("nombreCliente")) {
							ad.setNameCustomer(json_advert.getString("nombreCliente"));
						}
						if (!json_advert.isNull("nombreCliente")) {
							ad.setNameCustomer(json_advert.getString("nombreCliente"));
						}
						if (!json_advert.isNull("idAnuncio")) {
							ad.setIdAdvert(json_advert.getInt("idAnuncio"));
						}
						if (!json_advert.isNull("titulo")) {
							ad.setTitle(json_advert.getString("titulo"));
						}
						if (!json_advert.isNull("precio")) {
							ad.setPrice(json_advert.getInt("precio"));
						}
						if (!json_advert.isNull("numMultimedias")) {
							ad.setNumMultimedias(json_advert.getInt("numMultimedias"));
						}
						if (!json_advert.isNull("precioAnterior")) {
							ad.setPriceBefore(json_advert.getInt("precioAnterior"));
						}
						if (!json_advert.isNull("estado")) {
							ad.setState(json_advert.getString("estado"));
						}
						if (!json_advert.isNull("coordenada")) {
							JSONArray json_array_coordenada = json_advert.getJSONArray("coordenada");
		
							ArrayList<String> coordenate = new ArrayList<String>();
							// Only the first two entries are kept, as strings, and extra entries
							// are ignored. An array with fewer than two entries throws
							// JSONException, which ends all parsing.
							coordenate.add(json_array_coordenada.getString(0));
							coordenate.add(json_array_coordenada.getString(1));
		
							ad.setCoordenada(coordenate);
						}
						if (!json_advert.isNull("href")) {
							ad.setHref(json_advert.getString("href"));
						}
						if (!json_advert.isNull("urlFoto")) {
							ad.setUrlPhoto(json_advert.getString("urlFoto"));
						}
						if (!json_advert.isNull("descripcion1")) {
							ad.setDescription_one(json_advert.getString("descripcion1"));
						}
						if (!json_advert.isNull("descripcion2")) {
							ad.setDescription_two(json_advert.getString("descripcion2"));
						}
						if (!json_advert.isNull("descripcion3")) {
							ad.setDescription_three(json_advert.getString("descripcion3"));
						}
						if (!json_advert.isNull("destacado")) {
							// Read as text and passed through Boolean.valueOf, so only "true" in
							// any case marks the advert as highlighted.
							ad.setImportant(Boolean.valueOf(json_advert.getString("destacado")));
						}
						if (!json_advert.isNull("gaProductId")) {
							ad.setGaProductId(json_advert.getString("gaProductId"));
						}
						if (!json_advert.isNull("gaProductName")) {
							ad.setGaProductName(json_advert.getString("gaProductName"));
						}
						if (!json_advert.isNull("gaProductCategory")) {
							ad.setGaProductCategory(json_advert.getString("gaProductCategory"));
						}
						if (!json_advert.isNull("gaProductPrice")) {
							ad.setGaProductPrice(json_advert.getDouble("gaProductPrice"));
						}
						if (!json_advert.isNull("gaProductQuantity")) {
							ad.setGaProductQuantity(json_advert.getInt("gaProductQuantity"));
						}
						if (!json_advert.isNull("gaProductActionTransactionId")) {
							ad.setGaProductActionTransactionId(json_advert.getString("gaProductActionTransactionId"));
						}
						if (!json_advert.isNull("gaProductActionAffiliation")) {
							ad.setGaProductActionAffiliation(json_advert.getString("gaProductActionAffiliation"));
						}
						if (!json_advert.isNull("gaProductActionRevenue")) {
							ad.setGaProductActionRevenue(json_advert.getDouble("gaProductActionRevenue"));
						}
						if (!json_advert.isNull("gaProductActionTax")) {
							ad.setGaProductActionTax(json_advert.getDouble("gaProductActionTax"));
						}
						if (!json_advert.isNull("gaProductActionShipping")) {
							ad.setGaProductActionShipping(json_advert.getDouble("gaProductActionShipping"));
						}		
		
						items.add(ad);
					}

					// Items are set only when "anuncios" is present; otherwise the list keeps
					// whatever Adverts starts with.
					adverts.setItems(items);
				}
						
				
				if (!json.isNull("simboloMoneda")) {
					adverts.setCurrency(json.getString("simboloMoneda"));
				}
				if (!json.isNull("simboloSuperficie")) {
					adverts.setArea(json.getString("simboloSuperficie"));
				}
				if (!json.isNull("numResultadosEncontrados")) {
					adverts.setResultsTotal(json.getInt("numResultadosEncontrados"));
				}
				if (!json.isNull("numResultadosPorPagina")) {
					adverts.setResultsPage(json.getInt("numResultadosPorPagina"));
				}
				if (!json.isNull("textoFiltradoAdsense")) {
					adverts.setQuery(json.getString("textoFiltradoAdsense"));
				}
				if (!json.isNull("cadenaAdsense")) {
					adverts.setQueryAdsense(json.getString("cadenaAdsense"));
				}				
				if (!json.isNull("trackingClickDesdeApp")) {
					adverts.setTrackClickInApp(json.getBoolean("trackingClickDesdeApp"));
				}
				
				// The result is saved when the page is at most 1 or the page has items. So page
				// "1" is always saved, even when empty, while an empty page "3" leaves the stored
				// list as it was.
				if(Integer.valueOf(numPage) <= 1 || adverts.getItems().size() != 0){
					Gson gson = new Gson();
	
				 	String json_adverts = gson.toJson(adverts);
					Utilidades.putSettingsSharedPreferences("adverts", json_adverts, activity);		
				}
			}
			else {
				// Any non-OK reply saves the empty Adverts, replacing the previously stored
				// results.
				Gson gson = new Gson();

			 	String json_adverts = gson.toJson(adverts);
				Utilidades.putSettingsSharedPreferences("adverts", json_adverts, activity);		
			}
	    }
	    catch(JSONException e){
	        // Saving happens only after all fields are read, so a JSON error here leaves the
	        // stored "adverts" preference unchanged.
	        e.printStackTrace();
	        
	        if(!activity.isFinishing())
	        	if( pd != null && pd.isShowing()){
	                pd.dismiss();
	            }
	    }
	    return adverts;
	}

}
