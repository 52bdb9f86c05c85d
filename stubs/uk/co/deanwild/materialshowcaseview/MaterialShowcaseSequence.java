package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialShowcaseSequence (not served): shows its items one at a time over the
 * activity's window, each after the config's delay, and keeps the position reached under the
 * sequence id, so that dismissed items are not shown again.
 */
public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final String sequenceId;
    private final SharedPreferences prefs;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private OnSequenceItemShownListener listener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
        prefs = activity.getSharedPreferences("showcase_sequences", Context.MODE_PRIVATE);
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        this.listener = listener;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
    }

    public void start() {
        final int position = prefs.getInt(sequenceId, 0);
        if (position >= items.size()) return;
        final MaterialShowcaseView item = items.get(position);
        final ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        item.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.removeView(item);
                prefs.edit().putInt(sequenceId, position + 1).apply();
                start();
            }
        });
        window.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The overlay is added at once here; the real library fades each item in by
                // default.
                window.addView(item);
                if (listener != null) listener.onShow(item, position);
            }
        }, config.delay);
    }
}
