/*
 * Shows an exit screen with six fixed ad slots whose names and links come from a JSON document
 * that is downloaded once and then kept in a static field. onCreate binds each slot's image, text
 * and click area by index into AdSlot objects. It then either downloads the JSON on an AsyncTask
 * or reuses the cached adsJson string. parseAds fills slot i from entry i of the "data" array, and
 * a click opens a slot's link only after parseAds has set it. The close handler and the back key
 * both start the home screen and finish.
 */
package galsavio.new_year_2015_fireworks.exitpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galsavio.new_year_2015_fireworks.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseActivityWithNetAdds extends Activity{

	ImageView closeButton;

	/**
	 * Holds one AdSlot per layout position, indices 0 to 5, which line up with indices in the JSON
	 * "data" array.
	 */
	ArrayList<AdSlot> slots;

    /**
     * Assigned inside the background download and disconnected in its finally block.
     */
    private HttpURLConnection connection;

    // Downloaded ad response, kept across instances
    private static String adsJson;

    /**
     * The download reads this field directly; the String array given to execute is empty and
     * ignored.
     */
    public static String adsUrl = "https://ads.example/onlineadds/ads_new.json";

    private RelativeLayout progressLayout;



    /**
     * Creating the list here means it exists before onCreate adds to it.
     */
    public CloseActivityWithNetAdds (){
        this.slots = new ArrayList<>();
    }

    /**
     * The null check covers calls made before progressLayout is looked up or when the layout lacks
     * that id.
     */
    private void hideProgress (){
        if (progressLayout != null ){
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void showProgress (){
        if (progressLayout != null ){
            progressLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Accepts a View so it can serve as a click handler; it runs the same home-and-finish sequence
     * as onBackPressed.
     */
    public void onClose(View view) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}


	/**
	 * Groups the three views of one position with its target link; link stays null until parseAds
	 * sets it, so earlier clicks do nothing.
	 */
	class AdSlot {
		ImageView icon ;
		TextView nameView;
		View clickArea;
		String link;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.close_xml);
		closeButton = findViewById(R.id.close);

        progressLayout = findViewById(R.id.mainadprogress);

		// The three id arrays are parallel: index i selects the image, text and click area of the
		// same slot, and the loop bound 6 matches their length.
		int[] imgSlots = {R.id.app_1_img, R.id.app_2_img, R.id.app_3_img, R.id.app_4_img, R.id.app_5_img ,R.id.app_6_img};
        int[] textSlots = {R.id.app_1_text, R.id.app_2_text, R.id.app_3_text, R.id.app_4_text, R.id.app_5_text,R.id.app_6_text};
        int[] clickSlots = {R.id.click_1, R.id.click_2, R.id.click_3, R.id.click_4, R.id.click_5, R.id.click_6};
        for (int i =0; i < 6; ++i){
            // The slot is final so the listener can capture it; the link is read at click time, so
            // links that parseAds sets later still take effect.
            final AdSlot slot = new AdSlot();
            slot.icon =findViewById(imgSlots[i]);
            slot.nameView = findViewById(textSlots[i]);
            slot.clickArea = findViewById(clickSlots[i]);
            slot.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (slot.link != null){
                        Uri uri=Uri.parse(slot.link);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(uri);
                        startActivity(i);
                    }
                }
            });
            this.slots.add(slot);
        }
        // With cached JSON the progress view is hidden straight away; only a fresh download keeps
        // it visible until handleResult.
        showProgress();
        if(adsJson == null ){
            loadAds();
        }else{
            hideProgress();
            parseAds(adsJson);
        }
	}

    private void loadAds (){
        new AsyncTask (){
            @Override
            protected Object doInBackground(Object[] params) {
                return download((String[])params);
            }

            @Override
            protected void onPostExecute(Object o) {
                // onPostExecute runs on the main thread and receives the downloaded text, or null
                // on failure.
                handleResult((String) o);
            }

            protected String download (String... adsUrls){

                // Any IOException sets failed; connect and read each time out after 20000 ms.
                boolean failed = false;
                StringBuilder result = new StringBuilder();
                    try {
                        URL url = new URL(adsUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(20000);
                        connection.setReadTimeout(20000);
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                        String line;
                        // readLine drops line breaks, so the lines are joined with no separator,
                        // which still leaves valid JSON text.
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                    }catch (IOException io){
                        failed = true;
                        io.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                // The toast is posted through runOnUiThread because this code runs on the
                // background thread.
                if (failed ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext() , "Unable to Load Ads.. Network Connection Error" , Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }
                return result.toString();

            }

            protected void handleResult (String result){
                super.onPostExecute(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
                // A failed download closes the activity; on success the text goes into the static
                // cache, so later instances skip the network.
                if (result == null){
                    finish();
                }else {
                    adsJson = result;
                    parseAds(result);
                }

            }
        }.execute(new String[0]);
    }

    /**
     * Expects an object whose "data" array holds entries with app_link, app_name and app_icon
     * strings. A JSONException, such as a missing key, ends the whole loop, so slots after that
     * point stay unfilled.
     */
    private void parseAds (String  json){
        try {
            JSONObject jsonObject = new JSONObject (json);
            if (jsonObject == JSONObject.NULL){
                return;
            }
            JSONArray children = jsonObject.getJSONArray("data");
            if (children == null || children.length() <= 0) {
                return;
            }
            for(int i = 0 ; i< children.length(); ++i) {
                JSONObject add = children.getJSONObject(i);
                if (add == JSONObject.NULL){
                    continue;
                }
                // Entries beyond the six slots are skipped; for example, 8 entries fill slots 0 to
                // 5 and entries 6 and 7 are ignored, while fewer than 6 leave the later links
                // null.
                if (i >= slots.size()){
                    continue;
                }
                AdSlot slot = slots.get(i);
                // The link is set before the name, so if app_name is missing the slot is clickable
                // but keeps its layout text.
                slot.link = add.getString("app_link");
                slot.nameView.setText(add.getString("app_name"));
                String icon = add.getString("app_icon");
                if (icon != null) {
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


	/**
	 * Only delegates to the superclass; a download still in flight is not affected.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Same sequence as onClose, replacing the default back behaviour with a jump to home.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

}
