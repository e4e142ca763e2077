/*
 * Builds the overview tab of a show's profile. It shows a grid of info rows, a ratings card, a
 * horizontal episode strip with filter chips, a more-options card, and rows of similar shows and
 * trailers. onActivityCreated reads the show from the base class, seeds the two filters and calls
 * setupViews, which wires the lists and then loads info, episodes, options and chips. Similar
 * shows, trailers and OMDB ratings arrive later through network callbacks that move back to the UI
 * thread. The Realm-backed show, the realm and the episode adapter are shared across methods,
 * which re-check that the show is still valid; EventBus events on the main thread refresh the
 * episode strip and options card after sync or progress changes.
 */
package com.dordabex.seriesmate.seriesprofile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.omdb.OmdbApi;
import com.dordabex.apihelper.api.omdb.entities.OmdbItem;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.Video;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.adapters.RecyclerViewAllItemsAdapter;
import com.dordabex.seriesmate.adapters.RefreshCallback;
import com.dordabex.seriesmate.adapters.TrailerAdapter;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ItemEvent;
import com.dordabex.seriesmate.event.ProgressDataEvent;
import com.dordabex.seriesmate.event.ProgressUpdateEvent;
import com.dordabex.seriesmate.event.ResumeEvent;
import com.dordabex.seriesmate.fragment.BaseShowProfileFragment;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.components.gravity.ListGravityHelper;
import com.dordabex.seriesmate.model.ListActionItem;
import com.dordabex.seriesmate.model.ListActionItem.ActionType;
import com.dordabex.seriesmate.model.ListItem;
import com.dordabex.seriesmate.rating.RatingDialog;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.sync.callback.ValueListener;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThreadUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;
import io.realm.Sort;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import retrofit2.Response;

public class ShowOverviewFragment extends BaseShowProfileFragment {
	/**
	 * Tint for filter chips and external-site pages; it is filled only from the value passed to
	 * setPosition, so it stays 0 until that call.
	 */
	private int accentColor;
	private Show show;
	private RecyclerView infoList;
	private ShowInfoAdapter infoAdapter;
	private RecyclerView.LayoutManager infoLayoutManager;
	private RecyclerView similarList;
	private RecyclerViewAllItemsAdapter similarAdapter;
	private RecyclerView.LayoutManager similarLayoutManager;

	private RecyclerView videoList;
	private TrailerAdapter videoAdapter;
	private RecyclerView.LayoutManager videoLayoutManager;
	private RecyclerView episodeList;
	private RecyclerViewAllItemsAdapter episodeAdapter;
	private RecyclerView.LayoutManager episodeLayoutManager;
	private LinearLayout filterWrapper;
	private HorizontalScrollView filterScroll;
	/**
	 * Chips are built in this order; onActivityCreated fills it before setupViews so bindFilters
	 * has chips to build, and when it is empty the chip row is hidden.
	 */
	private List<OverviewFilter> filters = new ArrayList<>();

	/**
	 * Set as soon as the delayed request is scheduled, so later calls to loadSimilarShows do
	 * nothing for the life of this fragment instance.
	 */
	private boolean similarRequested;
	/**
	 * Same one-shot guard as similarRequested, for the trailer request.
	 */
	private boolean videosRequested;
	/**
	 * Decides where scrollToNextEpisode moves the episode strip; onActivityCreated sets it to
	 * NEXT_TO_WATCH, and a chip click replaces it.
	 */
	private OverviewFilter selectedFilter;

	/**
	 * Episode strip filters, each tied to the string resource shown on its chip.
	 */
	public enum OverviewFilter {
		NEXT_TO_WATCH(R.string.next_to_watch), RECENTLY_AIRED(R.string.recently_aired);
		private int labelResId;

		OverviewFilter(int labelResId) {
			this.labelResId = labelResId;
		}

		/**
		 * Returns the stored resource id when it is positive, otherwise 0.
		 */
		public int getLabelResId() {
			if (labelResId > 0) {
				return labelResId;
			}
			return 0;
		}

		/**
		 * Maps a chip's displayed text back to its filter by comparing it with the localized
		 * labels; any other text, including null, gives null, which the chip click handler
		 * ignores.
		 */
		public static OverviewFilter fromTitle(Context context, String title) {
			if (context.getString(R.string.next_to_watch).equals(title)) {
				return NEXT_TO_WATCH;
			} else if (context.getString(R.string.recently_aired).equals(title)) {
				return RECENTLY_AIRED;
			}
			return null;
		}
	}


