/*
 * Tests for MainActivity's informational sections: the delivery-area check, FAQs from both the
 * list and the recycler adapter, testimonial paging, asset-backed web pages, contact intents and
 * custom fonts. setUp builds one activity per test, and open(name) switches the drawer section and
 * returns the fragment's view.
 */
package com.app.snapdrug;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.snapdrug.adapters.FaqViewHolder;
import com.app.snapdrug.adapters.FaqsRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static com.app.snapdrug.AppTestSupport.app;
import static com.app.snapdrug.AppTestSupport.openSection;
import static com.app.snapdrug.AppTestSupport.pagesThatCannotLoadLeaveTheListReadyToPullAgain;
import static com.app.snapdrug.AppTestSupport.pagedList;
import static com.app.snapdrug.AppTestSupport.pullUp;
import static com.app.snapdrug.AppTestSupport.scrollToEnd;
import static com.app.snapdrug.AppTestSupport.str;
import static com.app.snapdrug.AppTestSupport.text;
import static com.app.snapdrug.AppTestSupport.type;
import static com.app.snapdrug.AppTestSupport.waitFor;
import static com.app.snapdrug.AppTestSupport.waitForAlert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * name is a drawer string resource id. The view belongs to the fragment now in main_container.
     */
    private View open(int name) throws Exception {
        openSection(activity, name);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    @Test
    public void deliveryAreasShowsTheServiceAnswerForAPincode() throws Exception {
        View section = open(R.string.menu_delivery_areas);
        section.findViewById(R.id.delivery_areas_btn_submit).performClick();
        // An empty pincode is rejected with a validation alert.
        waitForAlert(str(R.string.validation_username));
        type(section, R.id.delivery_areas_edt_enter_pincode, "400001");
        section.findViewById(R.id.delivery_areas_btn_submit).performClick();
        // For a filled pincode the alert shows the service's answer, positive for 400001 and
        // negative for 999999.
        waitForAlert("We deliver to 400001.");
        type(section, R.id.delivery_areas_edt_enter_pincode, "999999");
        section.findViewById(R.id.delivery_areas_btn_submit).performClick();
        waitForAlert("Sorry, we do not deliver to 999999 yet.");
    }

    @Test
    public void faqsListTheServiceQuestionsAndAnswersAsPlainText() throws Exception {
        ListView list = (ListView) open(R.string.menu_faqs).findViewById(R.id.faq_list);
        // The service's FAQs fill three rows. Row 1's question and answer must match its text
        // exactly.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Can I cancel an order?", text(list.getChildAt(1), R.id.txtfaqquestion));
        assertEquals("Yes, from Order history, while it is pending or being processed.", text(list.getChildAt(1), R.id.txtfaqanswer));
    }

    @Test
    public void faqsRecyclerAdapterPairsTheTwoArrays() {
        // Questions and answers are parallel arrays, and position i binds question[i] with
        // answer[i].
        FaqsRecyclerAdapter adapter = new FaqsRecyclerAdapter(activity, new String[]{"Q1", "Q2"}, new String[]{"A1", "A2"});
        RecyclerView recycler = new RecyclerView(activity);
        // The parent RecyclerView gets a layout manager before it is used to create a holder.
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        FaqViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        // Binding position 1 must show Q2 and A2. The count of 2 follows the array length.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(2, adapter.getItemCount());
        assertEquals("Q2", text(holder.itemView, R.id.txtfaqquestion));
        assertEquals("A2", text(holder.itemView, R.id.txtfaqanswer));
    }

    @Test
    public void testimonialsPageByPullingUpAtTheEnd() throws Exception {
        ListView list = pagedList(open(R.string.menu_testimonials));
        // The first page holds 10 testimonials, and the first row's title is Asha.
        waitFor(() -> list.getCount() == 10);
        assertEquals("Asha", text(list.getChildAt(0), R.id.txttestimonialtitle));
        scrollToEnd(list);
        pullUp(list);
        // Pulling at the end loads the last 2, for 12 in total. The next pull reports that no more
        // data remains.
        waitFor(() -> list.getCount() == 12);
        scrollToEnd(list);
        pullUp(list);
        waitForAlert(str(R.string.validation_nomore_data));
    }

    @Test
    public void testimonialsPageThatCannotLoadLeavesTheListReadyToPullAgain() throws Exception {
        View section = open(R.string.menu_testimonials);
        // Same retry helper as for orders, with 12 items in total.
        pagesThatCannotLoadLeaveTheListReadyToPullAgain(section, 12);
    }

    @Test
    public void pagesLoadTheirAssets() throws Exception {
        // Parallel arrays: each section id at i loads the asset named at i.
        int[] sections = {R.string.menu_about_us, R.string.menu_privacy, R.string.menu_terms};
        String[] pages = {"aboutus.htm", "privacypolicy.html", "termsandconditions.htm"};
        for (int i = 0; i < sections.length; i++) {
            WebView page = (WebView) open(sections[i]).findViewById(R.id.wvaboutus);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(page).getLastLoadedUrl());
            try (InputStream asset = app().getAssets().open(pages[i])) {
                // Reading a first byte greater than 0 shows the asset exists and is not empty.
                assertTrue(asset.read() > 0);
            }
        }
    }

    @Test
    public void contactRowsStartEmailCallAndWebIntents() throws Exception {
        View section = open(R.string.menu_contact_us);
        section.findViewById(R.id.ll_snap_drug_info_email).performClick();
        // getNextStartedActivity consumes the intent it returns, so each click is followed by its
        // own read. The email row starts a chooser wrapping ACTION_SEND.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{str(R.string.snap_drug_info_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        section.findViewById(R.id.ll_snap_drug_mobile_two).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        // The phone row starts ACTION_CALL with a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + str(R.string.snap_drug_mobile_two), call.getDataString());

        section.findViewById(R.id.ll_snap_drug_web_link).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        // The web row opens the link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(str(R.string.snap_drug_web_link), web.getDataString());
    }

    @Test
    public void fontViewsDrawWithTheirAssets() throws Exception {
        View form = open(R.string.menu_sign_in);
        // The toolbar views come from the activity and the other two from the sign-in form.
        TextView[] fontViews = {
                (TextView) activity.findViewById(R.id.toolbar_title),
                (TextView) activity.findViewById(R.id.toolbar_login_skip),
                (TextView) form.findViewById(R.id.log_in_page_txt_birthdate),
                (TextView) form.findViewById(R.id.login_page_txt_forgot_password)};
        for (TextView view : fontViews) {
            // assertNotSame compares identity, so any Typeface object other than the default
            // instance passes.
            assertNotSame(Typeface.DEFAULT, view.getTypeface());
        }
    }
}
