/*
 * Runs backend jobs through the app's real screens under Robolectric. They cover firmware and
 * catalogue checks when the main screen starts, the app update download, binding and unbinding a
 * pen to a phone by SMS code, page backgrounds, and handwriting recognition with search. Each test
 * builds the activities it needs and works their views, then polls with the Jobs helpers until the
 * database, files, broadcasts or toasts show the result. The page field is set by startDraw or by
 * the recognition test and read by pageWithBackground.
 */
package com.dalrilor.bibinotes;

import static com.dalrilor.bibinotes.Jobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.activity.AboutActivity;
import com.dalrilor.bibinotes.activity.BijiFramement;
import com.dalrilor.bibinotes.activity.BindPhoneActivity;
import com.dalrilor.bibinotes.activity.DrawActivity;
import com.dalrilor.bibinotes.activity.MainActivity;
import com.dalrilor.bibinotes.activity.OcrActivity;
import com.dalrilor.bibinotes.activity.UnBindPhoneActivity;
import com.dalrilor.bibinotes.common.BijiListType;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.VersionManager;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.BookType;
import com.dalrilor.bibinotes.model.FunctionList;
import com.dalrilor.bibinotes.model.Pen;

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

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import localbackend.LocalBackend;
import penstub.StandInPen;

/** The jobs that go through the local backend, each through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackendJobsTest {
    static final String MAC = "C0:11:22:33:44:55";
    Application app;
    @Rule
    public final Jobs.Backend backend = new Jobs.Backend();
    BijiPage page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.bindServices(app);
    }

    @Test
    public void firmwareCheckOnVersionReportStoredOnPen() throws Exception {
        // The firmware result is read back from this pen row.
        Pen.insertOrUpdateData(MAC, "bp818-1", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        BlueCommand.updatePen(app, MAC, "bp818-1.0", 5);
        // Polls until the newest firmware field is filled, then returns a fresh copy of the row.
        Pen pen = await(() -> Pen.selectOne(MAC).getNewstFirmware() != null ? Pen.selectOne(MAC) : null);
        assertEquals("bp818-1.1", pen.getNewstFirmware());
        assertEquals(backend.baseUrl() + "files/bp818-1.1.bin", pen.getNewstFirmwarefileurl());
    }

    @Test
    public void bookCatalogueAndFunctionRegionsStoredOnPenTabStart() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting the main screen is enough to store the catalogue. Paper 0's book holding page 1
        // ends at page 64, and the function lookup with "100" and "0" gives five regions.
        BookType book = await(() -> BookType.selectOnebypage(1, "0"));
        assertEquals(64, book.getPageend());
        List<?> regions = await(() -> FunctionList.selectOnebypage("100", "0") != null ? FunctionList.selectFunObjbypage("100", "0") : null);
        assertEquals(5, regions.size());
    }

    @Test
    public void aboutUpdateCheckShowsDialogAndDownloadsApk() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.txt_updateversion).performClick();
        // The update check shows a dialog, and its positive button starts the download.
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.dialog_common_positive).performClick();
        File apk = new File(new File(FileUtil.FILE_PATH, "download"), "bibibetter.apk");
        // The install intent is the next activity the app starts. The downloaded file must match
        // the served APK byte for byte.
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(LocalBackend.dataDir().resolve("files/bibinotes-1.1.0.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void forcedUpdateWhoseApkFailsToldDownloadFailedAndProgressClosed() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The manager is built on the About screen so the forced dialog can be shown directly,
        // with no version check.
        VersionManager update = new VersionManager(about, about);
        update.dialogforce("1.1.0", "1.1.0", backend.baseUrl() + "files/missing.apk"); // the backend answers 404
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_positive).performClick();
        // The latest dialog after the click is the download progress, which must be closed once
        // the failure toast appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
        int told = ShadowToast.shownToastCount();
        update.dialogforce("1.1.0", "1.1.0", ""); // OkHttp refuses the URL at once, on the main thread
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_positive).performClick();
        // The toast count is checked right after the click without polling, so the failure must be
        // reported on the same thread, and the screen must stay open.
        assertEquals(told + 1, ShadowToast.shownToastCount());
        assertFalse(about.isFinishing());
    }

    @Test
    public void bindPenToPhoneBySmsCode() throws Exception {
        String phone = "13800000001";
        Pen.insertOrUpdateData(MAC, "bp818-1", "");
        Activity a = phoneScreen(BindPhoneActivity.class, phone);
        ((EditText) a.findViewById(R.id.edt_msg)).setText(await(() -> LocalBackend.lastCode(phone)));
        a.findViewById(R.id.btn_submit).performClick();
        // Submitting sends a broadcast whose byte 1 is 0x0a, and bytes 2 to 12 carry the phone
        // number as text.
        Intent cmd = await(() -> sent("ACTION_SEND_DATA", 0x0a));
        assertEquals(phone, new String(cmd.getByteArrayExtra("data"), 2, 11));
        // The pen's reply is fed back as a status response for the same command. After idle, the
        // phone is stored on the pen row and the screen's result code is 1.
        BlueCommand.sendResponStatus(app, new byte[]{0, 0x0a, 3});
        idle();
        assertEquals(phone, Pen.selectOne(MAC).getPhone());
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void secondSmsRequestTooSoonIsRefusedAndButtonReset() throws Exception {
        String phone = "13800000002";
        Activity a = phoneScreen(BindPhoneActivity.class, phone);
        await(() -> LocalBackend.lastCode(phone));
        TextView btn = a.findViewById(R.id.btn_msg);
        // Each poll advances the main looper by one second until the button label ends with s.
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); return btn.getText().toString().endsWith("s") ? btn : null; });
        // A second request made while the label still ends with s must be refused, and the button
        // must go back to the fixed label checked next.
        btn.performClick();
        await(() -> btn.getText().toString().equals("获取验证码") ? btn : null);
    }

    @Test
    public void unbindPenFromPhone() throws Exception {
        String phone = "13800000003";
        // The pen starts out bound to this phone so that the unbind has something to clear.
        Pen.insertOrUpdateData(MAC, "bp818-1", phone);
        Activity a = phoneScreen(UnBindPhoneActivity.class, phone);
        await(() -> LocalBackend.lastCode(phone));
        a.findViewById(R.id.btn_submit).performClick();
        // Unbinding uses command 11 with the same phone layout. After the reply, the phone is
        // empty and the screen is finishing.
        Intent cmd = await(() -> sent("ACTION_SEND_DATA", 11));
        assertEquals(phone, new String(cmd.getByteArrayExtra("data"), 2, 11));
        BlueCommand.sendResponStatus(app, new byte[]{0, 11, 1});
        idle();
        assertEquals("", Pen.selectOne(MAC).getPhone());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageBackgroundFetchedAndSaved() throws Exception {
        startDraw();
        BijiPage shown = await(this::pageWithBackground);
        // The expected background file is in the page image's folder, named after paper type 0's
        // name and the page number, which gives a name ending in -5.png for page 5.
        File bg = new File(new File(shown.getImageurl()).getParentFile(), BijiListType.__paper_name[0] + "-5.png");
        assertEquals(bg.getAbsolutePath(), shown.getBgfileurl());
        Bitmap served = BitmapFactory.decodeFile(LocalBackend.dataDir().resolve("files/bg-a4p.png").toString());
        // The saved file must decode to the same pixels as the served background.
        assertTrue(served.sameAs(BitmapFactory.decodeFile(bg.getPath())));
    }

    @Test
    public void penWrittenWordIsRecognisedListedAndFoundBySearch() throws Throwable {
        plainPageBackend();
        // penReady returns the application used from here on, replacing the one from setUp.
        app = Jobs.penReady();
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        Pen.insertOrUpdateData(MAC, "B2-0001", "");
        Bijilist.initData();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PenJobsTest.connectFromPenTab(main.get(), pen);
        // The page messages come first, so the strokes written next belong to page 5 of paper 0,
        // which the later lookups use.
        pen.sendLive(1, StandInPen.page5(0, 5), StandInPen.pageHigh5(0));
        write(pen, "TAX");
        // The main screen is paused and stopped, as on a real switch, and the intent it started is
        // replayed as a DrawActivity.
        Intent in = PenJobsTest.waitForStarted(main.get());
        main.pause().stop();
        ActivityController<DrawActivity> draw = Robolectric.buildActivity(DrawActivity.class, in).setup();
        page = BijiPage.selectOneBypageno(5, 0);
        // The recognition button is pressed only after the page's background has been recorded.
        await(this::pageWithBackground);
        draw.get().findViewById(R.id.btn_menu_ocr).performClick();
        Intent show = await(60, () -> shadowOf(app).getNextStartedActivity());
        assertEquals(OcrActivity.class.getName(), show.getComponent().getClassName());
        // The result screen must be OcrActivity, and the first row of its list must contain the
        // written word.
        RecyclerView list = Robolectric.buildActivity(OcrActivity.class, show).setup().get().findViewById(R.id.rc_list);
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tx_words)).getText().toString().contains("TAX"));
        draw.pause().stop().destroy();
        // Back on the main screen, the notebooks tab searches for the recognised word, and the
        // first result row must show page 5.
        main.restart().resume();
        main.get().findViewById(R.id.tab_biji).performClick();
        idle();
        BijiFramement tab = (BijiFramement) main.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BijiFramement).findFirst().get();
        ((EditText) tab.rootView.findViewById(R.id.edt_search)).setText("TAX");
        tab.rootView.findViewById(R.id.btn_search).performClick();
        waitFor(() -> NotebookJobsTest.rows(tab, 1).getChildAt(0).findViewById(R.id.rl_page).getVisibility() == View.VISIBLE);
        assertEquals("5", ((TextView) NotebookJobsTest.rows(tab, 1).getChildAt(0).findViewById(R.id.tx_pageno_page)).getText().toString());
    }

    /** Block capitals on a 4 x 6 grid: strokes split by spaces, each a run of x y digit pairs joined by straight lines. */
    static final Map<Character, String> CAPS = Map.of('T', "0040 2026", 'A', "062046 1333", 'X', "0046 4006");

    /** The pen writes word in block capitals 1500 pen units (32 mm) high, a point every eighth of a grid step. */
    static void write(StandInPen pen, String word) {
        // n counts strokes across the whole word and goes with every point of a stroke.
        int n = 0;
        for (int i = 0; i < word.length(); i++) {
            for (String s : CAPS.get(word.charAt(i)).split(" ")) {
                List<byte[]> r = new ArrayList<>();
                // Digits k to k+3 give one segment's two ends, so a run of m points yields m − 1
                // segments. T's first stroke, 0040, gives a single segment from (0,0) to (4,0).
                for (int k = 0; k + 3 < s.length(); k += 2) {
                    int x0 = s.charAt(k) - '0', y0 = s.charAt(k + 1) - '0', x1 = s.charAt(k + 2) - '0', y1 = s.charAt(k + 3) - '0';
                    // Nine points per segment, one eighth of the way apart, at 250 units per grid
                    // step. Each letter sits 40/8 = 5 steps (1250 units) right of the one before.
                    // In T's first stroke, j = 4 lands at x 2500, y 2000, and each segment's end
                    // repeats as the next one's start.
                    for (int j = 0; j <= 8; j++) r.add(StandInPen.point5(2000 + 250 * (40 * i + x0 * (8 - j) + x1 * j) / 8, 2000 + 250 * (y0 * (8 - j) + y1 * j) / 8, 0xFF, n));
                }
                // Each stroke ends with a pen-up and is sent as one live batch.
                r.add(StandInPen.penUp5());
                pen.sendLive(1, r.toArray(new byte[0][]));
                n++;
            }
        }
    }

    /** Restarts the backend on a copy of its data with a plain white A4 background (tesseract reads nothing through the served ruling). */
    void plainPageBackend() throws Throwable {
        Path from = LocalBackend.dataDir(), to = Files.createTempDirectory("ocrdata");
        try (Stream<Path> all = Files.walk(from)) {
            // Files.walk lists each directory before its contents, so directories exist before
            // files are copied into them. The first path is the data directory itself, which maps
            // onto the existing temporary directory, hence REPLACE_EXISTING.
            for (Path p : (Iterable<Path>) all::iterator) Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        Bitmap plain = Bitmap.createBitmap(248, 351, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        // The plain white image overwrites the copied background under the same name.
        try (OutputStream o = Files.newOutputStream(to.resolve("files/bg-a4p.png"))) {
            plain.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The backend is restarted so it reads the copy. Afterwards the previous property value is
        // restored, or cleared, so later starts read the usual data.
        backend.after();
        String served = System.setProperty("localbackend.data", to.toString());
        backend.before();
        if (served == null) System.clearProperty("localbackend.data");
        else System.setProperty("localbackend.data", served);
    }

    /** A notebook with page 5 of paper type 0, made as the pen's first stroke makes it, opened in DrawActivity. */
    DrawActivity startDraw() throws Exception {
        Bijilist.initData();
        // saveBiji is given page 5, the page this notebook is made for.
        Biji biji = Biji.saveBiji(app, Bijilist.selectOnebypage(0), 5);
        String dir = FileUtil.getpagepath(app, biji.getDirname()), now = "" + System.currentTimeMillis();
        // The image and data paths sit under the notebook's page folder and are named by page
        // number; both times are set to now.
        page = BijiPage.insertdata(0, biji.getId(), dir + "/img/5.png", now, now, false, "", dir + "/data/5", 5, "5",
                biji.getPagedanliang(), biji.getWidth(), biji.getHeight());
        Intent in = new Intent(app, DrawActivity.class).putExtra("id", "" + biji.getId()).putExtra("pageno", "5").putExtra("pagetype", "0");
        return Robolectric.buildActivity(DrawActivity.class, in).setup().get();
    }

    /** The opened page once its background has been fetched and recorded, else null. */
    BijiPage pageWithBackground() {
        BijiPage p = BijiPage.selectOne("" + page.getId());
        // A non-empty md5 marks the background as fetched; until then the method returns null.
        return p != null && p.getMd5() != null && !p.getMd5().isEmpty() ? p : null;
    }

    /** Opens a phone screen for the pen, types the phone and asks for an SMS code. */
    Activity phoneScreen(Class<? extends Activity> type, String phone) {
        // The screen is given the pen's address and name, then the typed phone is used for a code
        // request.
        Intent in = new Intent(app, type).putExtra("mac", MAC).putExtra("name", "bp818");
        Activity a = Robolectric.buildActivity(type, in).setup().get();
        ((EditText) a.findViewById(R.id.edt_phone)).setText(phone);
        a.findViewById(R.id.btn_msg).performClick();
        return a;
    }

    /** The last broadcast with this action whose data carries this command byte. */
    Intent sent(String action, int command) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // The search runs newest first, so the latest matching broadcast is returned. Because d[1]
        // is a signed byte, only commands from 0 to 127 can match.
        for (int i = all.size() - 1; i >= 0; i--) {
            byte[] d = all.get(i).getByteArrayExtra("data");
            if (action.equals(all.get(i).getAction()) && d != null && d.length > 2 && d[1] == command) return all.get(i);
        }
        return null;
    }
}
