/*
 * Opens PrintSettingActivity with one paired printer set up by PrinterSupport. It checks the list,
 * connecting by tap, the stored address and name, and that the test page prints once.
 */
package com.wellavan.dhcloud.common.print;

import static com.wellavan.dhcloud.testing.Session.awaitRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.testing.LicenceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storage.AppContextHolder;

/** Printer setup: paired printers are listed, one is connected, stored and prints its test page. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingActivityTest {
    private PrinterSupport printer;

    @Before
    public void setUp() throws Exception {
        LicenceState.pass();
        // Cleared so a print manager or handler left by another test is not reused.
        DHApplication.printManager = null;
        DHApplication.mainHandler = null;
        printer = new PrinterSupport();
    }

    private static PrintSettingActivity open() {
        return Robolectric.buildActivity(PrintSettingActivity.class).setup().get();
    }

    @Test
    public void pairedPrinterIsListedConnectedStoredAndPrintsTheTestPage() throws Exception {
        PrintSettingActivity activity = open();
        ListView list = activity.findViewById(R.id.device_list);
        assertEquals(2, list.getAdapter().getCount()); // the header and the paired printer
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name);
        // The row shows the MAC address followed by the printer's name in parentheses.
        assertEquals(PrinterSupport.MAC + "(P1)", row.getText().toString());

        // Tapping the printer's row at position 1 connects to it, and the screen finishes once
        // connected.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        awaitRunning(activity::isFinishing);
        // The print manager reports state 3 after the connection.
        assertEquals(3, DHApplication.printManager.getState());
        assertTrue(printer.printed().contains("这里打印测试信息,蓝牙打印机连接成功!"));
        assertEquals(PrinterSupport.MAC, AppContextHolder.getKeyValue("print_paired_address", ""));
        assertEquals("P1", AppContextHolder.getKeyValue("print_paired_name", ""));

        // opened again with the printer connected: no test page, the screen stays
        PrintSettingActivity again = open();
        // The condition already holds, so the wait returns at its first check.
        awaitRunning(() -> true);
        assertFalse(again.isFinishing());
        String second = printer.printed();
        // A split with limit -1 keeps empty trailing parts, so n occurrences give n + 1 parts.
        // printed() returns everything since the start, so a count of one shows the second opening
        // printed nothing more.
        assertEquals(1, second.split("这里打印测试信息", -1).length - 1);
    }
}
