package app.view;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.wellavan.dhcloud.module.main.view.MsgView;

public class BadgeViewHelper {
    /**
     * A count of 0 or less shows a 5dp dot with no text, 1 to 9 an 18dp square, and 10 to 99
     * wrap-content with 6dp side padding. 100 or more shows "99+". The layout params must be
     * RelativeLayout.LayoutParams.
     */
    public static void show(MsgView view, int count) {
        DisplayMetrics displayMetrics;
        if (view == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        displayMetrics = view.getResources().getDisplayMetrics();
        view.setVisibility(View.VISIBLE);
        if (count > 0) {
            // Converts dp to pixels: 18dp at density 2.0 is 36px.
            layoutParams.height = (int) (18.0F * displayMetrics.density);
            if ((count > 0) && (count < 10)) {
                layoutParams.width = (int) (18.0F * displayMetrics.density);
                view.setText("" + count);
            } else if ((count > 9) && (count < 100)) {
                // -2 is WRAP_CONTENT, so the width follows the text.
                layoutParams.width = -2;
                view.setPadding((int) (6.0F * displayMetrics.density), 0,
                        (int) (6.0F * displayMetrics.density), 0);
                view.setText("" + count);
            } else {
                layoutParams.width = -2;
                view.setPadding((int) (6.0F * displayMetrics.density), 0,
                        (int) (6.0F * displayMetrics.density), 0);
                view.setText("99+");
            }
            view.setLayoutParams(layoutParams);
            return;
        }
        // The view stays visible even for a zero count.
        view.setStrokeWidth(0);
        view.setText("");
        layoutParams.width = (int) (5.0F * displayMetrics.density);
        layoutParams.height = (int) (5.0F * displayMetrics.density);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Width is taken as pixels without density scaling and used for both sides.
     */
    public static void setSize(MsgView view, int width) {
        if (view == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        view.setLayoutParams(layoutParams);
    }
}
