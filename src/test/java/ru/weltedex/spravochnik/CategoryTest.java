/*
 * Opens the disease groups screen from home and checks it against the stub server's data. The
 * screen has a local A–Z list with its letter index, and a category list filled by a request. A
 * tapped category opens ThingListActivity, which loads that category's diseases. The retry test
 * points the spravochnik.server property at a closed port so a request fails and NoInternet shows.
 * It restores the real address before tapping retry, and does this once for the categories and
 * once for the diseases.
 */
package ru.weltedex.spravochnik;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Job 4: categories and a category's diseases from the server, and the A–Z list with its index. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class CategoryTest {
    @Test
    public void categoryOpensItsDiseasesFromTheServer() throws Exception {
        AppTestSupport.setUp("ru");
        MainActivity main = AppTestSupport.startRu();
        main.findViewById(R.id.diseases_btn).performClick();
        DiseasesGroupsActivity groups = AppTestSupport.next(main, DiseasesGroupsActivity.class);

        RecyclerView az = groups.findViewById(R.id.allDiseasesList);
        // The A–Z list is already filled when the screen is built, so its count is checked without
        // waiting.
        assertEquals(12, az.getAdapter().getItemCount());
        // one index letter per first letter: A E G H I Б Г П С
        assertEquals(9, ((LinearLayout) groups.findViewById(R.id.ABC_layout)).getChildCount());

        RecyclerView categories = groups.findViewById(R.id.diseaseGroupsRV);
        // Categories come from the server, so the test waits until exactly four rows are laid out.
        AppTestSupport.waitFor(() -> categories.getChildCount() == 4);
        categories.getChildAt(0).performClick();
        ThingListActivity list = AppTestSupport.next(groups, ThingListActivity.class);
        // The list screen's title is the name of the tapped category, which is the first row.
        assertEquals("Болезни органов дыхания", AppTestSupport.text(list.getWindow().getDecorView(), R.id.app_name_tv));
        RecyclerView diseases = list.findViewById(R.id.diseaseGroupsRV);
        // Exactly four diseases are expected for this category, with Бронхит in the first row.
        AppTestSupport.waitFor(() -> diseases.getChildCount() == 4);
        assertEquals("Бронхит", AppTestSupport.text(diseases.getChildAt(0), R.id.name));
    }

    @Test
    public void retryLoadsTheCategoriesAndACategorysDiseasesOnceTheServerIsBack() throws Exception {
        AppTestSupport.setUp("ru");
        MainActivity main = AppTestSupport.startRu();
        // The real stub server's address is kept so it can be put back before each retry.
        String server = System.getProperty("spravochnik.server");
        // A port with nothing listening makes the categories request fail, so the screen should
        // show its NoInternet view.
        System.setProperty("spravochnik.server", "http://127.0.0.1:" + AppTestSupport.closedPort());
        main.findViewById(R.id.diseases_btn).performClick();
        DiseasesGroupsActivity groups = AppTestSupport.next(main, DiseasesGroupsActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visible(groups, R.id.NoInternet));
        System.setProperty("spravochnik.server", server);
        // The address is restored before the tap, so the retried request reaches the stub server
        // and fills the four categories.
        groups.findViewById(R.id.checkEthernetButton).performClick();
        RecyclerView categories = groups.findViewById(R.id.diseaseGroupsRV);
        AppTestSupport.waitFor(() -> categories.getChildCount() == 4);

        // The same failure is repeated for the category's diseases, this time on the list screen.
        System.setProperty("spravochnik.server", "http://127.0.0.1:" + AppTestSupport.closedPort());
        categories.getChildAt(0).performClick();
        ThingListActivity list = AppTestSupport.next(groups, ThingListActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visible(list, R.id.NoInternet));
        System.setProperty("spravochnik.server", server);
        list.findViewById(R.id.checkEthernetButton).performClick();
        RecyclerView diseases = list.findViewById(R.id.diseaseGroupsRV);
        AppTestSupport.waitFor(() -> diseases.getChildCount() == 4);
    }
}