	/**
	 * Load OMDB ratings and votes
	 */
	private void loadOmdbRatings() {
		// Runs only when the show has an IMDb id; the parsed values are written inside a Realm
		// transaction, and the card is rebound afterward.
		if (show != null && show.isValid() && !TextUtils.isEmpty(show.getIds().getImdb())) {
			OmdbApi.getInstance().getShow(show.getIds().getImdb(), new OmdbApi.ApiResultCallback<OmdbItem>() {
				@Override
				public void onResult(Response response, boolean isValidResult, final OmdbItem item) {
					if (isValidResult) {
						realm.executeTransaction(new Realm.Transaction() {
							@Override
							public void execute(Realm realm) {
								try {
									// OMDB's "N/A" is skipped, so the stored value stays. Votes
									// such as "12,345" lose their commas and parse to 12345. Parse
									// errors are swallowed, so a bad vote count after a good
									// rating still keeps the rating.
									if (!item.getImdbRating().equalsIgnoreCase("N/A")) {
										show.setImdbRating(Double.parseDouble(item.getImdbRating()));
									}
									if (!item.getImdbVote().equalsIgnoreCase("N/A")) {
										show.setImdbvotes(Integer.parseInt(item.getImdbVote().replace(",", "")));
									}
								} catch (Exception ignored) {
								}
							}
						});

						// Rebinding after the transaction lets the IMDb row pick up the new
						// values; a positive rating makes the row and card visible.
						updateRatingsCard();
					}
				}
			});
		}
	}

