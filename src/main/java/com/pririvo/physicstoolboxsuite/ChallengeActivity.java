/*
 * Hosts one challenge and shows one of three fragments in view_content: sensor tasks, questions or
 * information. It acts as the shared listener for all three, routing navigation calls to the
 * matching show method and action bar title. Progress reads and writes go through ChallengeType
 * against a private preferences file. switchFragment tracks the visible fragment and adds each one
 * under a tag, so onCreate can find the fragments again after recreation and reattach this
 * listener. The sensor fragment's permission requests end in a single permissionsResolved call:
 * immediately when nothing must be asked, after the system dialog in onRequestPermissionsResult,
 * or as false below Android M.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pririvo.physicstoolboxsuite.challengefrags.InformationDisplayFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.QuestionFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.SensorFragment;

import java.util.HashSet;
import java.util.Set;

public class ChallengeActivity extends AppCompatActivity implements SensorFragment.OnFragmentInteractionListener,
        QuestionFragment.OnFragmentInteractionListener,
        InformationDisplayFragment.OnFragmentInteractionListener{
    private SensorFragment sensorFragment;
    private QuestionFragment questionFragment;
    private InformationDisplayFragment informationFragment;
    private ChallengeType challengeType;
    /**
     * Guards currentFragment and the transaction built from it in switchFragment.
     */
    private final Object fragmentLock = new Object();
    private  androidx.fragment.app.Fragment currentFragment = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        Intent startingIntent = getIntent();
        int challengeOrdinal = startingIntent.getIntExtra("net.examplevendor.physicstoolboxplay.CHALLENGE", -1);
        // The extra must hold a valid ChallengeType ordinal; the -1 default does not index the
        // values array.
        challengeType = ChallengeType.values()[challengeOrdinal];
        // On recreation the fragment manager has restored the fragments itself, so only the
        // references and listener links are rebuilt here.
        if (savedInstanceState != null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            sensorFragment = (SensorFragment) fragmentManager.findFragmentByTag("SEN_FRAG_TAG");
            if (sensorFragment != null) {
                sensorFragment.setListener(this);
                sensorFragment.setChallenge(challengeType);
                // Checks run in sensor, question, info order, so if more than one is added, the
                // last one found becomes currentFragment.
                if (sensorFragment.isAdded()) currentFragment = sensorFragment;
            }
            questionFragment = (QuestionFragment) fragmentManager.findFragmentByTag("QUS_FRAG_TAG");
            if (questionFragment != null) {
                questionFragment.setListener(this);
                if (questionFragment.isAdded()) currentFragment = questionFragment;
            }
            informationFragment = (InformationDisplayFragment) fragmentManager.findFragmentByTag("INF_FRAG_TAG");
            if (informationFragment != null) {
                informationFragment.setListener(this);
                if (informationFragment.isAdded()) currentFragment = informationFragment;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        getSupportActionBar().setTitle(challengeType.titleRes);

        // The sensor fragment is shown only when nothing was restored, so a rotation keeps the
        // fragment that was open.
        if (sensorFragment == null && questionFragment == null && informationFragment == null) {
            showSensorFragment();
        }
    }


    @Override
    public int completionRate() {
        // Each progress method passes the same private preferences file to ChallengeType, which
        // holds the logic for that state.
        return ChallengeType.getCompletionRate(challengeType, getSharedPreferences("net.examplevendor.physicstoolboxplay.PROGRESS", Context.MODE_PRIVATE));
    }

    @Override
    public void disableAll() {
        // Passing null removes the current fragment without adding one, before the activity
        // finishes.
        switchFragment(null, null);
        finish();
    }

    @Override
    public void doOnUI(@NonNull Runnable action) {
        runOnUiThread(action);
    }

    @Override
    public void requestData() {
        // Challenges without images get the text-only setData. Otherwise only the first image is
        // shown.
        if (challengeType.imageRes.length == 0) {
            informationFragment.setData(challengeType.infoTitle, challengeType.infoText);
        } else {
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), challengeType.imageRes[0]);
            informationFragment.setData(challengeType.infoTitle, challengeType.infoText, drawable);
        }
    }

    @Override
    public void requestPermissions(String[] permissions) {
        if (permissions.length == 0) {
            Log.i("ChallengeActivity", "No permissions. Permissions satisfied.");
            sensorFragment.permissionsResolved(true, (SensorManager) getSystemService(SENSOR_SERVICE));
        } else {
            Set<String> permissionsToRequest = new HashSet<>();
            // Only RECORD_AUDIO is carried into the request set; any other name is left out of it.
            for (String permission : permissions) {
                switch (permission) {
                    case Manifest.permission.RECORD_AUDIO:
                        permissionsToRequest.add(permission);
                        break;
                }
            }
            // Example: asked for RECORD_AUDIO and CAMERA with audio already granted, the request
            // set becomes empty and the fragment gets true at once.
            Set<String> permissionsOwned = new HashSet<>();
            for (String permission: permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    permissionsOwned.add(permission);
                }
            }
            permissionsToRequest.removeAll(permissionsOwned);
            // An empty set is reported as satisfied here and does not go on to
            // requestRequiredPermissions, so the fragment receives one true result.
            if (permissionsToRequest.size() == 0) {
                Log.i("ChallengeActivity", "Permissions satisfied.");
                sensorFragment.permissionsResolved(true, (SensorManager) getSystemService(SENSOR_SERVICE));
                return;
            }
            // Code 1 is the value onRequestPermissionsResult matches on.
            requestRequiredPermissions(permissionsToRequest, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array means the request was interrupted, and it is reported as
                // false.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        // One denied permission is enough to report false, and the return keeps a
                        // second call from happening.
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            sensorFragment.permissionsResolved(false, (SensorManager) getSystemService(Context.SENSOR_SERVICE));
                            return;
                        }
                    }
                    Log.i("ChallengeActivity", "Permissions requested and satisfied.");
                    sensorFragment.permissionsResolved(true, (SensorManager) getSystemService(Context.SENSOR_SERVICE));
                } else {
                    Log.i("ChallengeActivity", "Permissions refused and cannot be satisfied.");
                    sensorFragment.permissionsResolved(false, (SensorManager) getSystemService(Context.SENSOR_SERVICE));
                }
                break;
        }
    }

    @Override
    public void returnToQuestion() {
        getSupportActionBar().setTitle(R.string.challenge_bottombar_question_title);
        showQuestionFragment();
    }

    @Override
    public void returnToTasks() {
        getSupportActionBar().setTitle(challengeType.titleRes);
        showSensorFragment();
    }

    @Override
    public boolean questionAnswered() {
        return ChallengeType.isQuestionAnswered(challengeType, getSharedPreferences("net.examplevendor.physicstoolboxplay.PROGRESS", Context.MODE_PRIVATE));
    }

    @Override
    public void questionsComplete() {
        ChallengeType.setQuestionsComplete(challengeType, getSharedPreferences("net.examplevendor.physicstoolboxplay.PROGRESS", Context.MODE_PRIVATE));
    }

    @Override
    public void setReceiver(@NonNull BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void taskComplete(int task) {
        ChallengeType.setTaskComplete(challengeType, getSharedPreferences("net.examplevendor.physicstoolboxplay.PROGRESS", Context.MODE_PRIVATE), task);
    }

    @Override
    public void toInfo() {
        getSupportActionBar().setTitle(R.string.challenge_bottombar_info_title);
        showInformationFragment();
    }

    @Override
    public void toQuestions() {
        getSupportActionBar().setTitle(R.string.challenge_bottombar_question_title);
        showQuestionFragment();
    }

    @Override
    public void unsetReceiver(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void showInformationFragment() {
        Log.d("ChallengeActivity", "Priming information display task creation.");
        // Each fragment is created once and reused on later switches, so its state survives moving
        // between screens.
        if (informationFragment == null)
            informationFragment = InformationDisplayFragment.newInstance();
        switchFragment(informationFragment, "INF_FRAG_TAG");
        Log.d("ChallengeActivity", "Information display task created and shown.");
    }

    private void showQuestionFragment() {
        Log.d("ChallengeActivity", "Priming question task creation.");
        if (questionFragment == null)
            questionFragment = QuestionFragment.newInstance(challengeType);
        switchFragment(questionFragment, "QUS_FRAG_TAG");
        Log.d("ChallengeActivity", "Question task created and shown.");
    }

    private void showSensorFragment() {
        Log.d("ChallengeActivity", "Priming sensor task creation.");
        if (sensorFragment == null)
            sensorFragment = SensorFragment.newInstance(challengeType);
        switchFragment(sensorFragment, "SEN_FRAG_TAG");
        Log.d("ChallengeActivity", "SensorReader task created and shown.");
    }

    private void requestRequiredPermissions(Set<String> permissions, int requestCode) {
        if (!permissions.isEmpty()) {
                // Runtime permission requests need Android M, so older versions report failure
                // instead of asking.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.i("ChallengeActivity", "Permissions cannot be satisfied.");
                sensorFragment.permissionsResolved(false, (SensorManager) getSystemService(Context.SENSOR_SERVICE));
                return;
            }
            for (String permission : permissions) {
                if (shouldShowRequestPermissionRationale(permission)) break;
            }
            // The answer comes back through onRequestPermissionsResult with the same request code.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), requestCode);
        } else {
            sensorFragment.permissionsResolved(true, (SensorManager) getSystemService(SENSOR_SERVICE));
        }
    }

    private void switchFragment(androidx.fragment.app.Fragment fragment, String tag) {
        synchronized (fragmentLock) {
            // Switching to the fragment already shown does nothing, so repeated navigation calls
            // build no empty transactions.
            if (fragment == currentFragment) return;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Only fragments still attached are removed, and only detached ones are added, so a
            // restored fragment is never added twice.
            if (currentFragment != null && currentFragment.isAdded()) {
                Log.d("ChallengeActivity", "Removing fragment " + currentFragment + ".");
                transaction.remove(currentFragment);
            }
            if (fragment != null && !fragment.isAdded()) {
                Log.d("ChallengeActivity", "Inserting fragment " + fragment + ".");
                // The tag is the key that onCreate uses with findFragmentByTag after recreation.
                transaction.add(R.id.view_content, fragment, tag);
            }
            // currentFragment is set before the commit runs, so later calls compare against the
            // new target.
            currentFragment = fragment;
            Log.d("ChallengeActivity", "Comitting transaction.");
            transaction.commit();
        }
    }
}
