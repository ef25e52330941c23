/*
 * Fetches the app's store listing page on a background thread, takes the published version text
 * from it, saves that text in preferences and then posts an event. Creating the object is all a
 * caller does: the constructor starts the task at once, and the result arrives later on the main
 * thread through onPostExecute.
 */
package com.melvivio.crm.WebApi.AppVersion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvivio.crm.Event.AnyEvent;
import com.melvivio.crm.Utils.MyApplication;
import com.melvivio.crm.Utils.MyPreferences;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class CheckAppVersionOnPlayStore {
    Context context;
    MyPreferences myPreferences;
    Boolean loader;

    public CheckAppVersionOnPlayStore(Context context, Boolean loader) {
        myPreferences = new MyPreferences(context);
        this.loader=loader;
        this.context=context;
        new VersionCheckTask().execute();
    }


    class VersionCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String newVersion = "";
            try {
                // The URL goes through MyApplication.onServer before Jsoup fetches it with a
                // one-minute timeout, and the selector gathers the cells that the next step
                // indexes into.
                Elements elements = Jsoup.connect(MyApplication.onServer("https://play.google.com/store/apps/details?id=" + "com.melvivio.crm"))
                        .timeout(60000)
                        .userAgent(
                                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get().select(".hAyfc .htlgb");

                // The published version is read from the eighth info cell of the store page
                newVersion = elements.get(7).ownText();
            } catch (Exception e) {
                Log.e("exception googleabc--->", e.getLocalizedMessage());
                // Any failure lands here and the result becomes null, including a page with fewer
                // than eight matching cells.
                return null;
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // The value from getAppVersionOnServer is used as the key, and the stored value is
            // null when the fetch failed.
            myPreferences.saveStringValues(myPreferences.getAppVersionOnServer(), onlineVersion);
            // Posted only after the save, so a subscriber that handles the "VersionCheck" tag can
            // read the new value from preferences.
            EventBus.getDefault().post(new AnyEvent(false,"VersionCheck",""));
        }
    }

}
