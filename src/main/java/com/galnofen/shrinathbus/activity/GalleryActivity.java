/*
 * Loads gallery banners from the "FetchImageSplashScreenURL" service and cycles through them in a
 * ViewPager. onCreate sends the request with the user id and today's date and shows a blocking
 * progress dialog. GalleryImagesTask gets the response in the background, then on the main thread
 * calls parseImages, which fills the shared images list. The list then goes to a
 * BannerPagerAdapter, and a Timer advances the page every five seconds. An empty response opens
 * InternetErrorActivity, an empty list shows an alert that closes the screen, and onDestroy stops
 * the timer.
 */
package com.galnofen.shrinathbus.activity;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import res.AnimIds;

import utils.BannerPagerAdapter;

import session.SessionManager;

import model.Advertisement;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import crash.CrashHandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GalleryActivity extends BaseActivity {
    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Filled by parseImages and then read by the pager adapter and by the slide runnable. It holds
     * only Advertisement objects that passed the type filter.
     */
    private List images;
    private Timer slideTimer;
    private BaseActivity header = new BaseActivity();
    private ProgressDialog progressDialog;
    private SessionManager session;
    private int userId;
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient serviceClient = new ServiceClient();
    /**
     * Sent with the request in "dd-MM-yyyy" form. If formatting throws, it stays "".
     */
    private String today = "";
    /**
     * Index of the next page to show. The slide runnable moves it forward and wraps it to 0.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.a__gallery, contentLayout, true);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "GalleryActivity"));

        header.imgBack = (ImageButton) findViewById(ViewIds.img_Back);
        header.imgBack.setImageResource(DrawableIds.back);

        header.imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GalleryActivity.this.finish();
                try{
                    overridePendingTransition(AnimIds.slide_out_right, AnimIds.slide_out_left);}catch(Exception e){}
            }
        });

        header.txtTitle = (TextView) findViewById(ViewIds.txtFilter);
        header.txtTitle.setText(getString(StringIds.erGallery));

        session = new SessionManager(this);
        viewPager = (ViewPager)findViewById(ViewIds.viewPager);
        images = new ArrayList<Advertisement>();
        try {
            today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

        } catch (Exception ex) {
        }

        userId = session.getUserId();

        try{
            progressDialog = new ProgressDialog(GalleryActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }catch(Exception e){}

        // THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks instead of waiting
        // its turn on the default serial executor.
        new GalleryImagesTask("FetchImageSplashScreenURL").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{"FetchImageSplashScreenURL", requestBuilder.buildFetchImageRequest(userId, today)});
    }

    public class GalleryImagesTask extends AsyncTask {

        String action;

        protected String fetchResponse(String... strings) {

            return serviceClient.callService(strings[0], strings[1]);
        }

        public GalleryImagesTask(String action) {
            this.action = action;
        }

        protected void onResult(String result) {

            // An empty string counts as a failed call. The progress dialog is closed before the
            // error screen opens.
            if (result.equals("")) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        try{progressDialog.dismiss();}catch(Exception e){}
                    }
                }
                Intent errorIntent = new Intent(GalleryActivity.this,InternetErrorActivity.class);
                startActivity(errorIntent);
            } else {

                // Parsing runs before the dialog is dismissed, and its results go into images.
                parseImages(result, "dtImages");

                try{
                    progressDialog.dismiss();}catch(Exception e){}

                // The pager and the timer are set up only when at least one banner survived
                // parsing.
                if (images != null && images.size() > 0) {

                    adapter = new BannerPagerAdapter(GalleryActivity.this, images);
                    viewPager.setAdapter(adapter);

                    Advertisement ad = new Advertisement();
                        for (int i = 0; i < images.size(); i++) {
                            Advertisement imageDescription = (Advertisement) images.get(i);

                        }

                    try {

                        // This Handler is created in onPostExecute, so it is bound to the main
                        // thread. The Timer's own thread posts to it, so the ViewPager is only
                        // changed on the main thread.
                        final Handler handler = new Handler();
                        final Runnable updateTask = new Runnable() {
                            @Override
                            public void run() {

                                // Wraps back to the first page. With 3 images, the ticks show
                                // pages 0, 1 and 2, then currentPage reaches 3, is reset to 0, and
                                // page 0 shows again.
                                if (currentPage == images.size()) {
                                    currentPage = 0;
                                }

                                viewPager.setCurrentItem(currentPage++, true);
                            }
                        };
                        slideTimer = new Timer();
                        // The first page change comes 500 ms after scheduling, and after that one
                        // comes every 5000 ms, all on the Timer's background thread.
                        slideTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(updateTask);
                            }
                        }, 500, 5000);

                    } catch (Exception ex) {
                    }

                } else {
                    // Shown when no banner passed the filter. OK closes the alert and the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
                    builder.setMessage(StringIds.er_NoCancl)
                            .setTitle("Alert!!..")
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                            GalleryActivity.this.finish();

                                        }
                                    });

                    builder.create().show();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchResponse((String[]) params);
        }

        @Override
        protected void onPostExecute(Object results) {
            onResult((String) results);
        }
    }

    /**
     * Builds one Advertisement per element named findTag. Each field is read in its own try, so a
     * missing tag leaves that field at the Advertisement default, and the other fields are still
     * read.
     */
    public void parseImages(String response, String findTag) {
        NodeList nodes = serviceClient.parseXml(response).getElementsByTagName(findTag);
        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                Advertisement ad = new Advertisement();
                if (element != null) {

                    try{

                        NodeList tags = element.getElementsByTagName("ID");
                        Element tag = (Element) tags.item(0);
                        ad.id = tag.getTextContent();
                    }catch(Exception e){}

                    try{

                        NodeList tags = element.getElementsByTagName("Type");
                        Element tag = (Element) tags.item(0);
                        ad.type = tag.getTextContent();
                    }catch(Exception e){}

                    try{

                        NodeList tags = element.getElementsByTagName("Message");
                        Element tag = (Element) tags.item(0);
                        ad.message = tag.getTextContent();
                    }catch(Exception e){}

                    try{

                        NodeList tags = element.getElementsByTagName("StartDate");
                        Element tag = (Element) tags.item(0);
                        ad.startDate = tag.getTextContent();

                        // The raw text is stored first, so if parsing fails ad.startDate keeps the
                        // server text. If parsing works, it is replaced by the epoch time in
                        // milliseconds as a string.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                        Date date = formatter.parse(ad.startDate);
                        ad.startDate = String.valueOf(date.getTime());
                    }catch(Exception e){}

                    try{

                        NodeList tags = element.getElementsByTagName("EndDate");
                        Element tag = (Element) tags.item(0);
                        ad.endDate = tag.getTextContent();

                        // Same conversion as for StartDate: epoch milliseconds if it parses,
                        // otherwise the raw text stays.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                        Date date = formatter.parse(ad.endDate);
                        ad.endDate = String.valueOf(date.getTime());}catch(Exception e){}

                    try{

                        NodeList tags = element.getElementsByTagName("Duration");
                        Element tag = (Element) tags.item(0);
                        ad.duration = tag.getTextContent();
                        // The "5" default applies only when the Duration tag exists with an empty
                        // or "0" value. A missing tag throws before this line and leaves
                        // ad.duration unchanged.
                        if (ad.duration == null || ad.duration.equals("") || ad.duration.equals("0")) {
                            ad.duration = "5";
                        }
                    }catch(Exception e){}

                    // For show gallery images.

                    if (ad.id.trim() != null && ad.id.trim().length() > 0 && ad.type.trim() != null && ad.type.trim().equals("3")) {
                        // Only entries with a non-blank id and a type of exactly "3" after
                        // trimming are added. All others are built and then dropped.
                        images.add(ad);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Finishes and runs the slide-out animation. Any failure from the animation is ignored.
        finish();
        try{
            overridePendingTransition(AnimIds.slide_out_right, AnimIds.slide_out_left);}catch(Exception e){}
    }

    @Override
    protected void onDestroy() {
        // The slide timer's thread would go on posting pages to the closed screen.
        if (slideTimer != null) {
            slideTimer.cancel();
        }
        super.onDestroy();
    }
}
