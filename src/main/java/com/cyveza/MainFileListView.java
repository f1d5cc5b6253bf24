/*
 * Builds a two-tab screen in a FragmentTabHost, with a file-list tab and a blackbox tab, plus a
 * sort-order button that is shown only while the blackbox tab is selected. When the view is
 * created, the Wi-Fi DHCP gateway address is compared with MainProtocol.SERVERIP, and the tabs are
 * disabled or made unclickable if the two differ. Each click on the sort button reads the saved
 * order flag from the "save_edit" preferences. It then asks the loader picked by flag_black for
 * the opposite order, swaps the button image by country and saves the flipped flag.
 */
package com.cyveza;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;
import java.util.Objects;

public class MainFileListView extends Fragment {
    View mView;
    /**
     * Static and reassigned on every onCreateView, so it refers to the tab host of the most
     * recently created view.
     */
    static FragmentTabHost mTabHost;
    /**
     * Static and public; it is reassigned both in onCreateView and in the tab-change listener,
     * always to this fragment's btn_descend view.
     */
    public static Button btn_descend;
    /**
     * Refilled on each click from the current configuration locale; the value "KR" selects the
     * Korean button images, and any other country selects the "_eng" images.
     */
    private String country;
    /**
     * Holds 0 or 1. It is reloaded from preferences at the start of every click and then flipped,
     * so the saved value, not this field, carries the order between clicks.
     */
    int up_down_flag = 0;

