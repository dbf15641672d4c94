/*
 * The test opens MainActivity for a new user and book, then selects each of the four bottom
 * navigation items. For each one it checks that the NavHostFragment's primary fragment is the
 * expected page class and that the action bar shows no Up arrow.
 */
package com.callator.fybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.callator.fybook.ui.books.BooksFragment;
import com.callator.fybook.ui.grade.GradeFragment;
import com.callator.fybook.ui.men.MenFragment;
import com.callator.fybook.ui.setting.SettingFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void startShowsFourTabsEachWithItsFragment() throws Exception {
        Fy.Start();
        bht.java.base.data.Usr usr = Fy.User("孔一", "101010");
        MainActivity main = Fy.Open(usr, Fy.Book(usr, "孔氏家谱", "孔", 0), new bht.java.base.data.Enpower());
        // The bottom navigation view is the one with id men_photo.
        BottomNavigationView nav = main.findViewById(R.id.men_photo);
        Menu menu = nav.getMenu();
        assertEquals(4, menu.size());
        Class<?>[] pages = {BooksFragment.class, MenFragment.class, GradeFragment.class, SettingFragment.class};
        // The loop runs from the settings tab back to the books tab.
        for (int i = pages.length - 1; i >= 0; i--) {
            nav.setSelectedItemId(menu.getItem(i).getItemId());
            // Idling the main looper lets the navigation triggered by the selection finish before
            // the host is read.
            shadowOf(Looper.getMainLooper()).idle();
            NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.men_other);
            // The primary navigation fragment of the host at men_other is the page now shown.
            Fragment page = host.getChildFragmentManager().getPrimaryNavigationFragment();
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(page));
            // The DISPLAY_HOME_AS_UP bit must be clear for every tab.
            assertEquals(pages[i].getSimpleName() + " is top-level: no Up arrow", 0,
                    main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        }
    }
}
