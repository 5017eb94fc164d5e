/*
 * Drives each pen job end to end under Robolectric. A test installs a StandInPen that answers over
 * BLE, starts the screen a user would start from, clicks its views, and then checks three things:
 * the commands the pen received, what the database and page data files hold, and what the screens
 * show. Commands are byte arrays whose first byte is matched by the first argument of lastCommand
 * and whose second byte is the command code. Most tests connect through connectFromPenTab, which
 * polls for the pen tab's first row and so must come after MainActivity is set up. PenProtocolTest
 * reuses points to read saved data back.
 */
package com.dalrilor.bibinotes;

import static com.dalrilor.bibinotes.Jobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.activity.BlackboardDrawActivity;
import com.dalrilor.bibinotes.activity.DrawActivity;
import com.dalrilor.bibinotes.activity.MainActivity;
import com.dalrilor.bibinotes.activity.MyDeviceSelectionActivity;
import com.dalrilor.bibinotes.adapter.PenAdapter;
import com.dalrilor.bibinotes.common.BledataUtil;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.holder.Penholder;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.BookType;
import com.dalrilor.bibinotes.model.PacageData;
import com.dalrilor.bibinotes.model.Pen;
import com.dalrilor.bibinotes.model.TrackPoint;
import com.dalrilor.bibinotes.service.BluetoothLEService;
import com.dalrilor.bibinotes.view.DrawView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import penstub.StandInPen;

