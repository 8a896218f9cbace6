/*
 * Drives the invoice screens under Robolectric against a test server that has been seeded with
 * trips. The path runs from a signed-in account's trip list to the trip picker, then to the form
 * step. There the paper fragment is filled, given a region and submitted through a summary dialog,
 * ending on the success screen. The helpers follow that path in order: paperFormFor walks the
 * picker to the form, and issue fills and submits it. Each helper polls with waitFor before
 * touching views that server answers fill. The tests pin the order of the form's checks, the
 * prefill from a saved title and address, that a trip is invoiced only once, and that the history
 * detail lists an invoice's trips.
 */
package com.pririlix.car.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.ui.InvoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Records;

/** J46 a paper invoice for trips, J47 the invoice history and detail with each trip once; the form's checks, a form edited after a refusal, a trip invoiced once. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest extends AppTestSupport {

    /**
     * Casts the view to TextView, so the id must name one, and returns its current text as a
     * String.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the list's rows, then taps the first one. */
    private static void tapFirstRow(final RecyclerView list) {
        // Rows arrive with a server answer; without this wait getChildAt(0) would return null and
        // the click would throw.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        list.getChildAt(0).performClick();
    }

    /** The paper form, once the saved titles and addresses have arrived. */
    private static PagerInvoiceFragment paperForm(final CreateInvoiceTwo two) {
        // The tap sits inside the polled condition, so it is repeated on each poll until the paper
        // fragment occupies the frame container.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                click(two, R.id.item2);
                return two.getSupportFragmentManager().findFragmentById(R.id.frame) != null;
            }
        });
        return (PagerInvoiceFragment) two.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Picks the region the picker opens on, once the region data is read. */
    private static void pickRegion(final PagerInvoiceFragment form) {
        // The picker is retried the same way until its dialog is showing. Submitting it untouched
        // keeps the default selection, which the summary in issue reads as 北京市北京市东城区.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                form.getView().findViewById(R.id.address1).performClick();
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_submit).performClick();
    }

    /**
     * Maps the arguments onto the fields: head to frag_et1, person to et4, phone to et5, address
     * to et6, email to et7. An empty string clears a field, which the validation table relies on.
     */
    private static void fill(PagerInvoiceFragment form, String head, String person, String phone, String address, String email) {
        form.frag_et1.setText(head);
        form.frag_et4.setText(person);
        form.frag_et5.setText(phone);
        form.frag_et6.setText(address);
        form.frag_et7.setText(email);
    }

    /** Taps apply and, in the summary, 确定提交; the summary. */
    private static Dialog submit(CreateInvoiceTwo two) {
        click(two, R.id.apply);
        // The summary fragment only exists once apply passes validation. After a refusal the
        // lookup returns null and getDialog throws, so callers must fill a valid form first.
        Dialog summary = ((InvoiceDialog) two.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        summary.findViewById(R.id.positive).performClick();
        return summary;
    }

    /** From the trips list of a signed-in account: the paper form for its newest trip, or all of them. */
    private static PagerInvoiceFragment paperFormFor(OrderActivity orders, int trips) {
        // The title bar's right text opens the trip picker.
        click(orders, R.id.title_righttext);
        CreateInvoiceOne one = next(orders, CreateInvoiceOne.class);
        tapFirstRow((RecyclerView) one.findViewById(R.id.recycler));
        // Tapping the first row picks the newest trip. For more than one trip the checkbox is
        // ticked, and the count assertion below confirms that every seeded trip was picked.
        if (trips > 1) ((CheckBox) one.findViewById(R.id.checkbox)).setChecked(true);
        assertEquals(trips + "", text(one, R.id.number));
        // The expected total is 17.5 per seeded trip, formatted by String.valueOf: one trip gives
        // "17.5" and six give "105.0", so the screen must print the same form.
        String money = String.valueOf(17.5 * trips);
        assertEquals(money, text(one, R.id.invoice_money));
        click(one, R.id.next);
        // The picker only records the intent it started. The form step is built from that recorded
        // intent, so it gets the same trip ids and price.
        CreateInvoiceTwo two = Robolectric.buildActivity(CreateInvoiceTwo.class, started(one, CreateInvoiceTwo.class)).setup().get();
        PagerInvoiceFragment form = paperForm(two);
        // The form repeats the total that the picker passed on.
        assertEquals(money, form.frag_tv1.getText().toString());
        return form;
    }

    /** Invoices the newest trip, or all of them, on paper; the second step's intent. */
    private static Intent issue(OrderActivity orders, int trips) {
        PagerInvoiceFragment form = paperFormFor(orders, trips);
        CreateInvoiceTwo two = (CreateInvoiceTwo) form.getActivity();
        // The email is left empty. The validation test shows that only a malformed email is
        // refused, so an empty one passes.
        fill(form, "示例科技有限公司", "张三", "13912345678", "南京东路300号", "");
        pickRegion(form);
        Dialog summary = submit(two);
        // The summary's first row names the invoice type, and the seventh joins the picked region
        // with the detail address.
        assertEquals("纸质发票", ((TextView) summary.findViewById(R.id.dialog_tv1)).getText().toString());
        assertEquals("北京市北京市东城区南京东路300号", ((TextView) summary.findViewById(R.id.dialog_tv7)).getText().toString());
        next(two, InvoiceSuccessActivity.class);
        // Returns the form's intent so a test can rebuild the same step for the same, now
        // invoiced, trips.
        return two.getIntent();
    }

    /**
     * Seeds the trips before sign-in so the list's first load already holds them, and waits until
     * home has been started.
     */
    private static OrderActivity ordersOf(String mobile, int trips) {
        Records.trips(server, mobile, trips);
        started(signIn(mobile), HomeActivity.class);
        return Robolectric.buildActivity(OrderActivity.class).setup().get();
    }

    @Test
    public void aTripIsInvoicedOnceAndTheSavedTitleAndAddressFillTheNextForm() {
        OrderActivity orders = ordersOf("13700008101", 2);
        Intent second = issue(orders, 1);

        // the same step again: its trip is invoiced already
        CreateInvoiceTwo again = Robolectric.buildActivity(CreateInvoiceTwo.class, second).setup().get();
        // The rebuilt form is prefilled from what the first issue saved: the title and the region.
        PagerInvoiceFragment form = paperForm(again);
        assertEquals("示例科技有限公司", form.frag_et1.getText().toString());
        assertEquals("北京市北京市东城区", ((TextView) form.getView().findViewById(R.id.city)).getText().toString());
        // Submitting the same trip a second time must be refused. The wait below polls until the
        // refusal toast is the latest one.
        submit(again);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "提交失败 请重新提交".equals(lastToast());
            }
        });
        // After the refusal, no success screen may be started.
        assertNull(shadowOf(again).getNextStartedActivity());

        // the other trip is the only one left to invoice
        click(orders, R.id.title_righttext);
        CreateInvoiceOne one = next(orders, CreateInvoiceOne.class);
        final RecyclerView list = (RecyclerView) one.findViewById(R.id.recycler);
        // Waits for the picker's rows; the count then shows the invoiced trip is no longer
        // offered.
        tapFirstRow(list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aFormEditedAfterARefusedApplyIsIssuedAsEdited() {
        OrderActivity orders = ordersOf("13700008104", 2);
        issue(orders, 1);
        // A second form for the remaining trip; its title comes prefilled from the first issue.
        PagerInvoiceFragment form = paperFormFor(orders, 1);
        CreateInvoiceTwo two = (CreateInvoiceTwo) form.getActivity();
        assertEquals("示例科技有限公司", form.frag_et1.getText().toString());
        form.frag_et7.setText("a@b");
        // A malformed email blocks apply. The form is then refilled with a new title and address
        // to prove that the edits, not the saved values, are sent.
        click(two, R.id.apply);
        assertEquals("请输入正确的邮箱", lastToast());
        fill(form, "陈思远", "张三", "13912345678", "人民路1号", "");
        submit(two);
        next(two, InvoiceSuccessActivity.class);
        // Takes the first element of the server's invoice list as the newest invoice; this
        // assertion depends on that order.
        JsonObject issued = post("/home/showInvoices").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("陈思远", issued.get("title").getAsString());
        assertEquals("人民路1号", issued.getAsJsonObject("shipId").get("address").getAsString());
    }

    @Test
    public void aRefreshedListCountsOnlyTheTripsPickedAfterIt() {
        OrderActivity orders = ordersOf("13700008105", 2);
        click(orders, R.id.title_righttext);
        CreateInvoiceOne one = next(orders, CreateInvoiceOne.class);
        final RecyclerView list = (RecyclerView) one.findViewById(R.id.recycler);
        tapFirstRow(list);
        // The adapter instance is kept so the wait can detect the refresh, which replaces the
        // adapter instead of updating it.
        final RecyclerView.Adapter before = list.getAdapter();
        one.onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != before;
            }
        });
        tapFirstRow(list);
        // After the refresh only the newly tapped trip counts: 1 trip and 17.5, not 2 and 35.0.
        assertEquals("1", text(one, R.id.number));
        assertEquals("17.5", text(one, R.id.invoice_money));
    }

    @Test
    public void theHistoryShowsTheInvoiceWithItsTrips() {
        OrderActivity orders = ordersOf("13700008102", 6);
        // All six seeded trips go on one invoice.
        issue(orders, 6);
        click(orders, R.id.title_righttext);
        CreateInvoiceOne one = next(orders, CreateInvoiceOne.class);
        click(one, R.id.history);
        InvoiceHistory history = next(one, InvoiceHistory.class);
        tapFirstRow((RecyclerView) history.findViewById(R.id.recycler));
        final InvoiceDetailActivity detail = next(history, InvoiceDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The detail is filled by a server answer; waiting for a non-empty title keeps the
                // assertions below from reading blank views.
                return text(detail, R.id.dialog_tv1).length() > 0;
            }
        });
        assertEquals("示例科技有限公司", text(detail, R.id.dialog_tv1));
        assertEquals("待开票", text(detail, R.id.title));
        assertEquals("张三", text(detail, R.id.frag_et4));
        // The summary row counts the invoice's trips.
        assertEquals("一张发票,包含6个订单", text(detail, R.id.item2_tv1));
        click(detail, R.id.item2);
        ContainOrderActivity contained = next(detail, ContainOrderActivity.class);
        RecyclerView trips = (RecyclerView) contained.findViewById(R.id.recycler);
        tapFirstRow(trips);
        for (int i = 0; i < 2; i++) { // to the end: each page asks for the next
            trips.scrollToPosition(trips.getAdapter().getItemCount() - 1);
            settle();
        }
        // Six rows after the paged loads means each trip appears once, with no page repeated or
        // skipped.
        assertEquals(6, trips.getAdapter().getItemCount());
        // Each row of the contained list shows its own trip's amount.
        assertEquals("¥ 7.5", ((TextView) trips.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void theFormNamesWhatIsMissingOrWrong() {
        started(signIn("13700008103"), HomeActivity.class);
        // Builds the form step directly from its three extras, skipping the picker, so the
        // validation can be tested alone.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CreateInvoiceTwo.class)
                .putExtra("ids", "1").putExtra("price", "7.5").putExtra("uuid", "u");
        CreateInvoiceTwo two = Robolectric.buildActivity(CreateInvoiceTwo.class, it).setup().get();
        // Apply before any invoice type is chosen is refused first.
        click(two, R.id.apply);
        assertEquals("请选择发票类型", lastToast());
        PagerInvoiceFragment form = paperForm(two);
        // The first tab is refused with a toast, so only paper invoices can be filled.
        click(two, R.id.item1);
        assertEquals("暂不支持电子发票", lastToast());
        // Each row is title, recipient, phone, address, email and the expected toast. Each row
        // fills one field more than the one before, which pins the order of the checks; a 7-digit
        // phone is refused.
        String[][] steps = {
                {"", "", "", "", "", "请输入发票抬头"},
                {"抬头", "", "", "", "", "请填写收件人"},
                {"抬头", "张三", "1391234", "", "", "请输入正确的手机号"},
                {"抬头", "张三", "13912345678", "", "", "请输入详细地址"},
                {"抬头", "张三", "13912345678", "1号", "", "请选择区域"},
        };
        for (String[] s : steps) {
            fill(form, s[0], s[1], s[2], s[3], s[4]);
            click(two, R.id.apply);
            assertEquals(s[5], lastToast());
        }
        // The region is picked only after the table, because its check is the last one before the
        // email.
        pickRegion(form);
        fill(form, "抬头", "张三", "13912345678", "1号", "a@b");
        click(two, R.id.apply);
        assertEquals("请输入正确的邮箱", lastToast());
        // A malformed email must stop apply before the summary fragment is added.
        assertNull(two.getSupportFragmentManager().findFragmentByTag(""));
        form.frag_et7.setText("a@b.cn");
        click(two, R.id.apply);
        // With a well-formed email, apply adds the summary fragment.
        assertNotNull(two.getSupportFragmentManager().findFragmentByTag(""));
    }
}
