package me.jallarix.http;

import a.aa;
import a.ab;
import a.c_2;
import a.v;
import a.y;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;

public class ApiRequest {
	/**
	 * Shared by all instances and built once, by the first constructor call that finds it null.
	 */
	public static v client;
	
	private String url;
	
	public ApiRequest(File externalCacheDir, String url){
		this.url = url;
		
		// Later instances reuse the existing client, so their externalCacheDir is ignored.
		if(client == null){
			initCache(externalCacheDir);
		}
	}
	
	/**
	 * On IOException the response holds body "" and status code -1.
	 */
	public FetchResponse fetch() {
		String body = "";
		int httpCode = -1;
		
		y request = new y.a_2().a(url).a();
		
		try{
			Bundle bundle = execute(request);
			
			// Keys must match the ones written in execute.
			body = bundle.getString("BODY");
			httpCode = bundle.getInt("STATUS_CODE");
		} catch(IOException ioe){
			ioe.printStackTrace();
		}
		return new FetchResponse(body, httpCode);
	}
	
	public static void initCache(File cacheDir) {
		// 20 * 1024 * 1024 = 20,971,520 bytes.
		int cacheSize = 20 * 1024 * 1024; // 20 MiB
		c_2 cache = new c_2(cacheDir, cacheSize);

		client = new v.a_2().a(cache).a();
	}
	
	private Bundle execute(y request) throws IOException {
		Bundle bundle = new Bundle();
		
		aa response = client.a(request).a();

		ab responseBody = response.g();
		bundle.putString("BODY", responseBody.d());
		bundle.putInt("STATUS_CODE", response.c());
		
		responseBody.close();
		
		return bundle;
	}
}
