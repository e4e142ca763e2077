/*
 * Opens the comments page for a show, an episode or a season through IntentFactory.commentsIntent
 * and checks sort order, spoiler hiding, posting and the signed-out path against the test server's
 * comments. The local open helper builds the activity and settles the main looper so the first
 * load is on screen before texts are read. Order is checked by comparing positions in
 * TestSupport.texts, which collects visible texts in layout order.
 */
package com.dordabex.seriesmate.comments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.components.CustomTextView;
import com.dordabex.seriesmate.intro.IntroActivity;
import com.dordabex.seriesmate.utils.IntentFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Two comments on show 1001 whose order flips between the sorts: POPULAR must come first by
     * likes and RECENT first by date.
     */
    private static final String POPULAR = "The atmosphere in this show is unbeatable, every frame looks cold.";
    private static final String RECENT = "Season two is slower but the ending of the first episode got me.";

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    public void showCommentsAreListedByLikesOrByDate() throws Exception {
        Show show = new Show();
        show.getIds().setTrakt(1001);
        show.setTitle("The Lighthouse Keepers");
        CommentsActivity comments = open(show);
        List<String> texts = TestSupport.texts(comments);
        // Both texts must be present: a missing RECENT gives indexOf -1, which no index is below,
        // and a missing POPULAR fails the first check.
        assertTrue(texts.indexOf(POPULAR) >= 0 && texts.indexOf(POPULAR) < texts.indexOf(RECENT));

        ViewGroup filters = comments.findViewById(R.id.filter_wrapper);
        // The second child of the filter row switches the sort; the list reloads from the server,
        // so the looper is settled before reading again.
        filters.getChildAt(1).performClick();
        TestSupport.settle();
        texts = TestSupport.texts(comments);
        assertTrue(texts.indexOf(RECENT) >= 0 && texts.indexOf(RECENT) < texts.indexOf(POPULAR));
    }

    @Test
    public void aSpoilerIsHiddenUntilTappedThenOpensOnTrakt() throws Exception {
        Episode episode = new Episode();
        episode.setShowId("1001");
        episode.setSeason(1);
        episode.setNumber(6);
        CommentsActivity comments = open(episode);
        // The first card for episode 1x06 holds a spoiler, so its quote must start concealed.
        View card = ((RecyclerView) comments.findViewById(R.id.recycler_view)).getChildAt(0);
        CustomTextView quote = card.findViewById(R.id.quote);
        assertTrue(quote.isConcealed());

        // The first tap only reveals the quote and starts no activity; only a tap on an already
        // revealed card opens the comment's trakt.tv address.
        card.performClick();
        assertFalse(quote.isConcealed());
        assertEquals(null, shadowOf(comments).getNextStartedActivity());
        card.performClick();
        assertTrue(shadowOf(comments).getNextStartedActivity().getDataString().startsWith("https://trakt.tv/comments/"));
    }

    @Test
    public void aSignedInUserPostsOnASeason() throws Exception {
        TestSupport.signIn();
        Season season = new Season();
        season.setShowId("1002");
        season.setNumber(2);
        CommentsActivity comments = open(season);
        comments.findViewById(R.id.fabComment).performClick();
        EditText input = comments.findViewById(R.id.input_comment);
        View post = comments.findViewById(R.id.post_comment_button);
        // Exactly twenty characters still leave the post button disabled, while the longer text
        // enables it, so posting needs more than twenty.
        input.setText("Twenty characters!!!");
        assertFalse(post.isEnabled());
        input.setText("The finale of this season was worth the wait.");
        assertTrue(post.isEnabled());

        post.performClick();
        TestSupport.settle();
        // A successful post lists the new comment and clears the input.
        assertTrue(TestSupport.texts(comments).contains("The finale of this season was worth the wait."));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void anUnknownEpisodeShowsNoResultsAndAPostOnItFailsKeepingTheText() throws Exception {
        TestSupport.signIn();
        Episode episode = new Episode();
        episode.setShowId("1001");
        episode.setSeason(1);
        // Episode 99 of season 1 does not exist on the server, so the list shows no results and a
        // post on it comes back with an error.
        episode.setNumber(99);
        CommentsActivity comments = open(episode);
        assertTrue(TestSupport.texts(comments).contains(comments.getString(R.string.no_results)));

        comments.findViewById(R.id.fabComment).performClick();
        EditText input = comments.findViewById(R.id.input_comment);
        input.setText("A comment on an episode that does not exist.");
        comments.findViewById(R.id.post_comment_button).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.texts(comments).contains(comments.getString(R.string.error)));
        // A failed post shows the error text and keeps what was typed, so it can be sent again.
        assertEquals("A comment on an episode that does not exist.", input.getText().toString());
    }

    @Test
    public void signedOutUsersAreSentToSignInToPost() throws Exception {
        Show show = new Show();
        show.getIds().setTrakt(1001);
        CommentsActivity comments = open(show);
        comments.findViewById(R.id.fabComment).performClick();
        ((EditText) comments.findViewById(R.id.input_comment)).setText("A comment that is long enough to post.");
        comments.findViewById(R.id.post_comment_button).performClick();
        TestSupport.settle();
        // Without signing in, the post click leads to IntroActivity after settle instead of
        // posting.
        Intent next = shadowOf(comments).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    private static CommentsActivity open(TraktItem item) throws InterruptedException {
        // Builds the intent the way the app's screens do, so the page reads the item as it would
        // in use.
        Intent intent = IntentFactory.commentsIntent(RuntimeEnvironment.getApplication(), item);
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // Lets the first load of comments arrive before the caller reads the page.
        TestSupport.settle();
        return comments;
    }
}
