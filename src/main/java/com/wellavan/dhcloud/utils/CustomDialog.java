/*
 * Builds a themed dialog from an inflated layout: the builder holds texts, an extra view and
 * button listeners, and create() copies them into the layout's views. Whether each button's text
 * is set decides whether that button area shows, and title and message are hidden when null.
 * Clicks on a button area reach the matching listener with BUTTON_POSITIVE or BUTTON_NEGATIVE, and
 * nothing here dismisses the dialog, so a listener that should close it must do so itself.
 */
package com.wellavan.dhcloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.StringIds;
import com.wellavan.dhcloud.ViewIds;

public class CustomDialog extends Dialog {

  public CustomDialog(Context context) {
    super(context);
  }

  public CustomDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * Setters only store values and return the builder for chaining; no view is touched until
   * create(), so setters may come in any order before it.
   */
  public static class CustomDialogBuilder {

    private Context             context;
    private String              title;
    private String              message;
    private String              positiveText;
    private String              negativeText;
    private View                contentView;
    /**
     * OnClickListener here resolves to DialogInterface.OnClickListener, which Dialog implements.
     */
    private OnClickListener     positiveListener;
    private OnClickListener     negativeListener;

    public CustomDialogBuilder(Context context) {
      this.context = context;
    }

    public CustomDialog create() {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      final CustomDialog dialog = new CustomDialog(this.context, StringIds.dialogStyleId);
      // Inflated with no parent, so the root's own layout params are ignored; addContentView
      // supplies full width and wrapped height instead.
      View layout = inflater.inflate(LayoutIds.customDialogLayoutId, null);
      dialog.addContentView(layout,
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
      // set the dialog positive button
      if (positiveText != null) {
        ((TextView) layout.findViewById(ViewIds.positiveTextViewId)).setText(positiveText);
        // A button with text but no listener is shown yet does nothing when tapped.
        if (positiveListener != null) {
          ((RelativeLayout) layout.findViewById(ViewIds.positiveLayoutId))
              .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  // The listener field is read at click time, so calling setPositiveButton again
                  // on the same builder after create() changes what this dialog calls; the
                  // negative button works the same way.
                  positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
              });
        }
      } else {
        // Without text the whole button area is removed from the layout with GONE, not left blank.
        layout.findViewById(ViewIds.positiveLayoutId)
            .setVisibility(View.GONE);
      }
      // set the dialog negative button
      if (negativeText != null) {
        ((TextView) layout.findViewById(ViewIds.negativeTextViewId)).setText(negativeText);
        if (negativeListener != null) {
          ((RelativeLayout) layout.findViewById(ViewIds.negativeLayoutId))
              .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
              });
        }
      } else {
        layout.findViewById(ViewIds.negativeLayoutId).setVisibility(View.GONE);
      }
      // title, message and content view show only when they were set
      TextView titleView = (TextView) layout.findViewById(ViewIds.dialogTitleTextViewId);
      titleView.setText(title);
      titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
      TextView messageView = (TextView) layout.findViewById(ViewIds.dialogMessageTextViewId);
      messageView.setText(message);
      messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
      // The extra view is added beside the title and message, not in place of them; addView throws
      // IllegalStateException if the view already has a parent, so each create() needs a view that
      // has not been added elsewhere.
      if (contentView != null) {
        ((ViewGroup) layout.findViewById(ViewIds.dialogContentLayoutId)).addView(contentView);
      }
      dialog.setContentView(layout);
      return dialog;
    }

    public CustomDialogBuilder setContentView(View v) {
      this.contentView = v;
      return this;
    }

    public CustomDialogBuilder setMessage(String message) {
      this.message = message;
      return this;
    }

    public CustomDialogBuilder setMessage(int message) {
      // The resource must be plain text: getText returns a CharSequence, and a styled string would
      // fail this cast to String; the other int setters work the same way.
      this.message = (String) context.getText(message);
      return this;
    }

    public CustomDialogBuilder setTitle(int title) {
      this.title = (String) context.getText(title);
      return this;
    }

    public CustomDialogBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    public CustomDialogBuilder setNegativeButton(String negativeText,
        OnClickListener listener) {
      this.negativeText = negativeText;
      this.negativeListener = listener;
      return this;
    }

    public CustomDialogBuilder setNegativeButton(int negativeText,
        OnClickListener listener) {
      this.negativeText = (String) context.getText(negativeText);
      this.negativeListener = listener;
      return this;
    }

    public CustomDialogBuilder setPositiveButton(String positiveText,
        OnClickListener listener) {
      this.positiveText = positiveText;
      this.positiveListener = listener;
      return this;
    }

    public CustomDialogBuilder setPositiveButton(int positiveText,
        OnClickListener listener) {
      this.positiveText = (String) context.getText(positiveText);
      this.positiveListener = listener;
      return this;
    }
  }
}