/** Each pen job from the screen that starts it, with the stand-in pen on the other end of the BLE link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PenJobsTest {
    /**
     * Address of the pen most tests install. Rows, the saved Pen and Constants.connect_mac are all
     * checked against it.
     */
    static final String MAC = "C0:11:22:33:44:55";
    /**
     * Set before each test from Jobs.penReady and handed to every StandInPen.install.
     */
    Application app;
    @Rule
    public final Jobs.Backend backend = new Jobs.Backend();

    @Before
    public void setUp() throws Exception {
        app = Jobs.penReady();
    }

    @Test
    public void addPenScansBindsSavesAndCloses() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        pen.handshake = 4;
        StandInPen far = StandInPen.install(app, "B2-0002", "C0:11:22:33:44:66");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        main.get().findViewById(R.id.btn_add).performClick();
        // getNextStartedActivity takes the intent the click recorded. That same intent, with its
        // extras, then builds the selection screen.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyDeviceSelectionActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is paused and stopped as a real switch to the next screen would leave it.
        main.pause().stop();
        MyDeviceSelectionActivity add = Robolectric.buildActivity(MyDeviceSelectionActivity.class, next).setup().get();
        // The far pen advertises first at -85 and the near one second at -40. The near one's MAC
        // is still expected in row 0, so the list cannot simply keep arrival order.
        far.advertise(-85);
        pen.advertise(-40);
        idle(0);
        RecyclerView list = add.findViewById(R.id.rc_list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(MAC, text(first, R.id.tx_mac));
        first.performClick();
        // The row tap opens the bind prompt as a dialog, and getLatestDialog returns the most
        // recently shown one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog bind = ShadowDialog.getLatestDialog();
        idle(4100); // while the bind prompt is open the app keeps the link alive: [00 08] every 2 s
        // At one keep-alive every 2 s, 4.1 s gives at least two bare [00 08] commands. count
        // leaves longer commands out.
        waitFor(() -> count(pen, 0x08) >= 2);
        // The prompt's negative button still ends the bind with the pen saved and the screen
        // finishing with result code 1.
        bind.findViewById(R.id.dialog_common_negative).performClick();
        waitFor(add::isFinishing);
        assertEquals(1, shadowOf(add).getResultCode());
        Pen saved = Pen.selectOne(MAC);
        assertNotNull(saved);
        // The stored model is the part of the name before the dash: B2 from B2-0001.
        assertEquals("B2", saved.getXinghao());
        // The first command the pen got has code 0x0C, the one the reconnect tests also look for.
        // The 0x02 time command follows later.
        assertEquals(0x0C, pen.commands().get(0)[1]);
        waitFor(() -> pen.lastCommand(0, 0x02) != null);
    }

    @Test
    public void addPenScanEndsAfter30sAndATapScansAgain() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        main.get().findViewById(R.id.btn_add).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        MyDeviceSelectionActivity add = Robolectric.buildActivity(MyDeviceSelectionActivity.class, next).setup().get();
        TextView button = add.findViewById(R.id.btn_next);
        // Scan A starts at 0 s and the tap at 20 s starts scan B. At 35 s A's 30 s are over, yet
        // the label still shows scanning. At 51 s B's end at 50 s has passed, so the label
        // switches back and the spinner is hidden.
        idle(20000);
        add.findViewById(R.id.rl_next).performClick(); // a new scan 20 s in
        idle(15000); // the first scan's 30 s are up, not this one's
        assertEquals("停止搜索", button.getText().toString());
        idle(16000); // now this one's are
        assertEquals("搜索设备", button.getText().toString());
        assertEquals(View.GONE, add.findViewById(R.id.img_progress).getVisibility());
        // With no scan running, a tap on the same area starts one, and a pen that advertises
        // afterwards fills row 0.
        add.findViewById(R.id.rl_next).performClick();
        pen.advertise(-40);
        idle(0);
        RecyclerView list = add.findViewById(R.id.rc_list);
        assertEquals(MAC, text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tx_mac));
    }

    @Test
    public void penTabListsRenamesConnectsDisconnectsAndDeletes() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> row(main) != null);
        // A pen saved with an empty name is shown under the app's default numbered name.
        assertEquals("棒棒笔1", text(row(main), R.id.tx_penname));
        assertEquals(MAC, text(row(main), R.id.tx_mac));
        // Tapping the row's name area opens the edit-box dialog. Its OK button writes the new name
        // to the Pen row at once, so no wait is needed before the check.
        row(main).findViewById(R.id.ll_pen).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_editbox_edit)).setText("Desk pen");
        edit.findViewById(R.id.dialog_editbox_ok).performClick();
        assertEquals("Desk pen", Pen.selectOne(MAC).getName());
        connectFromPenTab(main, pen);
        row(main).findViewById(R.id.tx_disconect).performClick();
        // Both the link and the row must change: the pen drops the connection, and the connect
        // button comes back beside a visible delete button.
        waitFor(() -> !pen.isConnected() && row(main).findViewById(R.id.btn_connect_device).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(main).findViewById(R.id.btn_del).getVisibility());
        assertEquals("删除", text(row(main), R.id.btn_del));
        row(main).findViewById(R.id.btn_del).performClick();
        // Deleting goes through the confirm dialog's positive button. The pen then leaves both the
        // database and the adapter.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_positive).performClick();
        waitFor(() -> Pen.selectOne(MAC) == null && list(main).getAdapter().getItemCount() == 0);
    }

    /**
     * Binds a row by calling onCreateViewHolder and onBindViewHolder directly on an adapter given
     * only the saved pen list. The FrameLayout only serves as the parent for inflation.
     */
    @Test
    public void penListBuiltWithoutScanListShowsItsRow() {
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        PenAdapter adapter = new PenAdapter(app, List.of(Pen.selectOne(MAC)));
        Penholder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(MAC, row.tx_mac.getText().toString());
    }

    @Test
    public void penTabReconnectsToLastPenWhenSeen() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(4100); // the pen tab asks the service to scan and reconnect
        // The pen advertises on every poll, so the scan sees it whenever the service starts it.
        // Both the link and the identify flag must be set.
        waitFor(() -> { pen.advertise(-60); return pen.isConnected() && Constants.connect_identify; });
        assertEquals(MAC, Constants.connect_mac);
        assertNotNull(pen.lastCommand(0, 0x0C));
    }

    @Test
    public void bbbb8PenGetsTimeEightHoursOnWithTheDateMoved() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset is (56 - h) mod 24 - 12 hours, which puts local time at 20:xx for any UTC
        // hour h. For example, h = 5 gives 51 mod 24 - 12 = -9, and 5 - 9 wraps to 20.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((20 - utcHour + 36) % 24 - 12))); // 20:xx here
        // The finally block restores the default zone so later tests run in their usual time zone.
        try {
            StandInPen pen = StandInPen.install(app, "BBBB8-0001", MAC);
            Pen.insertOrUpdateData(MAC, "BBBB8-0001", "");
            connectFromPenTab(Robolectric.buildActivity(MainActivity.class).setup().get(), pen);
            byte[] time = await(() -> pen.lastCommand(0, 0x02));
            Calendar c = Calendar.getInstance();
            // From 20:xx, adding eight hours always crosses midnight, so the day and weekday move,
            // and the month and year may move too.
            c.add(Calendar.HOUR_OF_DAY, 8); // 04:xx tomorrow
            // Bytes 2 to 7 of the 0x02 command are the year's high and low byte, the month counted
            // from 1, the day of the month, the weekday with Sunday as 0, and the hour.
            assertArrayEquals(new byte[]{(byte) (c.get(Calendar.YEAR) >> 8), (byte) c.get(Calendar.YEAR), (byte) (c.get(Calendar.MONTH) + 1),
                    (byte) c.get(Calendar.DAY_OF_MONTH), (byte) (c.get(Calendar.DAY_OF_WEEK) - 1), (byte) c.get(Calendar.HOUR_OF_DAY)}, Arrays.copyOfRange(time, 2, 8));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void penConnectsAgainAfterTheServiceIsUnboundAndBoundAgain() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        connectFromPenTab(main.get(), pen);
        main.pause().stop();
        Jobs.service.onUnbind(new Intent()); // the last client unbinds, and the service ends
        Jobs.service.onDestroy();
        BluetoothLEService.connecttime = 0; // bound again a while later
        AppStart.bindServices(app);
        // Clearing the recorded commands means the 0x0C checked below must come from the second
        // connection.
        pen.clearCommands();
        connectFromPenTab(Robolectric.buildActivity(MainActivity.class).setup().get(), pen);
        assertNotNull(pen.lastCommand(0, 0x0C));
    }

    @Test
    public void batteryVersionAndRefillReportsShowOnPenTab() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        connectFromPenTab(main, pen);
        pen.sendBattery(85);
        pen.sendVersion("bp818-1.0");
        // The battery value 85 shows as 85% in the power field, and the version's number appears
        // in the model field. The full version string is stored on the Pen row.
        waitFor(() -> "85%".equals(text(row(main), R.id.tx_pow)) && text(row(main), R.id.tx_xinghao).contains("1.0"));
        assertEquals("bp818-1.0", Pen.selectOne(MAC).getDeviceversion());
        // A refill report of 1 shows up as a toast, not as a change to the row.
        pen.sendRefill(1);
        waitFor(() -> "笔芯拔出".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void liveStrokesCreatePageWriteDataAndDrawLive() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        Bijilist.initData();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the book type of page 100 on paper 0 to be loaded before the pen connects. The
        // last step of this test writes to that page.
        waitFor(() -> BookType.selectOnebypage(100, "0") != null);
        connectFromPenTab(main.get(), pen);
        // A page record for paper 0, page 1 with its high part, then a two-point stroke ending in
        // a pen-up.
        pen.sendLive(1, StandInPen.page5(0, 1), StandInPen.pageHigh5(1));
        pen.sendLive(1, StandInPen.point5(1000, 2000, 0x80, 1), StandInPen.point5(1010, 2005, 0x80, 1), StandInPen.penUp5());
        // The first stroke on a new page makes the pen tab open DrawActivity for that page.
        Intent draw = waitForStarted(main.get());
        assertEquals(DrawActivity.class.getName(), draw.getComponent().getClassName());
        // The page change is acknowledged with command 0x0E followed by ten record bytes.
        assertArrayEquals(new byte[]{0, 0x0E, 0, 1, 0, 0, 0, 0x1D, 0, 0, 0, 0}, pen.lastCommand(0, 0x0E));
        BijiPage page = BijiPage.selectOneBypageno(1, 0);
        assertEquals(Arrays.asList(new Point(1000, 2000), new Point(1010, 2005)), points(page, 2));
        main.pause().stop();
        ActivityController<DrawActivity> drawing = Robolectric.buildActivity(DrawActivity.class, draw).setup();
        DrawView view = find(drawing.get().getWindow().getDecorView(), DrawView.class);
        // A copy is taken because the view keeps drawing into this same bitmap, so comparing
        // against the live one would always match.
        Bitmap before = view.getTempBitmap().copy(Bitmap.Config.ARGB_8888, false);
        pen.sendLive(1, StandInPen.point5(1100, 2100, 0x90, 2), StandInPen.point5(1300, 2300, 0x90, 2), StandInPen.point5(1500, 2500, 0x90, 2),
                StandInPen.point5(1700, 2700, 0x90, 2), StandInPen.point5(1900, 2900, 0x90, 2), StandInPen.penUp5());
        // Done when BledataUtil's queue is empty and the bitmap differs, meaning the five new
        // points were both written and drawn.
        waitFor(() -> BledataUtil.size() == 0 && !before.sameAs(view.getTempBitmap()));
        // The page file now holds the first stroke followed by the new one, 2 + 5 = 7 points in
        // arrival order.
        assertEquals(Arrays.asList(new Point(1000, 2000), new Point(1010, 2005), new Point(1100, 2100), new Point(1300, 2300),
                new Point(1500, 2500), new Point(1700, 2700), new Point(1900, 2900)), points(page, 7));
        drawing.pause().stop().destroy();
        // Brings the pen tab back to the front before the next page change.
        main.restart().resume();
        pen.sendLive(1, StandInPen.penUp5()); // no point: the pen tab opens nothing yet
        pen.sendLive(1, StandInPen.page5(0, 100), StandInPen.pageHigh5(0));
        pen.sendLive(1, StandInPen.point5(500, 500, 0x80, 3), StandInPen.point5(520, 520, 0x80, 3), StandInPen.penUp5());
        // Page 100 on paper 0 opens the blackboard screen instead, and its notebook is saved with
        // type 1.
        assertEquals(BlackboardDrawActivity.class.getName(), waitForStarted(main.get()).getComponent().getClassName());
        assertEquals(1, Biji.selectOnebypage(100, 0).getType());
    }

    @Test
    public void syncRequestSavesFramedAndUnframedPackagesAndMarksPages() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        Bijilist.initData();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        connectFromPenTab(main.get(), pen);
        // Writes live on paper 5, page 1 first, so a DrawActivity is open when the sync is
        // requested.
        pen.sendLive(1, StandInPen.page5(5, 1), StandInPen.pageHigh5(0));
        pen.sendLive(1, StandInPen.point5(1000, 2000, 0x80, 1), StandInPen.point5(1010, 2005, 0x80, 1), StandInPen.penUp5());
        Intent draw = waitForStarted(main.get());
        main.pause().stop();
        ActivityController<DrawActivity> drawing = Robolectric.buildActivity(DrawActivity.class, draw).setup();
        // Two offline packages are queued with first bytes 2 and 1. The first is unframed and goes
        // to page 3. The second is framed, goes to page 2, and carries the same points as the live
        // stroke.
        pen.queueOffline(2, 0, StandInPen.page5(5, 3), StandInPen.pageHigh5(0), StandInPen.point5(800, 900, 0x80, 2),
                StandInPen.point5(820, 910, 0x80, 2), StandInPen.penUp5());
        pen.queueOffline(1, 7, StandInPen.page5(5, 2), StandInPen.time5(1700000000L), StandInPen.point5(1000, 2000, 0x80, 1),
                StandInPen.point5(1010, 2005, 0x80, 1), StandInPen.penUp5());
        // The drawing screen's change button sends the sync request, checked below as {0, 0x0D,
        // 1}.
        drawing.get().findViewById(R.id.btn_change).performClick();
        // the framed package, sent last, is saved and its page marked; its last frame is acked before the save
        BijiPage framed = await(() -> { BijiPage p = BijiPage.selectOneBypageno(2, 5); return p != null && p.isIsupdate() == 1 ? p : null; });
        waitFor(() -> pen.commands().stream().anyMatch(c -> Arrays.equals(c, new byte[]{1, 7, 3, 0, 0, 0}))); // both frames acked
        assertArrayEquals(new byte[]{0, 0x0D, 1}, pen.lastCommand(0, 0x0D));
        assertArrayEquals(new byte[]{2, 0x0E, 5, 3, 0, 0, 0, 0x1D, 0, 0, 0, 0}, await(() -> pen.lastCommand(2, 0x0E))); // unframed page acked
        // The framed package lands on page 2 even though its points equal the live stroke already
        // on page 1.
        assertEquals(Arrays.asList(new Point(1000, 2000), new Point(1010, 2005)), points(framed, 2));
        assertEquals(Arrays.asList(new Point(800, 900), new Point(820, 910)), points(BijiPage.selectOneBypageno(3, 5), 2));
        drawing.pause().stop().destroy();
    }

    @Test
    public void syncRequestSavesAOneFramePackage() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        Bijilist.initData();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        connectFromPenTab(main, pen);
        pen.queueOffline(6, 3, StandInPen.func6(5, 4), StandInPen.point6(700, 800, 0x80, 1)); // 12 bytes: one frame
        row(main).findViewById(R.id.btn_request).performClick();
        // Here the pen row's request button starts the sync with no drawing screen open. func6(5,
        // 4) puts the single point on paper 5, page 4.
        BijiPage page = await(() -> BijiPage.selectOneBypageno(4, 5));
        assertEquals(Arrays.asList(new Point(700, 800)), points(page, 1));
    }

    @Test
    public void syncToAPageOfAnUnlockedNotebookWritesItsNewPage() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        DrawingJobsTest.blackboardBooks();
        // Both notebooks cover page 101 on paper 5, and only the older one gets an existing page.
        Biji older = DrawingJobsTest.notebook(app, 5, 101), unlocked = DrawingJobsTest.notebook(app, 5, 101);
        DrawingJobsTest.page(app, older, 101);
        Biji.unlockBiji(unlocked.getId(), unlocked.getPageno(), 5); // locks the older notebook; its page 101 is still found by number
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        connectFromPenTab(main, pen);
        pen.queueOffline(2, 0, StandInPen.page5(5, 101), StandInPen.pageHigh5(0), StandInPen.point5(800, 900, 0x80, 1),
                StandInPen.point5(820, 910, 0x80, 1), StandInPen.penUp5());
        row(main).findViewById(R.id.btn_request).performClick();
        // Waits for a page 101 that belongs to the unlocked notebook. The data must create a new
        // page there, not go to the older notebook's page with the same number.
        BijiPage page = await(() -> { BijiPage p = BijiPage.selectOneBypageno(101, 5); return p != null && p.getBiji_id() == unlocked.getId() ? p : null; });
        assertEquals(Arrays.asList(new Point(800, 900), new Point(820, 910)), points(page, 2));
    }

    @Test
    public void debugReplayOfTextdataDrawsANotebookPage() throws Exception {
        // isdebug makes MainActivity show the debug button.
        Constants.isdebug = true;
        Bijilist.initData();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View debug = main.get().findViewById(R.id.btn_debug);
        assertEquals(View.VISIBLE, debug.getVisibility());
        for (int run = 1; run <= 2; run++) { // each press replays from the first line, and the drawing screen it opens draws it
            debug.performClick();
            Intent draw = waitForStarted(main.get());
            assertEquals(DrawActivity.class.getName(), draw.getComponent().getClassName());
            main.pause().stop();
            ActivityController<DrawActivity> drawing = Robolectric.buildActivity(DrawActivity.class, draw).setup();
            DrawView view = find(drawing.get().getWindow().getDecorView(), DrawView.class);
            Bitmap before = view.getTempBitmap().copy(Bitmap.Config.ARGB_8888, false);
            // Each replay appends, so after run n the file holds n × 285 points. The first is
            // (1000, 2000) and the 285th is (4440, 2413).
            List<Point> written = points(BijiPage.selectOneBypageno(1, 5), run * 285); // every line replayed: 285 pen-down points
            assertEquals(Arrays.asList(new Point(1000, 2000), new Point(4440, 2413)), Arrays.asList(written.get(0), written.get(284)));
            // The newest 285 points equal the first 285, so the second press replayed from the
            // start rather than continuing.
            assertEquals(written.subList(0, 285), written.subList(written.size() - 285, written.size()));
            waitFor(() -> BledataUtil.size() == 0 && !before.sameAs(view.getTempBitmap()));
            drawing.pause().stop().destroy();
            main.restart().resume();
        }
    }

    /** The pen tab's connect button, the pen seen by the scan it starts, the handshake: row shows the pen connected. */
    static void connectFromPenTab(MainActivity main, StandInPen pen) {
        waitFor(() -> row(main) != null);
        row(main).findViewById(R.id.btn_connect_device).performClick();
        // Advertising inside the poll repeats the advertisement until the scan started by the
        // click picks it up. Success needs both the link and Constants.connect_identify.
        waitFor(() -> { pen.advertise(-50); return pen.isConnected() && Constants.connect_identify; });
        // The disconnect text becoming visible shows the row has caught up with the connection.
        waitFor(() -> row(main).findViewById(R.id.tx_disconect).getVisibility() == View.VISIBLE);
    }

    /** The points of a page's data file as the app reads them back (DataFileUtil.readdata), once count are written. */
    static List<Point> points(BijiPage page, int count) {
        // Returns null until at least count points are read, so await keeps polling. The result
        // may hold more than count points, in file order, stroke by stroke.
        return await(20, () -> {
            List<Point> out = new ArrayList<>();
            // readdata parses the whole file on each poll, so points written between polls appear
            // on the next one.
            for (PacageData stroke : DataFileUtil.readdata(RuntimeEnvironment.getApplication(), page.getFileurl(), page.getPageno())) {
                for (TrackPoint p : stroke.getPlist()) out.add(p.point);
            }
            return out.size() >= count ? out : null;
        });
    }

    /**
     * Depth-first search that checks root itself first, then children in order. It returns the
     * first view of the type, or null when there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.rc_list);
    }

    static View row(MainActivity main) {
        // Null while position 0 has no view holder, for example while the list is empty or not yet
        // laid out. That lets waitFor poll on row(main) != null.
        RecyclerView.ViewHolder h = list(main).findViewHolderForAdapterPosition(0);
        return h == null ? null : h.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts only two-byte commands whose first byte is 0, such as the keep-alive [00 08]. Longer
     * commands with the same code are not counted.
     */
    static int count(StandInPen pen, int command) {
        int n = 0;
        for (byte[] c : pen.commands()) if (c.length == 2 && c[0] == 0 && c[1] == command) n++;
        return n;
    }

    static Intent waitForStarted(MainActivity main) {
        // peekNextStartedActivity leaves the intent queued. getNextStartedActivity then takes it,
        // so a later call waits for a newer start.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }
}
