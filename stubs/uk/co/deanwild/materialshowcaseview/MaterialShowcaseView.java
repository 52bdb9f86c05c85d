package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialShowcaseView (not served): a dimmed overlay over the whole window with the
 * hint's text and a dismiss button; it marks no target and draws no shape.
 */
public class MaterialShowcaseView extends LinearLayout {

    final Button dismissButton;
    private final TextView contentText;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        setClickable(true);
        contentText = new TextView(activity);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(20);
        contentText.setPadding(48, 0, 48, 24);
        addView(contentText);
        dismissButton = new Button(activity);
        addView(dismissButton);
    }

    public static class Builder {

        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        /**
         * The target is ignored here, so the whole window is dimmed alike; the real builder leaves
         * the target visible through a cut-out shape.
         */
        public Builder setTarget(View target) {
            return this;
        }

        public Builder setDismissText(String text) {
            view.dismissButton.setText(text);
            return this;
        }

        public Builder setContentText(String text) {
            view.contentText.setText(text);
            return this;
        }

        public Builder withRectangleShape(boolean fullWidth) {
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
