/*
 * Builds a four-tab file list screen and drives its sort button. The first onCreateView on an
 * instance locks the host activity to portrait, inflates the layout and fills the static
 * FragmentTabHost in a fixed order: normal, event, park, photo, at indices 0 to 3. Later calls
 * skip that setup and return the same view. Each call registers two listeners. The tab listener
 * records the selected tab as a code in flag_black and disables the other three tabs for one
 * second. The button listener uses that code to pick which list class to re-sort, flips an
 * ascending/descending flag kept in SharedPreferences, and swaps the button image to match the
 * device's country.
 */
package com.cyveza;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;
import java.util.Objects;

/**
 * Hosts four tabs in a FragmentTabHost: normal, event, park and photo. The tab host, the sort
 * button and the current-tab code are held in static fields. Each instance builds its view once,
 * and reuses it when the view is created again.
 */
public class MainFileListView_blackbox1 extends Fragment {

    /**
     * Assigned in each onCreateView, so it holds whichever instance created its view most
     * recently.
     */
    public static MainFileListView_blackbox1  activity;
    /**
     * Static, so the tab listener, the sort button listener and splashhandler all act on the tab
     * host set by the latest first-time setup.
     */
    static FragmentTabHost mTabHost;
    /**
     * This stays true until this instance's first onCreateView builds the tabs, then it is set to
     * false. Later calls on the same instance skip the setup and return the view built then.
     */
    boolean mCheck = true;
    /**
     * Starts at 0 and is set to 1 on every tab change; nothing else in this class reads or resets
     * it.
     */
    public static int flag_image_button = 0;
    /**
     * Code of the selected tab: 2 normal, 3 event, 4 park, 5 photo. It starts at 2, so a click on
     * the sort button before any tab change acts on the normal list.
     */
    public static int flag_black       = 2;
    /**
     * Sort direction toggle, 0 or 1. It is reloaded from the "save_edit" preference at the start
     * of each click, flipped, and written back, so the direction survives new instances and
     * restarts.
     */
    int             up_down_flag  = 0;
    /**
     * Static, so the click listener changes the background of the button found by the most recent
     * first-time setup.
     */
    public static Button btn_descend;
    /**
     * Refilled from the current locale at the start of every click before any image is chosen, so
     * it never carries a stale value into the comparisons.
     */
    private String country;
    /**
     * The inflated root, kept so repeated onCreateView calls on this instance return the same
     * view.
     */
    View mView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in the lifecycle methods.
     */
    public MainFileListView_blackbox1() {

    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity    = this;
        // requireNonNull throws if the fragment is not attached to an activity, so this method
        // must only run while attached.
        Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity    = MainFileListView_blackbox1.this;

        // Only the first call on this instance inflates the layout and builds the tabs.
        if (mCheck) {

            // The theme is applied to the host activity before inflation so the inflated views
            // pick up its attributes.
            getActivity().setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            mView = inflater.inflate(R.layout.activity_filelistviewblackbox1, container, false);
            getResources();

            /** id 초기화 **/
            btn_descend = (Button) mView.findViewById(R.id.btn_descend);

            /** tabhost id 초기화**/
            mTabHost = (FragmentTabHost) mView.findViewById(android.R.id.tabhost);
            // setup must run before any addTab; the child fragment manager owns the tab fragments
            // and places them in the tabcontent frame.
            mTabHost.setup(getContext(),getChildFragmentManager(),android.R.id.tabcontent);

            /** string parsing **/
            String tab_normal= getResources().getString(R.string.tab_normal);
            String tab_event= getResources().getString(R.string.tab_event);
            String tab_park = getResources().getString(R.string.tab_park);
            String tab_photo= getResources().getString(R.string.tab_photo);

            // FragmentTabHost hands this Bundle to the tab's fragment as its arguments; the
            // "Fragment" entry tells MainFileListView_blackbox2 which list it shows.
            Bundle Normal = new Bundle();
            Normal.putString("Fragment", "normal");
            Intent nor_Intent    = new Intent().setClass(getContext(),MainFileListView_blackbox2.class);

            /** add**/
            TabHost.TabSpec normal_spec = mTabHost.newTabSpec(tab_normal).setIndicator(tab_normal, ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_agenda)).setContent(nor_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // The tab tag is the localized tab_normal string, which onTabChanged compares against.
            // Being added first puts this tab at index 0, the index the listener and splashhandler
            // use for it.
            mTabHost.addTab(normal_spec,MainFileListView_blackbox2.class  ,Normal);

            Bundle Event = new Bundle();
            Event.putString("Fragment", "event");
            Intent event_Intent = new Intent().setClass(getContext(),MainFileListView_blackbox3.class);

            /** add**/
            TabHost.TabSpec event_spec = mTabHost.newTabSpec(tab_event).setIndicator(tab_event, ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_edit)).setContent(event_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // Index 1, hosted by MainFileListView_blackbox3 with "event" as its argument.
            mTabHost.addTab(event_spec, MainFileListView_blackbox3.class, Event);


            Bundle PARK = new Bundle();
            PARK.putString("Fragment", "park");
            Intent PARK_Intent  = new Intent().setClass(getContext(),MainFileListView_blackbox2.class);

            /** add**/
            TabHost.TabSpec PARK_spec = mTabHost.newTabSpec(tab_park).setIndicator(tab_park, ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_edit)).setContent(PARK_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // Index 2. It reuses MainFileListView_blackbox2, so one fragment class serves both the
            // normal and park tabs, told apart only by the "Fragment" argument.
            mTabHost.addTab(PARK_spec, MainFileListView_blackbox2.class, PARK);


            // The photo tab, index 3, is added with null arguments, so MainFileListView_blackbox5
            // receives no "Fragment" entry.
            Intent PHOTO_Intent = new Intent().setClass(getContext(),MainFileListView_blackbox5.class);

            /** add**/
            TabHost.TabSpec PHOTO_spec = mTabHost.newTabSpec(tab_photo).setIndicator(tab_photo, ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_edit)).setContent(PHOTO_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            mTabHost.addTab(PHOTO_spec, MainFileListView_blackbox5.class, null);

            // getChildAt(0..3) follows the addTab order above, so all four tabs must be added
            // before these lookups or they return null.
            TextView txttab1 = (TextView)mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
            TextView txttab2 = (TextView)mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
            TextView txttab3 = (TextView)mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
            TextView txttab4 = (TextView)mTabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);

            // getDimension returns pixels, so the sizes are set in pixels.
            float textsize = getResources().getDimension(R.dimen.main_black_tab_text_size);

            txttab1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            txttab2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            txttab3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            txttab4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

            // Cleared only after every step above succeeds; an exception earlier leaves it true,
            // and the next call runs the setup again.
            mCheck = false;
        }