	/**
	 * Loads the similar shows list
	 */
	private void loadSimilarShows() {
		// The flag is set before the delay, so repeated calls within that second do not schedule a
		// second request; a show without a Trakt id never requests.
		if (!similarRequested && show.isValid() && show.getIds().getTrakt() > 0) {
			similarRequested = true;
			// One-second delay; the runnable re-checks the activity and the show's validity
			// because either may be gone by the time it runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity != null && show != null && show.isValid())
						TraktApi.getInstance().getSimilarShows(show, new TraktApi.ApiResultCallback<List<Show>>() {
							@Override
							public void onResult(Response response, boolean isValidResult, List<Show> data) {
								// Only a valid, non-empty result is shown; otherwise the section
								// keeps whatever visibility its layout gives it.
								if (isValidResult && !data.isEmpty()) {
									showSimilarShows(new ArrayList<TraktItem>(data));
								}
							}
						});
				}
			}, 1000);

		}
	}

	/**
	 * Load videos (trailers etc.) from TMDB
	 */
	private void loadVideos() {
		// Same one-shot, delayed pattern as loadSimilarShows, keyed on the TMDB id instead.
		if (!videosRequested && show.isValid() && show.getIds().getTmdb() > 0) {
			videosRequested = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity != null && show != null && show.isValid())
						TmdbApi.getInstance().getShowVideos(String.valueOf(show.getIds().getTmdb()), new TmdbApi.ApiResultCallback<List<Video>>() {
							@Override
							public void onResult(Response response, boolean isValidResult, List<Video> data) {
								if (isValidResult && !data.isEmpty()) {
									showVideos(data);
								}
							}
						});
				}
			}, 1000);
		}
	}

	/**
	 * Takes no arguments; the show is read later from the base class in onActivityCreated.
	 */
	public static Fragment newInstance() {
		return new ShowOverviewFragment();
	}


	/**
	 * itemId is used as an index into menuItems. The menus give each item its sort order as its
	 * id, and that sort order is the list size when the item was added, so with two entries id 0
	 * is the first action and id 1 the second.
	 */
	private void handleListAction(ArrayList<ListActionItem> menuItems, int itemId) {
		ActionType action = menuItems.get(itemId).getAction();

		// WATCHEDLIST and WATCH_ALL both add the whole show's history, and COLLECTION and
		// COLLECT_ALL both add it to the collection; any other action is ignored.
		switch (action) {
			case WATCHEDLIST:
				TraktSync.exportShowHistory(activity, realm, show, TraktApi.SyncType.ADD, null);
				break;
			case WATCH_ALL:
				TraktSync.exportShowHistory(activity, realm, show, TraktApi.SyncType.ADD, null);
				break;
			case WATCH_NONE:
				TraktSync.exportShowHistory(activity, realm, show, TraktApi.SyncType.REMOVE, null);
				break;
			case WATCHLIST:
				TraktSync.toggleShowWatchlist(activity, realm, show, null);
				break;
			case COLLECTION:
				TraktSync.exportShowCollection(activity, realm, show, TraktApi.SyncType.ADD, null);
				break;
			case COLLECT_ALL: //Add to collection
				TraktSync.exportShowCollection(activity, realm, show, TraktApi.SyncType.ADD, null);
				break;
			case COLLECT_NONE: //Remove from Collection
				TraktSync.exportShowCollection(activity, realm, show, TraktApi.SyncType.REMOVE, null);
				break;
			case RATED:
				RatingDialog.showRatingDialogForShow(activity, realm, show, null);
				break;
			default:
				break;
		}
	}

	private void setupViews() {
		if (view == null) {
			return;
		}
		// Nested scrolling is turned off and touch-mode focus disabled on each list, so these
		// lists do not take focus.
		infoList = (RecyclerView) view.findViewById(R.id.recycler_view_info);
		infoList.clearFocus();
		infoList.setFocusableInTouchMode(false);

		similarList = (RecyclerView) view.findViewById(R.id.recycler_view_similar);
		similarList.setNestedScrollingEnabled(false);
		similarList.clearFocus();
		similarList.setFocusableInTouchMode(false);

		videoList = (RecyclerView) view.findViewById(R.id.recycler_view_videos);
		videoList.setNestedScrollingEnabled(false);
		videoList.clearFocus();
		videoList.setFocusableInTouchMode(false);

		// The column count for the info grid comes from integer resources chosen by the current
		// orientation.
		int columns;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columns = activity.getResources().getInteger(R.integer.number_columns_land);
		} else {
			columns = activity.getResources().getInteger(R.integer.number_columns);
		}
		infoLayoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
		infoList.setHasFixedSize(true);
		infoAdapter = new ShowInfoAdapter(activity);
		infoList.setLayoutManager(infoLayoutManager);
		infoList.setAdapter(infoAdapter);
		infoList.setEnabled(false);
		infoLayoutManager.setAutoMeasureEnabled (true);
		infoList.setNestedScrollingEnabled(false);

		filterScroll = (HorizontalScrollView) view.findViewById(R.id.sv_filter_wrapper);
		filterWrapper = (LinearLayout) view.findViewById(R.id.filter_wrapper);
		episodeList = (RecyclerView) view.findViewById(R.id.recycler_view_episodes);
		episodeList.clearFocus();
		episodeList.setFocusableInTouchMode(false);
		episodeLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
		episodeList.setHasFixedSize(true);
		// The episode adapter gets no refresh callback and receives the info grid's layout manager
		// rather than its own horizontal one.
		episodeAdapter = new RecyclerViewAllItemsAdapter(activity, episodeList, infoLayoutManager, realm, null);
		episodeList.setLayoutManager(episodeLayoutManager);
		episodeList.setAdapter(episodeAdapter);
		episodeList.setEnabled(false);
		episodeLayoutManager.setAutoMeasureEnabled(true);
		episodeList.setNestedScrollingEnabled(false);
		new ListGravityHelper(Gravity.START).attachTo(episodeList);
		if (PreferenceUtils.isAmoledTheme(activity)) {
			filterScroll.setBackgroundColor(Color.BLACK);
		}
		// The adapters above must exist before these loaders use them; loadInfo also starts the
		// delayed similar-show and trailer requests.
		loadInfo();
		loadEpisodes();
		bindMoreOptions();
		bindFilters();
		UiUtils.showNativeAd(view.findViewById(R.id.adNativeView));
	}

	/**
	 * Binds IMDB rating and Votes
	 */
	private boolean bindImdbRating() {
		// Returns true only when a positive IMDb rating was bound. A zero rating hides the row,
		// and a missing wrapper or an invalid show leaves it untouched. Votes are formatted with
		// the default locale's grouping, for example 12345 becomes "12,345" in English.
		final View wrapper = view.findViewById(R.id.ll_imdb_wrapper);
		if (activity != null && wrapper != null && show != null && show.isValid()) {
			if (show.getImdbRating() > 0D) {
				TextView ratingText = (TextView) wrapper.findViewById(R.id.tv_imdb_text1);
				TextView votes = (TextView) wrapper.findViewById(R.id.tv_imdb_text2);
				ratingText.setText(String.valueOf(show.getImdbRating()));
				votes.setText(NumberFormat.getIntegerInstance().format(show.getImdbvotes()) + " " + activity.getString(R.string.votes));
				wrapper.setVisibility(View.VISIBLE);
				wrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentFactory.openItemExternalSite(activity, show, IntentFactory.ExternalSite.IMDB, accentColor);
					}
				});
				return true;
			} else {
				wrapper.setVisibility(View.GONE);
			}
		}
		return false;
	}

	/**
	 * Binds item info, such as network, overview, genre, runtime
	 */
	private void loadInfo() {
		if (activity != null) {
			loadSimilarShows();
			loadVideos();

			// Info rows are built on the calling thread, then the ratings card and adapter are
			// updated on the UI thread; OMDB loading starts only after the card shows the stored
			// ratings.
			final List<ListItem> infoItems = buildInfoItems();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateRatingsCard();
					infoAdapter.setItems(infoItems);
					loadOmdbRatings();
				}
			});
		}
	}


	/**
	 * Load the episode list of this show
	 */
	private void loadEpisodes() {
		// An invalid show returns before touching the views, leaving the strip's visibility as it
		// was.
		if (activity == null || show == null || !show.isValid()) {
			return;
		}
		// Shows not in the library get no episode strip or filter chips.
		if (!UiUtils.isInLibrary(show)) {
			episodeList.setVisibility(View.GONE);
			filterScroll.setVisibility(View.GONE);
			return;
		}
		// Setup episode list
		List<TraktItem> episodes = DatabaseManager.getInstance().getShowEpisodes(realm, show, Sort.ASCENDING);

		if (!episodes.isEmpty()) {
			episodeAdapter.setItemsForShow(show, episodes);
			episodeList.setVisibility(View.VISIBLE);
			filterScroll.setVisibility(View.VISIBLE);

			// Positions the strip according to the selected filter, without animation.
			ThreadUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					scrollToNextEpisode(false);
				}
			});
		} else {
			// With no stored episodes the strip and chips stay hidden; scrollToNextEpisode and the
			// event handlers call loadEpisodes again while the strip is hidden.
			episodeList.setVisibility(View.GONE);
			filterScroll.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds IMDB, TMDB and Trakt ratings and votes
	 */
	private void updateRatingsCard() {
		// Each bind call runs before the OR, so all three rows are bound even after an earlier one
		// succeeds; with the operands swapped, short-circuiting would skip the later rows.
		boolean hasRating = bindImdbRating();
		hasRating = bindTraktRating() || hasRating;
		hasRating = bindTmdbRating() || hasRating;

		// The card is only made visible here and is never hidden again by this method.
		if (hasRating && view != null) {
			View ratingsView = view.findViewById(R.id.cardViewRatings);
			ratingsView.setVisibility(View.VISIBLE);
			if (PreferenceUtils.isAmoledTheme(activity)) {
				ratingsView.setBackgroundColor(Color.BLACK);
			}

		}
	}

	/**
	 * Binds the "more options" card
	 */
	private void bindMoreOptions() {
		// Runs again after every progress, data-source and sync event, so it also refreshes the
		// card, not just its first setup; a closed realm stops it.
		if (activity == null || view == null || show == null || !show.isValid() || realm.isClosed()) {
			return;
		}
		final View moreOptionsView = view.findViewById(R.id.shows_more_options_wrapper);
		TextView historyText = (TextView) moreOptionsView.findViewById(R.id.tv_add_history);
		TextView collectionText = (TextView) moreOptionsView.findViewById(R.id.tv_add_collection);
		final View rateView = moreOptionsView.findViewById(R.id.ll_rate);
		View watchedView = moreOptionsView.findViewById(R.id.ll_add_history);
		final View collectionView = moreOptionsView.findViewById(R.id.ll_add_collection);
		ImageView mRateIcon = (ImageView) moreOptionsView.findViewById(R.id.iv_rate);

		final View watchlistView = moreOptionsView.findViewById(R.id.ll_watchlist);

		// Percentages are truncated by the int cast, so 66.7 shows as "66%".
		String watched = (int) show.getPercentageWatched() + "%";
		String collected = (int) show.getPercentageCollected() + "%";
		historyText.setText(activity.getString(R.string.all_progress_watched, watched));
		collectionText.setText(activity.getString(R.string.all_progress_collected, collected));

		// The watchlist row is shown only while the show is in the watchlist.
		watchlistView.setVisibility(show.isInWatchlist() ? View.VISIBLE : View.GONE);

		if (PreferenceUtils.isAmoledTheme(activity)) {
			moreOptionsView.setBackgroundColor(Color.BLACK);
		}
		// The rate icon takes the rated color when the show is a favorite and the gray icon color
		// otherwise, both resolved from theme attributes.
		mRateIcon.setColorFilter(ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, show.isInFavorites() ? R.attr.selectedRatedIconColor : R.attr.grayIconColor)));

		watchlistView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TraktSync.toggleShowWatchlist(activity, realm, show, new ValueListener() {
					@Override
					public void onValueChanged(boolean newValue) {
						// A true new value hides the watchlist row and false shows it again.
						watchlistView.setVisibility(newValue ? View.GONE : View.VISIBLE);
					}
				});
			}
		});

		rateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RatingDialog.showRatingDialogForShow(activity, realm, show, null);
			}
		});

		// The watched and collected rows open popup menus whose choices depend on the current
		// percentages.
		watchedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWatchMenu(v);
			}
		});

		collectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCollectMenu(v);
			}
		});
	}


	/**
	 * Shows the similar shows list
	 *
	 * @param items the list of similar shows
	 */
	private void showSimilarShows(final List<TraktItem> items) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Validity is re-checked on the UI thread; an empty list or invalid show hides
					// the title and the list.
					if (!items.isEmpty() && show != null && show.isValid()) {
						TextView titleView = ((TextView) view.findViewById(R.id.tv_similar_shows));
						if (titleView != null) {
							String title = String.format(Locale.getDefault(), activity.getString(R.string.check_out_similar_show), show.getTitle());
							titleView.setText(title);
							titleView.setVisibility(View.VISIBLE);
						}
						similarList.setVisibility(View.VISIBLE);
						similarList.setHasFixedSize(true);

						// The layout manager and adapter are created on the first result and
						// reused; later results only replace the items. A span of 1 with
						// horizontal orientation gives a single scrolling row.
						if (similarLayoutManager == null) {
							similarLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
							similarList.setLayoutManager(similarLayoutManager);
						}
						if (similarAdapter == null) {
							similarAdapter = new RecyclerViewAllItemsAdapter(activity, similarList, infoLayoutManager, realm, new RefreshCallback() {
								@Override
								public void onRefresh() {
									loadSimilarShows();
								}
							});

							similarList.setAdapter(similarAdapter);
							similarAdapter.setCategory(TraktItemsFragment.ListSource.POPULAR);
						}

						new ListGravityHelper(Gravity.START).attachTo(similarList);

						similarAdapter.setItems(items);
					} else {
						view.findViewById(R.id.tv_similar_shows).setVisibility(View.GONE);
						similarList.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Binds TMDB rating
	 */
	private boolean bindTmdbRating() {
		// Returns true when a positive TMDB rating is shown as a percentage: 8.47 times 10 is
		// 84.7, which "%.0f" rounds to " 85%", with a leading space.
		final View wrapper = view.findViewById(R.id.ll_tmdb_wrapper);
		if (activity != null && wrapper != null && show != null && show.isValid()) {
			if (show.getTmdbRating() > 0D) {
				TextView ratingText = (TextView) wrapper.findViewById(R.id.tv_tmdb_text1);
				ratingText.setText(" " + String.format(Locale.getDefault(), "%.0f", show.getTmdbRating() * 10) + "%");
				wrapper.setVisibility(View.VISIBLE);
				wrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentFactory.openItemExternalSite(activity, show, IntentFactory.ExternalSite.TMDB, accentColor);
					}
				});
				return true;
			} else {
				wrapper.setVisibility(View.GONE);
			}

		}
		return false;
	}

	/**
	 * The chips are rebuilt from scratch on each call; setPosition calls this again so the tints
	 * follow the new accent color.
	 */
	private void bindFilters() {
		if (filterWrapper == null) {
			return;
		}

		if (filters.isEmpty()) {
			filterWrapper.setVisibility(View.GONE);
		} else {
			filterWrapper.removeAllViews();
			filterWrapper.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (OverviewFilter filter : filters) {

				// States are matched in order: the first entry catches any chip that is not
				// selected, and the empty set matches everything else, so selected chips get the
				// full accent.
				final int[][] states = new int[][]{
						new int[]{-android.R.attr.state_selected}, // unselected
						new int[]{}  // default
				};
				final int[] colors = new int[]{
						ColorUtils.setAlphaComponent(accentColor, PreferenceUtils.isWhiteTheme(activity) ? 200 : 30),
						accentColor};
				ColorStateList colorStateList = new ColorStateList(states, colors);

				final AppCompatTextView filterView = (AppCompatTextView) inflater.inflate(R.layout.top_filter, filterWrapper, false);
				filterView.setSupportBackgroundTintList(colorStateList);
				filterView.setText(activity.getString(filter.getLabelResId()));
				// Selection is restored from selectedFilter, so a rebuild keeps the current chip
				// highlighted and bold.
				filterView.setSelected(filter == selectedFilter);
				filterView.setTypeface(filterView.getTypeface(), filterView.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
				filterWrapper.addView(filterView);

				filterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						// Single selection: every chip is cleared and set back to the default
						// typeface before the clicked one is bolded.
						for (int i = 0; i < filterWrapper.getChildCount(); i++) {
							View child = filterWrapper.getChildAt(i);
							child.setSelected(false);
							if (child instanceof TextView) {
								((TextView) child).setTypeface(Typeface.DEFAULT);
							}
						}

						clickedView.setSelected(true);
						if (clickedView instanceof TextView) {
							TextView v = (TextView) clickedView;
							v.setTypeface(v.getTypeface(), Typeface.BOLD);
						}
						if (clickedView instanceof TextView) {
							String filterName = ((TextView) clickedView).getText().toString();
							OverviewFilter activeFilter = OverviewFilter.fromTitle(activity, filterName);
							// The strip scrolls only when the filter actually changes; clicking
							// the already selected chip only restyles it.
							if (activeFilter != selectedFilter && activeFilter != null) {
								selectedFilter = activeFilter;
								scrollToNextEpisode(false);
							}
						}
					}
				});

			}

		}
	}

	/**
	 * Binds Trakt rating
	 */
	private boolean bindTraktRating() {
		// Same as bindTmdbRating for the Trakt rating: a value of 8.47 shows as " 85%", and a zero
		// rating hides the row.
		final View wrapper = view.findViewById(R.id.ll_trakt_wrapper);
		if (activity != null && wrapper != null && show != null && show.isValid()) {
			if (show.getRating() > 0D) {
				TextView ratingText = (TextView) wrapper.findViewById(R.id.tv_trakt_text1);
				ratingText.setText(" " + String.format(Locale.getDefault(), "%.0f", show.getRating() * 10) + "%");
				wrapper.setVisibility(View.VISIBLE);
				wrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentFactory.openItemExternalSite(activity, show, IntentFactory.ExternalSite.TRAKT, accentColor);
					}
				});
				return true;
			} else {
				wrapper.setVisibility(View.GONE);
			}
		}
		return false;
	}

	/**
	 * Shows the trailer list
	 *
	 * @param videos List of video items
	 */
	private void showVideos(final List<Video> videos) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!videos.isEmpty() && show != null && show.isValid()) {
						// Validity is re-checked on the UI thread; an empty list or invalid show
						// hides the title and the list.
						TextView titleView = (TextView) view.findViewById(R.id.tv_videos);
						if (titleView != null) {
							titleView.setVisibility(View.VISIBLE);
						}
						videoList.setVisibility(View.VISIBLE);
						videoList.setHasFixedSize(true);
						// The layout manager and adapter are created on the first result and
						// reused; later results only replace the videos.
						if (videoLayoutManager == null) {
							videoLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
							videoList.setLayoutManager(videoLayoutManager);
						}
						if (videoAdapter == null) {
							videoAdapter = new TrailerAdapter(activity);
							videoList.setAdapter(videoAdapter);
						}
						new ListGravityHelper(Gravity.START).attachTo(videoList);

						videoAdapter.setVideos(videos);
					} else {
						view.findViewById(R.id.tv_videos).setVisibility(View.GONE);
						videoList.setVisibility(View.GONE);
					}
				}
			});
		}
	}


	/**
	 * Creates a list of info items (title-subtitle pairs)
	 */
	private List<ListItem> buildInfoItems() {
		// Rows are added in a fixed order, each only when its value is present, so an invalid show
		// gives an empty list.
		List<ListItem> items = new ArrayList<>();
		if (show != null && show.isValid()) {
			String status = UiUtils.getStatusText(activity, show.getStatus());
			if (!TextUtils.isEmpty(status)) {
				items.add(createInfoItem(activity.getString(R.string.info_status), status));
			}

			if (!TextUtils.isEmpty(show.getNetwork())) {
				items.add(createInfoItem(activity.getString(R.string.info_network), show.getNetwork()));
			}

			if (!TextUtils.isEmpty(show.getFirstAired())) {
				try {
					// The premiere date is parsed, then converted using the show's air time; any
					// failure drops only this row.
					BaseDateTime dateTime = DateTimeUtils.parseDate(show.getFirstAired());
					DateTime localDateTime = DateTimeUtils.getAirDateTime(show, dateTime.getMillis());
					items.add(createInfoItem(activity.getString(R.string.info_premiered), DateTimeUtils.formatDate(localDateTime)));
				} catch (Exception ignored) {
				}
			}

			String genres = UiUtils.formatGenreNames(show);
			if (!TextUtils.isEmpty(genres)) {
				items.add(createInfoItem(activity.getString(R.string.info_genres), genres));
			}

			// Runtime 95 gives 1 hour and 35 minutes, shown as "1 h 35 min (95 min)" with the
			// label strings. Runtime 45 gives 0 hours, so it shows as "45 min".
			if (show.getRuntime() != 0) {
				int minutes = show.getRuntime() % 60;
				int hours = show.getRuntime() / 60;
				String runtime;
				if (hours > 0) {
					runtime = hours + " " + activity.getString(R.string.info_hours_label) + " " +
							minutes + " " + activity.getString(R.string.info_min_label);
					runtime += " (" + show.getRuntime() + " " + activity.getString(R.string.info_min_label) + ")";
				} else {
					runtime = minutes + " " + activity.getString(R.string.info_min_label);
				}
				items.add(createInfoItem(activity.getString(R.string.info_runtime), runtime));
			}

			if (!TextUtils.isEmpty(show.getOverview())) {
				items.add(createInfoItem(activity.getString(R.string.info_overview), show.getOverview()));
			}

			if (!TextUtils.isEmpty(show.getCreators())) {
				items.add(createInfoItem(activity.getString(R.string.info_creator), show.getCreators()));
			}

			if (!TextUtils.isEmpty(show.getCertification())) {
				items.add(createInfoItem(activity.getString(R.string.info_certification), show.getCertification()));
			}

			if (show.getAiredEpisodes() > 0) {
				items.add(createInfoItem(activity.getString(R.string.info_aired_episodes), String.valueOf(show.getAiredEpisodes())));
			}

		}
		return items;
	}

	private ListItem createInfoItem(String title, String subtitle) {
		return new ListItem(title, subtitle);
	}

	/**
	 * Moves the episode strip according to selectedFilter. Progress events pass smooth as true to
	 * animate, while filter changes and the initial load jump.
	 */
	private void scrollToNextEpisode(boolean smooth) {
		if (activity != null && show != null && show.isValid() && !realm.isClosed()) {
			// A hidden strip is reloaded instead; loadEpisodes calls back here once episodes
			// exist, so there is no scroll in this pass.
			if (episodeList.getVisibility() == View.GONE) {
				loadEpisodes();
			} else if (selectedFilter == OverviewFilter.NEXT_TO_WATCH) {
				// The next episode is looked up by watched progress. When none is found, index
				// stays 0 and the strip goes to its start; a negative index from the adapter skips
				// the scroll.
				Episode episode = DatabaseManager.getInstance().getNextEpisode(realm, Values.PROGRESS.WATCHED, show.getPrimaryKey());
				int index = 0;
				if (episode != null) {
					index = episodeAdapter.indexOfItem(episode);
				}

				if (index >= 0) {
					if (smooth) {
						episodeList.smoothScrollToPosition(index);
					} else {
						episodeList.scrollToPosition(index);
					}
					// The whole adapter is redrawn after the scroll.
					episodeAdapter.notifyDataSetChanged();
				}
			} else if (selectedFilter == OverviewFilter.RECENTLY_AIRED) {
				// Uses the adapter's last aired position as the scroll target.
				int index = episodeAdapter.findLastAiredPosition();
				if (smooth) {
					episodeList.smoothScrollToPosition(index);
				} else {
					episodeList.scrollToPosition(index);
				}
				episodeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The int passed in is stored as the accent color, then the chips are rebuilt so their tint
	 * uses it.
	 */
	@Override
	public void setPosition(int position) {
		this.accentColor = position;
		bindFilters();
	}

	public void showCollectMenu(View mRatebutton) {
		final ArrayList<ListActionItem> menuItems = new ArrayList<>();
		final PopupMenu menu = new PopupMenu(activity, mRatebutton);

		// At 0% collected only "collect remaining" appears, at 100% only "remove all", and in
		// between both; each item's sort order is its index, which becomes its menu id.
		if (show.getPercentageCollected() < 100) {
			menuItems.add(new ListActionItem(ActionType.COLLECT_ALL, activity.getString(R.string.collect_remaining), menuItems.size()));
		}
		if (show.getPercentageCollected() > 0) {
			menuItems.add(new ListActionItem(ActionType.COLLECT_NONE, activity.getString(R.string.remove_all), menuItems.size()));
		}

		for (ListActionItem item : menuItems) {
			menu.getMenu().add(0, item.getSortOrder(), 0, item.getName());
		}

		menu.show();
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				handleListAction(menuItems, item.getItemId());

				return true;
			}
		});
	}

	public void showWatchMenu(View mRatebutton) {
		final ArrayList<ListActionItem> menuItems = new ArrayList<>();
		final PopupMenu menu = new PopupMenu(activity, mRatebutton);

		// Same rule for watched progress: below 100% offers "watch remaining", above 0% offers
		// "remove all", and in between both.
		if (show.getPercentageWatched() < 100) {
			menuItems.add(new ListActionItem(ActionType.WATCH_ALL, activity.getString(R.string.watch_remaining), menuItems.size()));
		}
		if (show.getPercentageWatched() > 0) {
			menuItems.add(new ListActionItem(ActionType.WATCH_NONE, activity.getString(R.string.remove_all), menuItems.size()));
		}

		for (ListActionItem item : menuItems) {
			menu.getMenu().add(0, item.getSortOrder(), 0, item.getName());
		}

		menu.show();
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				handleListAction(menuItems, item.getItemId());

				return true;
			}
		});
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Everything depends on a valid show; otherwise no views are set up and the adapters stay
		// null, which the event handlers check for.
		show = getShow();
		if (show != null && show.isValid()) {
			// Cleared first so that a repeated call does not duplicate the chips.
			filters.clear();
			filters.add(OverviewFilter.NEXT_TO_WATCH);
			filters.add(OverviewFilter.RECENTLY_AIRED);
			selectedFilter = OverviewFilter.NEXT_TO_WATCH;
			setupViews();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching, because the fragment machinery adds the returned view to the
		// container.
		return inflater.inflate(R.layout.overview_show_fragment, container, false);
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(DataSourceEvent event) {
		if (episodeAdapter != null) {
			// A watchlist data-source change or a hidden strip causes a full reload from the
			// database; other sources only redraw the existing items.
			if (event.dataSource == Values.DATASOURCE.WATCHLIST || episodeList.getVisibility() == View.GONE) {
				loadEpisodes();
			} else {
				episodeAdapter.notifyDataSetChanged();
			}
		}
		bindMoreOptions();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ProgressUpdateEvent event) {
		// The event is matched by comparing the show's primary key with the event season's name.
		if (show != null && show.isValid() && show.getPrimaryKey().equals(event.season.name)) {
			// Watched progress scrolls smoothly to the next episode; other progress reloads the
			// strip when it is hidden and redraws it otherwise.
			if (event.progress == Values.PROGRESS.WATCHED) {
				scrollToNextEpisode(true);
			} else if (episodeAdapter != null) {
				if (episodeList.getVisibility() == View.GONE) {
					loadEpisodes();
				} else {
					episodeAdapter.notifyDataSetChanged();
				}
			}

			bindMoreOptions();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ProgressDataEvent event) {
		// Same handling as the progress-update event: it matches on the season name, scrolls when
		// the progress is watched, and otherwise reloads or redraws.
		if (show != null && show.isValid() && show.getPrimaryKey().equals(event.season.name)) {
			if (event.progress == Values.PROGRESS.WATCHED) {
				scrollToNextEpisode(true);
			} else if (episodeAdapter != null) {
				if (episodeList.getVisibility() == View.GONE) {
					loadEpisodes();
				} else {
					episodeAdapter.notifyDataSetChanged();
				}
			}

			bindMoreOptions();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ResumeEvent event) {
		if (show != null) {
			// Rebinds the three rating rows from the stored show values.
			updateRatingsCard();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ItemEvent event) {
		// Only a completed sync refreshes the strip and options card; other statuses are ignored.
		if (event.item == TraktUpdaterManager.SyncStatus.COMPLETE) {
			// reload stuff
			if (episodeAdapter != null) {
				if (episodeList.getVisibility() == View.GONE) {
					loadEpisodes();
				} else {
					episodeAdapter.notifyDataSetChanged();
				}
			}
			bindMoreOptions();
		}
	}
}
