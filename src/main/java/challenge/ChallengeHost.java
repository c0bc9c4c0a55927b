package challenge;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.pririvo.physicstoolboxsuite.ChallengeType;

/**
 * What the challenge list needs from the Activity that shows it.
 */
public interface ChallengeHost {
    void runOnUi(Runnable runnable);

    View inflateView(int layout, ViewGroup parent);

    /**
     * The store ChallengeType keeps the completed tasks and answered questions in.
     */
    SharedPreferences getProgressPreferences();

    Bitmap loadBitmap(int resourceId);

    String getStringResource(int resourceId);

    void startChallenge(ChallengeType type);
}
