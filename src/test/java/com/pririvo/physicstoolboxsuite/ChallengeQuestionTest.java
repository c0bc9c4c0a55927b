/*
 * Walks the accelerometer challenge from the play list, past its already finished task, to its
 * question screen. The test then taps an answer and checks the reply text, the QUESTION flag saved
 * in the progress store, the state of the answer buttons, and the progress line the list shows
 * afterwards. It reuses the static helpers of ChallengesTest to open the list, start the challenge
 * and read the store.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The question after a challenge's tasks: only the right answer counts and is saved, and it leads
 * on to the information screen.
 */
public class ChallengeQuestionTest extends AppTest {

    private ActivityController<MainActivityPlay> play;
    private ActivityController<ChallengeActivity> challenge;

    /**
     * JUnit runs this before the base class's clean-up, so a challenge a test left open is
     * destroyed before the tracked activities lose their fragments.
     */
    @After
    public void closeChallenge() {
        if (challenge != null) challenge.pause().stop().destroy();
    }

    @Test
    public void wrongAnswerIsNotSavedAndLeavesTheOthersOpen() {
        openAccelerometerQuestion();

        assertTrue(answer(R.string.challenge_accel_answer0).performClick());

        assertEquals(text(R.string.ques_incorrect_reply), shown(R.id.q_frag_reply));
        assertFalse(ChallengesTest.progress().getBoolean("Accelerometer.QUESTION", false));
        // A wrong answer leaves the other answers usable, and the list still shows one of one task
        // with no question done.
        assertTrue(answer(R.string.challenge_accel_answer1).isEnabled());
        assertEquals(String.format(text(R.string.challenge_progress), 1, 1), backToList());
    }

    @Test
    public void rightAnswerIsSavedLocksTheAnswersAndLeadsToTheInformation() {
        openAccelerometerQuestion();

        assertTrue(answer(R.string.challenge_accel_answer1).performClick());

        assertEquals(text(R.string.ques_correct_reply), shown(R.id.q_frag_reply));
        assertTrue(ChallengesTest.progress().getBoolean("Accelerometer.QUESTION", false));
        // After the right answer, the other answer is disabled and the chosen one loses its click
        // listener, so no second answer can be given.
        assertFalse(answer(R.string.challenge_accel_answer0).isEnabled());
        assertFalse(answer(R.string.challenge_accel_answer1).hasOnClickListeners());

        // Submit goes on to the information screen, whose title and career text are checked next.
        challenge.get().findViewById(R.id.q_frag_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text(R.string.challenge_bottombar_info_title), challenge.get().getSupportActionBar().getTitle().toString());
        assertEquals(text(R.string.challenge_accel_career), shown(R.id.textview_info_frag_text_info));
        assertEquals(String.format(text(R.string.challenge_progress_question), 1, 1), backToList());
    }

    /** Opens the accelerometer challenge, whose one task was done on an earlier visit, and goes on to its question. */
    private void openAccelerometerQuestion() {
        // The challenge's row is only usable with its sensor present, and startChallenge waits for
        // a listener on it.
        addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // One stored task means the single task stage counts as done, so the next button leads
        // straight to the question.
        ChallengesTest.progress().edit().putInt("Accelerometer.TASKS", 1).commit();
        play = ChallengesTest.openPlay();
        challenge = ChallengesTest.startChallenge(play, ChallengeType.Accelerometer);
        assertTrue(challenge.get().findViewById(R.id.button_task_frag_next).performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(text(R.string.challenge_accel_question), shown(R.id.q_frag_question));
    }

    private String backToList() {
        // The challenge is destroyed and nulled so closeChallenge skips it; the list is read only
        // after play resumes.
        challenge.pause().stop().destroy();
        challenge = null;
        play.resume();
        return ChallengesTest.progressText(play.get(), ChallengeType.Accelerometer);
    }

    private Button answer(int textId) {
        LinearLayout answers = challenge.get().findViewById(R.id.linearlayout_q_frag_answer);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // Every child is taken as a Button, and the match is made on the displayed text
            // against the string resource.
            Button button = (Button) answers.getChildAt(i);
            if (button.getText().toString().equals(text(textId))) return button;
        }
        // Fails the test when no button carries that answer's text.
        throw new AssertionError("no answer " + text(textId));
    }

    private String shown(int id) {
        View view = challenge.get().findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String text(int id) {
        return context().getString(id);
    }
}
