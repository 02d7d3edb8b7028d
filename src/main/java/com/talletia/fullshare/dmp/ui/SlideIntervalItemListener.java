/*
 * Row click handler for MediaControlActivity's slide interval list. It writes one value through
 * playerManager and leaves the adapter, the dialog and playback to the activity's fields and
 * methods.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;
import android.widget.AdapterView;

class SlideIntervalItemListener implements AdapterView.OnItemClickListener {
    SlideIntervalItemListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    /**
     * Positions 0, 1 and 2 map to 5000, 10000 and 15000 ms. Any other position sets an interval of
     * 0.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int interval = 0;
        switch (position) {
            case 0:
                interval = 5000;
                break;
            case 1:
                interval = 10000;
                break;
            case 2:
                interval = 15000;
                break;
            default:
                break;
        }

        // The value is stored first, so the list refresh and the resume below both run after the
        // new interval is in place.
        activity.playerManager.setSlideInterval(interval);
        // The adapter is refreshed so the list reflects the new interval. Then the dialog closes
        // and playback resumes if needed.
        activity.dmpAdapter.notifyDataSetChanged();
        // When dmpDialog is null, only the dismiss is skipped; resumeIfNeeded still runs.
        if (activity.dmpDialog != null) {
            activity.dmpDialog.dismiss();
        }
        activity.resumeIfNeeded();
    }

    private final MediaControlActivity activity;
}
