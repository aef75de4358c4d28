/*
 * Shows one white banner of grey text, headed by a bold caption, at the top of an activity's
 * content view, and later removes it. Two static fields hold the state shared by both methods.
 * addTextView records the root and builds the banner only when none exists, so repeated calls have
 * no effect until removeTextView clears the field. The banner's wording and layout depend on the
 * screen orientation.
 */
package com.misarel.hei.android.permissions;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PromptView {

    /**
     * Content view from the latest addTextView call, which removeTextView detaches the banner
     * from.
     */
    private static FrameLayout rootView;
    private static TextView textView;

    public static void addTextView(Activity activity, String description) {
        rootView = activity.findViewById(android.R.id.content);
        // A second call before removal keeps the existing banner and its old description.
        if (textView == null) {
            textView = new TextView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            String label = "";
            int orientation = activity.getResources().getConfiguration().orientation;
            // Portrait puts the description on its own line and sits 60 dp below the top, while
            // landscape keeps the banner to a single line.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                label = "权限使用说明:\n" + description;
                layoutParams.topMargin = convertDpToPx(activity, 60);
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                textView.setPadding(10, 5, 10, 5);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                label = "权限使用说明:" + description;
                textView.setLines(1);
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(label);
            // Bold the 7-character heading prefix
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            builder.setSpan(boldSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
            textView.setTextSize(16);
            textView.setBackgroundColor(Color.WHITE);
            // Opaque mid-grey in ARGB form.
            textView.setTextColor(0xff808080);
            rootView.addView(textView, layoutParams);
        }
    }

    public static void removeTextView() {
        if (textView != null && rootView != null) {
            rootView.removeView(textView);
            // Nulling the field lets the next addTextView build a fresh banner.
            textView = null;
        }
    }

    private static int convertDpToPx(Activity context, int dp) {
        // For example, 60 dp at density 2.0 gives 120 px, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
