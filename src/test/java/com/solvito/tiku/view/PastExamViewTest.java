/*
 * Builds PastExamView rows inside a WxStudyInfoActivity and checks the title, difficulty, counts,
 * done state and icons that each shows for a PastExamInfo. A row is either built with a paper or
 * refilled through setpastExamInfo, which must redraw the same views.
 * ExamApplication.IsPastExamLock is a static field that every test in the process shares and that
 * changes how locking looks. resetLock therefore sets it back to 0 after each test.
 */
package com.solvito.tiku.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.WxStudyInfoActivity;
import com.solvito.tiku.info.PastExamInfo;
import com.solvito.wantiku.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PastExamViewTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(WxStudyInfoActivity.class).setup().get();

    @After
    public void resetLock() {
        ExamApplication.IsPastExamLock = 0;
    }

    /**
     * Only the counts, lock and new flags vary; the name, difficulty and user count are fixed so
     * that the text checks can rely on them.
     */
    private static PastExamInfo paper(int finishCount, int unFinishCount, int isLock, int isNew) {
        PastExamInfo info = new PastExamInfo();
        // Uses full-width digits, space and parentheses, which the row is expected to show in
        // their ASCII forms.
        info.setPaperName("２０２４年　真题（一）");
        info.setDifficultyFactor("0.6");
        info.setExamUserCount(1200);
        info.setFinishCount(finishCount);
        info.setUnFinishCount(unFinishCount);
        info.setIsLock(isLock);
        info.setIsNew(isNew);
        return info;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int practiceIcon(View row) {
        TextView excise = row.findViewById(R.id.tv_excise);
        // Index 1 of getCompoundDrawables is the top drawable (the order is left, top, right,
        // bottom), and the shadow tells which resource it was made from.
        return shadowOf(excise.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void rowShowsThePaper() {
        PastExamView row = new PastExamView(activity, paper(2, 0, 0, 0));
        // The full-width characters in the paper name come out as plain ASCII.
        assertEquals("2024年 真题(一)", text(row, R.id.text_title));
        assertEquals("难度系数：0.6", text(row, R.id.text_difficulty));
        assertEquals("1200人已做", text(row, R.id.text_examusercount));
        assertEquals("已做2次", text(row, R.id.checked_text_done));
        assertEquals(R.drawable.practice_normal, practiceIcon(row));
    }

    @Test
    public void doneStateIsHiddenUntilAttemptedAndUnfinishedComesFirst() {
        PastExamView row = new PastExamView(activity, paper(0, 0, 0, 0));
        // With no attempt made, the done text is INVISIBLE, which keeps its space, rather than
        // GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.checked_text_done).getVisibility());
        row.setpastExamInfo(paper(3, 1, 0, 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.checked_text_done).getVisibility());
        // One unfinished attempt outweighs three finished ones, so the label reads unfinished
        // instead of a count.
        assertEquals("未完成", text(row, R.id.checked_text_done));
    }

    @Test
    public void practiceIsLockedByThePaperUnlessAllAreOpen() {
        PastExamView row = new PastExamView(activity, paper(0, 0, 1, 0));
        assertEquals(R.drawable.practice_lock, practiceIcon(row));
        // Setting the global flag to 1 opens every paper, so the paper's own isLock of 1 no longer
        // shows the lock.
        ExamApplication.IsPastExamLock = 1;
        row.setpastExamInfo(paper(0, 0, 1, 0));
        assertEquals(R.drawable.practice_normal, practiceIcon(row));
    }

    @Test
    public void newPaperHasTheNewIconInFront() {
        PastExamView row = new PastExamView(activity, paper(0, 0, 0, 1));
        // The title must be a Spanned, since the new icon is an ImageSpan at position 0 before the
        // name.
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.text_title)).getText();
        ImageSpan[] icons = title.getSpans(0, title.length(), ImageSpan.class);
        assertEquals(1, icons.length);
        assertEquals(0, title.getSpanStart(icons[0]));
        assertEquals(R.drawable.new_icon, shadowOf(icons[0].getDrawable()).getCreatedFromResId());
    }
}
