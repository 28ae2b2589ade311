/*
 * Tests ScriptRunner's two steps. getCommandScript strips the "script:" prefix, evaluates the
 * version condition and returns the chosen block with its braces. callFunction runs a command in
 * an Activity, where alert opens the message dialog and the mini-program call shows a toast when
 * its app is missing.
 */
package app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScriptRunnerTest {

    /** As MineFragment runs a "script:" menu entry: the version test picks a block, whose alert opens a dialog. */
    @Test
    public void versionConditionPicksTheBlockWhoseAlertShowsADialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The running version is at least 0.0.1, so the if branch is chosen; the next test's 999.0
        // takes the else branch.
        String script = "script:if(Util.getVersion()>='0.0.1'){alert(\"newer\")}else{alert(\"older\")}";

        String command = ScriptRunner.getCommandScript(script);
        assertEquals("{alert(\"newer\")}", command);
        ScriptRunner.callFunction(activity, command, null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("newer", ((TextView) dialog.findViewById(R.id.msg_dialog_message)).getText().toString());
        // The third dialog button dismisses the dialog.
        dialog.findViewById(R.id.msg_dialog_btn3).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void elseBlockIsTakenWhenTheVersionIsOlder() {
        assertEquals("{alert(\"older\")}",
                ScriptRunner.getCommandScript("script:if(Util.getVersion()>='999.0'){alert(\"newer\")}else{alert(\"older\")}"));
    }

    @Test
    public void miniProgramWithoutWeChatAsksToInstallIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ScriptRunner.callFunction(activity, "FunctionUtils.startMiniprogram('gh_user', 'pages/index', 0, 1)", null);
        // The toast is posted to the main looper, so the looper is idled before the toast text is
        // read.
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast());
    }
}
