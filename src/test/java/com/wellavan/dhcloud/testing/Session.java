package com.wellavan.dhcloud.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.R;

import app.network.HttpRequestManager;
import app.network.NetworkRequest;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import login.request.SelectSupplierRequest;
import org.robolectric.shadows.ShadowDialog;
import login.request.SmsLoginRequest;
import login.request.VerifyCodeRequest;
import stub.server.Backend;

/**
 * Logs in against the backend stand-in through the app's own requests, as the login screen does:
 * asks for the SMS code, reads the code the stand-in sent, logs in, and chooses the first
 * supplier. Afterwards the token, uid, cached login/supplier files and supplier settings are what a
 * real login leaves; {@link #supplier} is the chosen supplier (MainActivity's "supplier_info").
 */
public final class Session {
    /** The stand-in's user with several suppliers (data.json, section login). */
    public static final String MOBILE = "13800000001";
    /** The stand-in's user with one supplier. */
    public static final String MOBILE_ONE_SUPPLIER = "13800000002";

    public static SelectedSupplier supplier;

    private Session() {
    }

    public static void login(Backend b) {
        login(b, MOBILE);
    }

    public static void login(Backend b, String mobile) {
        send(new VerifyCodeRequest(null, mobile, "ticket", "randstr"));
        HashMap<String, String> form = new HashMap<>();
        form.put("mobile", mobile);
        form.put("verifyCode", smsCode(b, mobile));
        HttpLoginResponse login = (HttpLoginResponse) send(new SmsLoginRequest(null, form));
        if (login == null || !login.isSuccess()) {
            throw new AssertionError("login refused: " + (login == null ? "no reply" : login.getMessage()));
        }
        SelectedSupplier first = login.getData().getSelectedSupplier();
        if (first == null) {
            first = new Gson().fromJson(
                    b.section("login").getAsJsonArray("suppliers").get(0), SelectedSupplier.class);
        }
        HttpSelectSupplierResponse chosen = (HttpSelectSupplierResponse) send(new SelectSupplierRequest(null,
                first.getCustomId(), first.getSupplierId(), first.getTenantId(), first.getType()));
        if (chosen == null || chosen.getData() == null) {
            throw new AssertionError("supplier not chosen: " + (chosen == null ? "no reply" : chosen.getMessage()));
        }
        supplier = chosen.getData();
        AppUtils.setTenantId(supplier.getTenantId());
        AppUtils.setTenantUid(supplier.getTenantUid());
    }

    /** The SMS code the stand-in last sent to mobile. */
    public static String smsCode(Backend b, String mobile) {
        return b.section("login").getAsJsonObject("smsCodes").get(mobile).getAsString();
    }

    /** Sends the request through HttpRequestManager and returns what its handler would get. */
    public static Object send(NetworkRequest request) {
        final LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        request.setmHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                replies.add(new Object[]{msg.obj});
                return true;
            }
        });
        HttpRequestManager.getInstance().addRequest(request);
        try {
            Object[] reply = replies.poll(20, TimeUnit.SECONDS);
            if (reply == null) {
                throw new AssertionError("no reply to " + request.getUrlParam());
            }
            return reply[0];
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds (replies of the app's requests arrive there), at most 15 s. */
    public static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 600; i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Runs the main looper with its clock moving (20 ms a step, so delayed messages run too) until done holds,
     * at most 10 s of real time.
     */
    /** Waits until the app's progress dialog has been shown and closed again; returns its last text. */
    public static String awaitProgressClosed() {
        awaitRunning(() -> {
            Dialog progress = ShadowDialog.getLatestDialog();
            return progress != null && progress.findViewById(R.id.progress_dialog_message) != null && !progress.isShowing();
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog_message)).getText().toString();
    }

    public static void awaitRunning(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity of that class, skipping others (such as the home pop-up page). */
    public static Intent started(Activity activity, Class<?> type) {
        for (Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity(); next != null;
                next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }
}
