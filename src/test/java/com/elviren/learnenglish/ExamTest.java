/*
 * Drives the exam screen under Robolectric by calling its answer handlers directly and clicking
 * through the dialogs each answer opens. It checks the question counter, the final percentage, and
 * the Test_Num and Exam_State preferences that carry progress and the lock between launches. It
 * also checks that every sound player is released. Each test first launches the main screen in
 * setUp, because the exam reads content and preferences that startup prepares. Both tables used
 * here, S_Q_01 and S_Tests, show three questions. Tests either reach a state by answering or seed
 * the preferences before launching.
 */
package com.elviren.learnenglish;

import android.media.MediaPlayer;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamTest extends AppTestSupport {

    /**
     * Runs before every test; the shadow player reports a 200 ms duration for any source, so the
     * exam's sounds can prepare and play.
     */
    @Before
    public void soundsPlay() {
        // Robolectric's media player needs to be told how long a sound is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        start(BMainActivity.class); // prepares the content and the preferences
    }

    /**
     * Launches the exam on the given table, passed as the SECTION_NAME extra, for tests that need
     * no lifecycle steps after creation.
     */
    private static PExamActivity exam(String table) {
        return start(PExamActivity.class, "SECTION_NAME", table);
    }

    @Test
    public void rightAnswerGoesOnAndTheLastEndsAtFullScore() {
        // For S_Q_01, answers a, b and c are right for questions 1, 2 and 3. Each right answer
        // opens a dialog whose Continue moves the counter on, for example from 1/3 to 2/3. After
        // the third question the result dialog shows 3 of 3 as 100%, and Done finishes the
        // activity.
        PExamActivity exam = exam("S_Q_01");
        assertEquals("1/3", text(exam, R.id.exam_num));
        assertEquals("I ___ a student.", text(exam, R.id.exam_question));
        assertEquals("am", text(exam, R.id.exam_ans_a));
        exam.exam_ans_a(null);
        assertEquals("am", dialogText(R.id.true_answer));
        dialogClick(R.id.true_continue);
        assertEquals("2/3", text(exam, R.id.exam_num));
        exam.exam_ans_b(null);
        dialogClick(R.id.true_continue);
        exam.exam_ans_c(null);
        dialogClick(R.id.true_continue);
        assertEquals(string(R.string.exam_dialog_result_is) + " 100%", dialogText(R.id.game_result));
        dialogClick(R.id.game_done);
        assertTrue(exam.isFinishing());
    }

    @Test
    public void finishedTestsStartAgainFromTheFirstQuestion() {
        // A controller is used instead of exam() so the activity can be paused and stopped, which
        // is when Test_Num is expected to be written. Finishing all three questions resets it to
        // 0, so the next launch starts again at 1/3 and answer a is again accepted as right.
        ActivityController<PExamActivity> controller = open(PExamActivity.class, Map.of("SECTION_NAME", "S_Tests"));
        PExamActivity exam = controller.get();
        exam.exam_ans_a(null);
        dialogClick(R.id.true_continue);
        exam.exam_ans_b(null);
        dialogClick(R.id.true_continue);
        exam.exam_ans_c(null);
        dialogClick(R.id.true_continue);
        dialogClick(R.id.game_done);
        controller.pause().stop();
        assertEquals(0, prefs().getInt("Test_Num", -1));
        PExamActivity again = exam("S_Tests");
        assertEquals("1/3", text(again, R.id.exam_num));
        again.exam_ans_a(null);
        assertEquals("am", dialogText(R.id.true_answer));
    }

    @Test
    public void eachSoundPlayerIsReleasedWhenReplacedAndWhenTheExamCloses() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the exam creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<PExamActivity> controller = open(PExamActivity.class, Map.of("SECTION_NAME", "S_Q_01"));
        PExamActivity exam = controller.get();
        exam.exam_ans_a(null);
        dialogClick(R.id.true_continue);
        exam.exam_ans_a(null); // wrong
        exam.exam_exit(null);
        dialogClick(R.id.dialog_base_ok);
        // A right answer, a wrong answer and a confirmed exit leave five players. The four older
        // ones must already be released (END) once replaced, while the newest stays live until
        // destroy releases it.
        assertEquals(5, players.size());
        for (MediaPlayer player : players.subList(0, 4)) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(4)).getState());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(4)).getState());
    }

    @Test
    public void wrongAnswerLocksTheTestsAndLeavingShowsTheScore() {
        // On S_Tests, answer a is right for question 1, and answer a is wrong for question 2.
        PExamActivity exam = exam("S_Tests");
        exam.exam_ans_a(null);
        dialogClick(R.id.true_continue);
        exam.exam_ans_a(null); // "go" is wrong
        // Lets pending main-thread work run before the wrong-answer dialog's text is read.
        idle();
        assertEquals(string(R.string.exam_dialog_right_answer) + " goes", dialogText(R.id.false_answer_right));
        // The lock is stored as soon as the wrong answer is given, before its dialog is dismissed.
        assertTrue(prefs().getBoolean("Exam_State", false));
        dialogClick(R.id.false_stop);
        // Stopping after one right answer out of three shows 33%, the percentage without its
        // fraction.
        assertEquals(string(R.string.exam_dialog_result_is) + " 33%", dialogText(R.id.game_result));
        dialogClick(R.id.game_done);
        assertTrue(exam.isFinishing());
    }

    @Test
    public void lockedTestsResumeRefuseAnswersUntilARewardedAd() {
        // Seeds a locked exam at Test_Num 1, which resumes at the second question (2/3). While
        // locked, the video button is visible and any answer only toasts exam_lose. Watching the
        // rewarded ad and dismissing the notice toasts the right answer, clears Exam_State and
        // hides the button. After that, answer b is accepted as right.
        prefs().edit().putInt("Test_Num", 1).putBoolean("Exam_State", true).apply();
        PExamActivity exam = exam("S_Tests");
        assertEquals("2/3", text(exam, R.id.exam_num));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.exam_video).getVisibility());
        exam.exam_ans_b(null);
        assertEquals(string(R.string.exam_lose), toast());
        exam.exam_ads(null); // the rewarded ad has loaded
        dialogClick(R.id.dialog_notice_button);
        assertEquals("goes", toast());
        assertFalse(prefs().getBoolean("Exam_State", true));
        assertEquals(View.INVISIBLE, exam.findViewById(R.id.exam_video).getVisibility());
        exam.exam_ans_b(null);
        assertEquals("goes", dialogText(R.id.true_answer));
    }

    @Test
    public void wrongAnswerVideoButtonShowsTheAnswerAndUnlocks() {
        PExamActivity exam = exam("S_Tests");
        // Answer b is wrong for question 1. Choosing the video option in its dialog toasts the
        // right answer, clears the lock and leaves the learner on the same question.
        exam.exam_ans_b(null);
        dialogClick(R.id.false_continue);
        assertEquals("am", toast());
        assertFalse(prefs().getBoolean("Exam_State", true));
        assertEquals("1/3", text(exam, R.id.exam_num));
    }

    @Test
    public void progressIsSavedAndExitAsksFirst() {
        ActivityController<PExamActivity> controller = open(PExamActivity.class, Map.of("SECTION_NAME", "S_Tests"));
        PExamActivity exam = controller.get();
        // After one right answer, the sound toggle swaps the icon to the no-speech drawable. Exit
        // asks for confirmation with the exam_exit_end message and then shows 1 of 3 as 33%.
        // Stopping stores Test_Num 1, the value that the locked-resume test shows as question 2/3.
        exam.exam_ans_a(null);
        dialogClick(R.id.true_continue);
        exam.exam_sound(null);
        assertEquals(R.drawable.vector_no_speech, shadowOf(exam.findViewById(R.id.exam_sound_icon).getBackground()).getCreatedFromResId());
        exam.exam_exit(null);
        assertEquals(string(R.string.exam_exit_end), dialogText(R.id.dialog_base_message));
        dialogClick(R.id.dialog_base_ok);
        assertEquals(string(R.string.exam_dialog_result_is) + " 33%", dialogText(R.id.game_result));
        controller.pause().stop();
        assertEquals(1, prefs().getInt("Test_Num", 0));
    }
}
