/*
 * Hosts the recorded-file screen as five tabs: four MainFileListView2 lists for different
 * recording folders and one MainFileListViewPhoto. Each list tab gets a Bundle whose "Fragment"
 * key selects its folder, and the tab host creates the fragments through this fragment's child
 * fragment manager. Once all tabs are added, their title views are looked up by position and given
 * one shared text size.
 */
package com.cyveza;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

public class MainFileListViewEntry extends Fragment {

    View mView;

    static FragmentTabHost mTabHost;
    public static MainFileListViewEntry activity;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Locks the screen to portrait. requireNonNull throws if the fragment is not attached to
        // an activity.
        activity = this;
        Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        mView = inflater.inflate(R.layout.activity_filelistview1, container, false);
        mTabHost = (FragmentTabHost) mView.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call. The child fragment manager is used because the
        // tab fragments live inside this fragment.
        mTabHost.setup(this.getContext(), getChildFragmentManager(), android.R.id.tabcontent);

        // TabHost에 탭을 추가
        // 최초로 탭을 추가할 때는 프래그먼트가 존재하지 않으므로 부모 프래그먼트의 자식 프래그먼트 매니저 getChildFragmentManager를 사용
        Intent intent = new Intent().setClass(this.getContext(), MainFileListView2.class);
        String strNormal = this.getResources().getString(R.string.tab_normal);
        String strEvent = this.getResources().getString(R.string.tab_event);
        String strPark = this.getResources().getString(R.string.tab_park);
        String strPhoto = this.getResources().getString(R.string.tab_photo);
        String strSdrive = this.getResources().getString(R.string.tab_sdrive);

        Bundle dSdrive = new Bundle();
        dSdrive.putString("Fragment", "SDrive");
        // SDrive is added first, so it is child index 0 when the titles are looked up below.
        mTabHost.addTab(mTabHost.newTabSpec(strSdrive).setIndicator(strSdrive, ContextCompat.getDrawable(this.getContext(), android.R.drawable.ic_menu_edit)).setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), MainFileListView2.class, dSdrive);

        Bundle dNormal = new Bundle();
        dNormal.putString("Fragment", "normal");
        Intent intentNormal = new Intent().setClass(this.getContext(), MainFileListView2.class);
        mTabHost.addTab(mTabHost.newTabSpec(strNormal).setIndicator(strNormal, ContextCompat.getDrawable(this.getContext(), android.R.drawable.ic_menu_agenda)).setContent(intentNormal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), MainFileListView2.class, dNormal);

        Bundle dEvent = new Bundle();
        dEvent.putString("Fragment", "event");
        Intent intentEvent = new Intent().setClass(this.getContext(), MainFileListView2.class);
        mTabHost.addTab(mTabHost.newTabSpec(strEvent).setIndicator(strEvent, ContextCompat.getDrawable(this.getContext(), android.R.drawable.ic_menu_edit)).setContent(intentEvent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), MainFileListView2.class, dEvent);

        Bundle dPark = new Bundle();
        dPark.putString("Fragment", "park");
        Intent intentPark = new Intent().setClass(this.getContext(), MainFileListView2.class);
        mTabHost.addTab(mTabHost.newTabSpec(strPark).setIndicator(strPark, ContextCompat.getDrawable(this.getContext(), android.R.drawable.ic_menu_edit)).setContent(intentPark.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), MainFileListView2.class, dPark);

        Intent intent2 = new Intent().setClass(this.getContext(), MainFileListViewPhoto.class);
        // The photo tab gets no arguments.
        mTabHost.addTab(mTabHost.newTabSpec(strPhoto).setIndicator(strPhoto, ContextCompat.getDrawable(this.getContext(), android.R.drawable.ic_menu_edit)).setContent(intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), MainFileListViewPhoto.class, null);

        // Child indices follow the order of the addTab calls: SDrive, normal, event, park, photo.
        // Adding, removing or reordering a tab means updating these indices.
        TextView textSDrive = mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        TextView textNormal = mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        TextView textEvent = mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
        TextView textPark = mTabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
        TextView textPhoto = mTabHost.getTabWidget().getChildAt(4).findViewById(android.R.id.title);

        // A single dimension resource sets the text size of all five tab titles.
        float fontSize = this.getResources().getDimension(R.dimen.main_black_tab_text_size);
        textNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textEvent.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textSDrive.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
