/*
 * Steps a user through two modes: play mode pages through instruction messages, and task mode
 * pages through task stages whose Next button stays disabled until the stage's progress reaches
 * its target count. It must be a child of a SensorFragment, because it routes button enabling
 * through parent.doOnUI, reads how many stages are already done from the parent's listener, and
 * reports finished stages and the finished task through the parent. Sensor readings enter through
 * progressUpdate, which counts values that fall inside the current stage's range. Mode changes go
 * through setPlay, which notifies an optional ModeSwitchListener and then redraws through
 * instrUpdate.
 */
package com.pririvo.physicstoolboxsuite.challengefrags;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pririvo.physicstoolboxsuite.R;
import com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags.ModeSwitchListener;

/**
 * <p>
 * Use the {@link TaskStateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskStateFragment extends Fragment {

    private static final String ARG_PLAY_MSG_STK = "PLAY_MSG_STK";
    private static final String ARG_TASK_MSG_STK = "TASK_MSG_STK";
    private static final String ARG_TARGET_TIMES = "TARGET_TIMES";
    /**
     * The number of target range rows is stored under this key, and each row i under
     * ARG_TARGET_RANGE_BASE + i, since Bundle has no entry type for a two-dimensional float array.
     */
    private static final String ARG_TARGET_RANGE_LEN = "TRAGET_RANGE_LEN";
    private static final String ARG_TARGET_RANGE_BASE = "TARGET_RANGE_BASE";
    private static final String ARG_STAGE_PROGRESS = "STAGE_PROGRESS";

    private ModeSwitchListener switchListener;

    /**
     * playMsgStk is indexed by play stage, while taskMsgStk, targetTimes, targetRange and
     * stageProgress are all indexed by task stage, so they need at least as many entries as
     * taskMsgStk. Each targetRange row is an inclusive [min, max] pair.
     */
    int[] playMsgStk;
    int[] taskMsgStk;
    int[] targetTimes;
    float[][] targetRange;
    int[] stageProgress;
    int[] stageProgressInit;

    private int currentPlayStage = 0;
    private int currentTaskStage = 0;
    private boolean isPlay = true;

    private Button nextButton;
    private Button prevButton;
    private TextView commTextView;
    private ProgressBar completionProgressBar;

    public static final String TAG = "TaskStateFragment";

    private SensorFragment parent;

    public TaskStateFragment() {

    }

    /**
     * Shows the current stage's message and sets Next's enabled state, then refreshes the progress
     * bar.
     */
    private void instrUpdate() {
        if (isPlay) {
            if (currentPlayStage == 0) {
                prevButton.setText(R.string.all_prev);
            } else {
                prevButton.setText(R.string.all_prev);
            }
            if (currentPlayStage == playMsgStk.length - 1) {
                nextButton.setText(R.string.all_next);
            } else {
                nextButton.setText(R.string.all_next);
            }
            commTextView.setText(playMsgStk[currentPlayStage]);

            parent.doOnUI(new Runnable() {
                @Override
                public void run() {
                    nextButton.setEnabled(true);
                }
            });
        } else {
            if (currentTaskStage == 0) {
                prevButton.setText(R.string.all_prev);
            } else {
                prevButton.setText(R.string.all_prev);
            }
            if (currentTaskStage == taskMsgStk.length - 1) {
                nextButton.setText(R.string.all_next);
            } else {
                nextButton.setText(R.string.all_next);
            }

            commTextView.setText(taskMsgStk[currentTaskStage]);

            // Stages below the parent's completion rate count as already done. For example, with a
            // completion rate of 2 and task stage 1, stageProgress[1] becomes targetTimes[1], so
            // Next is enabled when revisiting that stage.
            if (currentTaskStage < parent.listener().completionRate()) {
                stageProgress[currentTaskStage] = targetTimes[currentTaskStage];
            }

            if (stageProgress[currentTaskStage] < targetTimes[currentTaskStage]) {
                parent.doOnUI(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setEnabled(false);
                    }
                });
            } else {

                parent.doOnUI(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setEnabled(true);
                    }
                });


            }
        }
        // A null value only redraws the bar and never counts a reading.
        progressUpdate(null, 0, false);

    }

    private static void triggerSwitchListener(
            ModeSwitchListener listener,
            boolean newVal,
            boolean oldVal
    ) {
        // Fires only on a real change; true means switching into play mode.
        if (newVal != oldVal) {
            if (newVal) listener.modeToPlay();
            else listener.modeToTask();
        }
    }

    public boolean isPlayMode() {
        return isPlay;
    }

    /**
     * For example, targetRanges {{0,1},{2,3}} are stored as a length of 2 plus two rows under
     * TARGET_RANGE_BASE0 and TARGET_RANGE_BASE1. The progress array becomes both the live progress
     * and the baseline used by resets.
     */
    public static TaskStateFragment newInstance(
            int[] inputPlayMsgs,
            int[] inputTaskMsgs,
            int[] targetTimes,
            float[][] targetRanges,
            int[] progress
    ) {
        TaskStateFragment fragment = new TaskStateFragment();
        Bundle args = new Bundle();
        args.putIntArray(ARG_PLAY_MSG_STK, inputPlayMsgs);
        args.putIntArray(ARG_TASK_MSG_STK, inputTaskMsgs);
        args.putIntArray(ARG_TARGET_TIMES, targetTimes);
        args.putInt(ARG_TARGET_RANGE_LEN, targetRanges.length);
        for (int i = 0; i < targetRanges.length; i++) {
            args.putFloatArray(ARG_TARGET_RANGE_BASE + i, targetRanges[i]);
        }
        args.putIntArray(ARG_STAGE_PROGRESS, progress);
        fragment.setArguments(args);
        return fragment;
    }

    private void playBacktrack() {
        // Going back from the first play stage leaves the whole host activity.
        getActivity().finish();
    }

    private void playComplete() {
        togglePlay();
    }

    public void next() {
        if (isPlay) {
            // At the last stage the index is not advanced. The last play stage switches into task
            // mode, and the last task stage asks the parent to continue to the questions.
            if (currentPlayStage != playMsgStk.length - 1) currentPlayStage++;
            else playComplete();
        } else {
            if (currentTaskStage != taskMsgStk.length - 1) currentTaskStage++;
            else taskComplete();
        }
        instrUpdate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playMsgStk = getArguments().getIntArray(ARG_PLAY_MSG_STK);
            taskMsgStk = getArguments().getIntArray(ARG_TASK_MSG_STK);
            targetTimes = getArguments().getIntArray(ARG_TARGET_TIMES);
            // The two-element rows allocated here are replaced by the stored arrays in the loop
            // below.
            targetRange = new float[getArguments().getInt(ARG_TARGET_RANGE_LEN)][2];
            for (int i = 0; i < targetRange.length; i++) {
                targetRange[i] = getArguments().getFloatArray(ARG_TARGET_RANGE_BASE + i);
            }
            stageProgress = getArguments().getIntArray(ARG_STAGE_PROGRESS);
            // This copy keeps the initial values, because stageProgress is changed in place as
            // readings arrive and resetProgress restores from it.
            stageProgressInit = new int[stageProgress.length];
            System.arraycopy(stageProgress, 0, stageProgressInit, 0, stageProgress.length);
        }
        Log.d(TAG, getParentFragment().getClass().getCanonicalName());
        // Lookup happens in onCreate, so the parent's doOnUI, listener and stage callbacks are
        // reachable before any view code runs.
        if (getParentFragment() instanceof SensorFragment)
            parent = (SensorFragment) getParentFragment();
        else {
            throw new RuntimeException("Parent fragment must be a SensorFragment.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_task_state, container, false);
        commTextView = view.findViewById(R.id.textview_task_frag_comm);
        nextButton = view.findViewById(R.id.button_task_frag_next);
        prevButton = view.findViewById(R.id.button_task_frag_prev);
        completionProgressBar = view.findViewById(R.id.progressbar_task_frag_progress);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prev();
            }
        });
        // Called only after all views are bound, since instrUpdate writes to them.
        instrUpdate();
        return view;
    }

    public void prev() {
        if (isPlay) {
            if (currentPlayStage != 0) currentPlayStage--;
            else playBacktrack();
        } else {
            if (currentTaskStage != 0) currentTaskStage--;
            else taskBacktrack();
        }
        instrUpdate();
    }

    /**
     * Updates the progress of the current task stage.
     *
     * @param v        The measured value, or null to only refresh the progress bar.
     * @param rateProg The amount added to the stage progress when v is in the target range.
     * @param reset    Whether to reset the stage progress when v is out of the target range.
     */
    public void progressUpdate(Float v, int rateProg, boolean reset) {
        // Play mode always shows a full bar (1 of 1) and enables Next, whatever value is passed.
        if (isPlay) {
            parent.doOnUI(new Runnable() {
                @Override
                public void run() {
                    nextButton.setEnabled(true);
                }
            });
            completionProgressBar.setMax(1);
            completionProgressBar.setProgress(1);
        } else {
            completionProgressBar.setMax(targetTimes[currentTaskStage]);
            if (v != null) {
                // Example: range [2.0, 4.0], target 5, rateProg 1. Five readings inside the range
                // raise progress from 0 to 5, which enables Next and reports the stage. Every
                // later non-null reading reports it again while progress stays at or above the
                // target.
                if (v >= targetRange[currentTaskStage][0] &&
                        v <= targetRange[currentTaskStage][1]) {
                    stageProgress[currentTaskStage] += rateProg;
                } else {
                    // A reset goes back to the stage's initial progress, not to zero.
                    if (reset) resetProgress();
                }
                if (stageProgress[currentTaskStage] >= targetTimes[currentTaskStage]) {
                    parent.doOnUI(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setEnabled(true);
                        }
                    });
                    taskStageComplete(currentTaskStage);
                } else {
                    parent.doOnUI(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setEnabled(false);
                        }
                    });
                }
            }
            completionProgressBar.setProgress(stageProgress[currentTaskStage]);
        }
    }

    private void resetProgress() {
        // Has no effect in play mode, where no task stage is being measured.
        if (!isPlay) stageProgress[currentTaskStage] = stageProgressInit[currentTaskStage];
    }

    private void setPlay(boolean p) {
        // The listener is told before isPlay changes, and it compares against the old value.
        if (switchListener != null) triggerSwitchListener(
                switchListener,
                p,
                isPlay
        );
        isPlay = p;
        instrUpdate();
    }

    public void setModeSwitchListener(ModeSwitchListener listener) {
        switchListener = listener;
    }

    public void togglePlay() {
        setPlay(!isPlay);
    }

    private void taskBacktrack() {
        // Going back from the first task stage returns to play mode at whichever play stage was
        // last shown.
        togglePlay();
    }

    private void taskComplete() {
        parent.notifyContinue();
    }

    private void taskStageComplete(int i) {
        // The parent adds one to the index, so stage 0 is reported as task position 1.
        parent.stageComplete(i);
    }

}
