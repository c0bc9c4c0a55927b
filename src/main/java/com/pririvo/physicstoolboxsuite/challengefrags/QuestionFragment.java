package com.pririvo.physicstoolboxsuite.challengefrags;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pririvo.physicstoolboxsuite.ChallengeType;
import com.pririvo.physicstoolboxsuite.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the to create a quiz with questions designed by the ChallengeType
 */
public class QuestionFragment extends Fragment {

    private ChallengeType type;
    private OnFragmentInteractionListener listener;

    private TextView replyTextView;
    private LinearLayout answersSpread;

    private Button[] answerItems;

    public QuestionFragment() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void returnToTasks();

        void toInfo();

        void questionsComplete();

        boolean questionAnswered();
    }

    /**
     * A choice counts as correct only when its index equals type.correctAnswers[0]. A correct choice disables
     * every button and removes its click listener, then re-enables only the matching button so it
     * stays highlighted while nothing is clickable. listener.questionsComplete() runs on each
     * correct call. A wrong choice only changes the reply text and leaves every button active for
     * another try.
     */
    private void checkAnswer(
            int answer
    ) {
        boolean correct = answer == type.correctAnswers[0];
        if (correct) {
            for (Button choice : answerItems) {
                choice.setEnabled(false);
                choice.setOnClickListener(null);
            }
            // Indexes answerItems directly, so type.correctAnswers[0] must be between 0 and type.answers[0].length -
            // 1, or this throws ArrayIndexOutOfBoundsException.
            answerItems[type.correctAnswers[0]].setEnabled(true);
            replyTextView.setText(R.string.ques_correct_reply);

            listener.questionsComplete();
        }
        else replyTextView.setText(R.string.ques_incorrect_reply);


    }

    /**
     * Only the enum ordinal is stored. onCreate maps it back through ChallengeType.values(), so
     * reordering the enum constants changes which challenge a recreated fragment shows.
     */
    public static QuestionFragment newInstance(ChallengeType inputType) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt("net.dallatix.physicstoolboxplay.CHALLENGE",
                inputType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    private Thread hintThread = new Thread(new Runnable() {
        @Override
        public void run() {

        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails at once.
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
        // Without arguments type stays null and onCreateView dereferences it, so instances must
        // come from newInstance.
        if (getArguments() != null) {
            type = ChallengeType.values()[getArguments().getInt("net.dallatix.physicstoolboxplay.CHALLENGE")];
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        answersSpread = view.findViewById(R.id.linearlayout_q_frag_answer);
        replyTextView = view.findViewById(R.id.q_frag_reply);
        TextView questionCommand = view.findViewById(R.id.q_frag_question);

        questionCommand.setText(type.questions[0]);


        view.findViewById(R.id.button_q_frag_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.returnToTasks();

            }
        });

        view.findViewById(R.id.q_frag_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.toInfo();
            }
        });

        // One button is created per entry of type.answers[0], in order. The loop index captured in
        // answerIndex is what checkAnswer compares, so button order must match entry order.
        answerItems = new Button[type.answers[0].length];
        for (int i = 0; i < type.answers[0].length; i++) {

            final Button answerButton = new Button(getContext());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(0, 0, 0, 10);

            answerButton.setLayoutParams(layoutParams);
            final int answerIndex = i;
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAnswer(answerIndex);
                }
            });
            // Removing the transformation method drops the Button's caps transform, so the text
            // shows exactly as stored.
            answerButton.setTransformationMethod(null);
            answerButton.setText(type.answers[0][i]);

            answerButton.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.challenge_menulist_item_selection_button_background)
            );

            answersSpread.addView(answerButton);

            answerItems[i] = answerButton;
        }

        // When the host reports the question as already answered, the correct answer is replayed
        // so a recreated view comes back locked. This must run after answerItems is filled, and it
        // calls questionsComplete() again.
        if (listener.questionAnswered()) checkAnswer(type.correctAnswers[0]);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void setListener(Context parent) {
        listener = (OnFragmentInteractionListener) parent;
    }
}
