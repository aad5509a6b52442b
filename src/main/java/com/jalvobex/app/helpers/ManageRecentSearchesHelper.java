/*
 * Asks the server to act on the user's recent searches, and tells a listener when it replies.
 * manageRecentSearches picks a progress title from the action. It builds the endpoint URL from the
 * stored host and sends a JSON body with a date-based token, the locales, the user id and the
 * action. The request goes on a request queue held in a static field and shared by every instance.
 * On success the reply is logged and checked by parseManage, then the listener receives the same
 * action and the dialog is closed. On a network or server error a one-button message dialog is
 * shown instead, and the listener is not called.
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
import com.jalvobex.app.listeners.ManageRecentSearchesListener;
import com.jalvobex.app.utils.DialogOneChoice;
import com.jalvobex.app.utils.EncryptionHelper;
import com.jalvobex.app.utils.Utilidades;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends JsonLogger, which supplies the logRequestJson and logResponseJson calls made around each
 * request. The activity, dialog and listener belong to one instance, while the queue is shared by
 * all.
 */
public class ManageRecentSearchesHelper extends JsonLogger {

	/** The m request queue. */
	private static RequestQueue mRequestQueue;

	
	/** The Progress Dialog. */
	private ProgressDialog pd;

	/**
	 * Interfaz para hacer el callback cuando tenemos respuesta.
	 */
	private ManageRecentSearchesListener manageRecentSearchesListener;
	
	/** The activity. */
	private Activity activity;


	/** The log tag. */
	private static final String LOG_TAG = "ManageRecentSearchesHelper";
	
	
	/**
	 * Instantiates a new manageRecentSearches helper.
	 *
	 * @param activity the activity
	 */
	public ManageRecentSearchesHelper(Activity activity ) {
		this.activity = activity;
	}
	
	
	/**
	 * Sets the manage recentSearches listener.
	 *
	 * @param manageRecentSearchesListener the manage recent searches listener
	 */
	public void setmanageRecentSearchesListener(
			ManageRecentSearchesListener manageRecentSearchesListener) {
		// Must be set before a reply arrives, because the success path calls this listener without
		// a null check.
		this.manageRecentSearchesListener = manageRecentSearchesListener;
	}


	/**
	 * Manage recentSearches.
	 */
	public void manageRecentSearches(final String action) {

		String title_msg;
		
		// Matching ignores case: the delete action shows the history-cleaning text and the enable
		// action the enabling text. Every other value, including unknown ones, falls through to
		// the disabling text. A null action throws here, before any request is built.
		if( action.equalsIgnoreCase(Constants.ACTION_DELETE)){
			title_msg =activity.getResources().getString(R.string.txt_title_cleaning_historial);
		}
		else if( action.equalsIgnoreCase(Constants.ACTION_ENABLE)){
			title_msg =activity.getResources().getString(R.string.txt_title_enabling_notifications);
		}
		else {
			title_msg =activity.getResources().getString(R.string.txt_title_disabling_notifications);
		}

		// When the activity is finishing no dialog is shown and pd keeps its earlier value; the
		// later callbacks check it for null and isShowing before dismissing.
		if(!activity.isFinishing())
			pd= ProgressDialog.show(activity, null, title_msg);
		
		// Created lazily on first use and then reused. It is built from the application context,
		// so the queue does not hold on to this activity.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		
		// Borrar la cache en memoria para que consiga datos frescos del servidor.
		mRequestQueue.getCache().clear();
		
		
		String host = Utilidades.getSettingsSharedPreferences("host", activity);
		String url;    
		// With no "host" preference saved, a built-in default host is used. The saved host is
		// inserted exactly as stored, ahead of the service path.
		if(host != null){
			url = "{host}/mobileWebServices/manageRecentSearches".replace("{host}", host);
		}
		else {
			url = "{host}/mobileWebServices/manageRecentSearches".replace("{host}", "https://api.example/");
		}

		
		/******************************
		 * TOKEN
		 ****************************/
		
		String strToEncript = "TOKEN_PREFIX_PLACEHOLDER" + Utilidades.getDateFormatted()+ "TOKEN_SUFFIX_PLACEHOLDER";
		// The encrypted text is the current formatted date between fixed text. The same date
		// format is also sent on its own as fechaPeticion.
		String token = EncryptionHelper.getInstance(activity.getApplicationContext()).encrypt(strToEncript);
		
		
		/******************************
		 * Post params 
		 ****************************/
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fechaPeticion", Utilidades.getDateFormatted() );
		params.put("token", token);	
		params.put("localeUsuario", Locale.getDefault().toString());
		params.put("localeContenido", Utilidades.getSettingsSharedPreferences("localeContent", activity));
		params.put("idUsuario", Utilidades.getSettingsSharedPreferences("idUsuario", activity));
		params.put("action", action);
		
		
		// Logging
		logRequestJson(params, LOG_TAG);   
		
		
		// The body is non-null, so Volley sends this request as a POST and delivers both listeners
		// on the main thread.
		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params
				),
	            new Response.Listener<JSONObject>() {
	                @Override
	                public void onResponse(JSONObject response) {
	                    try {
	    					// Logging
	                    	logResponseJson(response, LOG_TAG);
	    					
	    					
		    				// If parseManage throws JSONException, control jumps to the catch
		    				// below, so the listener is not notified and only the dialog is
		    				// closed.
		    				parseManage(response);

		    				manageRecentSearchesListener.onManageRecentSearchesListenerChange(action);
		    			
		    				// The dialog is only touched while the activity is alive, so no window
		    				// of a finishing activity is dismissed.
		    				if(!activity.isFinishing())
		    					if( pd != null && pd.isShowing()){
							        pd.dismiss();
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
	                	
		       	        // All error handling, logging included, is skipped once the activity is
		       	        // finishing; the listener is never told about errors.
		       	        if(!activity.isFinishing()){
		       	        	Log.d(LOG_TAG+".Response.ErrorListener", "Error Response code: " + error.getMessage());
		       	        	
			        		String errMsg = VolleyErrorHelper.getMessage(error, activity);
							VolleyLog.e("Error: ", errMsg);
							// The message from VolleyErrorHelper appears under the
							// check-connection title with a single accept button.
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
				// Called by Volley when the request is sent, so the headers come from Utilidades
				// at send time rather than at build time.
				HashMap<String, String> headers = Utilidades.setCommonHeaders(activity);
				return headers;
			}
		};
		
		/** Setting timeout to request **/
		int socketTimeout = 60000;// 60 seconds
		// The first attempt waits 60 000 ms, and Volley's default retry count and backoff
		// multiplier apply to any retries.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);
		
		// Adding request to request queue
		mRequestQueue.add(req);
		
	}

	
	


	/**
	 * Manage recentSearches detail.
	 *
	 * @param json the json
	 */
	private void parseManage(JSONObject json) throws JSONException {
		
		// Only the read of "response" can throw here; a reply without that key raises
		// JSONException, which is handled below.
		try {

			
			// String response code. 
			if ( String.valueOf( json.get("response") ).equalsIgnoreCase( Constants.OK ) ) {

			}
			else {

			}
	    }
	    catch(JSONException e){
	        e.printStackTrace();
	        
	        if(!activity.isFinishing())
	        	if( pd != null && pd.isShowing()){
	                pd.dismiss();
	            }
	        // Rethrown after closing the dialog, so the caller's catch runs too and the listener
	        // is not notified.
	        throw e;
	    }
	}

	

}