    static Context mContext2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is set before inflation, so it is already in place when the layout below is
        // built.
        getActivity().setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);

        mView = inflater.inflate(R.layout.activity_filelistview, container, false);
        Resources res = getResources();

        final Intent normal_intent = new Intent().setClass(getContext(), MainFileListViewEntry.class);

        // These titles are also used as the tab tags, and onTabChanged compares its tabId with the
        // blackbox title string to decide whether to show the sort button.
        final String fileTabTitle = res.getString(R.string.tab_download_file);
        final String blackboxTabTitle = res.getString(R.string.tab_download_blackbox);

        mTabHost = mView.findViewById(android.R.id.tabhost);
        // setup must run before addTab; the tab fragments are placed in android.R.id.tabcontent
        // using the child fragment manager.
        mTabHost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);

        // The tabs are added in a fixed order, file list first and blackbox second, and the
        // getChildAt(0) and getChildAt(1) lookups below depend on that order.
        mTabHost.addTab(mTabHost.newTabSpec(fileTabTitle).setIndicator(fileTabTitle, ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_agenda)), MainFileListViewEntry.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(blackboxTabTitle).setIndicator(blackboxTabTitle, ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_edit)), MainFileListView_blackbox1.class, null);

        TextView tv1 = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        TextView tv2 = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tv1.setTextSize(14);
        tv2.setTextSize(14);

        // The application context is used to get the WifiManager.
        WifiManager manager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = manager.getDhcpInfo();
        int serverip = info.gateway;
        String new_server_ip= String.format(Locale.US, "%d.%d.%d.%d"
                ,(serverip & 0xff)
                ,(serverip >> 8 & 0xff)
                ,(serverip >> 16 & 0xff)
                ,(serverip >> 24 & 0xff));

        // Tabs are only usable while the Wi-Fi gateway is the device's server address
        if(Objects.equals(new_server_ip, MainProtocol.SERVERIP)) {
            mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(true);

        } else {
            // The two tabs are locked in different ways: tab 0 is disabled, while tab 1 is only
            // made unclickable and then greyed out below.
            mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
            mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);

            // Only the blackbox tab's title is recoloured; tab 0 keeps its normal text colour.
            TextView textView = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
            textView.setTextColor(Color.parseColor("#999999"));
        }

        LinearLayout linear = mView.findViewById(R.id.main_linear);
        btn_descend = mView.findViewById(R.id.btn_descend);
        // The button starts hidden and becomes visible only when the blackbox tab is selected.
        btn_descend.setVisibility(View.GONE);

        // 정렬 순서 전환 버튼
        btn_descend.setOnClickListener(new View.OnClickListener() {
            // Every branch follows the same pattern. A saved flag of 0 requests order 1, sets the
            // flag to 1 and shows the "down" image, and a flag of 1 does the reverse with order 0
            // and the "up" image. If flag_black is not 2, 3, 4 or 5, nothing is requested or
            // saved.
            @Override
            public void onClick(View view) {

                Locale systemLocale = getResources().getConfiguration().locale;
                country = systemLocale.getCountry();

                SharedPreferences getUpDown = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);

                // If the key has never been written, getInt returns 0, so the first click requests
                // order 1.
                if (getUpDown != null) {
                    up_down_flag = getUpDown.getInt("save_edit", 0);
                }

                // The value of flag_black decides which loader handles the request: 2 and 4 both
                // use blackbox2 with "normal" and "park", 3 uses blackbox3, and 5 uses blackbox5.
                MainFileListView_blackbox1 blackbox1 = new MainFileListView_blackbox1();

                if(blackbox1.flag_black == 2) {

                    MainFileListView_blackbox2 blackbox2 = new MainFileListView_blackbox2();

                    // Example: the saved value is 0, so requestFileList(1, "normal") runs, the
                    // flag becomes 1 and 1 is saved; the next click reads that 1 and requests
                    // order 0.
                    if (up_down_flag == 0) {
                        blackbox2.requestFileList(1, "normal");
                        up_down_flag = 1;
                        if (country.equals("KR")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
                        }

                        // commit writes synchronously, so the next click's read sees the new
                        // value; without this save, every click would start again from the old
                        // stored flag.
                        SharedPreferences save_up_down = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);

                        if (save_up_down != null) {
                            SharedPreferences.Editor editor = save_up_down.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }

                    } else {
                        // Here the flag is set before the request, unlike the other branch, but
                        // the request argument is a literal, so the order of these two lines does
                        // not change what is requested.
                        up_down_flag = 0;
                        blackbox2.requestFileList(0, "normal");
                        if (country.equals("KR")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
                        }

                        SharedPreferences save_up_down = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);

                        if (save_up_down != null) {
                            SharedPreferences.Editor editor = save_up_down.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }
                    }
                }

                // This branch uses the same toggle, but blackbox3 takes only the order argument.
                if(blackbox1.flag_black == 3) {

                    MainFileListView_blackbox3 blackbox3 = new MainFileListView_blackbox3();

                    if (up_down_flag == 0) {
                        blackbox3.FileList(1);
                        up_down_flag = 1;
                        if (country.equals("KR")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
                        }

                        SharedPreferences save_up_down = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);

                        if (save_up_down != null) {
                            SharedPreferences.Editor editor = save_up_down.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }

                    } else {
                        up_down_flag = 0;
                        blackbox3.FileList(0);
                        if (country.equals("KR")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
                        }

                        SharedPreferences save_up_down = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);

                        if (save_up_down != null) {
                            SharedPreferences.Editor editor = save_up_down.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }
                    }
                }

                // Same loader as mode 2, but with "park" as the list type.
                if(blackbox1.flag_black == 4) {

                    MainFileListView_blackbox2 blackbox2 = new MainFileListView_blackbox2();

                    if (up_down_flag == 0) {
                        blackbox2.requestFileList(1, "park");
                        up_down_flag = 1;
                        if (country.equals("KR")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
                        }

                        SharedPreferences save_up_down = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);

                        if (save_up_down != null) {
                            SharedPreferences.Editor editor = save_up_down.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }

                    } else {
                        up_down_flag = 0;
                        blackbox2.requestFileList(0, "park");
                        if (country.equals("KR")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
                        }

                        SharedPreferences save_up_down = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);

                        if (save_up_down != null) {
                            SharedPreferences.Editor editor = save_up_down.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }
                    }
                }

                // Same toggle as mode 3, using blackbox5.
                if(blackbox1.flag_black == 5) {

                    MainFileListView_blackbox5 blackbox5 = new MainFileListView_blackbox5();

                    if (up_down_flag == 0) {
                        blackbox5.FileList(1);
                        up_down_flag = 1;
                        if (country.equals("KR")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
                        }

                        SharedPreferences save_up_down = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);

                        if (save_up_down != null) {
                            SharedPreferences.Editor editor = save_up_down.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }

                    } else {
                        up_down_flag = 0;
                        blackbox5.FileList(0);
                        if (country.equals("KR")) {
                            btn_descend.setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
                        }

                        SharedPreferences save_up_down = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);

                        if (save_up_down != null) {
                            SharedPreferences.Editor editor = save_up_down.edit();
                            editor.putInt("save_edit", up_down_flag);
                            editor.commit();
                        }
                    }
                }
            }
        });

        // The button's visibility follows the selected tab, judged by comparing the tab tag with
        // the blackbox title string.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals(getResources().getString(R.string.tab_download_blackbox))) {
                    LinearLayout linear = mView.findViewById(R.id.main_linear);
                    Button btn = mView.findViewById(R.id.btn_descend);
                    btn.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout linear = mView.findViewById(R.id.main_linear);

                    // The static field is pointed back at this view's button before it is hidden.
                    btn_descend = mView.findViewById(R.id.btn_descend);
                    btn_descend.setVisibility(View.GONE);
                }
            }
        });

        return mView;
    }

    /**
     * Only calls super; all view setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
