/*
 * Opens a person's profile the way a user reaches it, from the cast tab of a show's profile, and
 * checks the bio, age, birthplace, photo count and TV credits it shows. openFromCast is public and
 * static so other tests can reuse it, and it borrows open and settle from ShowProfileActivityTest.
 */
package com.dordabex.seriesmate.people;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;

import static com.dordabex.seriesmate.seriesprofile.ShowProfileActivityTest.open;
import static com.dordabex.seriesmate.seriesprofile.ShowProfileActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    /** Opens a person from a show's cast tab, as the user does. */
    public static PeopleProfileActivity openFromCast(int showTraktId, int castIndex) throws Exception {
        ShowProfileActivity show = open(showTraktId);
        ViewPager pager = show.findViewById(R.id.viewpager);
        // Page 2 of the show's pager is the cast tab; settling lets its list fill before a child
        // is clicked.
        pager.setCurrentItem(2);
        settle();
        // instantiateItem returns the fragment the adapter already holds for page 2; castIndex
        // counts the list's attached child views, so that entry must be laid out.
        RecyclerView cast = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.recycler_view);
        cast.getChildAt(castIndex).performClick();
        // The click only records the started intent, so the person screen is built from it by
        // hand.
        Intent intent = shadowOf(show).getNextStartedActivity();
        PeopleProfileActivity person = Robolectric.buildActivity(PeopleProfileActivity.class, intent).setup().get();
        settle();
        return person;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, for the header's layout
    public void castMemberOpensBioPhotosAndTvCredits() throws Exception {
        PeopleProfileActivity person = openFromCast(1001, 0);
        List<String> texts = TestSupport.texts(person);
        // The expected age is worked out from the birth date on each run, so the check holds
        // whatever the current day is.
        int age = Period.between(LocalDate.of(1985, 7, 2), LocalDate.now()).getYears();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(age + " years old", "Galway, Ireland",
                "Stage actor who moved to television in her thirties.",
                "The Lighthouse Keepers", "Harbour Street Kitchen")));
        // The photos list holds exactly one item for this person.
        assertEquals(1, ((RecyclerView) person.findViewById(R.id.recycler_view_photos)).getAdapter().getItemCount());
        // Checks that the avatar, age and location do not overlap the collapsing toolbar's title.
        TestSupport.assertClearOfTitle(person.findViewById(R.id.collapsing_toolbar),
                person.findViewById(R.id.avatar), person.findViewById(R.id.age), person.findViewById(R.id.location));
    }
}
