/*
 * Exercises the notebooks tab, the cover screen and the page-tag screens through their views under
 * Robolectric with native graphics. Notebooks, pages, OCR text and tags are seeded with the
 * DrawingJobsTest helpers and the model insert methods. The screens are then driven by clicks,
 * long clicks, text entry and synthetic touch events. Results are checked on screen and by reading
 * the Biji, BijiPage and Mark rows back. Lists are measured and laid out by hand before their
 * children are read, and dialogs are reached through the latest shown Dialog.
 */
package com.dalrilor.bibinotes;

import static com.dalrilor.bibinotes.DrawingJobsTest.*;
import static com.dalrilor.bibinotes.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.activity.BijiFramement;
import com.dalrilor.bibinotes.activity.BlackboardDrawActivity;
import com.dalrilor.bibinotes.activity.DrawActivity;
import com.dalrilor.bibinotes.activity.FengmianActivity;
import com.dalrilor.bibinotes.activity.MainActivity;
import com.dalrilor.bibinotes.activity.MarkActivity;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Mark;
import com.dalrilor.bibinotes.model.Ocr;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The notebooks tab, the cover screen and page tags, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotebookJobsTest {
    /**
     * The Robolectric application, used for seeding rows, resolving colours and building intents.
     */
    final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final Screens screens = new Screens();

    /**
     * Binds the app's services, builds MainActivity and taps the notebooks tab, then returns the
     * BijiFramement found among the support fragments.
     */
    BijiFramement notebooksTab() {
        AppStart.bindServices(context);
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get(); // never destroyed: its onDestroy ends the process
        main.findViewById(R.id.tab_biji).performClick();
        // idle() runs the fragment change the tab click posted, so the fragment is in the list
        // below.
        idle();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BijiFramement) return (BijiFramement) f;
        }
        throw new AssertionError("no notebooks tab");
    }

    /**
     * First waits for the adapter to reach count, then measures the list at exactly 720×1200 px
     * and lays it out at the origin so that getChildAt returns bound rows. A count of 0 is also a
     * valid wait, as the search with no match shows.
     */
    static RecyclerView rows(BijiFramement tab, int count) {
        RecyclerView rc = tab.rootView.findViewById(R.id.rc_list);
        waitFor(() -> rc.getAdapter().getItemCount() == count);
        rc.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 720, 1200);
        return rc;
    }

    /**
     * i indexes laid-out children, which matches the adapter position only while the list is
     * unscrolled.
     */
    static String titleOf(RecyclerView rc, int i) {
        return ((TextView) rc.getChildAt(i).findViewById(R.id.tx_title)).getText().toString();
    }

    /**
     * The latest dialog must still be showing; a dismissed one fails here and is never clicked.
     */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    /**
     * idle() runs what the click posts, so the next dialog or database change is visible to the
     * caller at once.
     */
    static void press(int button) {
        dialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Physics is book 2 at pen page 64 and History is book 2 at page 100. Only Physics gets a
     * page, and that page carries OCR text containing the search word.
     */
    @Test
    public void notebooksTabListsAndSearchesNotebooksAndOcrText() {
        Biji physics = named(notebook(context, 2, 64), "Physics", "waves");
        named(notebook(context, 2, 100), "History", "rome");
        BijiPage p = page(context, physics, 64);
        // The OCR row ties the text to the page by the page's id and image path and to the
        // notebook by its id.
        Ocr.insertdata(2, "" + p.getId(), 64, p.getImageurl(), "Physics formula sheet", "" + physics.getId());

        BijiFramement tab = notebooksTab();
        RecyclerView rc = rows(tab, 2);
        assertEquals(View.GONE, tab.rootView.findViewById(R.id.ll_empty).getVisibility());

        ((EditText) tab.rootView.findViewById(R.id.edt_search)).setText("Physics");
        tab.rootView.findViewById(R.id.btn_search).performClick();
        // Searching "Physics" matches both the title and the OCR text. The list still has two
        // rows: the notebook, then a page row whose rl_page part shows page number 64.
        waitFor(() -> rows(tab, 2).getChildAt(1).findViewById(R.id.rl_page).getVisibility() == View.VISIBLE);
        rc = rows(tab, 2);
        assertEquals("Physics", titleOf(rc, 0));
        assertEquals("64", ((TextView) rc.getChildAt(1).findViewById(R.id.tx_pageno_page)).getText().toString());

        ((EditText) tab.rootView.findViewById(R.id.edt_search)).setText("nothing like this");
        tab.rootView.findViewById(R.id.btn_search).performClick();
        // A search with no match shows ll_empty, and the wait below confirms the adapter is empty.
        waitFor(() -> tab.rootView.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        rows(tab, 0);
    }

    /**
     * The expected screen is chosen from the stored type: 1 opens BlackboardDrawActivity, any
     * other type opens DrawActivity.
     */
    @Test
    public void tappingANotebookOpensItsDrawingScreen() throws Exception {
        page(context, notebook(context, 2, 64), 64);
        Biji board = blackboard(context);
        page(context, board, 110);
        BijiFramement tab = notebooksTab();
        RecyclerView rc = rows(tab, 2);
        for (int i = 0; i < 2; i++) {
            rc.getChildAt(i).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Class<? extends Activity> screen = Biji.selectOne(next.getStringExtra("id")).getType() == 1 ? BlackboardDrawActivity.class : DrawActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            Activity a = open(screen, next).get();
            // The drawing screen shows "1" in txt_page once it has loaded, whether the notebook's
            // pen page is 64 or 110.
            waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.txt_page)).getText().toString()));
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void longPressLocksAndUnlocksANotebook() {
        Biji biji = notebook(context, 2, 64);
        page(context, biji, 64);
        BijiFramement tab = notebooksTab();
        RecyclerView rc = rows(tab, 1);

        rc.getChildAt(0).findViewById(R.id.ll_title).performLongClick();
        press(R.id.dialog_common_positive);
        // Confirming the first long-press dialog sets the notebook's status to 1; unlocking sets
        // it back to 0.
        waitFor(() -> Biji.selectOne("" + biji.getId()).getStatus() == 1);
        rc = rows(tab, 1);
        waitFor(() -> tab.rootView.findViewById(R.id.img_lock).getVisibility() == View.VISIBLE);
        assertNull("a locked notebook takes no more pen pages", Biji.selectOnebypage(64, 2));

        rc.getChildAt(0).findViewById(R.id.ll_title).performLongClick();
        // On a locked notebook the same long press offers a different label on the positive
        // button.
        assertEquals("解锁", ((TextView) dialog().findViewById(R.id.dialog_common_positive)).getText().toString());
        press(R.id.dialog_common_positive);
        waitFor(() -> Biji.selectOne("" + biji.getId()).getStatus() == 0);
        // Once unlocked, pen page 64 of book 2 maps back to this notebook and its page.
        assertEquals(biji.getId(), Biji.selectOnebypage(64, 2).getId());
        assertNotNull(BijiPage.selectOneBypageno(64, 2));
    }

    @Test
    public void longPressDeletesANotebookWithItsPages() {
        Biji gone = named(notebook(context, 2, 64), "Gone", "");
        named(notebook(context, 2, 100), "Kept", "");
        page(context, gone, 64);
        BijiFramement tab = notebooksTab();
        RecyclerView rc = rows(tab, 2);
        // The test does not fix the row order, so the Gone row is found by its title.
        int row = titleOf(rc, 0).equals("Gone") ? 0 : 1;

        rc.getChildAt(row).findViewById(R.id.img_book).performLongClick();
        // Two presses: the middle button of the first dialog, then the positive button of the
        // dialog shown next, since dialog() reads the latest one each time.
        press(R.id.dialog_common_middle);
        press(R.id.dialog_common_positive);
        rc = rows(tab, 1);
        assertEquals("Kept", titleOf(rc, 0));
        assertNull(Biji.selectOne("" + gone.getId()));
        // Deleting the notebook also removes every page tied to its id.
        assertTrue(BijiPage.selectAllbyBijiid("" + gone.getId()).isEmpty());
    }

    ActivityController<FengmianActivity> cover(Biji biji) {
        return open(FengmianActivity.class, new Intent(context, FengmianActivity.class).putExtra("id", "" + biji.getId()));
    }

    @Test
    public void coverSavesTitleAndRemark() {
        Biji biji = notebook(context, 2, 64);
        FengmianActivity a = cover(biji).get();
        TextView edit = a.findViewById(R.id.btn_edit);
        // The first click on btn_edit enters editing. The second click saves the title and remark
        // and brings back the label checked below.
        edit.performClick();
        ((EditText) a.findViewById(R.id.edt_title)).setText("Maths");
        ((EditText) a.findViewById(R.id.edt_beizhu)).setText("term 2");
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        Biji saved = Biji.selectOne("" + biji.getId());
        assertEquals("Maths", saved.getTitle());
        assertEquals("term 2", saved.getBeizhu());
        // A new cover screen for the saved row shows the stored title, which proves the save
        // reached the database and not just the view.
        assertEquals("Maths", ((EditText) cover(saved).get().findViewById(R.id.edt_title)).getText().toString());
    }

    @Test
    public void coverPickedFromTheAssetsIsSaved() throws Exception {
        Biji biji = notebook(context, 2, 64);
        String old = biji.getImgurl();
        FengmianActivity a = cover(biji).get();
        GridView grid = a.findViewById(R.id.grid_top);
        // The grid holds one cell per file in the assets' fengmian folder.
        assertEquals(context.getAssets().list("fengmian").length, grid.getAdapter().getCount());
        // Position 2 is clicked with no view. The cover is expected to be written to a new
        // non-empty file whose path replaces imgurl, with the previous file deleted.
        grid.performItemClick(null, 2, 2);
        String now = Biji.selectOne("" + biji.getId()).getImgurl();
        assertNotEquals(old, now);
        assertTrue(new File(now).length() > 0);
        assertFalse(new File(old).exists());
    }

    @Test
    public void swipeLeftOnTheCoverOpensThePages() {
        Biji plain = notebook(context, 2, 64);
        Biji board = blackboard(context);
        for (Biji b : new Biji[]{plain, board}) {
            FengmianActivity a = cover(b).get();
            View title = a.findViewById(R.id.edt_title);
            long t = SystemClock.uptimeMillis();
            // A drag from x=600 to x=100 along y=100 over 100 ms is a 500 px leftward swipe. It
            // must open the drawing screen for the notebook's type with the notebook's id and
            // finish the cover.
            title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals((b == board ? BlackboardDrawActivity.class : DrawActivity.class).getName(), next.getComponent().getClassName());
            assertEquals("" + b.getId(), next.getStringExtra("id"));
            assertTrue(a.isFinishing());
        }
    }

    ActivityController<MarkActivity> tags(BijiPage page) {
        // The page id goes in the bijipageid extra, and MarkActivity lists tags for that page.
        return open(MarkActivity.class, new Intent(context, MarkActivity.class).putExtra("bijipageid", page.getId()));
    }

    /**
     * Same wait and manual 720×1200 layout as rows, but for a list on an activity.
     */
    static RecyclerView tagRows(Activity a, int count) {
        RecyclerView rc = a.findViewById(R.id.rc_list);
        waitFor(() -> rc.getAdapter().getItemCount() == count);
        rc.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 720, 1200);
        return rc;
    }

    @Test
    public void tagsAreAddedAndSearched() {
        Biji biji = notebook(context, 2, 64);
        MarkActivity a = tags(page(context, biji, 64)).get();
        // A new page shows no tags before any are added.
        tagRows(a, 0);
        // Each tag is added through the add dialog: a title, the red swatch, then the positive
        // button.
        for (String title : new String[]{"Exam", "Homework"}) {
            a.findViewById(R.id.btn_add).performClick();
            ((EditText) dialog().findViewById(R.id.edt_miaoshu)).setText(title);
            dialog().findViewById(R.id.select_red).performClick();
            press(R.id.dialog_common_positive);
        }
        tagRows(a, 2);
        ((EditText) a.findViewById(R.id.edt_search)).setText("Hom");
        a.findViewById(R.id.btn_search).performClick();
        // "Hom" matches only "Homework", leaving one row.
        RecyclerView rc = tagRows(a, 1);
        assertEquals("Homework", ((TextView) rc.getChildAt(0).findViewById(R.id.tx_title)).getText().toString());
        // The stored colour is the resolved color_red value, not a resource id.
        assertEquals(context.getColor(R.color.color_red), Mark.selectOne(1).getColor());
    }

    @Test
    public void tagColourAndTitleAreEdited() {
        Biji biji = notebook(context, 2, 64);
        Mark m = Mark.insertdata("Draft", context.getColor(R.color.color_blue));
        MarkActivity a = tags(page(context, biji, 64)).get();
        RecyclerView rc = tagRows(a, 1);
        // tx_edit on the row opens the tag dialog filled with the tag's current title.
        rc.getChildAt(0).findViewById(R.id.tx_edit).performClick();
        EditText title = dialog().findViewById(R.id.edt_miaoshu);
        assertEquals("Draft", title.getText().toString());
        title.setText("Final");
        // edt_color opens the colour choices, and the green one is picked from them.
        dialog().findViewById(R.id.edt_color).performClick();
        dialog().findViewById(R.id.select_green).performClick();
        press(R.id.dialog_common_positive);
        Mark saved = Mark.selectOne(m.getId());
        assertEquals("Final", saved.getTitle());
        assertEquals(context.getColor(R.color.color_green), saved.getColor());
    }

    /** Opens the tag list from the page as the page's tag button does, taps row i and hands the result back. */
    static void attach(DrawActivity draw, int row) {
        draw.findViewById(R.id.btn_mark).performClick();
        Intent asked = shadowOf(draw).getNextStartedActivity();
        MarkActivity tags = open(MarkActivity.class, asked).get();
        // The list must show four rows, one per tag the caller inserted.
        tagRows(tags, 4).getChildAt(row).performClick();
        idle();
        // The result is handed back with result code 1 only if the tag screen finished; otherwise
        // nothing is delivered and the page keeps its tags.
        if (tags.isFinishing()) {
            shadowOf(draw).receiveResult(asked, 1, shadowOf(tags).getResultIntent());
            idle();
        }
    }

    @Test
    public void upToThreeTagsAreAttachedToAPage() throws Exception {
        Biji biji = notebook(context, 2, 64);
        BijiPage page = page(context, biji, 64);
        // Four red tags A to D are inserted, and rows 0 to 3 are then attached in turn.
        for (String t : new String[]{"A", "B", "C", "D"}) Mark.insertdata(t, context.getColor(R.color.color_red));
        DrawActivity draw = drawing(context, biji).get();
        for (int row = 0; row < 4; row++) attach(draw, row);
        // After the fourth attempt, the latest toast is the limit message.
        assertEquals("最多只能添加3个标签", ShadowToast.getTextOfLatestToast());
        // list_mark holds the page's tags as a JSON array, and only three entries were stored.
        assertEquals(3, JsonParser.parseString(BijiPage.selectOne("" + page.getId()).getList_mark()).getAsJsonArray().size());
        int[] ids = {R.id.txt_biaoqian_1, R.id.txt_biaoqian_2, R.id.txt_biaoqian_3};
        for (int i = 0; i < 3; i++) {
            TextView tag = draw.findViewById(ids[i]);
            assertEquals(View.VISIBLE, tag.getVisibility());
            // The three tag views show A, B and C in attach order.
            assertEquals("ABC".substring(i, i + 1), tag.getText().toString());
        }
    }

    @Test
    public void aDraggedTagStaysWhereItWasDropped() throws Exception {
        Biji biji = notebook(context, 2, 64);
        BijiPage page = page(context, biji, 64);
        Mark m = Mark.insertdata("Drag me", context.getColor(R.color.color_red));
        Mark other = Mark.insertdata("Other", context.getColor(R.color.color_blue));
        // The first entry, shown in txt_biaoqian_1, sits at (0, 400) and the second at (0, 200);
        // pointx and pointy become the view's left and top margins.
        page.setList_mark("[{\"markid\":" + m.getId() + ",\"pointx\":0,\"pointy\":400},{\"markid\":" + other.getId() + ",\"pointx\":0,\"pointy\":200}]");
        page.update();
        ActivityController<DrawActivity> c = drawing(context, biji);
        TextView tag = c.get().findViewById(R.id.txt_biaoqian_1);
        waitFor(() -> tag.getVisibility() == View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tag.getLayoutParams();
        assertEquals(400, lp.topMargin);
        long t = SystemClock.uptimeMillis();
        // Down at (30, 420) and up at (130, 620) is a move of +100 and +200, so the margins go
        // from (0, 400) to (100, 600).
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 420, 0));
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 620, 0));
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 130, 620, 0));
        assertEquals(100, lp.leftMargin);
        assertEquals(600, lp.topMargin);

        // Deleting the other tag redraws the tags, and the dragged tag must keep its new margin
        // through that.
        c.get().findViewById(R.id.txt_biaoqian_2).performLongClick();
        press(R.id.dialog_common_middle);
        press(R.id.dialog_common_positive);
        assertEquals(600, ((RelativeLayout.LayoutParams) tag.getLayoutParams()).topMargin);
        closeAll();

        // A drawing screen opened after closeAll reads the margins back as (100, 600), so the drop
        // was stored in the page's row.
        TextView again = drawing(context, biji).get().findViewById(R.id.txt_biaoqian_1);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) again.getLayoutParams();
        assertEquals(100, lp2.leftMargin);
        assertEquals(600, lp2.topMargin);
    }

    @Test
    public void aTagIsDeletedFromThePage() throws Exception {
        Biji biji = notebook(context, 2, 64);
        BijiPage page = page(context, biji, 64);
        JsonArray marks = new JsonArray();
        for (String t : new String[]{"A", "B", "C"}) {
            // Three red tags A, B and C all sit at (0, 300) on the page.
            marks.add(JsonParser.parseString("{\"markid\":" + Mark.insertdata(t, context.getColor(R.color.color_red)).getId() + ",\"pointx\":0,\"pointy\":300}"));
        }
        page.setList_mark(marks.toString());
        page.update();
        DrawActivity draw = drawing(context, biji).get();
        TextView second = draw.findViewById(R.id.txt_biaoqian_2);
        waitFor(() -> second.getVisibility() == View.VISIBLE);
        // A long press on the second tag, then the middle and positive buttons, removes B from the
        // page.
        second.performLongClick();
        press(R.id.dialog_common_middle);
        press(R.id.dialog_common_positive);
        JsonArray left = JsonParser.parseString(BijiPage.selectOne("" + page.getId()).getList_mark()).getAsJsonArray();
        assertEquals(2, left.size());
        // The remaining tags move up: C now shows in the second view, and the third view is
        // hidden.
        assertEquals("C", ((TextView) draw.findViewById(R.id.txt_biaoqian_2)).getText().toString());
        assertEquals(View.GONE, draw.findViewById(R.id.txt_biaoqian_3).getVisibility());
    }
}
