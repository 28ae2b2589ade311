/*
 * Tests SelectSupplierActivity with a user already logged in by Session.login in setUp. Each test
 * opens the screen with from=FROM_LOGIN and waits until the list adapter holds the expected rows.
 * It then pages by scrolling to the end, searches through the keyword field's search action, or
 * taps a row. Results come from the adapter's SelectedSupplier items, view visibility, started
 * intents and dialogs. Tests shape the backend's answers by editing its "login" section in place
 * before acting.
 */
package com.wellavan.dhcloud.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtils;

import com.google.gson.JsonArray;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.server.Backend;

/** Choosing a supplier after login: the list pages, the search filters, a tap selects. */
@RunWith(RobolectricTestRunner.class)
public class SelectSupplierActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Logs in against this backend before any activity is built, so the screen starts with a
        // stored session.
        Session.login(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * selected is optional; when it is given it travels as the selected_supplier extra.
     */
    private SelectSupplierActivity open(SelectedSupplier selected) {
        Intent intent = new Intent(app, SelectSupplierActivity.class).putExtra("from", SelectSupplierActivity.FROM_LOGIN);
        if (selected != null) {
            intent.putExtra("selected_supplier", selected);
        }
        return Robolectric.buildActivity(SelectSupplierActivity.class, intent).setup().get();
    }

    /**
     * Counts adapter items rather than child views, so rows outside the visible area still count.
     */
    private static int rows(SelectSupplierActivity activity) {
        ListView list = activity.findViewById(R.id.listview);
        return list.getAdapter().getCount();
    }

    private static String row(SelectSupplierActivity activity, int position) {
        // Reads the supplier name from the adapter's item at that position; a position past the
        // end fails there.
        return ((SelectedSupplier) ((ListView) activity.findViewById(R.id.listview)).getAdapter().getItem(position)).getSupplierName();
    }

    @Test
    public void listLoadsAndPagesOnScrollToTheEnd() {
        SelectSupplierActivity activity = open(null);
        // A first page holds 10 rows.
        Session.await("the first page", () -> rows(activity) == 10);

        View scroll = activity.findViewById(R.id.scroll_root);
        // scrollTo alone raises no touch event, so a move event is dispatched afterwards for the
        // scroll view's touch handling to run at the bottom.
        scroll.scrollTo(0, 100000);
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));

        // The second page brings one more supplier, so there are 11 rows, and the new one sits at
        // index 10.
        Session.await("the second page", () -> rows(activity) == 11);
        assertEquals("昆明咖啡", row(activity, 10));
    }

    @Test
    public void searchFiltersAndAnEmptyResultShowsTheEmptyText() {
        SelectSupplierActivity activity = open(null);
        Session.await("the first page", () -> rows(activity) == 10);
        EditText keyword = activity.findViewById(R.id.keyword_edit);

        keyword.setText("咖啡");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The term matches a single supplier, so the list narrows to one row.
        Session.await("the search result", () -> rows(activity) == 1);
        assertEquals("昆明咖啡", row(activity, 0));

        keyword.setText("无此供应商");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows the empty text and hides the list's scroll root.
        Session.await("the empty text", () -> activity.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_root).getVisibility());
    }

    @Test
    public void searchPagedToItsEndKeepsTheResultsShown() {
        // The supplier at index 10 is renamed before the screen opens, so the search below is
        // expected to fill one page of ten while its second page comes back empty.
        backend.section("login").getAsJsonArray("suppliers").get(10).getAsJsonObject().addProperty("customName", "昆明小店");
        SelectSupplierActivity activity = open(null);
        Session.await("the first page", () -> rows(activity) == 10);
        EditText keyword = activity.findViewById(R.id.keyword_edit);
        keyword.setText("好邻居");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // a search's list has no title
        Session.await("the search result", () -> activity.findViewById(R.id.list_title).getVisibility() == View.GONE);
        assertEquals(10, rows(activity));

        String listPath = "/login/queryUserLoginSupplierListView.action";
        // The backend keeps its handlers in a private "routes" map. Reflection reads the current
        // list handler so that the wrapper below can still call it.
        Backend.Route list = ReflectionHelpers.<Map<String, Backend.Route>>getField(backend, "routes").get(listPath);
        AtomicBoolean secondPageSent = new AtomicBoolean();
        backend.route(listPath, call -> {
            Object answer = list.handle(call);
            // compareAndSet from false means the flag turns true at the first request asking for
            // fromIndex 10, the second page, and then stays true.
            secondPageSent.compareAndSet(false, "10".equals(call.param("fromIndex")));
            return answer;
        });
        View scroll = activity.findViewById(R.id.scroll_root);
        scroll.scrollTo(0, 100000);
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
        Session.await("the empty second page", secondPageSent::get);
        // Waits one more wall-clock second after that request so its reply can reach the activity;
        // the time condition turns await into a polled pause.
        long settled = System.currentTimeMillis() + 1000;
        Session.await("its answer", () -> System.currentTimeMillis() > settled);

        // The empty second page must leave the ten results showing, not switch to the empty state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_root).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
        assertEquals(10, rows(activity));
    }

    @Test
    public void tapSelectsTheSupplierAndGoesToMain() {
        SelectSupplierActivity activity = open(null);
        Session.await("the first page", () -> rows(activity) == 10);

        ListView list = activity.findViewById(R.id.listview);
        // Position 2 is the third row, whose supplier is s3 with tenant t3.
        list.performItemClick(null, 2, 2);

        Session.await("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The chosen supplier travels to the main screen as the supplier_info extra.
        assertEquals("s3", ((SelectedSupplier) next.getSerializableExtra("supplier_info")).getSupplierId());
        assertEquals("t3", AppUtils.getTenantId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectedSupplierIsShownInItsCardAndLeftOutOfTheList() {
        SelectSupplierActivity activity = open(Session.supplier);
        // The session's supplier is preselected and left out of the list, so the first page shows
        // 9 rows.
        Session.await("the first page", () -> rows(activity) == 9);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.selected_supplier_card).getVisibility());
        // The card shows the preselected supplier's name.
        assertEquals("华东食品", ((TextView) activity.findViewById(R.id.tenant_name_text)).getText().toString());
        assertEquals("广州饮料", row(activity, 0));
    }

    @Test
    public void refusedChoiceShowsTheServerMessage() {
        SelectSupplierActivity activity = open(null);
        Session.await("the first page", () -> rows(activity) == 10);
        // Removing the entry at index 1 from the first user's own suppliers is what makes the
        // backend refuse the tap on row 1.
        JsonArray owned = backend.section("login").getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("suppliers");
        owned.remove(1);

        ((ListView) activity.findViewById(R.id.listview)).performItemClick(null, 1, 1);

        // the message dialog, not the progress dialog shown while the choice is sent
        Session.await("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_message) != null);
        // The wait above guarantees this is the message dialog holding the server text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("无权访问该供应商", ((TextView) dialog.findViewById(R.id.msg_dialog_message)).getText().toString());
        // A refused choice starts no activity.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }
}