        //---------------------- 여기서 TabHost 설정
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            // Runs on each tab selection. It matches the tab id against the same resource strings
            // used as tags, then disables the three other tab views, so the selected one stays
            // usable. One second later splashhandler re-enables all four. Example: picking event
            // disables indices 0, 2 and 3, and sets flag_black to 3. An id that matches none of
            // the four strings changes only flag_image_button.
            @Override
            public void onTabChanged(String tabId) {

                /** string parsing **/
                String tab_normal= getResources().getString(R.string.tab_normal);
                String tab_event= getResources().getString(R.string.tab_event);
                String tab_park = getResources().getString(R.string.tab_park);
                String tab_photo= getResources().getString(R.string.tab_photo);

                /** 이미지 버튼 처음화면 보여주기 위한 flag/images **/
                flag_image_button = 1;

                //---------------------------------- key = normal ----------------------------------//
                if(tabId.equals(tab_normal)){

                    /** 1.2.3번 그리기 못하도록 처리 **/
                    mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
                    // Disabling both enabled and clickable keeps the tab widget from switching
                    // tabs while the new tab's content loads.
                    mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);

                    // A Handler made with no arguments uses the current thread's looper, and tab
                    // callbacks run on the main thread, so splashhandler later touches the views
                    // on that thread.
                    new Handler().postDelayed(new splashhandler(), 1000);

                    // This value steers the sort button to the normal list until another tab is
                    // chosen.
                    flag_black = 2;

                    //---------------------------------- key = event ----------------------------------//
                } else if(tabId.equals(tab_event)){

                    /** 0,2,3번째 탭 그리기 못하도록 처리 **/
                    mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);

