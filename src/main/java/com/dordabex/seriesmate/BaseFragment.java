package com.dordabex.seriesmate;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dordabex.seriesmate.utils.PreferenceUtils;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.NoSubscriberEvent;

/**
 * Base fragment that opens a Realm instance and hooks into the event bus once its activity exists.
 * It releases both in onDestroy.
 */
public class BaseFragment extends Fragment {
    protected final String logTag = this.getClass().getSimpleName();
    protected Realm realm;
    protected FragmentActivity activity;
    protected View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Register this fragment on the event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Open the default Realm instance
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }

        activity = getActivity();

        // Keep a reference to the fragment's root view
        view = getView();

        // Added option to set background to pure black for Amoled mode
        if (PreferenceUtils.isAmoledTheme(SeriesMateApp.getAppContext())) {
            // The preference is read through the app context. The early return only skips the
            // recoloring, since registration and realm above are already done.
            if (view == null) {
                return; // return if null
            }
            // Each view is optional, so a layout lacking any of these ids keeps that part
            // unchanged.
            View bgContent = view.findViewById(R.id.bg_content);
            View refreshLayout = view.findViewById(R.id.refresh_layout);
            View noResults = view.findViewById(R.id.no_results_wrapper);
            if (bgContent != null) bgContent.setBackgroundColor(Color.BLACK);
            if (refreshLayout != null) refreshLayout.setBackgroundColor(Color.BLACK);
            if (noResults != null) noResults.setBackgroundColor(Color.BLACK);
        }

    } // end onActivityCreated

    // To not leak memory of fragment
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // realm is null if onActivityCreated never ran for this fragment.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    } // end onDestroy

    // Empty subscriber so this fragment always has one to register
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(NoSubscriberEvent event){
    }

}
