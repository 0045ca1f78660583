package me.jallarix.http;

import a.aa;
import a.ab;
import a.v;
import a.y;

import b.d;
import b.l;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the resource at a URL into a file.
 */
public class FileDownloader {
	/**
	 * Shared by every FileDownloader instance.
	 */
	public static v client = new v();

	private String url;
	
	public FileDownloader(String url){
		this.url = url;
	}
	
	/**
	 * Returns true only if no IOException was thrown. Failures are printed and reported as false,
	 * not rethrown.
	 */
	public boolean download(File destinationFile) {
		boolean succeeded = false;
		try {
			y request = new y.a_2().a(url).a();

			aa response = client.a(request).a();
			
			d sink = l.a(l.b(destinationFile));
			ab responseBody = response.g();
			sink.a(responseBody.c());

			responseBody.close();
			sink.close();
			
			succeeded = true;

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return succeeded;
	}
}