                    new Handler().postDelayed(new splashhandler(), 1000);


                    // Code 3 routes the sort button to MainFileListView_blackbox3.
                    flag_black = 3;

                    //---------------------------------- key = park ----------------------------------//
                } else if (tabId.equals(tab_park)) {

                    /** 0,1,3번째 탭 그리기 못하도록 처리 **/
                    mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);

                    new Handler().postDelayed(new splashhandler(), 1000);


                    // Code 4 routes the sort button to MainFileListView_blackbox2 with "park".
                    flag_black = 4;

                    //---------------------------------- key = photo ----------------------------------//
                } else if (tabId.equals(tab_photo)) {

                    /** 0,1,2 탭 그리기 못하도록 처리 **/
                    mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);

                    new Handler().postDelayed(new splashhandler(), 1000);


                    // Code 5 routes the sort button to MainFileListView_blackbox5.
                    flag_black = 5;
                }
            }
        });

        //--------------------------------------Img Button Click Event
        btn_descend.setOnClickListener(new View.OnClickListener() {
            // Each click reads the saved direction, requests the list for the current tab in the
            // opposite direction, and then stores the new direction. The four blocks below are
            // separate if statements, but flag_black holds a single value, so at most one of them
            // runs per click.
            @Override
            public void onClick(View v) {

                /** 국가 정보 **/
                Configuration config = getResources().getConfiguration();
                // getCountry gives the region part of the locale, such as "KR" or "JP", which
                // selects the button image below.
                Locale locale = config.locale;
                country = locale.getCountry();

                /** updown flag **/
                SharedPreferences getPrefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
                if (getPrefs != null) {
                    // The default of 0 means the first click on a fresh install requests order 1
                    // and shows the down image.
                    up_down_flag = getPrefs.getInt("save_edit", 0);
                }

                new MainFileListView_blackbox1();

                //---------------------------------- Normal  ----------------------------------//
                if(flag_black == 2) {

                    MainFileListView_blackbox2 view_blackbox = new MainFileListView_blackbox2();

                    // Stored 0: request with 1, set the flag to 1 and show the down image. Stored
                    // 1: request with 0, reset the flag to 0 and show the up image. Each click
                    // therefore alternates the two.
                    if(up_down_flag == 0) {
                        view_blackbox.requestFileList(1,"normal");
                        up_down_flag = 1;

                        // The image is chosen in steps, and a later match overrides an earlier
                        // one. "KR" gets the plain image, and every other country first gets the
                        // English one. TW, HK or CN then switch to the Chinese image, VN to
                        // Vietnamese and JP to Japanese. Example: "JP" is set to the English image
                        // and then replaced by the Japanese one.
                        if(country.equals("KR")){
                            btn_descend.setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
                        }
                        if ((country.equals("TW")) || country.equals("HK") || country.equals("CN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
                        }
                        if (country.equals("VN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_viet);
                        }
                        if (country.equals("JP")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_ja);
                        }

                        // commit writes the preference synchronously before returning. The next
                        // click reads this stored value back rather than the field, so the write
                        // must happen in both branches.
                        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }

                    } else {

                        // The flag is reset before the request here, but the request receives the
                        // literal 0, so the order of these two lines does not affect what is sent.
                        up_down_flag = 0;
                        view_blackbox.requestFileList(0,"normal");

                        if(country.equals("KR")){
                            btn_descend.setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
                        }
                        if ((country.equals("TW")) || country.equals("HK") || country.equals("CN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
                        }
                        if (country.equals("VN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_viet);
                        }
                        if (country.equals("JP")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_ja);
                        }

                        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }
                    }
                }//----------------------------------  Event  ----------------------------------//
                // The event list is sorted through MainFileListView_blackbox3.FileList, which
                // takes only the direction, with no list name.
                if(flag_black == 3){

                    MainFileListView_blackbox3 view_blackbox = new MainFileListView_blackbox3();

                    if(up_down_flag == 0){
                        view_blackbox.FileList(1);
                        up_down_flag = 1;
                        if(country.equals("KR")){
                            btn_descend.setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
                        }
                        if ((country.equals("TW")) || country.equals("HK") || country.equals("CN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
                        }
                        if (country.equals("VN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_viet);
                        }
                        if (country.equals("JP")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_ja);
                        }
                        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }

                    } else {

                        up_down_flag = 0;
                        view_blackbox.FileList(0);

                        if(country.equals("KR")){
                            btn_descend.setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
                        }
                        if ((country.equals("TW")) || country.equals("HK") || country.equals("CN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
                        }
                        if (country.equals("VN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_viet);
                        }
                        if (country.equals("JP")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_ja);
                        }

                        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }
                    }
                }//----------------------------------- Park  --------------------------------------//
                // Park uses the same class and method as normal, differing only in the "park" name
                // passed with the direction.
                if(flag_black == 4){

                    MainFileListView_blackbox2 view_blackbox = new MainFileListView_blackbox2();

                    if(up_down_flag == 0){
                        view_blackbox.requestFileList(1,"park");
                        up_down_flag = 1;
                        if(country.equals("KR")){
                            btn_descend.setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
                        }
                        if ((country.equals("TW")) || country.equals("HK") || country.equals("CN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
                        }
                        if (country.equals("VN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_viet);
                        }
                        if (country.equals("JP")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_ja);
                        }
                        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }

                    } else {
                        up_down_flag = 0;
                        view_blackbox.requestFileList(0,"park");

                        if(country.equals("KR")){
                            btn_descend.setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
                        }
                        if ((country.equals("TW")) || country.equals("HK") || country.equals("CN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
                        }
                        if (country.equals("VN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_viet);
                        }
                        if (country.equals("JP")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_ja);
                        }

                        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }
                    }
                }//---------------------------------- Photo ----------------------------------//
                // Photo mirrors the event branch, calling FileList on MainFileListView_blackbox5
                // with 1 or 0.
                if(flag_black == 5){

                    MainFileListView_blackbox5 view_blackbox = new MainFileListView_blackbox5();

                    if(up_down_flag == 0){
                        view_blackbox.FileList(1);
                        up_down_flag = 1;
                        if(country.equals("KR")){
                            btn_descend.setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
                        }
                        if ((country.equals("TW")) || country.equals("HK") || country.equals("CN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
                        }
                        if (country.equals("VN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_viet);
                        }
                        if (country.equals("JP")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_ja);
                        }
                        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }

                    } else {

                        up_down_flag = 0;
                        view_blackbox.FileList(0);

                        if(country.equals("KR")){
                            btn_descend.setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
                        }
                        if ((country.equals("TW")) || country.equals("HK") || country.equals("CN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
                        }
                        if (country.equals("VN")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_viet);
                        }
                        if (country.equals("JP")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_ja);
                        }

                        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }
                    }
                }
            }
        });


        // After the first call this is the view cached by the earlier setup, now with fresh
        // listeners attached to the static tab host and button.
        return mView;
    }

    /**
     * Posted one second after each tab change. It re-enables every tab view, including the one
     * that was never disabled, so the tab bar returns to a fully usable state whichever tab was
     * picked. It reads the static mTabHost when it runs, not when it is posted.
     */
    class splashhandler implements Runnable {
        public void run() {

            mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(0).setClickable(true);
            mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(true);
            mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(2).setClickable(true);
            mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(3).setClickable(true);

        } // public void run()

    } //class splashhandler implements Runnable()

    /**
     * Only delegates to the framework; all view and tab setup is in onCreateView.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
