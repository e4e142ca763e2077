/*
 * Shows a person's biography and a horizontal strip of their photos inside a pull-to-refresh
 * layout. The arguments built by newInstance seed the id, name and biography. onActivityCreated
 * reads them and calls initViews, which binds the views and starts loadData. loadData fires two
 * independent TMDb requests, one for the person and one for images. Each callback updates the
 * shared biography or pictures field and calls updateViews, and also posts its result on the
 * default EventBus as PersonEvent or PicturesEvent. The loading flag is cleared only by the images
 * callback, so the spinner follows that request.
 */
package com.dordabex.seriesmate.people;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.Person;
import com.dordabex.apihelper.api.tmdb.entities.ProfilePicture;
import com.dordabex.seriesmate.BaseFragment;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.adapters.PhotoAdapter;
import com.dordabex.seriesmate.event.PersonEvent;
import com.dordabex.seriesmate.event.PicturesEvent;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class BioFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private TextView detailsView;
    private View detailsContainer;

    /**
     * Stays 0 when the arguments have no id, and loadData sends whatever value it holds.
     */
    private long personId;
    private String personName;
    /**
     * Starts from the argument text so a biography can show before the network answers. A
     * successful person request replaces it.
     */
    private String biography;
    /**
     * Starts empty and is only replaced by a non-null result, so the isEmpty checks in updateViews
     * need no null guard.
     */
    private List<ProfilePicture> pictures = new ArrayList<>();

    private TextView noResultsView;
    private SwipeRefreshLayout refreshLayout;
    private PhotoAdapter photosAdapter;

    /**
     * True from the start of loadData until the images callback runs. The person callback leaves
     * it unchanged.
     */
    private boolean loading = false;

    /**
     * Reads the id, description and title arguments before initViews, because initViews passes
     * personName to the photo adapter and loadData uses personId. Nothing is bound or loaded while
     * activity is null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("id")) {
                    // The cast to long needs the stored object to be a Long, as putSerializable of
                    // the person id leaves it.
                    personId = (long) bundle.get("id");
                }
                if (bundle.containsKey("description")) {
                    biography = (String) bundle.get("description");
                }
                if (bundle.containsKey("title")) {
                    personName = (String) bundle.get("title");
                }
            }
            initViews();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bio_fragment, container, false);
    }

    /**
     * Binds every view that updateViews touches and only then calls loadData, so updateViews never
     * runs against unbound fields.
     */
    private void initViews() {
        // Without an inflated view there is nothing to bind, and no request is sent.
        if (view == null) return;

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        noResultsView = (TextView) view.findViewById(R.id.no_results);
        detailsContainer = view.findViewById(R.id.content_view_details);
        // The AMOLED theme turns the details background pure black.
        if(PreferenceUtils.isAmoledTheme(activity)) {
            if (detailsContainer != null) {
                detailsContainer.setBackgroundColor(Color.BLACK);
            }
        }
        detailsView = (TextView) view.findViewById(R.id.tv_details);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ThemeColorUtils.getPrimaryColor(activity));

        RecyclerView photosRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_photos);
        photosRecycler.setHasFixedSize(true);
        photosRecycler.setNestedScrollingEnabled(false);
        photosAdapter = new PhotoAdapter(activity, personName);
        // A span count of 1 with HORIZONTAL orientation gives a single row that scrolls sideways.
        photosRecycler.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false));
        photosRecycler.setAdapter(photosAdapter);

        // The first load starts as soon as the views are bound; later loads come from onRefresh.
        loadData();
    }

    /**
     * Starts both requests without waiting for either. Their callbacks can arrive in any order,
     * and each one ends in updateViews so the screen reflects whatever has arrived so far.
     */
    private void loadData() {
        loading = true;
        // Called with loading already true, so the spinner shows along with any biography known
        // from the arguments.
        updateViews();

        TmdbApi.getInstance().getPerson(personId, new TmdbApi.ApiResultCallback<Person>() {
            @Override
            public void onResult(Response response, boolean success, Person result) {
                // On failure the earlier biography is kept, so the argument text stays on screen.
                if (success && result != null) {
                    // PeopleProfileActivity subscribes to this and rebinds age and birthplace from
                    // the full Person.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PersonEvent(result));
                    biography = result.getBiography();
                }
                updateViews();
            }
        });

        TmdbApi.getInstance().getPersonImages(personId, new TmdbApi.ApiResultCallback<List<ProfilePicture>>() {
            @Override
            public void onResult(Response response, boolean success, List<ProfilePicture> result) {
                // Cleared whatever the outcome, so a failed image request still stops the spinner.
                // If the person call is still pending, its later updateViews takes the not-loading
                // branches.
                loading = false;
                if (success && result != null) {
                    // The same list reference goes to the event and to the adapter.
                    pictures = result;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PicturesEvent(pictures));
                    refreshPhotos();
                }
                updateViews();
            }
        });
    }

    /**
     * Builds the arguments that onActivityCreated reads: the keys id, description and title carry
     * the person's id, biography and name.
     */
    public static Fragment newInstance(Person person) {
        Fragment fragment = new BioFragment();

        Bundle args = new Bundle();
        args.putSerializable("id", person.getId());
        args.putSerializable("description", person.getBiography());
        args.putSerializable("title", person.getName());

        fragment.setArguments(args);
        return fragment;
    }

    private void refreshPhotos() {
        photosAdapter.setPictures(pictures);
    }

    /**
     * Chooses one of three states. While loading, it hides details only if neither text nor photos
     * are known yet, otherwise shows them, and turns the spinner on. When loading has ended with
     * nothing known, it shows a no-results or offline message. Otherwise it shows the details and
     * stops the spinner.
     */
    private void updateViews() {
        if (loading) {
            if (TextUtils.isEmpty(biography) && pictures.isEmpty()) {
                detailsContainer.setVisibility(View.GONE);
            } else {
                // Photos alone still make the container visible; the text view is only filled when
                // a biography exists.
                if (!TextUtils.isEmpty(biography))
                    detailsView.setText(UiUtils.fromHtmlText(biography));
                detailsContainer.setVisibility(View.VISIBLE);
            }
            noResultsView.setVisibility(View.GONE);
            // Here and in both other branches, the spinner state is set through a Runnable posted
            // to the layout rather than set directly.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        } else if (TextUtils.isEmpty(biography) && pictures.isEmpty()) {
            // Reached only after loading ends with an empty biography and no pictures.
            detailsContainer.setVisibility(View.GONE);
            // The message depends on connectivity at this moment: without a network it shows
            // error_internet, otherwise no_results.
            if (UiUtils.isNetworkAvailable(activity)) {
                noResultsView.setText(activity.getString(R.string.no_results));
            } else {
                noResultsView.setText(activity.getString(R.string.error_internet));
            }
            noResultsView.setVisibility(View.VISIBLE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            if (!TextUtils.isEmpty(biography))
                detailsView.setText(UiUtils.fromHtmlText(biography));
            detailsContainer.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }

    }

    /**
     * A pull-to-refresh reruns both requests. Biography and pictures keep their old values until
     * new results arrive, so the loading state shows the cached content.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

}
