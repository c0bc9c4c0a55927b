/*
 * Feeds a list view one row per ChallengeType, in declaration order, building each row through the
 * ChallengeHost, which inflates the view, supplies strings and bitmaps, and holds the progress
 * preferences. An available challenge shows its completed-task count and starts through
 * host.startChallenge when tapped. An unavailable one shows a notice and is disabled.
 */
package challenge;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririvo.physicstoolboxsuite.ChallengeType;
import com.pririvo.physicstoolboxsuite.R;

/**
 * Lists every ChallengeType in order, each row showing its title and the progress read from the
 * host's progress store. Tapping a row starts that challenge, unless the device lacks its sensor.
 */
public class ChallengeAdapter extends BaseAdapter {
    private final ChallengeHost host;
    /**
     * Read once, at construction; positions index this array, so getCount, getItem and getView
     * share one order.
     */
    private final ChallengeType[] types = ChallengeType.values();

    public ChallengeAdapter(ChallengeHost host) {
        this.host = host;
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public ChallengeType getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the code below resets the title, drawable, text, listener and
        // enabled state a reused row may carry.
        View row = convertView != null ? convertView
                : host.inflateView(android.R.layout.simple_list_item_2, parent);
        final ChallengeType type = types[position];
        TextView title = row.findViewById(android.R.id.text1);
        TextView progress = row.findViewById(android.R.id.text2);

        title.setText(host.getStringResource(type.titleRes));
        // The first image, where the challenge has one, stands before the title.
        title.setCompoundDrawablesWithIntrinsicBounds(type.imageRes.length == 0 ? null
                : new BitmapDrawable(parent.getResources(), host.loadBitmap(type.imageRes[0])), null, null, null);

        if (!type.isAvailable()) {
            progress.setText(host.getStringResource(R.string.challenge_unavailable));
            // Clearing the listener matters when a recycled row last showed an available
            // challenge.
            row.setOnClickListener(null);
            row.setEnabled(false);
        } else {
            int done = ChallengeType.getCompletionRate(type, host.getProgressPreferences());
            boolean answered = ChallengeType.isQuestionAnswered(type, host.getProgressPreferences());
            // The two numbers fill the string's placeholders in order: with 2 of 5 tasks done,
            // done is 2 and taskCount is 5. The question variant is used once the challenge's
            // question is answered.
            progress.setText(String.format(host.getStringResource(answered
                    ? R.string.challenge_progress_question
                    : R.string.challenge_progress), done, type.taskCount));
            row.setEnabled(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.startChallenge(type);
                }
            });
        }
        return row;
    }
}
