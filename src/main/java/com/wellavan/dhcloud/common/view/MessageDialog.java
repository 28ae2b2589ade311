/*
 * Builds a modal message dialog with an optional title, head image, message and one, two or three
 * buttons, all configured through fields that are read once when the dialog is created.
 * Constructors and most setters only store values, so they must run before show; onCreate sets up
 * the window and then initView looks up the views, applies the stored values and wires the chosen
 * buttons to onClick. A click on any wired button dismisses the dialog and then forwards the view
 * to the caller's ButtonClickListener. A few setters, such as setMessage and setNoButton, also
 * update the views directly once they exist.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog extends Dialog implements android.view.View.OnClickListener
{
    /**
     * Callback for button presses; it receives the clicked view, so the caller can tell the
     * buttons apart by its id.
     */
    public static interface ButtonClickListener
    {

        public abstract void onClick(View view);
    }


    /**
     * Passes a fixed theme resource to Dialog, then resets every optional setting, so only the
     * title, message, mode and listener come from the caller; buttonMode is compared with
     * SINGLE_BUTTON, DOUBLE_BUTTON and TRIPLE_BUTTON.
     */
    public MessageDialog(Context context, String title, String message, int buttonMode, com.wellavan.dhcloud.common.view.MessageDialog.ButtonClickListener clickListener)
    {
        super(context, 2131755187);
        headImageVisible = false;
        oneOkText = "";
        twoOkText = "";
        twoCancelText = "";
        blocked = false;
        noButton = false;
        button4Text = "";
        button4Color = 0;
        this.context = context;
        this.title = title;
        this.message = message;
        this.buttonMode = buttonMode;
        this.clickListener = clickListener;
    }

    /**
     * Same as the other constructor but leaves message null, so initView keeps whatever text the
     * layout gives the message view until setMessage is called.
     */
    public MessageDialog(Context context, String title, int buttonMode, com.wellavan.dhcloud.common.view.MessageDialog.ButtonClickListener clickListener)
    {
        super(context, 2131755187);
        headImageVisible = false;
        oneOkText = "";
        twoOkText = "";
        twoCancelText = "";
        blocked = false;
        noButton = false;
        button4Text = "";
        button4Color = 0;
        this.context = context;
        this.title = title;
        this.buttonMode = buttonMode;
        this.clickListener = clickListener;
    }

    /**
     * Calls the platform dismiss only while showing and swallows any exception, so calling it
     * twice or after the window is gone does nothing.
     */
    public void dismiss()
    {
        try
        {
            if(isShowing())
                super.dismiss();
        }
        catch(Exception exception) { }
    }

    /**
     * Layout resource passed to setContentView in onCreate.
     */
    public int getContentView()
    {
        return 2131492927;
    }

    /**
     * Runs from onCreate after the layout is set, so setters that only store a field must be
     * called before the dialog is first shown to have any effect.
     */
    public void initView()
    {
        messageView = (TextView)findViewById(2131296791);
        if(message != null)
            messageView.setText(message);
        headImage = (ImageView)findViewById(2131296351);
        if(headImageVisible)
            headImage.setVisibility(View.VISIBLE);
        else
            headImage.setVisibility(View.GONE);
        titleView = (TextView)findViewById(2131296352);
        if(!TextUtils.isEmpty(title))
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else
        {
            titleView.setVisibility(View.GONE);
        }
        // Default button texts are applied first and the contentText and contentColor values below
        // override them; for example, setTwoOkText("Yes") followed by setButtonContent("OK",
        // button1's id) shows OK.
        TextView button1 = (TextView)findViewById(2131296391);
        if(twoOkText != null && !"".equalsIgnoreCase(twoOkText))
            button1.setText(twoOkText);
        TextView button2 = (TextView)findViewById(2131296392);
        if(twoCancelText != null && !"".equalsIgnoreCase(twoCancelText))
            button2.setText(twoCancelText);
        TextView button3 = (TextView)findViewById(2131296393);
        if(oneOkText != null && !"".equalsIgnoreCase(oneOkText))
            button3.setText(oneOkText);
        // Zero means no color was set, so a color whose value is exactly zero is never applied.
        if(oneOkTextColor != 0)
            button3.setTextColor(oneOkTextColor);
        if(contentText1 != null)
            button1.setText(contentText1);
        if(contentText2 != null)
            button2.setText(contentText2);
        if(contentText3 != null)
            button3.setText(contentText3);
        if(contentColor1 != 0)
            button1.setTextColor(contentColor1);
        if(contentColor2 != 0)
            button2.setTextColor(contentColor2);
        if(contentColor3 != 0)
            button3.setTextColor(contentColor3);
        View buttonDivider1 = findViewById(2131296645);
        // The extra button and its divider become visible only in triple mode; in other modes they
        // keep the layout's visibility and get no click listener.
        extraButton = (TextView)findViewById(2131296394);
        extraDivider = findViewById(2131296646);
        if(!TextUtils.isEmpty(button4Text))
            extraButton.setText(button4Text);
        if(button4Color != 0)
            extraButton.setTextColor(button4Color);
        // Single mode shows only button3; double mode wires button1 and button2 and leaves their
        // visibility as the layout defines it; any other mode value wires no buttons at all.
        if(buttonMode == SINGLE_BUTTON)
        {
            button3.setVisibility(View.VISIBLE);
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            buttonDivider1.setVisibility(View.GONE);
            button3.setOnClickListener(this);
        } else
        if(buttonMode == DOUBLE_BUTTON)
        {
            button1.setOnClickListener(this);
            button2.setOnClickListener(this);
        } else
        if(buttonMode == TRIPLE_BUTTON)
        {
            button1.setOnClickListener(this);
            button2.setOnClickListener(this);
            extraButton.setOnClickListener(this);
            extraButton.setVisibility(View.VISIBLE);
            extraDivider.setVisibility(View.VISIBLE);
        }
        // Hides the whole button row when noButton was set before creation; setNoButton handles
        // the case after creation.
        buttonDivider = findViewById(2131296792);
        buttonLayout = (LinearLayout)findViewById(2131296395);
        if(noButton)
        {
            buttonDivider.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses before calling back, so a listener that shows another dialog or reads state does
     * so after this one has closed.
     */
    public void onClick(View view)
    {
        dismiss();
        if(clickListener != null)
            clickListener.onClick(view);
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentView());
        // Not cancelable, so the back key and outside touches do not close it; only a wired button
        // or dismiss does.
        setCancelable(false);
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the content behind the dialog to a quarter of full dimming; the flag added below
        // turns the dimming on.
        lp.dimAmount = 0.25F;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Runs last so the views from the layout exist when they are looked up.
        initView();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While blocked, key presses are not handled by the dialog
        if(blocked)
            return false;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes onKeyDown skip key handling while true; takes effect at once, even while the dialog is
     * showing.
     */
    public void setBlock(boolean block)
    {
        blocked = block;
    }

    public void setButton4Color(int color)
    {
        button4Color = color;
    }

    public void setButton4Text(String text)
    {
        button4Text = text;
    }

    /**
     * button must be one of the view ids that initView looks up, and other values are ignored. The
     * fourth id writes button4Text, the same field as setButton4Text, so whichever call comes
     * later wins.
     */
    public void setButtonContent(String contentText, int button)
    {
        switch(button)
        {
        default:
            break;

        case 2131296391: 
            contentText1 = contentText;
            break;

        case 2131296392: 
            contentText2 = contentText;
            break;

        case 2131296393: 
            contentText3 = contentText;
            break;

        case 2131296394: 
            button4Text = contentText;
            break;
        }
    }

    /**
     * Same id mapping as setButtonContent; the fourth id shares button4Color with setButton4Color.
     */
    public void setButtonContentColor(int color, int button)
    {
        switch(button)
        {
        default:
            break;

        case 2131296391: 
            contentColor1 = color;
            break;

        case 2131296392: 
            contentColor2 = color;
            break;

        case 2131296393: 
            contentColor3 = color;
            break;

        case 2131296394: 
            button4Color = color;
            break;
        }
    }

    /**
     * Acts only once the view exists, replacing the message view's layout params with new
     * LinearLayout params that carry the gravity.
     */
    public void setContentGravity(int gravity)
    {
        if(messageView != null)
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.gravity = gravity;
            messageView.setLayoutParams(lp);
        }
    }

    /**
     * Stores the text for initView and, once the view exists, also updates it at once.
     */
    public void setMessage(String message)
    {
        this.message = message;
        if(messageView != null)
            messageView.setText(message);
    }

    /**
     * Updates only an existing view and does not store the text, so before onCreate it has no
     * effect.
     */
    public void setMessage(Spanned message)
    {
        if(messageView != null)
            messageView.setText(message);
    }

    /**
     * Applies only after onCreate, and is not reapplied later.
     */
    public void setMessageColor(int color)
    {
        if(messageView != null)
            messageView.setTextColor(color);
    }

    /**
     * Records the flag for initView and, after creation, shows or hides the button row and its
     * divider right away.
     */
    public void setNoButton(boolean noButton)
    {
        this.noButton = noButton;
        if(noButton)
        {
            if(buttonLayout != null)
            {
                buttonLayout.setVisibility(View.GONE);
                buttonDivider.setVisibility(View.GONE);
            }
        } else
        if(buttonLayout != null)
        {
            buttonLayout.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setOneOkText(String text)
    {
        oneOkText = text;
    }

    public void setOneOkTextColor(int color)
    {
        oneOkTextColor = color;
    }

    public void setTwoCancelText(String text)
    {
        twoCancelText = text;
    }

    public void setTwoOkText(String text)
    {
        twoOkText = text;
    }

    /**
     * Swallows any exception from the platform show, so a failed show leaves the dialog not
     * displayed.
     */
    public void show()
    {
        try
        {
            super.show();
        }
        catch(Exception exception) { }
    }

    /**
     * Read only in initView, so it must be set before the dialog is first shown.
     */
    public void showHeadImage(boolean visible)
    {
        headImageVisible = visible;
    }

    /**
     * Values compared with buttonMode in initView.
     */
    public static int SINGLE_BUTTON = 1;
    public static int DOUBLE_BUTTON = 2;
    public static int TRIPLE_BUTTON = 3;
    Context context;
    private com.wellavan.dhcloud.common.view.MessageDialog.ButtonClickListener clickListener;
    private View buttonDivider;
    private LinearLayout buttonLayout;
    private int buttonMode;
    private View extraDivider;
    private ImageView headImage;
    private boolean headImageVisible;
    private String message;
    private TextView messageView;
    private String oneOkText;
    private TextView titleView;
    private String title;
    private String twoOkText;
    private String twoCancelText;
    /**
     * Public so callers can reach the extra button directly; it is null until initView runs.
     */
    public TextView extraButton;
    /**
     * Set by setBlock and read in onKeyDown.
     */
    private boolean blocked;
    private boolean noButton;
    private String button4Text;
    /**
     * Overrides for the button texts and colors, set by setButtonContent and
     * setButtonContentColor; a null text or a zero color means none.
     */
    private String contentText1;
    private String contentText2;
    private String contentText3;
    private int contentColor1;
    private int contentColor2;
    private int contentColor3;
    /**
     * Zero means unset; contentColor3 overrides it for the same button.
     */
    private int oneOkTextColor;
    private int button4Color;

}
