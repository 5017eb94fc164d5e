/*
 * Tests the drawing screens under Robolectric with native graphics, so drawn pixels can be read
 * back, and with PdfDocument shadowed for PDF export. Helpers build notebooks either the way the
 * app does (Biji.saveBiji, BijiPage.insertdata, the DataFileUtil writers) or by feeding pen
 * packets to RealtimeManagerv2 and RealtimeManager. Activities are opened through open(), which
 * records each controller so the Screens rule can end it after the test. Page loading, replay and
 * encoding run off the main thread, so tests poll with Jobs' waitFor, idle and sleep. State shared
 * between tests (the opened list, BijiManager's current notebook and page, the BledataUtil point
 * queue, Constants.isVideoStart) is reset in Screens.before.
 */
package com.dalrilor.bibinotes;

import static com.dalrilor.bibinotes.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.activity.BlackboardDrawActivity;
import com.dalrilor.bibinotes.activity.DrawActivity;
import com.dalrilor.bibinotes.activity.DrawHistoryActivity;
import com.dalrilor.bibinotes.activity.FengmianActivity;
import com.dalrilor.bibinotes.activity.SelectColorActivity;
import com.dalrilor.bibinotes.activity.ThumbnailActivity;
import com.dalrilor.bibinotes.activity.VideoActivity;
import com.dalrilor.bibinotes.blemanager.BijiManager;
import com.dalrilor.bibinotes.blemanager.RealtimeManager;
import com.dalrilor.bibinotes.blemanager.RealtimeManagerv2;
import com.dalrilor.bibinotes.common.BledataUtil;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.SharedPreferencesUtils;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.BookType;
import com.dalrilor.bibinotes.model.FunctionList;
import com.dalrilor.bibinotes.model.PacageData;
import com.dalrilor.bibinotes.model.TrackPoint;
import com.dalrilor.bibinotes.task.AppAsyncTask;
import com.dalrilor.bibinotes.view.ColorImageView;
import com.dalrilor.bibinotes.view.DrawView;
import com.dalrilor.bibinotes.view.PhotoCropView;
import com.dalrilor.bibinotes.view.SeekRangeBar;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pdfstub.ShadowPdfDocument;
import penstub.StandInPen;

