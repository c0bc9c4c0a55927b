package com.pririvo.physicstoolboxsuite.challengefrags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pririvo.physicstoolboxsuite.ChallengeType;
import com.pririvo.physicstoolboxsuite.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A simple {@link Fragment} subclass.
 * Can only be called with the specific instance of newInstance() associated with this class.
 */
public abstract class SensorFragment extends Fragment {

    private OnFragmentInteractionListener listener;
    private SensorManager manager;
    private ChallengeType challenge;
    boolean permissionsGranted = false;

    public SensorFragment() {

    }

    /**
     * Looks up a public static newInstance(Object[]) on type.fragmentClass and invokes it. The result must be
     * a SensorFragment or the cast throws. Its arguments are then replaced by a Bundle holding
     * only the challenge ordinal, discarding anything the subclass factory set.
     */
    public static SensorFragment newInstance(
            ChallengeType type,
            Object... arguments
    ) {
        SensorFragment fragment = null;

        try {
            Method factory = type.fragmentClass.getMethod("newInstance", arguments.getClass());
            // The (Object) cast passes the whole array as the single parameter. Without it, invoke
            // would spread the elements into separate arguments.
            fragment = (SensorFragment) factory.invoke(null, (Object) arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("If the class doesn't have this method... " +
                    "it's not a child class. In short, if done correctly, this should " +
                    "not happen.");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("Something happened during the reflected call.");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("You're not allowed to access this method!");
        }

        Bundle args = new Bundle();
        args.putInt("net.dallatix.physicstoolboxplay.CHALLENGE",
                type.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * getMethod also finds this inherited static method. A subclass that does not declare its own
     * therefore ends here, and the caller sees an InvocationTargetException.
     */
    public static SensorFragment newInstance(Object[] arguments) {
        throw new UnsupportedOperationException("Must be called with an extended class.");
    }

    protected abstract void attachReceiver();

    protected abstract void detachReceiver();

    /**
     * Nothing is written to outState. After recreation permissionsGranted is false again, and the
     * receiver waits for a new permissionsResolved call.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // No state is saved.
    }

    private void requestChallengePermissions() {
        listener.requestPermissions(challenge.permissions);
    }

    protected abstract void makeReader(boolean force);

    protected ChallengeType challenge() {
        return challenge;
    }

    public void doOnUI(
            Runnable toRun
    ) {
        listener.doOnUI(toRun);
    }

    protected OnFragmentInteractionListener listener() {
        return listener;
    }

    protected SensorManager manager() {
        return manager;
    }

    public void notifyContinue() {
        listener.toQuestions();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The permission request runs on a background thread, so listener.requestPermissions is
        // called off the main thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                requestChallengePermissions();
            }
        });
        t.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setChallenge(ChallengeType.values()[getArguments().getInt("net.dallatix.physicstoolboxplay.CHALLENGE")]);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SensorFragment", "Inflating layout.");
        return inflater.inflate(R.layout.fragment_unsupported_challenge, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both lifecycle hooks check permissionsGranted. Until permissionsResolved(true), neither
        // one touches the receiver.
        if (permissionsGranted) detachReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionsGranted) attachReceiver();
    }


    /**
     * Call when permissions are resolved. At the point of completion, we now know
     * if we need to disable the challenge or if we can register the receiver.
     *
     * @param resolved  Whether the permissions were granted.
     * @param sensorIn  The sensor manager.
     */
    public void permissionsResolved(
            boolean resolved, SensorManager sensorIn
    ) {
        // The flag and manager are set before the post, so onResume and onPause see them. When
        // denied, the whole challenge is disabled and no reader is built. When granted, the reader
        // is built before the receiver is attached, both on the main thread.
        permissionsGranted = resolved;
        manager = sensorIn;
        if (!resolved) {
            listener.disableAll();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    makeReader(false);

                    attachReceiver();
                }
            });
        }
    }

    public void setChallenge(ChallengeType challenge) {
        this.challenge = challenge;
    }

    public void setListener(Context parent) {
        listener = (OnFragmentInteractionListener) parent;
    }

    /**
     * Stages are reported one-based, so stage 0 is reported as position 1.
     */
    public void stageComplete(int stage) {
        listener().taskComplete(stage + 1);
    }

    public interface OnFragmentInteractionListener {
        int completionRate();

        void doOnUI(Runnable r);

        void toQuestions();


        void requestPermissions(String[] toRequest);

        void taskComplete(int position);

        void disableAll();

        void unsetReceiver(BroadcastReceiver mReceiver);

        void setReceiver(BroadcastReceiver mReceiver, IntentFilter iFilter);

    }

}
