/*
 * Exercises the lesson screens: level buttons, section lists, sentence lists, grammar and story
 * readers, archives, and the shared ad counter. Each screen is launched with the extras it reads,
 * then rows are clicked or handlers called. Results are read from the next started intent, the
 * last spoken text, the clipboard, toasts and view visibility. Sentence screens are preceded by a
 * launch of the section list for a table, because that launch prepares the content they query.
 */
package com.elviren.learnenglish;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest extends AppTestSupport {

    /**
     * Builds the row straight from the adapter with no recycled view, so its children can be
     * inspected without laying the list out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads from the most recently created TextToSpeech, so the result reflects whichever screen
     * built an engine last.
     */
    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /**
     * Returns only the text of the first item of the primary clip.
     */
    private static String clipboard() {
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void levelButtonOpensItsSectionsAndARowOpensItsSentences() {
        BMainActivity main = start(BMainActivity.class);
        while (nextStarted(main) != null) ;
        // The loop above drained the intents startup launched, so the next intent read comes from
        // this click. The A2 button passes A2_A as SECTION_NAME.
        main.mainA2(null);
        Intent sections = nextStarted(main);
        assertEquals("A2_A", sections.getStringExtra("SECTION_NAME"));
        // The section list is started by hand with the same extra, not from the captured intent.
        // Its first row, Daily life, opens the sentences screen for table A2_A_07.
        KSectionsActivity list = start(KSectionsActivity.class, "SECTION_NAME", "A2_A");
        ListView rows = list.findViewById(R.id.sections_list);
        Button first = (Button) row(rows, 0);
        assertEquals("Daily life", first.getText().toString());
        first.performClick();
        Intent sentences = nextStarted(list);
        assertEquals(LSentencesActivity.class.getName(), sentences.getComponent().getClassName());
        assertEquals("A2_A_07", sentences.getStringExtra("TABLE_NAME"));
    }

    @Test
    public void sentencesSpeakShareAndCopy() {
        start(KSectionsActivity.class, "SECTION_NAME", "A1_A"); // the way in, which prepares the content
        // On this first visit a notice dialog shows before the list can be used. Dismissing it
        // stores First_Text_Dialog as false, which the end of the test checks.
        LSentencesActivity sentences = start(LSentencesActivity.class, "TABLE_NAME", "A1_A_01", "Extra Ads Num", 1);
        assertEquals(string(R.string.dialog_text_advice), dialogText(R.id.dialog_notice_message));
        dialogClick(R.id.dialog_notice_button);
        ListView rows = sentences.findViewById(R.id.sentences_list);
        View row = row(rows, 0);
        assertEquals("Good morning.", ((TextView) row.findViewById(R.id.design_sentences_english)).getText().toString());
        assertEquals("صباح الخير.", ((TextView) row.findViewById(R.id.design_sentences_arab)).getText().toString());
        // A row's speech button speaks only that row's English line. The screen-wide
        // sentencesSpeech speaks every English sentence of the table, joined by newlines.
        row.findViewById(R.id.design_sentences_speech).performClick();
        assertEquals("Good morning.", spoken());
        sentences.sentencesSpeech(null);
        assertEquals("Good morning.\nHow are you?\nThank you very much.", spoken());
        // Copy puts the English line, the Arabic line and a blank line on the clipboard, then
        // toasts base_copy_done.
        row.findViewById(R.id.design_sentences_copy).performClick();
        assertTrue(clipboard().startsWith("Good morning.\nصباح الخير.\n\n"));
        assertEquals(string(R.string.base_copy_done), toast());
        while (nextStarted(sentences) != null) ;
        // Intents left by earlier steps were drained, so the chooser is the next one started.
        row.findViewById(R.id.design_sentences_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(sentences).getAction());
        // The exam button stays hidden for A1_A_01; the conversation table S_C_01 shows it.
        assertEquals(View.GONE, sentences.findViewById(R.id.sentences_exam).getVisibility());
        // Once offline, share is refused with the base_net toast instead of a chooser.
        offline();
        row.findViewById(R.id.design_sentences_share).performClick();
        assertEquals(string(R.string.base_net), toast());
        assertFalse(app().getSharedPreferences("LearnEnglishFirst", Context.MODE_PRIVATE).getBoolean("First_Text_Dialog", true));
    }

    @Test
    public void conversationSentencesOfferTheirExam() {
        // S_C_01's exam button opens the exam on S_Q_01, the table ExamTest answers. The
        // sound-settings button opens ESoundSettingsActivity.
        start(KSectionsActivity.class, "SECTION_NAME", "S_C");
        LSentencesActivity sentences = start(LSentencesActivity.class, "TABLE_NAME", "S_C_01", "Extra Ads Num", 1);
        assertEquals(View.VISIBLE, sentences.findViewById(R.id.sentences_exam).getVisibility());
        sentences.sentencesExam(null);
        Intent exam = nextStarted(sentences);
        assertEquals(PExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("S_Q_01", exam.getStringExtra("SECTION_NAME"));
        sentences.sentencesSoundSettings(null);
        assertEquals(ESoundSettingsActivity.class.getName(), nextStarted(sentences).getComponent().getClassName());
    }

    @Test
    public void grammarListsTitlesAndShowsADescription() {
        // The grammar section shows a tabular-grammar button that opens section G_A. Its first
        // double-list row opens the reader. The row's title extra is carried into NReedActivity by
        // hand, where the story layout stays hidden for grammar.
        MSectionsDoubleActivity grammar = start(MSectionsDoubleActivity.class, "SECTION_NAME", "S_Grammar");
        assertEquals(View.VISIBLE, grammar.findViewById(R.id.tabular_grammar_btn).getVisibility());
        grammar.tabularGrammar(null);
        assertEquals("G_A", nextStarted(grammar).getStringExtra("SECTION_NAME"));
        Button first = (Button) row(grammar.findViewById(R.id.sections_double_list), 0);
        assertEquals("Present simple", first.getText().toString());
        first.performClick();
        Intent read = nextStarted(grammar);
        NReedActivity reed = start(NReedActivity.class, "DOUBLE_EXTRA_TITLE", read.getStringExtra("DOUBLE_EXTRA_TITLE"), "SECTION_NAME", "S_Grammar", "Extra Ads Num", 1);
        assertEquals("Present simple", text(reed, R.id.reed_title));
        assertTrue(text(reed, R.id.reed_description).startsWith("We use the present simple"));
        assertEquals(View.GONE, reed.findViewById(R.id.reed_story_layout).getVisibility());
    }

    @Test
    public void storyShowsBothLanguagesSpeaksAndCopies() {
        // Story rows put the English and Arabic titles on two lines. The reader speaks and copies
        // the description in both languages, and copying is refused offline with base_net.
        MSectionsDoubleActivity stories = start(MSectionsDoubleActivity.class, "SECTION_NAME", "S_Story");
        Button first = (Button) row(stories.findViewById(R.id.sections_double_list), 0);
        assertEquals("The Fox\nالثعلب", first.getText().toString());
        first.performClick();
        Intent read = nextStarted(stories);
        NReedActivity reed = start(NReedActivity.class, "DOUBLE_EXTRA_TITLE", read.getStringExtra("DOUBLE_EXTRA_TITLE"), "SECTION_NAME", "S_Story", "Extra Ads Num", 1);
        assertEquals("The Fox\nالثعلب", text(reed, R.id.reed_title));
        assertEquals("A fox saw some grapes.\nرأى ثعلب بعض العنب.", text(reed, R.id.reed_description));
        reed.reedSpeech(null);
        assertEquals("A fox saw some grapes.\nرأى ثعلب بعض العنب.", spoken());
        reed.reedCopy(null);
        assertTrue(clipboard().startsWith("The Fox\nالثعلب\nA fox saw"));
        reed.reedSound(null);
        assertEquals(ESoundSettingsActivity.class.getName(), nextStarted(reed).getComponent().getClassName());
        offline();
        reed.reedCopy(null);
        assertEquals(string(R.string.base_net), toast());
    }

    @Test
    public void readingScreenShowsAStoryAndAGrammarEntry() {
        // NReadActivity takes the Arabic title and splits the story into English and Arabic views,
        // each spoken by its own engine, read from the otherTts and arabicTts fields. The sound
        // button speaks the title through otherTts. Copy joins the title and both texts with blank
        // lines.
        NReadActivity story = start(NReadActivity.class, "DOUBLE_EXTRA_TITLE", "الثعلب", "SECTION_NAME", "S_Story");
        assertEquals("The Fox\nالثعلب", text(story, R.id.read_title));
        assertEquals("A fox saw some grapes.", text(story, R.id.read_description_other));
        assertEquals("رأى ثعلب بعض العنب.", text(story, R.id.read_description_arabic));
        assertEquals(View.VISIBLE, story.bannerContainer.getVisibility()); // shown once its ad loaded
        click(story, R.id.read_speech_other);
        assertEquals("A fox saw some grapes.", shadowOf(story.otherTts).getLastSpokenText());
        click(story, R.id.read_speech_arabic);
        assertEquals("رأى ثعلب بعض العنب.", shadowOf(story.arabicTts).getLastSpokenText());
        click(story, R.id.read_sound);
        assertEquals("الثعلب", shadowOf(story.otherTts).getLastSpokenText());
        click(story, R.id.read_copy);
        assertEquals("الثعلب\n\nA fox saw some grapes.\n\nرأى ثعلب بعض العنب.", clipboard());
        click(story, R.id.read_back);
        assertTrue(story.isFinishing());

        // A grammar entry uses the same screen and also shows its grammar back button.
        NReadActivity grammar = start(NReadActivity.class, "DOUBLE_EXTRA_TITLE", "Past simple", "SECTION_NAME", "S_Grammar");
        assertTrue(text(grammar, R.id.read_description_other).startsWith("We use the past simple"));
        assertEquals(View.VISIBLE, grammar.findViewById(R.id.read_back_grammar).getVisibility());
    }

    @Test
    public void lessonScreensShutDownTheirSpeechEngines() throws Exception {
        // The section list is launched first to prepare content. Each lesson screen is then
        // checked through assertSpeechShutDown with the extras it needs.
        start(KSectionsActivity.class, "SECTION_NAME", "A1_A");
        assertSpeechShutDown(LSentencesActivity.class, "TABLE_NAME", "A1_A_01", "Extra Ads Num", 1);
        assertSpeechShutDown(NReedActivity.class, "DOUBLE_EXTRA_TITLE", "Present simple", "SECTION_NAME", "S_Grammar", "Extra Ads Num", 1);
        assertSpeechShutDown(NReadActivity.class, "DOUBLE_EXTRA_TITLE", "الثعلب", "SECTION_NAME", "S_Story");
    }

    @Test
    public void archivesShowTheLocaleText() {
        JArchivesActivity archives = start(JArchivesActivity.class);
        assertTrue(text(archives, R.id.archives_archives).startsWith("Archives"));
        // The archives screen's up navigation points at the main screen.
        assertEquals(BMainActivity.class.getName(), up(archives));
    }

    @Test
    public void sharedAdCounterShowsAnInterstitialOnMultiplesOfFive() {
        // Show Ad num starts at 3 and each back press adds one, so archives reach 4 and sections
        // reach 5. Backing out of the next screen while the count is 5 launches the interstitial's
        // AdActivity, and the count becomes 6 once the ad has shown. Seeding 99 shows the count
        // going back to 1 on the next press rather than 100.
        prefs().edit().putInt("Show Ad num", 3).apply();
        start(JArchivesActivity.class).onBackPressed();
        assertEquals(4, prefs().getInt("Show Ad num", 0));
        start(KSectionsActivity.class, "SECTION_NAME", "A1_A").onBackPressed();
        assertEquals(5, prefs().getInt("Show Ad num", 0));
        MSectionsDoubleActivity fifth = start(MSectionsDoubleActivity.class, "SECTION_NAME", "S_Story");
        fifth.onBackPressed();
        idle();
        assertEquals("com.google.android.gms.ads.AdActivity", nextStarted(fifth).getComponent().getClassName());
        assertEquals(6, prefs().getInt("Show Ad num", 0)); // advanced once the ad was shown
        prefs().edit().putInt("Show Ad num", 99).apply();
        start(CSettingsActivity.class).onBackPressed();
        assertEquals(1, prefs().getInt("Show Ad num", 0));
    }
}
