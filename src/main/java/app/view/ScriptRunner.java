/*
 * Interprets short script strings attached to menu items. getCommandScript strips the script
 * prefix, puts in the app version, and resolves if/else blocks by comparing versions, using
 * getCondition and the bracket matcher getStringBySplit. callFunction parses one call from a
 * script and either shows an alert dialog or launches a WeChat mini program. The last alert dialog
 * is kept in a static field so that its button listener can dismiss it.
 */
package app.view;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;

import java.util.ArrayList;

public class ScriptRunner {
    /**
     * Holds only the most recent alert; showing another replaces it, and the listener dismisses
     * whichever dialog is current.
     */
    private static MessageDialog currentDialog;
    public static String SCRIPT_PREFIX = "script:";
    public static String VERSION_CALL_PATTERN = "Util.getVersion\\(\\)";
    public static String FUNCTION_UTILS_PREFIX = "FunctionUtils.";
    public static String UTIL_PREFIX = "Util.";
    public static String ALERT_FUNCTION = "alert";

    static MessageDialog getCurrentDialog() {
        return currentDialog;
    }

    public static void callFunction(Context context, String script, MenuInfo menuInfo) {
        try {
            if (TextUtils.isEmpty(script)) {
                return;
            }
            String functionParams;
            String call;

            // The call text runs from just after the prefix to the last closing parenthesis, so
            // "Util.foo(a)" gives "foo(a)".
            if (script.contains(FUNCTION_UTILS_PREFIX)) {
                call = script.substring(script.indexOf(FUNCTION_UTILS_PREFIX) + FUNCTION_UTILS_PREFIX
                        .length(), script.lastIndexOf(')') + 1);
            } else if (script.contains(UTIL_PREFIX)) {
                call = script.substring(script.indexOf(UTIL_PREFIX) + UTIL_PREFIX.length(),
                        script.lastIndexOf(')') + 1);
            } else {
                if (!script.contains(ALERT_FUNCTION)) {
                    return;
                }
                call = script.substring(script.indexOf(ALERT_FUNCTION) + ALERT_FUNCTION.length(),
                        script.lastIndexOf(')') + 1);
                // Only a double-quoted argument becomes an alert; for alert("Hi") the call is
                // ("Hi") and the message is Hi.
                if (call.startsWith("(\"") && call.endsWith("\")")) {
                    currentDialog = new MessageDialog(context, context.getString(R.string.select_tip),
                            call.substring(2, call.length() - 2), MessageDialog.SINGLE_BUTTON, new MessageDialog
                            .ButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the msg_dialog_btn3 button reaches the dismiss; every other id
                            // returns early.
                            switch (view.getId()) {
                                default:
                                    return;
                                case R.id.msg_dialog_btn3:
                            }
                            ScriptRunner.getCurrentDialog().dismiss();
                        }
                    });
                    currentDialog.show();
                    return;
                }
            }
            String functionName = call.substring(0, call.indexOf('('));
            // Parameters are everything between the first '(' and the last ')', so nested
            // parentheses stay inside the parameter text.
            functionParams = call.substring(1 + call.indexOf('('), call.lastIndexOf(')'));
            System.out.println("funname:" + functionName + "  funparam:" + functionParams);
            if ("startMiniprogram".equals(functionName)) {
                ArrayList<String> params = new ArrayList<String>();
                AppUtils.splitStr(functionParams, ',', params);
                for (int k = 0; k < params.size(); k++) {
                    // Strips one pair of matching single or double quotes from each trimmed
                    // parameter.
                    String param = params.get(k).trim();
                    if (((param.startsWith("'")) && (param.endsWith("'"))) || ((param.startsWith("\"")) && (param.endsWith
                            ("\"")))) {
                        params.set(k, param.substring(1, param.length() - 1));
                    }
                }
                // The first parameter is the mini program user name and the second is its path;
                // with fewer than two, nothing is launched, but the transition below still runs.
                if (params.size() >= 2) {
                    IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_appid));
                    //微信未安装，弹出提示；
                    if (!api.isWXAppInstalled()) {
                        if ((context instanceof Activity)) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, context.getString(R.string
                                            .please_install_wechat), 0).show();
                                }
                            });
                        }
                        return;
                    }
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = params.get(0);
                    req.path = params.get(1);
                    int miniprogramType = 0;
                    // Only the fourth parameter sets the type, and only 1 or 2 are kept:
                    // startMiniprogram('n','p','x','2') sends type 2, while a missing or other
                    // value sends 0.
                    if (params.size() > 3) {
                        int parsedType = AppUtils.parseToInt(params.get(3), 0);
                        if ((1 == parsedType) || (2 == parsedType)) {
                            miniprogramType = parsedType;
                        }
                    }
                    req.miniprogramType = miniprogramType;
                    api.sendReq(req);
                }
                if ((context instanceof Activity)) {
                    ((Activity) context).overridePendingTransition(R.anim.leftenterto, R.anim.leftexitfrom);
                }
            }
        } catch (Exception exception) {
            // Any failure while parsing or launching is printed and swallowed, so the caller gets
            // no signal.
            exception.printStackTrace();
        }
    }

    /**
     * Returns "" for null, for empty input, or for any input that throws; otherwise returns the
     * processed script.
     */
    public static String getCommandScript(String script) {
        try {
            if ((script != null) && (script.length() != 0)) {
                script = script.replaceAll(SCRIPT_PREFIX, "");
                String versionName = AppUtils.getSoftwareVersionName();
                // Replaces each Util.getVersion() with the running app's version name so that
                // conditions can compare it.
                script = script.replaceAll(VERSION_CALL_PATTERN, versionName);
                // For if('1.0'>='0.9'){a}else{b} the condition is ('1.0'>='0.9') and rest is
                // {a}else{b}. A true condition yields {a} with its braces; a false one yields the
                // next braced block after it, here {b}.
                if (script.startsWith("if")) {
                    String body = script.substring(2);
                    int conditionStart = body.indexOf('(');
                    int conditionEnd = 1 + getStringBySplit(body, '(', ')');
                    String condition = body.substring(conditionStart, conditionEnd);
                    String rest = body.substring(conditionEnd);
                    if (getCondition(condition)) {
                        int braceStart = rest.indexOf('{');
                        int braceEnd = getStringBySplit(rest, '{', '}');
                        script = rest.substring(braceStart, braceEnd + 1);
                    } else {
                        rest.indexOf('{');
                        String afterIf = rest.substring(1 + getStringBySplit(rest, '{', '}'));
                        String elseBlock = afterIf.substring(afterIf.indexOf('{'));
                        script = elseBlock.substring(0, 1 + getStringBySplit(elseBlock, '{', '}'));
                    }
                    // Recurses only when the chosen text itself begins with if.
                    if (script.startsWith("if")) {
                        return getCommandScript(script);
                    }
                }
                return script;
            }
        } catch (Exception exception) {
        }
        return "";
    }

    /**
     * Drops parentheses and single quotes, then splits on >=, so ('1.2.3'>='1.2.0') compares 1.2.3
     * with 1.2.0 through AppUtils.compareVersion. Text without exactly one >= counts as true.
     */
    public static boolean getCondition(String condition) {
        String[] parts = condition.replace('(', ' ').replace(')', ' ').replace("'", "").trim().split(">=");
        if ((parts == null) || (parts.length != 2)) {
            return true;
        }
        return 0 <= AppUtils.compareVersion(parts[0].trim(), parts[1].trim());
    }

    /**
     * Returns the index where the nesting depth first returns to zero, checked after every
     * character, so the text must start with open: "(a(b))x" gives 5. Returns 0 if the first
     * character is not open or the brackets never balance.
     */
    public static int getStringBySplit(String text, char open, char close) {
        int j = text.length();
        int k = 0;
        int i = 0;
        for (k = 0; k < j; ++k) {
            char c = text.charAt(k);
            if (c == open) {
                ++i;
            } else if (c == close) {
                --i;
            }
            if (i == 0) {
                return k;
            }
        }
        return 0;
    }
}
