/*
 * Handles one NodeRequest as a step of a DispatchChain and returns an int result code. It builds a
 * PushMessageCallback by reflection from the receiver class that PushRuntime's resolver names for
 * the intent action. It then does one of three things: hands callback requests to
 * RequestDispatcher, rejects messages whose target package fails the type check, or passes the
 * intent and callback to PushManager.deliver.
 */
package com.vivo.push.restructure.a.a;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.sdk.PushMessageCallback;
import com.vivo.push.util.LogUtil;

/**
 * 消息处理客户端链节点
 */
final class ClientDispatchNode extends DispatchNode {

    public ClientDispatchNode(com.vivo.push.restructure.a.NodeRequest request, DispatchChain chain) {
        super("ClientDispatchNode", request, chain);
    }

    /**
     * The resolved class needs a public no-arg constructor. Any failure is logged and yields null,
     * including a null request, an unknown class name, or a class that is not a
     * PushMessageCallback.
     */
    private static PushMessageCallback createCallback(com.vivo.push.restructure.a.NodeRequest nodeRequest) {
        try {
            Context context = com.vivo.push.restructure.PushRuntime.getInstance().getContext();
            Intent intent = nodeRequest.getIntent();
            Class<?> messageReceiverClass =
                    Class.forName(com.vivo.push.restructure.PushRuntime.getInstance().getReceiverResolver().getReceiverClassName(context, intent.getAction()));

            return (PushMessageCallback) messageReceiverClass.getConstructor().newInstance();
        } catch (Exception e) {
            LogUtil.e("DispatchNode", "reflect e: ", e);
            return null;
        }
    }

    @Override
    protected final int handle(Object parameter) {
        // The chain passes an untyped parameter, which must be a NodeRequest or the cast throws.
        return handle((com.vivo.push.restructure.a.NodeRequest) parameter);
    }

    /**
     * 客户端链中的数据分发方法
     */
    private int handle(com.vivo.push.restructure.a.NodeRequest request) {
        // The callback is built before the callback-request check, so even callback requests
        // return 2804 when no receiver instance can be created.
        PushMessageCallback messageCallback = createCallback(request);

        if (messageCallback == null) {
            return 2804;
        }

        // 请求回调
        if (request != null && request.isCallback()) {
            // Callback requests skip the target checks and delivery entirely.
            com.vivo.push.restructure.request.RequestDispatcher.getInstance().dispatch(request);
            return 0;
        }

        // 检验本次请求的有效性
        if (request != null) {
            int messageType = request.getMessageType();
            String targetAppName = request.getTargetPackage();
            int code = 0;
            // Type 3 needs a non-empty package name equal to the target; type 4 needs the target
            // in PushManager.getAllowedTargets(). Other types are not checked.
            if (messageType == 3) {
                String pkgName = com.vivo.push.PushManager.getInstance().getPackageName();
                if (TextUtils.isEmpty(pkgName) || !TextUtils.equals(pkgName, targetAppName)) {
                    // 接收者错误需要上报
                    code = 2810;
                }
            } else if (messageType == 4) {
                com.vivo.push.PushManager.getInstance();
                if (!com.vivo.push.PushManager.getAllowedTargets().contains(targetAppName)) {
                    // 接收者错误需要上报
                    code = 2811;
                }
            }

            // A receiver mismatch is reported on the WorkerExecutor and its code is returned without
            // calling the callback.
            if (code != 0) {
                // The report runs asynchronously, so the returned code does not wait for it.
                com.vivo.push.util.WorkerExecutor.get().execute(new ReceiverMismatchReport(this, messageType, targetAppName));
                return code;
            }
        }

        try {
            // Any exception thrown by deliver becomes 2808.
            return com.vivo.push.PushManager.getInstance().deliver(request.getIntent(), messageCallback);
        } catch (Exception e) {
            return 2808;
        }
    }
}
