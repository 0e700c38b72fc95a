// Working replacement for the rate-me dialog library, which no registry here serves: a plain
// dialog with the app's icon and name, a request to rate it, and rate, share and feedback actions.
package com.androidsx.rateme;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateMeDialog extends DialogFragment {
    private static final String PACKAGE_NAME = "packageName";
    private static final String APP_NAME = "appName";
    private static final String FEEDBACK_EMAIL = "feedbackEmail";
    private static final String HEADER_BACKGROUND_COLOR = "headerBackgroundColor";
    private static final String HEADER_TEXT_COLOR = "headerTextColor";
    private static final String BODY_BACKGROUND_COLOR = "bodyBackgroundColor";
    private static final String BODY_TEXT_COLOR = "bodyTextColor";
    private static final String RATE_BUTTON_BACKGROUND_COLOR = "rateButtonBackgroundColor";
    private static final String RATE_BUTTON_PRESSED_BACKGROUND_COLOR = "rateButtonPressedBackgroundColor";
    private static final String RATE_BUTTON_TEXT_COLOR = "rateButtonTextColor";
    private static final String SHOW_SHARE_BUTTON = "showShareButton";
    private static final String APP_ICON = "appIcon";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String packageName = arguments.getString(PACKAGE_NAME);
        String appName = arguments.getString(APP_NAME);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(arguments.getInt(BODY_BACKGROUND_COLOR));

        TextView header = addText(layout, appName, arguments.getInt(HEADER_TEXT_COLOR));
        header.setBackgroundColor(arguments.getInt(HEADER_BACKGROUND_COLOR));
        header.setCompoundDrawablesWithIntrinsicBounds(arguments.getInt(APP_ICON), 0, 0, 0);
        header.setCompoundDrawablePadding(16);

        addText(layout, String.format("If you enjoy %s, please take a moment to rate it.", appName),
                arguments.getInt(BODY_TEXT_COLOR));

        Button rateButton = addButton(layout, "Rate", new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
        StateListDrawable rateBackground = new StateListDrawable();
        rateBackground.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(arguments.getInt(RATE_BUTTON_PRESSED_BACKGROUND_COLOR)));
        rateBackground.addState(new int[0], new ColorDrawable(arguments.getInt(RATE_BUTTON_BACKGROUND_COLOR)));
        rateButton.setBackground(rateBackground);
        rateButton.setTextColor(arguments.getInt(RATE_BUTTON_TEXT_COLOR));

        if (arguments.getBoolean(SHOW_SHARE_BUTTON)) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + packageName);
            addButton(layout, "Share", Intent.createChooser(share, "Share..."));
        }

        String feedbackEmail = arguments.getString(FEEDBACK_EMAIL);

        if (feedbackEmail != null) {
            addButton(layout, "Send feedback", new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + feedbackEmail)).putExtra(Intent.EXTRA_SUBJECT, appName));
        }

        return layout;
    }

    private TextView addText(LinearLayout layout, String text, int color) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTextColor(color);
        textView.setPadding(32, 32, 32, 32);
        layout.addView(textView);

        return textView;
    }

    private Button addButton(LinearLayout layout, String text, final Intent intent) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
                dismiss();
            }
        });
        layout.addView(button);

        return button;
    }

    public static class Builder {
        private final Bundle arguments = new Bundle();

        public Builder(String packageName, String appName) {
            arguments.putString(PACKAGE_NAME, packageName);
            arguments.putString(APP_NAME, appName);
        }

        public Builder enableFeedbackByEmail(String email) {
            arguments.putString(FEEDBACK_EMAIL, email);
            return this;
        }

        public Builder setHeaderBackgroundColor(int color) {
            arguments.putInt(HEADER_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setHeaderTextColor(int color) {
            arguments.putInt(HEADER_TEXT_COLOR, color);
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            arguments.putInt(BODY_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setBodyTextColor(int color) {
            arguments.putInt(BODY_TEXT_COLOR, color);
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            arguments.putInt(RATE_BUTTON_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            arguments.putInt(RATE_BUTTON_PRESSED_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setRateButtonTextColor(int color) {
            arguments.putInt(RATE_BUTTON_TEXT_COLOR, color);
            return this;
        }

        public Builder setShowShareButton(boolean showShareButton) {
            arguments.putBoolean(SHOW_SHARE_BUTTON, showShareButton);
            return this;
        }

        public Builder showAppIcon(int icon) {
            arguments.putInt(APP_ICON, icon);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(arguments);

            return dialog;
        }
    }
}
