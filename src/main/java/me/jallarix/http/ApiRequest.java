/*
 * Issues blocking GET requests through one static OkHttpClient with a 20 MiB disk cache, and
 * returns the body and status code as a FetchResponse.
 */
package me.jallarix.http;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;

public class ApiRequest {
	public static OkHttpClient client;
	
	private String url;
	
	public ApiRequest(File externalCacheDir, String url){
		this.url = url;
		
		// Only the first ApiRequest creates the client; later ones share it, and their cache
		// directory argument is ignored.
		if(client == null){
			initCache(externalCacheDir);
		}
	}
	
	public FetchResponse fetch() {
		String body = "";
		int httpCode = -1;
		
		Request request = new Request.Builder().url(url).build();
		
		try{
			// On IOException the stack trace is printed and the returned response keeps its
			// initial values, including status -1.
			Bundle bundle = execute(request);
			
			body = bundle.getString("BODY");
			httpCode = bundle.getInt("STATUS_CODE");
		} catch(IOException ioe){
			ioe.printStackTrace();
		}
		return new FetchResponse(body, httpCode);
	}
	
	public static void initCache(File cacheDir) {
		int cacheSize = 20 * 1024 * 1024; // 20 MiB
		Cache cache = new Cache(cacheDir, cacheSize);

		client = new OkHttpClient.Builder().cache(cache).build();
	}
	
	private Bundle execute(Request request) throws IOException {
		Bundle bundle = new Bundle();
		
		Response response = client.newCall(request).execute();

		ResponseBody responseBody = response.body();
		// string() reads the whole body into memory; non-2xx responses come back with their code
		// and are not treated as errors.
		bundle.putString("BODY", responseBody.string());
		bundle.putInt("STATUS_CODE", response.code());
		
		responseBody.close();
		
		return bundle;
	}
}
