/*
 * Process-wide singleton holding one Volley RequestQueue; every helper call queues through
 * getInstance(...).addRequest, and only the application context is kept so the static fields do
 * not hold on to an Activity.
 */
package com.fentenix.service.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

	private static RequestQueue requestQueue;
	public static Context appContext;
	private static RequestManager instance;

	private RequestManager(Context context) {
		appContext = context.getApplicationContext();
		requestQueue = getRequestQueue();
	}

	public static synchronized RequestManager getInstance(Context context) {
	    if (appContext==null) {
            appContext = context.getApplicationContext();
        }
		if (instance == null) {
			instance = new RequestManager(context);
		}
		return instance;
	}
	
	public RequestQueue getRequestQueue() {
        // Created on first use and then reused by all later requests.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    public void addRequest(Request req) {
        getRequestQueue().add(req);
    }
}
