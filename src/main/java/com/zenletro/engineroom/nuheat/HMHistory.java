/*
 * Shows a history graph image loaded from the URL passed in the "url" extra. setupView starts a
 * getImg task. Its doInBackground calls ImageOperations, which uses fetch to open the URL and
 * decodes the stream into a Drawable. onPostExecute then places that Drawable in imgGraph on the
 * UI thread. A missing extra closes the screen with a message. An I/O failure leaves the image
 * empty, and any other failure closes the screen from the UI thread.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class HMHistory extends Activity
{
	ImageView graphHistory;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		setupView();
	}

	void setupView()
	{
		try
		{
			getImg img = new getImg();
			// getExtras() returns null when the intent has no extras. The NullPointerException
			// that follows falls to the catch below before the task is started.
			img.url = getIntent().getExtras().getString("url");
			img.execute();

			((ImageView)findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtRoomName)).setText("History");
			((TextView)findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{
			// This catch covers only the setup. Network failures happen later on the task's worker
			// thread and are handled in ImageOperations.
			Toast.makeText(HMHistory.this, "This funtion requires internet access please ensure a connection is available and try again", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
		Drawable drawable = null;
		try {
			// The cast expects URL.getContent to return a stream. Any other object type throws
			// ClassCastException, which reaches the general catch below, not the IOException one.
			InputStream is = (InputStream) this.fetch(url);
			drawable = Drawable.createFromStream(is, "src");
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception e)
		{
			// This runs on the background thread when called from getImg, so the message is shown
			// from the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(HMHistory.this, "This funtion requires internet access please ensure a connection is available and try again", Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
		// Stays null after any failure, and setImageDrawable(null) then shows no image.
		return drawable;
	}

	public Object fetch(String address) throws MalformedURLException,IOException {
		URL url = new URL(address);
		// getContent opens the connection and returns whatever object the content handler gives
		// for the response.
		return url.getContent();
	}

	class getImg extends AsyncTask<Void,Void,String>
	{
		public String url;
		Drawable image;

		@Override
		protected String doInBackground(Void... arg0) 
		{
			// This runs on the worker thread. The "DONE" result is ignored by onPostExecute, which
			// reads the image field instead.
			image = ImageOperations(HMHistory.this,url,"image.jpg");
			return "DONE";
		}

		protected void onPostExecute(String st)
		{
			// The view is looked up here, on the UI thread, just before the downloaded Drawable is
			// set on it.
			graphHistory = (ImageView)findViewById(R.id.imgGraph);
			graphHistory.setImageDrawable(image);
		}
	}
}
