/*
 * Turns a Volley error into a message for the user, drawn from app string resources or, for some
 * server errors, from the response body. getMessage checks for a timeout first, then for a server
 * error (ServerError or AuthFailureError), then for a network error, and otherwise uses the
 * generic text. Server errors go to handleServerError, which uses the HTTP status and the body to
 * pick the text.
 */
package com.jalvobex.app.helpers;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvobex.app.R;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Returns appropriate message which is to be displayed to the user against the
 * specified error object.
 * 
 */
public class VolleyErrorHelper {

    public static String getMessage(Object error, Context ctx) {
        if (error instanceof TimeoutError) {
            return ctx.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            return handleServerError(error, ctx);
        } else if (isNetworkProblem(error)) {
            return ctx.getResources().getString(R.string.no_internet);
        }
        return ctx.getResources().getString(R.string.generic_error);
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock
     * message or to show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context ctx) {
        String s;

        // The cast holds because only ServerError and AuthFailureError reach this method, and both
        // are VolleyError subtypes.
        VolleyError error = ((VolleyError) err);
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // Statuses 400, 401, 403, 404 and 422 try the body's message first. Any other status,
            // such as 500, gets the server-down text.
            switch (response.statusCode) {
                case 400:
                case 401:
                case 403:
                case 404:
                case 422:
                    try {
                        // The body is decoded with the platform default charset before being
                        // parsed as JSON.
                        String response_string = new String(response.data);
                        Gson gson = new Gson();
                        Type type = new TypeToken<HashMap<String, Object>>() {
                        }.getType();
                        // The body is parsed as a generic JSON object, so a body such as
                        // {"message":"Invalid email"} gives the text "Invalid email".
                        HashMap<String, Object> result = gson.fromJson(response_string, type);
                        if ((result != null) && result.containsKey("message")) {
                            // Non-string values come out in Gson's form, so a numeric message 42
                            // shows as "42.0". A JSON null here throws, and the catch below
                            // handles it.
                            s = result.get("message").toString();
                        } else {
                            s = error.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        s = error.getMessage();
                    }
                    break;
                default:
                    s = ctx.getResources().getString(R.string.generic_server_down);
            }
        } else {
            // Without a response (no status or body), only the generic text can be shown.
            s = ctx.getResources().getString(R.string.generic_error);
        }

        return s;
    }
}
