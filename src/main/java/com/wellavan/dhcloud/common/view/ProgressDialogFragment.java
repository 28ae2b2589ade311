/*
 * Shows a progress dialog fragment with an optional message line. getInstance hands out one shared
 * instance; setMessage stores text that bindMessageView applies when the view is created, while
 * refreshMessage changes the shown text through a Handler created in onCreateView. The handler is
 * dropped in onDestroyView, so refreshMessage works only while the view exists. While
 * DHApplication.sessionReady is true the back key is consumed, so the dialog stays up.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wellavan.dhcloud.app.DHApplication;

public class ProgressDialogFragment extends DialogFragment implements android.view.View.OnClickListener
{
    /**
     * Applies text from refreshMessage on the thread whose looper was current when the handler was
     * built.
     */
    private class MessageHandler extends Handler
    {

        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // 39169 carries a new message text to show
            switch(msg.what)
            {
            case 39169: 
                String message = (String)msg.obj;
                // Hides the line for empty or null text and shows it otherwise, matching
                // bindMessageView.
                messageView.setVisibility(TextUtils.isEmpty(message) ? 8 : 0);
                messageView.setText(message);
                break;
            }
        }

        private MessageHandler()
        {
            super();
        }

    }


    public ProgressDialogFragment()
    {
    }

    /**
     * Called from onCreateView with the inflated layout; uses the stored message, so text set
     * before show appears.
     */
    private void bindMessageView(View v)
    {
        messageView = (TextView)v.findViewById(2131296920);
        if(TextUtils.isEmpty(message))
        {
            messageView.setVisibility(View.GONE);
        } else
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * Lazily creates one shared instance and returns that same instance on every later call.
     */
    public static ProgressDialogFragment getInstance()
    {
        if(instance == null)
            instance = new ProgressDialogFragment();
        return instance;
    }

    /**
     * No view ids are handled, so clicks do nothing.
     */
    public void onClick(View v)
    {
        switch(v.getId())
        {
        default:
            break;
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Created here, on the thread running onCreateView, and removed in onDestroyView;
        // refreshMessage depends on it existing.
        handler = new MessageHandler();
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Returning true consumes the back key, so it cannot close the dialog while
                // sessionReady holds; otherwise default handling applies.
                if(keyCode == KeyEvent.KEYCODE_BACK && DHApplication.sessionReady)
                    return true;
                else
                    return false;
            }

        });
        View view = inflater.inflate(2131493014, parent, false);
        Window dialogWindow = getDialog().getWindow();
        if(dialogWindow != null)
        {
            // Sets the window background and removes the decor padding, so only the inflated
            // layout determines the dialog's size.
            dialogWindow.setBackgroundDrawableResource(0x106000d);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Sizes and positions the window and clears one bit of its flags before applying the
            // attributes.
            lp.width = -2;
            lp.height = -2;
            lp.flags &= -3;
            lp.gravity = 17;
            dialogWindow.setAttributes(lp);
        }
        bindMessageView(view);
        return view;
    }

    public void onDestroyView()
    {
        if(handler != null)
        {
            // Drops pending refreshMessage updates so none reach the view after it is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }

    /**
     * Queues the text instead of setting it, so it can be called from any thread; the view changes
     * when the handler's looper processes the message.
     */
    public void refreshMessage(String message)
    {
        android.os.Message msg = handler.obtainMessage();
        msg.what = 39169;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Only stored; a view that is already shown keeps its text until refreshMessage is used.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Adds the dialog through the activity's fragment manager under the tag progressDialog.
     */
    public void show(Activity context)
    {
        show(context.getFragmentManager(), "progressDialog");
    }

    private static ProgressDialogFragment instance;
    private TextView messageView;
    private String message;
    private MessageHandler handler;

}
