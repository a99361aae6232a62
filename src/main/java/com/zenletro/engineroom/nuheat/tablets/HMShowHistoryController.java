package com.zenletro.engineroom.nuheat.tablets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenletro.engineroom.nuheat.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Controller used to display history graph related information from the site
 *            specifed by an imported link associted with this object.
 */
public class HMShowHistoryController {

    /**
     * Context of who ever called its own.
     */
    Context              _con;
    /**
     * Activity that holds the graph view.
     */
    Activity             _act;
    /**
     * ImageView referece to the ImageView portion of this layout this is page needs to
     *            display the image loaded from the url recived during its 
     *            creations.
     */
    ImageView graphHistory;

    /**
     * Controller constructor needing the appropiate activity within the 
     *            current application context.
     * @param act The activity that called this classes controller.
     * @param con The current application context.
     */
    public HMShowHistoryController(Activity act, Context con) {
        _con = con;
        _act = act;
    }
    /**
     * Starts loading the graph image and shows it when done.
     * @param chartFile url of the graph on the site.
     */
    public void setupHistory(String chartFile) {
        // A new task is made per call, since an AsyncTask instance can run only once.
        getImg im = new getImg();
        im.url = chartFile;
        
        im.execute();

    }
    /**
     * Call that will execute by this application to access the image from the Web.
     * @param ctx declared instances application context.
     * @param url requested address of the image.
     * @param saveFilename file name of the image; not used.
     */

    private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
        Drawable drawable = null;

        try {
            // The cast assumes getContent() returns a stream for this address; other content types
            // throw ClassCastException, which the last catch handles.
            InputStream is = (InputStream) this.fetch(url);
            drawable = Drawable.createFromStream(is, "src");
            is.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e)
        {
            // Runs on the background thread from doInBackground; onPostExecute shows the message
            // on the UI thread.
            e.printStackTrace();
        }

        // Stays null on any failure, which clears the ImageView in onPostExecute and shows the
        // message there.
        return drawable;
    }

    public Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        return url.getContent();
    }

    /**
     * AsycnTask class used to handle the networking functionality of accessing an outside
     *            image file that needs to be displayed within the activity.
     */
    class getImg extends AsyncTask<Void, Void, String> {
        Drawable image;
        public String url;

        @Override
        protected String doInBackground(Void... params) {
            image = ImageOperations(_con, url, "image.jpg");
            return "DONE";
        }

        @Override
        protected void onPostExecute(String result) {
            // The view is looked up after loading, so the activity must still hold R.id.imgGraph
            // by then.
            graphHistory = (ImageView) _act.findViewById(R.id.imgGraph);
            graphHistory.setImageDrawable(image);
            if (image == null)
                Toast.makeText(_con, "This funtion requires internet access please ensure a connection is available and try again", Toast.LENGTH_LONG).show();

        }
    }
    
}
