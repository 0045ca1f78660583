package me.jallarix.http;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the resource at a URL into a file.
 */
public class FileDownloader {
	/**
	 * Shared by every FileDownloader instance.
	 */
	public static OkHttpClient client = new OkHttpClient();

	private String url;
	
	public FileDownloader(String url){
		this.url = url;
	}
	
	/**
	 * Returns true only if the server answered with a success status and no IOException was thrown.
	 * Failures are printed and reported as false, not rethrown; an error status saves nothing.
	 */
	public boolean download(File destinationFile) {
		boolean succeeded = false;
		try {
			Request request = new Request.Builder().url(url).build();

			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				response.close();
				return false;
			}
			
			BufferedSink sink = Okio.buffer(Okio.sink(destinationFile));
			ResponseBody responseBody = response.body();
			try {
				sink.writeAll(responseBody.source());
			} finally {
				responseBody.close();
				sink.close();
			}
			
			succeeded = true;

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return succeeded;
	}
}
