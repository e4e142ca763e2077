/*
 * Builds the Intents that open the app's own screens and launches outside targets: web pages,
 * another app, a store listing and the email client. Item-based builders check the runtime type of
 * a TraktItem (Show, Season, Episode, Movie) and pack its identifiers as string-keyed extras, so
 * the keys here must match what each receiving activity reads. External links go through
 * openExternalSite, which composes a URL per site and item type and passes it to openUrl, or shows
 * a snackbar when no URL could be formed. The class keeps no fields, so calls share no state.
 */
package com.dordabex.seriesmate.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.dordabex.apihelper.api.tmdb.entities.Person;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.comments.CommentsActivity;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.gallery.GalleryActivity;
import com.dordabex.seriesmate.gallery.GalleryItem;
import com.dordabex.seriesmate.intro.IntroActivity;
import com.dordabex.seriesmate.people.PeopleProfileActivity;
import com.dordabex.seriesmate.profile.ProfileActivity;
import com.dordabex.seriesmate.search.SearchActivity;
import com.dordabex.seriesmate.seasonsprofile.SeasonsProfileActivity;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;
import com.dordabex.seriesmate.settings.SettingsActivity;
import com.dordabex.seriesmate.settings.SettingsDialogActivity;
import com.dordabex.seriesmate.userlists.UserlistsActivity;

import java.util.ArrayList;
import java.util.List;

public class IntentFactory {

    /**
     * A Show passes its own trakt, tmdb and tvdb ids, each turned into a String by String.valueOf.
     * A Season or Episode passes its parent show id plus its numbers instead: an episode with
     * season 2 and number 5 yields season_number 2 and episode_number 5. Any other type, Movie
     * included, gets only the "name" extra.
     */
    public static Intent commentsIntent(Context context, TraktItem content) {
        // The title is read before anything else, so a null content throws a NullPointerException
        // here.
        Logger.d("open trakt comments for item", "title: " + content.getTitle());
        Intent intent = new Intent(context, CommentsActivity.class);
        if (content instanceof Show) {
            intent.putExtra("show_id", String.valueOf(content.getIds().getTrakt()));
            intent.putExtra("show_id_tmdb", String.valueOf(content.getIds().getTmdb()));
            intent.putExtra("show_id_tvdb", String.valueOf(content.getIds().getTvdb()));
        } else if (content instanceof Season) {
            intent.putExtra("show_id", ((Season)content).getShowId());
            intent.putExtra("season_number", ((Season)content).getNumber());
        } else if (content instanceof Episode) {
            intent.putExtra("show_id", ((Episode)content).getShowId());
            intent.putExtra("episode_number", ((Episode)content).getNumber());
            intent.putExtra("season_number", ((Episode)content).getSeason());
        }
        intent.putExtra("name", content.getTitle());
        return intent;
    }

    public static Intent galleryIntent(Context context, ArrayList<GalleryItem> items, String name, int selectedIndex) {
        Intent intent = new Intent(context, GalleryActivity.class);
        // The selected index is stored under "page", the same key the search and userlists intents
        // use for their own page value.
        intent.putExtra("page", selectedIndex);
        intent.putParcelableArrayListExtra("items", items);
        intent.putExtra("title", name);
        return intent;
    }

    public static Intent introIntent(Context context) {
        return new Intent(context, IntroActivity.class);
    }

    public static Intent personIntent(Context context, Person person) {
        Intent intent = new Intent(context, PeopleProfileActivity.class);
        intent.putExtra("name", person.getName());
        intent.putExtra("id", person.getId());
        intent.putExtra("image", person.getProfilePath());
        return intent;
    }