/** The drawing screens' jobs: pages, stroke replay, share and export, blackboard regions; and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPdfDocument.class)
public class DrawingJobsTest {
    /**
     * Robolectric's application context, used for files, the database and starting screens.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Static so the static open() helper can record controllers. closeAll empties it after each
     * test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();
    @Rule
    public final Screens screens = new Screens();

    /** The local backend; no page open, pen point queued or video running before a test, every screen it opened ended after. */
    public static class Screens extends Jobs.Backend {
        @Override
        protected void before() throws Throwable {
            // The backend is started first, then the state a previous test left behind is cleared.
            super.before();
            BijiManager.setCurrent_biji(null);
            BijiManager.setCurrent_bijipage(null);
            while (BledataUtil.size() > 0) BledataUtil.pointpop();
            Constants.isVideoStart = false;
        }

        @Override
        protected void after() {
            // Screens are ended before super.after, so they go down while the backend is still up.
            closeAll();
            super.after();
        }
    }

    /** Ends every screen a test opened, so no drawing timer or pen flag outlives it. */
    static void closeAll() {
        for (ActivityController<?> c : opened) {
            try {
                // Each controller is ended on its own and failures are ignored, so a screen that
                // already finished or was destroyed does not stop the rest from closing.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        opened.clear();
    }

    /** A notebook made as the pen tab makes it for the first stroke on a page (A5 paper is type 2, 32-page blocks). */
    static Biji notebook(Context context, int papertype, long pageno) {
        // Seeding is repeated here so the paper-type lookup works on a fresh database; seeding
        // twice adds no rows.
        Bijilist.initData();
        return Biji.saveBiji(context, Bijilist.selectOnebypage(papertype), pageno);
    }

    static Biji notebook(Context context) {
        // Page 64 is the first page of the A5 block 64..95.
        return notebook(context, 2, 64);
    }

    static Biji named(Biji biji, String title, String remark) {
        biji.setTitle(title);
        biji.setBeizhu(remark);
        biji.update();
        return biji;
    }

    /** The book list from the backend marks paper 5 pages 100..131 as a blackboard book (type 1). */
    static void blackboardBooks() {
        BookType range = new BookType();
        range.setPagetype("5");
        range.setPagestart(100);
        range.setPageend(131);
        range.setType(1);
        // Saved as a BookType row, the same table the backend's book list fills, so saveBiji
        // treats these pages as a blackboard book.
        range.save();
    }

    static Biji blackboard(Context context) {
        blackboardBooks();
        // Page 110 lies in the 100..131 range, so the notebook is type 1 and starts at 100.
        return notebook(context, 5, 110);
    }

    /** A page row as RealtimeManagerv2 inserts it for the first stroke on a page. */
    static BijiPage page(Context context, Biji biji, long no) {
        // getpagepath also creates the img and data folders that the paths below point into.
        String dir = FileUtil.getpagepath(context, biji.getDirname());
        String ts = "" + System.currentTimeMillis();
        // The image goes to dir/img/no.png and the data to dir/data/no. The page index text is the
        // offset from the notebook's first page, so page 64 of a notebook starting at 64 gets "0".
        return BijiPage.insertdata(biji.getPagetype(), biji.getId(), dir + "/img/" + no + ".png", ts, ts, false, "",
                dir + "/data/" + no, no, "" + (no - biji.getPageno()), biji.getPagedanliang(), biji.getWidth(), biji.getHeight());
    }

    /** One stroke written with the writers RealtimeManagerv2 uses: the start point to both files, the rest to the side file. */
    static void stroke(BijiPage page, int color, int pentype, int width, int[]... xy) throws Exception {
        // The writers take the folder (with a trailing slash) and the file name separately, so the
        // data path is split at its last slash.
        String dir = page.getFileurl().substring(0, page.getFileurl().lastIndexOf('/')) + "/";
        String name = page.getFileurl().substring(page.getFileurl().lastIndexOf('/') + 1);
        // Every point of the stroke is written with the same time in seconds.
        long t = System.currentTimeMillis() / 1000;
        for (int i = 0; i < xy.length; i++) {
            // Sequence numbers start at 2 and count up with each point.
            byte[] pt = point(i + 2, xy[i][0], xy[i][1]);
            if (i == 0) DataFileUtil.writebothdata(page.getPageno(), t, color, pentype, width, pt, dir, name);
            else DataFileUtil.writedatalessstatuspoint(page.getPageno(), t, color, pentype, width, pt, dir, name);
        }
    }

    static byte[] point(int seq, int x, int y) {
        // toHH2 gives each coordinate as two bytes. They follow the sequence byte and the fixed
        // second byte, making a 6-byte point.
        byte[] bx = UtilMethod.toHH2(x), by = UtilMethod.toHH2(y);
        return new byte[]{(byte) seq, (byte) 0x80, bx[0], bx[1], by[0], by[1]};
    }

    /** n points on a diagonal from (x, y), step d. */
    static int[][] line(int x, int y, int d, int n) {
        int[][] p = new int[n][];
        // For example, line(1000, 1000, 40, 3) gives (1000,1000), (1040,1040), (1080,1080).
        for (int i = 0; i < n; i++) p[i] = new int[]{x + i * d, y + i * d};
        return p;
    }

    /** One 6-byte pen record: pressure p (a page record carries the paper type instead; bit 9 marks a virtual point), x, y and the stroke counter. */
    static void record(ByteArrayOutputStream out, int p, int x, int y) {
        // The low 8 bits of p go first. For p = 0x280 this byte is 0x80, and p's bits 8..9 end up
        // in the low bits of the last byte.
        out.write(p & 0xFF);
        // x's low 6 bits go above bit 0, which is always set. For x = 1000, 1000 & 63 = 40 and (40
        // << 2) | 1 = 161.
        out.write(((x & 63) << 2) | 1);
        // x bits 6..13: for x = 1000 this is 1000 >> 6 = 15.
        out.write((x >> 6) & 0xFF);
        // x bits 14..16 sit in the low 3 bits, with y's low 5 bits above them.
        out.write(((x >> 14) & 7) | ((y & 31) << 3));
        out.write((y >> 5) & 0xFF);
        // y from bit 13 goes into the high half of the byte. (p >> 8) & 3 is 2 for 0x280, which is
        // the virtual-point bit.
        out.write(((y >> 13) << 4) | ((p >> 8) & 3));
    }

    static RealtimeManagerv2 pen(Context context) {
        // Results are ignored here; the tests check the files, the database and the screens
        // instead.
        return new RealtimeManagerv2(context, new com.dalrilor.bibinotes.iface.Callback() {
            @Override
            public void callback(Object o) {
            }
        });
    }

    /** One live stroke as the pen sends it in 00 20 packets: the page record, two points a packet, pen up with the last; a point with a third number is virtual. */
    static void penStroke(RealtimeManagerv2 rm, int paper, long page, int[]... xy) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The page packet is the 00 20 head, the paper byte, the page number as four bytes with
        // the lowest first (110 gives 6E 00 00 00), then a zero.
        out.write(0x00);
        out.write(0x20);
        out.write(paper);
        for (int i = 0; i < 4; i++) out.write((int) (page >> (8 * i)) & 0xFF);
        out.write(0);
        rm.Receive(out.toByteArray(), 6);
        // Points go out two to a packet. A point with a third number is sent with pressure 0x280
        // and the others with 0x80. The pen-up record rides in the packet with the last point, so
        // 8 points make 4 packets and 19 points make 10.
        for (int i = 0; i < xy.length; i += 2) {
            out.reset();
            out.write(0x00);
            out.write(0x20);
            for (int j = i; j < Math.min(i + 2, xy.length); j++) record(out, xy[j].length > 2 ? 0x280 : 0x80, xy[j][0], xy[j][1]);
            if (i + 2 >= xy.length) record(out, Constants.FUNC_PEN_UP, 0, 0);
            rm.Receive(out.toByteArray(), 6);
        }
    }

    /** A notebook written by the pen, one stroke a page, with no page open afterwards. */
    static Biji penNotebook(Context context, int paper, long... pages) throws Exception {
        Bijilist.initData();
        RealtimeManagerv2 rm = pen(context);
        // Each page gets one 8-point diagonal from (1000,1000) in steps of 40.
        for (long p : pages) penStroke(rm, paper, p, line(1000, 1000, 40, 8));
        while (BledataUtil.size() > 0) BledataUtil.pointpop();
        BijiManager.setCurrent_biji(null);
        BijiManager.setCurrent_bijipage(null);
        // The notebook is looked up by the first page written. Pages such as 64, 65 and 66 share
        // the block 64..95 and so the same notebook.
        return Biji.selectOnebypage(pages[0], paper);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() takes the screen to resumed, and the controller is kept so closeAll can end it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    /** The drawing screen of a notebook as the notebooks tab opens it, once its pages are loaded. */
    static ActivityController<DrawActivity> drawing(Context context, Biji biji) {
        ActivityController<DrawActivity> c = open(DrawActivity.class, new Intent(context, DrawActivity.class).putExtra("id", "" + biji.getId()));
        // The number of stored pages is compared with the page-count text, which only matches once
        // the screen has loaded its pages.
        String pages = "" + BijiPage.selectAllbyBijiid("" + biji.getId()).size();
        TextView count = c.get().findViewById(R.id.txt_page);
        waitFor(() -> pages.equals(count.getText().toString()));
        return c;
    }

    static String shown(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_num)).getText().toString();
    }

    static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last pair UP and any between MOVE. Since i steps by 2,
            // events are 40 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, xy[i], xy[i + 1], 0));
        }
    }

    static void swipe(Activity a, float dx) {
        // A horizontal drag at y 600 starting at x 360. The last point is repeated so UP lands
        // where the final MOVE ended. Negative dx drags left, which the tests use to go to the
        // next page.
        touch(a.findViewById(R.id.ll_draw), 360, 600, 360 + dx / 2, 600, 360 + dx, 600, 360 + dx, 600);
        // Two seconds of looper time let the page-turn work posted by the swipe run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void pick(int item) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest AlertDialog must exist and be showing, or the pick would click a stale menu.
        assertTrue(d != null && d.isShowing());
        shadowOf(d).clickOnItem(item);
        idle();
    }

    static void press(int button) {
        // Uses the latest dialog of any kind, such as the DialogCommon confirmation.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Pixels (every second one each way) that are clearly blue ink. */
    static int inkPixels(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2) {
                int c = b.getPixel(x, y);
                // Counts only strong blue: alpha above 128, blue above 150, red and green below
                // 100. Sampling every second pixel each way reads a quarter of the bitmap.
                if (Color.alpha(c) > 128 && Color.blue(c) > 150 && Color.red(c) < 100 && Color.green(c) < 100) n++;
            }
        return n;
    }

    // ---- pages ----

    @Test
    public void swipingTurnsThePagesAndLeavesForTheCover() throws Exception {
        // Three pages in one notebook, so the shown number can go 1 to 3 and back.
        Biji biji = penNotebook(context, 2, 64, 65, 66);
        DrawActivity a = drawing(context, biji).get();
        assertEquals("1", shown(a));
        swipe(a, -500);
        waitFor(() -> shown(a).equals("2"));
        swipe(a, -500);
        waitFor(() -> shown(a).equals("3"));
        swipe(a, 500);
        waitFor(() -> shown(a).equals("2"));
        swipe(a, 500);
        waitFor(() -> shown(a).equals("1"));
        // A further right swipe from page 1 leaves for the cover screen with the notebook id, not
        // for another page.
        swipe(a, 500);
        Intent cover = shadowOf(a).getNextStartedActivity();
        assertEquals(FengmianActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("" + biji.getId(), cover.getStringExtra("id"));
    }

    /** What a drawing view shows, drawn to a bitmap of its size. */
    static Bitmap picture(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // A software canvas over an ARGB bitmap. Native graphics mode makes the read-back pixels
        // real.
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** Pixels of the column at x from y0 to y1 with the served background's pale blue rule (200, 210, 230) in them. */
    static int rulePixels(Bitmap b, int x, int y0, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            int c = b.getPixel(x, y);
            // For the rule colour (200,210,230), red 200 is below 245, blue minus red is 30 and
            // red is above 150, so it counts. White fails the red < 245 test, grey EEEEEE fails
            // blue minus red, and dark ink fails red > 150.
            if (Color.red(c) < 245 && Color.blue(c) - Color.red(c) >= 10 && Color.red(c) > 150) n++;
        }
        return n;
    }

    /** The drawing view of a drawing screen once its last redraw is on screen with ink and, if asked, the served background in it. */
    static DrawView settled(DrawActivity a, boolean background) {
        // PenJobsTest.find searches the window's view tree for the DrawView.
        DrawView v = PenJobsTest.find(a.getWindow().getDecorView(), DrawView.class);
        waitFor(() -> {
            Bitmap b = picture(v);
            // Settled means not drawing, some blue ink shown and, when a background is wanted,
            // more than 20 rule pixels in the test column.
            return !v.isdrawing && inkPixels(b) > 0 && (!background || rulePixels(b, column(v), 0, b.getHeight()) > 20);
        });
        return v;
    }

    static int column(DrawView v) {
        // A column three quarters across the page, measured from the page's left edge on screen,
        // so it lies inside the page.
        return (int) (v.offetx + v.page_width_forscreen * 3 / 4);
    }

    @Test
    public void pageShowsOnItsBackgroundOrAWhitePageWithGreyAroundAndStrokesOnTop() throws Exception {
        SharedPreferencesUtils.setParam(context, "default_width", 10);
        Biji biji = penNotebook(context, 2, 64);
        // The served address is kept so it can be put back after the first pass.
        String served = PostRequestUtil.api_url2;
        PostRequestUtil.api_url2 = served + "/none"; // no background there: the white page
        // The first pass points at an address with no background and expects a white page. The
        // second runs after the address is restored and expects the served ruling.
        for (boolean background : new boolean[]{false, true}) {
            DrawView v = settled(drawing(context, biji).get(), background);
            Bitmap b = picture(v);
            // The page's top and bottom on screen must each leave more than 10 pixels of margin,
            // so the grey is there to sample.
            int x = column(v), top = (int) v.offety, bottom = (int) (v.offety + v.page_height_forscreen);
            assertTrue(top > 10 && bottom < b.getHeight() - 10);
            // The midpoints of the margins above and below the page must be exactly EEEEEE grey.
            assertEquals(0xFFEEEEEE, b.getPixel(x, top / 2));
            assertEquals(0xFFEEEEEE, b.getPixel(x, (bottom + b.getHeight()) / 2));
            // Down the whole column, except two pixels at each edge, a page with no background is
            // pure white.
            for (int y = top + 2; !background && y < bottom - 2; y++) assertEquals("white page at y " + y, Color.WHITE, b.getPixel(x, y));
            // The first screen is ended before the second opens, so settled finds the new screen's
            // view.
            closeAll();
            PostRequestUtil.api_url2 = served;
        }
    }

    @Test
    public void aNoteIdWithNoStoredNoteClosesTheDrawingScreens() {
        for (Class<? extends Activity> screen : List.of(DrawActivity.class, BlackboardDrawActivity.class)) {
            // Only create() is run, since the screen finishes during onCreate when the id has no
            // note; both screens give the same toast.
            Activity a = Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("id", "999")).create().get();
            assertTrue(a.isFinishing());
            assertEquals("没有指定笔记", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void notebooksTabCountsThePagesWrittenWhileTheDrawingScreenWasOpen() throws Exception {
        Biji biji = penNotebook(context, 2, 64);
        ActivityController<DrawActivity> c = drawing(context, biji);
        RealtimeManagerv2 rm = pen(context);
        // Strokes on 65 and 66 arrive while the screen is open. The shown number p - 63 (2, then
        // 3) proves the screen follows the pen to each new page.
        for (int p = 65; p <= 66; p++) {
            penStroke(rm, 2, p, line(1000, 1000, 40, 4));
            String no = "" + (p - 63);
            waitFor(() -> shown(c.get()).equals(no));
        }
        closeAll();
        // Closing the screen leaves 66 as the notebook's last page, and the notebooks tab's first
        // row shows three pages.
        assertEquals("66", Biji.selectOne("" + biji.getId()).getLastpageno());
        RecyclerView rows = NotebookJobsTest.rows(new NotebookJobsTest().notebooksTab(), 1);
        assertEquals("3页", ((TextView) rows.getChildAt(0).findViewById(R.id.tx_pageuse)).getText().toString());
    }

    @Test
    public void seekBarAndThumbnailsPickThePage() throws Exception {
        Biji biji = penNotebook(context, 2, 64, 65, 66);
        DrawActivity a = drawing(context, biji).get();
        // The page-number area opens the page seek bar; 100 ms lets it appear.
        a.findViewById(R.id.ll_num).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SeekBar bar = a.findViewById(R.id.sb_num);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Touching the bar's right end selects the last page, 3.
        touch(bar, bar.getWidth() - 2, bar.getHeight() / 2f, bar.getWidth() - 2, bar.getHeight() / 2f);
        waitFor(() -> shown(a).equals("3"));

        a.findViewById(R.id.btn_thumbnail).performClick();
        // Thumbnails are started for a result. Their result is handed back by hand with
        // receiveResult, since the two controllers are separate.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ThumbnailActivity.class.getName(), asked.intent.getComponent().getClassName());
        ThumbnailActivity thumbs = open(ThumbnailActivity.class, asked.intent).get();
        GridView grid = thumbs.findViewById(R.id.scroll_list);
        waitFor(() -> grid.getChildCount() == 3);
        // The second thumbnail picks page 2 and finishes the thumbnail screen.
        grid.getChildAt(1).performClick();
        assertTrue(thumbs.isFinishing());
        shadowOf(a).receiveResult(asked.intent, shadowOf(thumbs).getResultCode(), shadowOf(thumbs).getResultIntent());
        waitFor(() -> shown(a).equals("2"));
    }

    @Test
    public void penWidthDashAlphaAndColourAreStoredAndUsed() throws Exception {
        Biji biji = penNotebook(context, 2, 64);
        ActivityController<DrawActivity> c = drawing(context, biji);
        DrawActivity a = c.get();
        ((Spinner) a.findViewById(R.id.sp_linewidth)).setSelection(4);
        ((Spinner) a.findViewById(R.id.sp_pentype)).setSelection(1);
        idle();
        a.findViewById(R.id.ll_alpha).performClick();
        ((SeekBar) a.findViewById(R.id.sb_alpha)).setProgress(40);
        assertEquals("40%", ((TextView) a.findViewById(R.id.tx_alpha)).getText().toString());

        a.findViewById(R.id.ll_color).performClick();
        Intent pickColour = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectColorActivity.class.getName(), pickColour.getComponent().getClassName());
        SelectColorActivity colours = open(SelectColorActivity.class, pickColour).get();
        ViewGroup row = (ViewGroup) ((ViewGroup) colours.findViewById(R.id.ll_colors)).getChildAt(0);
        // The third swatch of the first colour row is red; touching it picks red and finishes the
        // colour screen.
        ColorImageView red = (ColorImageView) row.getChildAt(2);
        touch(red, 5, 5, 5, 5);
        assertTrue(colours.isFinishing());
        // Pausing and resuming makes the drawing screen read back the colour chosen on the other
        // screen.
        c.pause().resume();
        assertEquals(Color.RED, colourOf(a.findViewById(R.id.img_selectcolor)));

        assertEquals(5, SharedPreferencesUtils.getParam(context, "default_width", 1));
        assertEquals(1, SharedPreferencesUtils.getParam(context, "default_type", 0));
        assertEquals(40, SharedPreferencesUtils.getParam(context, "default_alpha", 100));
        // A new stroke on page 64 must be written with the stored width, type, and red at 0.4
        // alpha combined by ColorValueOf.
        penStroke(pen(context), 2, 64, line(3000, 3000, 40, 8));
        idle();
        BijiPage page = BijiPage.selectOneBypageno(64, 2);
        List<PacageData> strokes = DataFileUtil.readdata(context, page.getFileurl(), 64);
        PacageData last = strokes.get(strokes.size() - 1);
        assertEquals(5, last.getPenwidth());
        assertEquals(1, last.getPentype());
        assertEquals(UtilMethod.ColorValueOf(Color.RED, 0.4f), last.getColor());
    }

    @Test
    public void clearingAPageDeletesItsStrokes() throws Exception {
        Biji biji = penNotebook(context, 2, 64);
        BijiPage page = BijiPage.selectOneBypageno(64, 2);
        DrawActivity a = drawing(context, biji).get();
        assertFalse(DataFileUtil.readdata(context, page.getFileurl(), 64).isEmpty());
        a.findViewById(R.id.img_clean).performClick();
        // The confirmation's positive button empties the page and deletes both the data file and
        // its side file.
        press(R.id.dialog_common_positive);
        assertTrue(DataFileUtil.readdata(context, page.getFileurl(), 64).isEmpty());
        assertFalse(new File(page.getFileurl()).exists());
        assertFalse(new File(page.getFileurl() + DataFileUtil.filenamelast).exists());
    }

    static int colourOf(View v) {
        android.graphics.drawable.Drawable d = v.getBackground();
        // The colour swatch background is either a ColorDrawable or a GradientDrawable, so both
        // are read.
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : ((android.graphics.drawable.GradientDrawable) d).getColor().getDefaultColor();
    }

    static int icon(ImageView v) {
        // The resource the icon drawable was created from tells the lock and unlock icons apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lockingAPageTogglesAndIsShownOnReopening() throws Exception {
        Biji biji = penNotebook(context, 2, 64);
        int id = BijiPage.selectOneBypageno(64, 2).getId();
        ActivityController<DrawActivity> c = drawing(context, biji);
        ImageView lock = c.get().findViewById(R.id.img_lock);
        assertEquals(R.mipmap.round_unlock, icon(lock));
        // The first click locks the page: its status becomes 0, the pen's lookup no longer finds
        // it, and the lock icon shows.
        lock.performClick();
        assertEquals(0, BijiPage.selectOne("" + id).getPagestatus());
        assertNull("the pen no longer writes on a locked page", BijiPage.selectOneBypageno(64, 2));
        assertEquals(R.mipmap.round_lock, icon(lock));
        lock.performClick();
        assertEquals(1, BijiPage.selectOne("" + id).getPagestatus());
        assertEquals(R.mipmap.round_unlock, icon(lock));
        // A third click locks it again. The screen is ended by hand and dropped from opened, then
        // a fresh screen must show the lock read from the database.
        lock.performClick();
        c.pause().stop().destroy();
        opened.remove(c);
        assertEquals(R.mipmap.round_lock, icon(drawing(context, biji).get().findViewById(R.id.img_lock)));
    }

    // ---- stroke replay ----

    /** A page with three strokes of n points in blue. */
    BijiPage pageWithStrokes(int n) throws Exception {
        Biji biji = notebook(context);
        BijiPage page = page(context, biji, 64);
        // Three blue strokes start at x 1000, 2500 and 4000 on y 1500, each n points in steps of
        // 2400 / n (60 for n = 40, 400 for n = 6).
        for (int s = 0; s < 3; s++) stroke(page, Color.BLUE, 0, 3, line(1000 + 1500 * s, 1500, 2400 / n, n));
        return page;
    }

    ActivityController<DrawHistoryActivity> replay(BijiPage page) {
        return open(DrawHistoryActivity.class, new Intent(context, DrawHistoryActivity.class).putExtra("id", "" + page.getId()));
    }

    static Bitmap historyBitmap(Activity a) {
        return ((com.dalrilor.bibinotes.view.HistoryDrawView) a.findViewById(R.id.img_page)).getBitmap();
    }

    @Test
    public void replayPlaysPausesAndSeeks() throws Exception {
        BijiPage page = pageWithStrokes(40);
        // The replay is opened through the drawing screen's history button, as the app opens it.
        DrawActivity draw = drawing(context, Biji.selectOne("" + page.getBiji_id())).get();
        draw.findViewById(R.id.btn_history).performClick();
        DrawHistoryActivity a = open(DrawHistoryActivity.class, shadowOf(draw).getNextStartedActivity()).get();
        SeekBar progress = a.findViewById(R.id.pgb_history);
        a.findViewById(R.id.ll_play).performClick();
        // Play runs until progress reaches 20, then the second click pauses it. Progress must not
        // move over the next 300 ms.
        waitFor(() -> progress.getProgress() >= 20);
        a.findViewById(R.id.ll_play).performClick();
        sleep(50);
        int paused = progress.getProgress();
        sleep(300);
        assertEquals(paused, progress.getProgress());
        assertTrue(inkPixels(historyBitmap(a)) > 0);

        // Seeking to the left end and then the right end must add more than 100 sampled ink pixels
        // to the replay bitmap.
        touch(progress, 1, progress.getHeight() / 2f, 1, progress.getHeight() / 2f);
        idle();
        int atStart = inkPixels(historyBitmap(a));
        touch(progress, progress.getWidth() - 1, progress.getHeight() / 2f, progress.getWidth() - 1, progress.getHeight() / 2f);
        idle();
        assertTrue(inkPixels(historyBitmap(a)) > atStart + 100);
    }

    @Test
    public void replayKeepsToTheChosenRange() throws Exception {
        DrawHistoryActivity a = replay(pageWithStrokes(40)).get();
        SeekRangeBar range = a.findViewById(R.id.srb_select);
        float w = range.getWidth(), y = range.getHeight() / 2f;
        // The right thumb is dragged from the end to the middle, then the left thumb from the
        // start to a quarter.
        touch(range, w - 1, y, w * 0.75f, y, w * 0.5f, y, w * 0.5f, y);
        touch(range, 1, y, w * 0.25f, y, w * 0.25f, y);
        SeekBar progress = a.findViewById(R.id.pgb_history);
        a.findViewById(R.id.ll_play).performClick();
        // Reaching 45 and then dropping below it shows playback looped back to the range start.
        waitFor(() -> progress.getProgress() >= 45);
        waitFor(() -> progress.getProgress() < 45);
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            int p = progress.getProgress();
            // For half a second, progress must stay between 20 and 52, which leaves a margin
            // around the quarter and middle chosen above.
            assertTrue("progress " + p + " outside the chosen range", p >= 20 && p <= 52);
            sleep(5);
        }
    }

    @Test
    public void replayIsSharedAsPngAndPdfToQQAndWeChat() throws Exception {
        // The package installWeChat registers is needed for the second share target to start an
        // activity.
        installWeChat(context);
        ActivityController<DrawActivity> draw = drawing(context, penNotebook(context, 2, 64));
        draw.get().findViewById(R.id.btn_history).performClick();
        Intent history = shadowOf(draw.get()).getNextStartedActivity();
        draw.pause().resume(); // leaving for the replay saves the page image
        DrawHistoryActivity a = open(DrawHistoryActivity.class, history).get();
        File png = new File(FileUtil.getSdcardpath(context) + "/img/64.png");
        // The first menu picks the target and the second picks PNG (0) or PDF (1). Target 0 ends
        // in an error toast here; target 1 starts an activity in the installed package with the
        // image bytes in its extras.
        for (int platform = 0; platform < 2; platform++) {
            // Deleting the image first proves each share writes it anew.
            png.delete();
            a.findViewById(R.id.btn_share).performClick();
            pick(platform);
            pick(0);
            assertTrue(png.length() > 0);
            if (platform == 0) assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onError"));
            else {
                Intent wx = shadowOf(a).getNextStartedActivity();
                assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
                assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
                assertTrue(wx.getByteArrayExtra("_wximageobject_imageData").length > 0);
            }
            a.findViewById(R.id.btn_share).performClick();
            pick(platform);
            pick(1);
            assertTrue(sharedPdf(a).contains("/Count 1 "));
        }
    }

    @Test
    public void replayOfAnEmptyPageOpens() {
        BijiPage empty = page(context, notebook(context), 64);
        DrawHistoryActivity a = replay(empty).get();
        // Playing a page with no strokes must leave the screen open.
        a.findViewById(R.id.ll_play).performClick();
        sleep(100);
        idle();
        assertFalse(a.isFinishing());
    }

    static Size mp4Size(File mp4) throws Exception {
        // The MP4 must have at least one frame; the frame size of its video track is returned.
        try (MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4))) {
            assertTrue(demuxer.getVideoTrack().getMeta().getTotalFrames() > 0);
            return demuxer.getVideoTrack().getMeta().getVideoCodecMeta().getSize();
        }
    }

    /** Waits for the encoder's share menu, picks the default share and returns the video handed to the chooser. */
    static File sharedVideo(Activity a) {
        // Waits up to 120 s for the encoder. The menu is ready when its list shows two items.
        waitFor(120, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.getListView() != null && d.getListView().getAdapter().getCount() == 2;
        });
        pick(0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        // The video file is the path of the stream URI inside the chooser's send intent.
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void replayIsExportedAsMp4AndShared() throws Exception {
        DrawHistoryActivity a = replay(pageWithStrokes(6)).get();
        // Choice 0 exports the whole page.
        a.findViewById(R.id.txt_movie).performClick();
        pick(0);
        File mp4 = sharedVideo(a);
        assertTrue(mp4.getName().endsWith(".mp4"));
        // The video is written into the movie folder.
        assertEquals(FileUtil.getMoviePath(context), mp4.getParent());
        Size size = mp4Size(mp4);
        assertTrue(size.getWidth() > 0 && size.getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp-xhdpi")
    public void aCroppedReplayExportStartsFromTheWholePage() throws Exception {
        DrawHistoryActivity a = replay(pageWithStrokes(6)).get();
        a.findViewById(R.id.txt_movie).performClick();
        pick(1);
        PhotoCropView crop = a.findViewById(R.id.img_crop);
        assertEquals(View.VISIBLE, crop.getVisibility());
        // The crop area is the screen height less dp100. The page fills that height, and its left
        // edge is half the spare width.
        int ws = Util.getScreenWidth(a), hs = Util.getScreenHeight(a) - Util.getDimensRes(R.dimen.dp100);
        float[] fit = Util.getC_width(context, 148, 210, ws, hs);
        assertEquals(hs, fit[1], 0.01);
        assertEquals((int) ((ws - fit[0]) / 2), crop.getStartX());
        assertEquals((int) fit[0], crop.getEndX() - crop.getStartX(), 1);
        a.findViewById(R.id.btn_moviecreate).performClick();
        Size size = mp4Size(sharedVideo(a));
        // The video's sides are the crop size rounded down to even numbers (& ~1), within 2.
        assertEquals(((int) fit[0]) & ~1, size.getWidth(), 2);
        assertEquals(((int) fit[1]) & ~1, size.getHeight(), 2);
    }

    // ---- share and export a page ----

    /** The drawing screen's share menu, then the format (0 png, 1 page pdf, 2 notebook pdf) and the target. */
    static void share(DrawActivity a, int format, int target) {
        // The share button opens a menu, its share item opens the format list, and the format
        // choice opens the target list.
        a.findViewById(R.id.btn_share).performClick();
        a.findViewById(R.id.btn_menu_share).performClick();
        pick(format);
        pick(target);
    }

    static void installWeChat(Context context) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(pi);
    }

    @Test
    public void pageImageIsSentToWeChat() throws Exception {
        installWeChat(context);
        DrawActivity a = drawing(context, penNotebook(context, 2, 64)).get();
        // Format 0 is PNG, target 2 sends to the package installWeChat installs, and the page
        // image is written first.
        share(a, 0, 2);
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(wx.getByteArrayExtra("_wximageobject_imageData").length > 0);
        assertTrue(new File(FileUtil.getSdcardpath(context) + "/img/64.png").length() > 0);
    }

    @Test
    public void pageImageIsHandedToQQ() throws Exception {
        DrawActivity a = drawing(context, penNotebook(context, 2, 64)).get();
        // Target 0 ends in an error toast here, but the page image is still written.
        share(a, 0, 0);
        assertTrue(new File(FileUtil.getSdcardpath(context) + "/img/64.png").length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onError"));
    }

    static String sharedPdf(Activity a) throws Exception {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File pdf = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(pdf.getName().endsWith(".pdf"));
        // ISO-8859-1 maps each byte to one character, so the binary PDF can be searched for text
        // such as "/Count 1 ".
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        return text;
    }

    @Test
    public void pageIsExportedAsPdf() throws Exception {
        // The notebook has two pages, but a page export must hold only one, and setting a title
        // must not break it.
        Biji biji = named(penNotebook(context, 2, 64, 65), "Lab", "");
        DrawActivity a = drawing(context, biji).get();
        share(a, 1, 0);
        String pdf = sharedPdf(a);
        assertTrue(pdf.contains("/Count 1 "));
    }

    @Test
    public void notebookIsExportedAsPdf() throws Exception {
        DrawActivity a = drawing(context, penNotebook(context, 2, 64, 65, 66)).get();
        // Format 2 exports the whole notebook, so all three pages are in the PDF.
        share(a, 2, 1);
        assertTrue(sharedPdf(a).contains("/Count 3 "));
    }

    @Test
    public void pageIsSavedToTheGallery() throws Exception {
        DrawActivity a = drawing(context, penNotebook(context, 2, 64)).get();
        a.findViewById(R.id.btn_share).performClick();
        a.findViewById(R.id.btn_menu_savefile).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        boolean saved = false;
        for (ShadowContentResolver.InsertStatement s : resolver.getInsertStatements()) {
            // Saved means an insert into external images whose display name is 14 digits plus
            // ".jpg".
            saved |= s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    && s.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("\\d{14}\\.jpg");
        }
        assertTrue(saved);
    }

    // ---- blackboard notebooks ----

    static final String REGIONS = "[{\"top\":{\"x\":100,\"y\":100},\"bottom\":{\"x\":600,\"y\":600},\"type\":0,\"value\":\"#FF0000\"},"
            + "{\"top\":{\"x\":700,\"y\":100},\"bottom\":{\"x\":1200,\"y\":600},\"type\":1,\"value\":\"6\"},"
            + "{\"top\":{\"x\":1300,\"y\":100},\"bottom\":{\"x\":1800,\"y\":600},\"type\":2,\"value\":\"3\"},"
            + "{\"top\":{\"x\":1900,\"y\":100},\"bottom\":{\"x\":2400,\"y\":600},\"type\":2,\"value\":\"4\"},"
            + "{\"top\":{\"x\":2500,\"y\":100},\"bottom\":{\"x\":3000,\"y\":600},\"type\":3,\"value\":\"https://video.example/lesson.mp4\"}]";

    /**
     * Shared by blackboardOpenByPen and tapRegion so taps continue the same pen session.
     */
    RealtimeManagerv2 rm;

    /** A blackboard book written by the pen on pages 110 and 111, opened as the pen tab opens it on page 110. */
    BlackboardDrawActivity blackboardOpenByPen() throws Exception {
        Bijilist.initData();
        blackboardBooks();
        // Regions for paper 5 page 110, in pen units along y 100..600: red colour, width 6, type 2
        // with values 3 and 4 (used here to turn and clear the page), and type 3 playing a video.
        FunctionList.insertdata(REGIONS, "5", "110");
        rm = pen(context);
        // Strokes at 4000 lie outside every region, which end at 3000. The third returns to 110,
        // so that page is current when the board opens.
        penStroke(rm, 5, 110, line(4000, 4000, 40, 6));
        penStroke(rm, 5, 111, line(4000, 4000, 40, 6));
        penStroke(rm, 5, 110, line(4200, 4000, 40, 6));
        while (BledataUtil.size() > 0) BledataUtil.pointpop();
        BijiPage page = BijiManager.getCurrent_bijipage();
        // saveBiji made this a blackboard notebook, type 1.
        assertEquals(1, BijiManager.getCurrent_biji().getType());
        Intent intent = new Intent(context, BlackboardDrawActivity.class).putExtra("id", "" + page.getBiji_id())
                .putExtra("page_id", page.getId()).putExtra("pageno", "" + page.getPageno()).putExtra("pagetype", "" + page.getPagetype());
        BlackboardDrawActivity a = open(BlackboardDrawActivity.class, intent).get();
        // Both pens' pages, 110 and 111, must be loaded before the test goes on.
        waitFor(() -> "2".equals(((TextView) a.findViewById(R.id.txt_page)).getText().toString()));
        return a;
    }

    /** A short pen stroke inside the region starting at (x, y); the board acts at most once a second. */
    void tapRegion(int x, int y) throws Exception {
        // More than a second passes first, so the board accepts this tap.
        sleep(1100);
        // The stroke starts 50 units inside the region; for the region at (100,100) it runs from
        // (150,150) to (210,210).
        penStroke(rm, 5, 110, line(x + 50, y + 50, 20, 4));
        idle();
    }

    @Test
    public void blackboardRegionsSetColourAndWidth() throws Exception {
        BlackboardDrawActivity a = blackboardOpenByPen();
        tapRegion(100, 100);
        // The red region stores red as the default colour and shows it in the swatch.
        assertEquals(Color.RED, SharedPreferencesUtils.getParam(context, "default_color", 0));
        assertEquals(Color.RED, colourOf(a.findViewById(R.id.img_selectcolor)));
        tapRegion(700, 100);
        assertEquals(6, SharedPreferencesUtils.getParam(context, "default_width", 1));
        // Width 6 selects spinner position 5.
        assertEquals(5, ((Spinner) a.findViewById(R.id.sp_linewidth)).getSelectedItemPosition());
    }

    @Test
    public void blackboardRegionTurnsThePage() throws Exception {
        BlackboardDrawActivity a = blackboardOpenByPen();
        assertEquals("1", shown(a));
        tapRegion(1300, 100);
        waitFor(() -> shown(a).equals("2"));
    }

    @Test
    public void blackboardRegionClearsThePage() throws Exception {
        BlackboardDrawActivity a = blackboardOpenByPen();
        BijiPage page = BijiPage.selectOneBypageno(110, 5);
        assertFalse(DataFileUtil.readdata(context, page.getFileurl(), 110).isEmpty());
        tapRegion(1900, 100);
        assertFalse(new File(page.getFileurl()).exists());
        // The clear region deletes the page's data file but keeps the screen open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void blackboardRegionPlaysAVideo() throws Exception {
        BlackboardDrawActivity a = blackboardOpenByPen();
        tapRegion(2500, 100);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoActivity video = open(VideoActivity.class, play).get();
        VideoView view = video.findViewById(R.id.videoview_c);
        // The video screen gets the region's address as its path, starts playing and sets the
        // shared video flag.
        assertEquals("https://video.example/lesson.mp4", shadowOf(view).getVideoPath());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertTrue(Constants.isVideoStart);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void dataFileKeepsStrokesThroughWriteAndRead() throws Exception {
        BijiPage page = page(context, notebook(context), 64);
        // Five points in steps of 10 from (100,200), so the last x is 140.
        stroke(page, Color.BLUE, 1, 4, line(100, 200, 10, 5));
        // Right after writing, the stroke is read back as one stroke with its colour, width and
        // type.
        List<PacageData> pending = DataFileUtil.readdata(context, page.getFileurl(), 64);
        assertEquals(1, pending.size());
        assertEquals(5, pending.get(0).getPlist().size());
        assertEquals(Color.BLUE, pending.get(0).getColor());
        assertEquals(4, pending.get(0).getPenwidth());
        assertEquals(1, pending.get(0).getPentype());
        assertEquals(140, pending.get(0).getPlist().get(4).getPoint().x);

        String dir = new File(page.getFileurl()).getParent(), name = new File(page.getFileurl()).getName();
        // One second later, so the red run is a separate stroke from the blue one.
        long t = System.currentTimeMillis() / 1000 + 1;
        // The 81-point red run is ended by a second writebothdata at its last point, (900,900),
        // then one more side-file point follows. The read must still give two strokes, the second
        // with 82 points.
        int[][] run = line(500, 500, 5, 81);
        DataFileUtil.writebothdata(64, t, Color.RED, 0, 2, point(2, run[0][0], run[0][1]), dir, name);
        for (int i = 1; i < 81; i++) DataFileUtil.writedatalessstatuspoint(64, t, Color.RED, 0, 2, point(2, run[i][0], run[i][1]), dir, name);
        DataFileUtil.writebothdata(64, t, Color.RED, 0, 2, point(2, run[80][0], run[80][1]), dir, name);
        DataFileUtil.writedatalessstatuspoint(64, t, Color.RED, 0, 2, point(2, 1000, 1000), dir, name);
        List<PacageData> strokes = DataFileUtil.readdata(context, page.getFileurl(), 64);
        assertEquals("a run committed after 81 points continues its stroke", 2, strokes.size());
        assertEquals(5, strokes.get(0).getPlist().size());
        assertEquals(82, strokes.get(1).getPlist().size());
        assertEquals(Color.RED, strokes.get(1).getColor());

        // cleardata leaves nothing to read.
        DataFileUtil.cleardata(page.getFileurl(), page.getImageurl());
        assertTrue(DataFileUtil.readdata(context, page.getFileurl(), 64).isEmpty());
    }

    @Test
    public void aStrokeLongerThanTheReadBufferComesBackWithTheNextOne() throws Exception {
        BijiPage page = page(context, notebook(context), 64);
        String dir = new File(page.getFileurl()).getParent(), name = new File(page.getFileurl()).getName();
        long t = System.currentTimeMillis() / 1000;
        int[][] run = line(100, 100, 5, 681); // committed as one 4098-byte record: 2 + 10 + 681 * 6
        DataFileUtil.writebothdata(64, t, Color.RED, 0, 2, point(2, run[0][0], run[0][1]), dir, name);
        for (int i = 1; i < 681; i++) DataFileUtil.writedatalessstatuspoint(64, t, Color.RED, 0, 2, point(2, run[i][0], run[i][1]), dir, name);
        // Two blue strokes follow at t + 1 and t + 2 and must come back as separate strokes after
        // the long one.
        DataFileUtil.writebothdata(64, t + 1, Color.BLUE, 0, 2, point(2, 5000, 100), dir, name);
        DataFileUtil.writedatalessstatuspoint(64, t + 1, Color.BLUE, 0, 2, point(2, 5000, 200), dir, name);
        DataFileUtil.writebothdata(64, t + 2, Color.BLUE, 0, 2, point(2, 6000, 100), dir, name);
        List<PacageData> strokes = DataFileUtil.readdata(context, page.getFileurl(), 64);
        assertEquals(3, strokes.size());
        assertEquals(681, strokes.get(0).getPlist().size());
        // Point 680 of the long stroke is at 100 + 680 * 5 = 3500.
        assertEquals(3500, strokes.get(0).getPlist().get(680).getPoint().x);
        assertEquals(Color.BLUE, strokes.get(1).getColor());
        assertEquals(2, strokes.get(1).getPlist().size());
    }

    @Test
    public void aStrokeKeepsThePointsThePenFilledIn() throws Exception {
        Bijilist.initData();
        // virtual points (third number) wait for the next real ones: on a straight run, round a corner, before a virtual point, before the pen lifts
        int[][] sent = {{1000, 1000}, {1040, 1000, 1}, {1080, 1000, 1}, {1120, 1000}, {1160, 1000}, {1200, 1000},
                {1220, 1020, 1}, {1232, 1032, 1}, {1240, 1040}, {1240, 1080}, {1240, 1120}, {1240, 1200, 1},
                {1240, 1240, 1}, {1240, 1280}, {1240, 1320, 1}, {1240, 1360}, {1240, 1380, 1}, {1240, 1420, 1}, {1240, 1420}};
        // Every sent point, real or virtual, must be found in the single saved stroke within 1
        // unit.
        penStroke(pen(context), 2, 64, sent);
        List<PacageData> strokes = DataFileUtil.readdata(context, BijiPage.selectOneBypageno(64, 2).getFileurl(), 64);
        assertEquals(1, strokes.size());
        for (int[] p : sent) {
            boolean kept = false;
            for (TrackPoint q : strokes.get(0).getPlist()) kept |= Math.abs(q.getPoint().x - p[0]) <= 1 && Math.abs(q.getPoint().y - p[1]) <= 1;
            assertTrue(p[0] + "," + p[1], kept);
        }
    }

    /** One live packet in 5-byte records ([00 01] head), as BluetoothLEService hands it to RealtimeManager. */
    static void live5(RealtimeManager rm, byte[]... records) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each live packet starts with the 00 01 head.
        out.write(0);
        out.write(1);
        for (byte[] r : records) out.write(r, 0, r.length);
        rm.Receive(out.toByteArray());
    }

    @Test
    public void aStrokeAfterAPageChangeComesBackWholeFromItsDataFile() throws Exception {
        Bijilist.initData();
        RealtimeManager rm = new RealtimeManager(context, o -> { });
        // Page 64 on paper 2 with a high page part of 0, then a two-point stroke, then a change to
        // page 65.
        live5(rm, StandInPen.page5(2, 64), StandInPen.pageHigh5(0));
        live5(rm, StandInPen.point5(3000, 3000, 0x80, 1), StandInPen.point5(3040, 3040, 0x80, 1), StandInPen.penUp5());
        live5(rm, StandInPen.page5(2, 65), StandInPen.pageHigh5(0));
        byte[][] p = new byte[7][];
        // Seven points in steps of 11 from (105,400), so x runs from 105 to 105 + 66 = 171. They
        // are sent as 3, 3, then 1 with pen-up.
        for (int i = 0; i < 7; i++) p[i] = StandInPen.point5(105 + 11 * i, 400 + 11 * i, 0x80, 2);
        live5(rm, p[0], p[1], p[2]); // the first points after the page change
        live5(rm, p[3], p[4], p[5]);
        live5(rm, p[6], StandInPen.penUp5());
        List<PacageData> strokes = DataFileUtil.readdata(context, BijiPage.selectOneBypageno(65, 2).getFileurl(), 65);
        // Page 65 must hold one 7-point stroke, with none of the first points after the change
        // lost.
        assertEquals(1, strokes.size());
        assertEquals(7, strokes.get(0).getPlist().size());
        assertEquals(105, strokes.get(0).getPlist().get(0).getPoint().x);
        assertEquals(171, strokes.get(0).getPlist().get(6).getPoint().x);
    }

    @Test
    public void anOfflineBufferOfTwoPagesSavesEachStrokeOnItsPage() throws Exception {
        Bijilist.initData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One buffer holds page 66, a time record, a point and pen-up, then page 67, a point and
        // pen-up. Each stroke must be saved on its own page.
        for (byte[] r : new byte[][]{StandInPen.page5(2, 66), StandInPen.time5(1700000000L), StandInPen.point5(1000, 2000, 0x80, 1),
                StandInPen.penUp5(), StandInPen.page5(2, 67), StandInPen.point5(3000, 3000, 0x80, 2), StandInPen.penUp5()}) out.write(r);
        // get() waits for the save task to finish.
        new AppAsyncTask.DataSaveTask(context).execute(out.toByteArray()).get();
        assertEquals(1000, DataFileUtil.readdata(context, BijiPage.selectOneBypageno(66, 2).getFileurl(), 66).get(0).getPlist().get(0).getPoint().x);
        assertEquals(3000, DataFileUtil.readdata(context, BijiPage.selectOneBypageno(67, 2).getFileurl(), 67).get(0).getPlist().get(0).getPoint().x);
    }

    @Test
    public void pageSizeFitsTheAreaKeepingItsShape() {
        // In a 720x1080 area, 720 * 210 / 148 is about 1021.6, which fits under 1080, so the page
        // is width-limited.
        float[] tall = Util.getC_width(context, 148, 210, 720, 1080);
        assertEquals(720, tall[0], 0.01);
        assertEquals(720 * 210 / 148f, tall[1], 0.01);
        // At 960 wide the height would be about 1362, more than 1080, so the page is
        // height-limited: 148 * 1080 / 210, about 761.1.
        float[] wide = Util.getC_width(context, 148, 210, 960, 1080);
        assertEquals(148 * 1080 / 210f, wide[0], 0.01);
        assertEquals(1080, wide[1], 0.01);
        float[] screen = Util.getC_width(context, 148, 210);
        assertEquals(Util.getScreenWidth(context), screen[0], 0.01);
        // getIntByStr cuts 1021.6 down to 1021.
        assertEquals(1021, Util.getIntByStr(tall[1]));
    }
}