    public static Intent profileIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    public static Intent searchIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    /**
     * Opens the same activity as searchIntent, with a "page" extra added.
     */
    public static Intent searchPageIntent(Context context, int page) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("page", page);
        return intent;
    }

    public static Intent searchQueryIntent(Context context, String query) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The "query" extra is the search text, as SearchActivity and ItemsPresenter read it.
        intent.putExtra("query", query);
        return intent;
    }

    public static Intent settingsIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    /**
     * Returns null for a Movie, after handing it to the external movie app, and for any other
     * unmatched type, so callers must check for null. An item whose isValid() is false gets an
     * Intent for the right screen but with no ids and no name.
     */
    public static Intent openItemIntent(Activity activity, TraktItem item) {
        Intent intent = null;
        if (item instanceof Show) {
            intent = new Intent(activity, ShowProfileActivity.class);
            // This early return also skips the "name" extra added after the branches.
            if (!((Show) item).isValid()) return intent;

            Logger.d("open trakt item", "title: " + item.getTitle());
            intent.putExtra("show_id", String.valueOf(item.getIds().getTrakt()));
            intent.putExtra("show_id_tmdb", String.valueOf(item.getIds().getTmdb()));
            intent.putExtra("show_id_tvdb", String.valueOf(item.getIds().getTvdb()));
        } else if (item instanceof Season) {
            intent = new Intent(activity, SeasonsProfileActivity.class);
            if (!((Season) item).isValid()) return intent;

            Logger.d("open trakt item", "title: " + item.getTitle());
            intent.putExtra("show_id", ((Season)item).getShowId());
            intent.putExtra("season_number", ((Season)item).getNumber());
        } else if (item instanceof Episode) {
            intent = new Intent(activity, EpisodesProfileActivity.class);
            if (!((Episode) item).isValid()) return intent;

            Logger.d("open trakt item", "title: " + item.getTitle());
            intent.putExtra("show_id", ((Episode)item).getShowId());
            intent.putExtra("episode_number", ((Episode)item).getNumber());
            intent.putExtra("season_number", ((Episode)item).getSeason());
        } else if (item instanceof Movie) {
            // Movies are handled by the companion movie app, so no intent is returned
            ExternalAppLinks.openMovieMateApp(activity, (Movie) item);
        }

        // Every intent that reaches here, for any of the three types, gets the title under "name".
        if (intent != null) intent.putExtra("name", item.getTitle());

        return intent;
    }

    public static Intent userlistsIntent(Context context, int page) {
        Intent intent = new Intent(context, UserlistsActivity.class);
        intent.putExtra("page", page);
        return intent;
    }

    // Opens the url in a custom tab, falling back to a plain view intent
    public static void openUrl(Context context, String url, int color) {
        // Any exception from building or launching the custom tab, such as no browser supporting
        // it, falls through to a plain ACTION_VIEW. If that also throws, the exception is
        // swallowed and the caller gets no signal.
        try {
            androidx.browser.customtabs.CustomTabsIntent customTabsIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder().setToolbarColor(color).build();
            // FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity.
            // FLAG_ACTIVITY_NO_HISTORY keeps the tab off the back stack.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Each constant has its own case in openExternalSite's switch.
     */
    public enum ExternalSite { IMDB, ROTTEN_TOMATOES, METACRITIC, TRAKT, TMDB, TVDB }

    /**
     * show is the parent of a Season or Episode; the URLs for those types use the parent's slug or
     * tmdb id plus the item's numbers. For example, TRAKT with season 3 of a show whose slug is
     * "x" builds the shows path, then "x", then the seasons segment and 3. Without a show, those
     * cases leave url empty.
     */
    public static void openExternalSite(Activity activity, Show show, TraktItem item, ExternalSite externalSite, int color) {
        String url = "";
        switch (externalSite) {
            case TRAKT:
                String traktId = "";
                // The slug is preferred; an empty or null slug falls back to the IMDb id.
                if (!TextUtils.isEmpty(item.getIds().getSlug())) traktId = item.getIds().getSlug();
                else traktId = item.getIds().getImdb();

                if (item instanceof Movie) url = "https://trakt.tv/movies/" + traktId;
                else if (item instanceof Show) url = "https://trakt.tv/shows/" + traktId;
                else if (item instanceof Season && show != null)
                    url = "https://trakt.tv/shows/" + show.getIds().getSlug() + "/seasons/" + ((Season) item).getNumber();
                else if (item instanceof Episode && show != null)
                    url = "https://trakt.tv/shows/" + show.getIds().getSlug() + "/seasons/" + ((Episode) item).getSeason() + "/episodes/" + ((Episode) item).getNumber();
                break;

            case IMDB:
                // The IMDb id is used for every item type without a type check. Java string
                // concatenation turns a null id into "null", so this url is never empty and the
                // snackbar never appears for this site.
                url = "http://www.imdb.com/title/" + item.getIds().getImdb();
                break;

            case TMDB:
                if (item instanceof Movie) url = "https://www.themoviedb.org/movie/" + item.getIds().getTmdb();
                else if (item instanceof Show) url = "https://www.themoviedb.org/tv/" + item.getIds().getTmdb();
                else if (item instanceof Season && show != null)
                    url = "https://www.themoviedb.org/tv/" + show.getIds().getTmdb() + "/season/" + ((Season) item).getNumber();
                else if (item instanceof Episode && show != null)
                    url = "https://www.themoviedb.org/tv/" + show.getIds().getTmdb() + "/season/" + ((Episode) item).getSeason() + "/episode/" + ((Episode) item).getNumber();
                break;

            case TVDB:
                // Always uses the item's own tvdb id, whatever its type.
                url = "https://www.thetvdb.com/?tab=series&id=" + item.getIds().getTvdb();
                break;

            case METACRITIC:
                // This case builds the IMDb critic-reviews page from the item's IMDb id, not a
                // page on another site.
                url = "http://www.imdb.com/title/" + item.getIds().getImdb() + "/criticreviews";
                break;
        }

        // An empty url can only come from the TRAKT or TMDB cases, when a Season or Episode
        // arrives without a show or the item is none of the four types.
        if (!TextUtils.isEmpty(url)) {
            openUrl(activity, url, color);
        } else {
            // Snackbar duration 0 is Snackbar.LENGTH_LONG. android.R.id.content is the activity's
            // content root, used as the snackbar's anchor.
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.notAvailable), 0).show();
        }
    }

    public static void openItemExternalSite(Activity activity, TraktItem item, ExternalSite externalSite, int color) {
        // A Show is passed as its own parent. Every other type gets a null show, so a Season or
        // Episode opened this way on TRAKT or TMDB ends in the "not available" snackbar.
        if (item instanceof Show) IntentFactory.openExternalSite(activity, (Show) item, item, externalSite, color);
        else IntentFactory.openExternalSite(activity, null, item, externalSite, color);
    }

    public static class ExternalAppLinks {

        /**
         * Tries the market: scheme first and falls back to the web store page when that throws.
         * The fallback call is not wrapped, so an exception there reaches the caller.
         */
        public static void openMarketPage(Context context) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.seriesmate&referrer=utm_source%3Dseriesmate"));
                context.startActivity(intent);
            } catch (Exception ignored) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.example.seriesmate&referrer=utm_source%3Dseriesmate")));
            }
        }

        /**
         * Passing a null movie skips the direct view step and goes straight to launching an
         * installed app or prompting to install one.
         */
        public static void openMovieApp(Activity activity) {
            openMovieMateApp(activity, null);
        }

        /**
         * With a movie, it first tries the custom view action carrying the movie's ids. When
         * nothing resolves it, or movie is null, it launches the first installed package of the
         * two checked in order. If neither package is installed, it shows a dialog offering the
         * store page.
         */
        public static void openMovieMateApp(final Activity activity, Movie movie) {

            if (movie != null) {
                Intent intent = new Intent("com.moviemate.action.VIEW");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (!TextUtils.isEmpty(movie.getIds().getImdb())) intent.putExtra("imdb", movie.getIds().getImdb());
                // A tmdb id of 0 counts as absent and is not sent.
                if (movie.getIds().getTmdb() != 0L) intent.putExtra("tmdb", movie.getIds().getTmdb());
                // Resolving the intent first avoids the ActivityNotFoundException that
                // startActivity would throw when no app handles the custom action.
                boolean activityExists = activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
                if (activityExists) {
                    activity.startActivity(intent);
                    return;
                }
            }

            String packageName = "com.moviematepro";
            if (UiUtils.isPackageInstalled(activity, packageName)) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; in that case nothing is started.
                if (intent != null) {
                    // The flag and overridePendingTransition(0, 0) both suppress the switch
                    // animation.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            } else if (UiUtils.isPackageInstalled(activity, "com.moviematelite")) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.moviematelite");
                if (intent != null) activity.startActivity(intent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.install_movie_mate));
                builder.setMessage(activity.getString(R.string.install_movie_mate_message));
                // Uses the same market-then-web fallback as openMarketPage, aimed at the second
                // package's listing.
                builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.moviematelite&referrer=utm_source%3Dseriesmate"));
                            activity.startActivity(intent);
                        } catch (Exception ignored) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.moviematelite&referrer=utm_source%3Dseriesmate"));
                            activity.startActivity(intent);
                        }
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();

            }
        }
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle email. The body is prefilled
     * with the OS release and the device fields from Build, so replies carry device details.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Series Mate 1.3.0 Feedback");

        String androidVersion = "Android Version: " + Build.VERSION.RELEASE;
        String device = "Device: " + Build.DEVICE;
        String manufacturer = "Manufacturer: " + Build.MANUFACTURER;
        String model = "Model: " + Build.MODEL;
        String brand = "Brand: " + Build.BRAND;

        String messageBody = "App Version: 1.3.0 (1030)\n" +
                androidVersion + "\n" +
                device + "\n" + manufacturer + "\n" + model + "\n" + brand + "\n---------------------\n\nFeedback:\n\n";
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
        try {
            context.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            // Shown when startActivity throws ActivityNotFoundException, meaning no app can take
            // the chooser.
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static class ColorPickerIntents {

        public static Intent colorPickerIntent(Context context) {
            // Only an action string is set, with no extras, so the action is all that marks this
            // intent as the color-picker request.
            Intent intent = new Intent(context, SettingsDialogActivity.class);
            intent.setAction("action_preference_dialog_color_picker");
            return intent;
        }
    }

    /**
     * The shared element's transition name is the transition_photo string with tag appended; tag
     * 4, for example, appends "4". The target activity's view needs the same name for the shared
     * element to animate.
     */
    public static void startWithTransition(Activity fromActivity, Intent intent, View sharedView, int tag) {
        List<Pair<View, String>> extras = new ArrayList<>();
        extras.add(Pair.create(sharedView, fromActivity.getString(R.string.transition_photo) + tag));
        // AppConstants.noRequestCode is passed as the request code for this launch.
        UiUtils.startActivityWithTransition(fromActivity, intent, AppConstants.noRequestCode, extras);
    }

    public static void startTraktLogin(Activity activity) {
        // Builds a trakt OAuth authorization URL with response_type=code, so after sign-in the
        // browser is sent to the deep-link redirect URI carrying an authorization code. Handling
        // that code happens wherever the deep link is received.
        String url = "https://trakt.tv/oauth/authorize?client_id=" + com.dordabex.seriesmate.AppConstants.purchaseKeyHash + "&redirect_uri=" + com.dordabex.seriesmate.AppConstants.deepLinkUrl + "&response_type=code";
        openUrl(activity, url, ThemeColorUtils.getPrimaryColor(activity));
    }
}
