/*
 * Covers backup and restore under Robolectric. This includes the backup list opened from the
 * notebooks tab, the Wi-Fi server that BeifenActivity starts on port 8080, and a round trip that
 * exports two notebooks as zips, deletes them and uploads the zips back through that server. setUp
 * empties the zip folder so each test sees only the files it writes. startServer and stopServer
 * wrap each use of the server and wait for the port to open and close, and the tests talk to the
 * server with OkHttp.
 */
package com.dalrilor.bibinotes;

import static com.dalrilor.bibinotes.Jobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.activity.BeifenActivity;
import com.dalrilor.bibinotes.activity.BijiFramement;
import com.dalrilor.bibinotes.activity.MainActivity;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.Biji_Table;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.BookType;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Back up and restore: export from the notebooks tab, the backup list, the Wi-Fi server on 8080. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupJobsTest {
    /**
     * The server dialog is checked to name this port.
     */
    static final String BASE = "http://127.0.0.1:8080";
    Application app;
    @Rule
    public final Jobs.Backend backend = new Jobs.Backend();
    File zipDir;
    OkHttpClient http = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.bindServices(app);
        zipDir = new File(FileUtil.getSdcardpath(app), "zip");
        File[] old = zipDir.listFiles();
        // listFiles returns null when the folder does not exist yet, in which case nothing is
        // deleted.
        for (File f : old == null ? new File[0] : old) f.delete();
    }

    @Test
    public void backupListOpenedFromNotebooksTabListsAndShares() throws Exception {
        Files.write(new File(zipDir, "a.zip").toPath(), new byte[]{1});
        Files.write(new File(zipDir, "b.pdf").toPath(), new byte[]{2});
        Files.write(new File(zipDir, "c.txt").toPath(), new byte[]{3});
        View tab = notebooksTab();
        tab.findViewById(R.id.btn_beifen).performClick();
        tab.findViewById(R.id.btn_beifenlist).performClick();
        BeifenActivity beifen = start(shadowOf(app).getNextStartedActivity(), BeifenActivity.class);
        RecyclerView list = beifen.findViewById(R.id.rc_list);
        // Only the zip and the pdf are listed; the txt file is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent chooser = shadowOf(beifen).getNextStartedActivity();
        // The share goes through a chooser whose EXTRA_INTENT carries the ACTION_SEND intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        // The row order isn't fixed, so either listed file may be the one shared.
        assertTrue(shared.endsWith("/zip/a.zip") || shared.endsWith("/zip/b.pdf"));
    }

    @Test
    public void wifiServerShowsPageListsAndDownloadsBackups() throws Exception {
        byte[] bytes = {7, 8, 9};
        Files.write(new File(zipDir, "手记20240101120000.zip").toPath(), bytes);
        Files.write(new File(zipDir, "notes.txt").toPath(), bytes);
        Dialog dialog = startServer();
        try {
            // The root page references the script, the script references the upload path, and the
            // served jQuery must equal the app's asset.
            assertTrue(get("/").contains("js/index.js"));
            assertTrue(get("/js/index.js").contains("/web/fileupload"));
            try (InputStream in = app.getAssets().open("js/jquery.min.js")) {
                assertEquals(new String(in.readAllBytes(), "UTF-8"), get("/js/jquery.min.js"));
            }
            JsonArray files = JsonParser.parseString(get("/web/urldata")).getAsJsonArray();
            // Only the zip is listed; notes.txt is left out.
            assertEquals(1, files.size());
            String name = files.get(0).getAsJsonObject().get("text").getAsString();
            assertEquals("手记20240101120000.zip", name);
            // Downloading by the URL-encoded name returns the file's bytes.
            try (Response r = http.newCall(new Request.Builder().url(BASE + "/" + URLEncoder.encode(name, "UTF-8")).build()).execute()) {
                assertArrayEquals(bytes, r.body().bytes());
            }
        } finally {
            stopServer(dialog);
        }
    }

    @Test
    public void notebooksTabExportsTwoZipsThatUploadBackAsTheirOwnNotebooks() throws Exception {
        Biji travel = notebook("旅行", 5);
        // Opening the app stores the backend's catalogue (paper 0, pages 1..64): a notebook written there starts at page 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until paper 0's catalogue covers page 7 before the second notebook is made.
        await(() -> BookType.selectOnebypage(7, "0"));
        Biji tide = notebook("Tidepools", 7, 9);
        assertEquals(1, tide.getPageno());
        // Each page's data file is kept under its page number. Pages 5, 7 and 9 all differ, so no
        // entry replaces another.
        Map<Long, byte[]> strokes = new HashMap<>();
        for (Biji b : new Biji[]{travel, tide}) {
            for (BijiPage p : BijiPage.selectAllbyBijiid("" + b.getId())) strokes.put(p.getPageno(), Files.readAllBytes(new File(p.getFileurl()).toPath()));
        }
        View tab = notebooksTab();
        RecyclerView list = tab.findViewById(R.id.rc_list);
        // Both notebooks must be listed before rows 0 and 1 are ticked in backup mode.
        await(() -> list.getAdapter().getItemCount() == 2);
        tab.findViewById(R.id.btn_beifen).performClick();
        list.getChildAt(0).findViewById(R.id.cb_select).performClick();
        list.getChildAt(1).findViewById(R.id.cb_select).performClick();
        tab.findViewById(R.id.btn_zip).performClick();
        // The export is done when its toast appears, and each notebook gives one zip named by its
        // title.
        await(() -> app.getString(R.string.scr_biji_exported).equals(ShadowToast.getTextOfLatestToast()));
        File travelZip = zip("旅行"), tideZip = zip("Tidepools");
        // Deleting the notebooks first means the uploads must create them again.
        Biji.deletebiji(travel.getId());
        Biji.deletebiji(tide.getId());
        Dialog dialog = startServer();
        try {
            // Tidepools first: 旅行 starts at page 0 and spans its paper, so once restored it keeps out a notebook inside that.
            // Each restore must end, or the next one (and every later AsyncTask) waits behind it.
            for (File zip : new File[]{tideZip, travelZip}) {
                // The count taken before the upload makes the await wait for a new toast, not an
                // earlier one with the same text.
                int toasts = ShadowToast.shownToastCount();
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("files[]", zip.getName(), RequestBody.create(MediaType.parse("application/zip"), zip)).build();
                try (Response r = http.newCall(new Request.Builder().url(BASE + "/web/fileupload").post(body).build()).execute()) {
                    assertEquals("上传成功", r.body().string());
                }
                await(() -> ShadowToast.shownToastCount() > toasts && "保存成功。".equals(ShadowToast.getTextOfLatestToast()));
            }
        } finally {
            stopServer(dialog);
        }
        // Pages 5, 7 and 9 must come back, each with the strokes saved before the export.
        assertPages("旅行", strokes, 5);
        assertPages("Tidepools", strokes, 7, 9);
    }

    /** The restored notebook has exactly these pages, numbered from its first page, each with its own strokes. */
    void assertPages(String title, Map<Long, byte[]> strokes, long... pages) throws Exception {
        Biji biji = SQLite.select().from(Biji.class).where(Biji_Table.title.eq(title)).querySingle();
        // pageuse holds the page count as text.
        assertEquals("" + pages.length, biji.getPageuse());
        List<BijiPage> rows = BijiPage.selectAllbyBijiid("" + biji.getId());
        assertEquals(pages.length, rows.size());
        for (int i = 0; i < pages.length; i++) {
            BijiPage page = rows.get(i);
            assertEquals(pages[i], page.getPageno());
            // pagenol is the page's offset from the notebook's first page. Tidepools starts at 1,
            // so page 7 becomes "6" and page 9 becomes "8".
            assertEquals("" + (pages[i] - biji.getPageno()), page.getPagenol());
            assertArrayEquals(strokes.get(pages[i]), Files.readAllBytes(new File(page.getFileurl()).toPath()));
        }
    }

    View notebooksTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_biji).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the root view of the tab's fragment; the fragment must exist once the tab
            // has been clicked.
            if (f instanceof BijiFramement) return f.getView();
        }
        throw new AssertionError("no notebooks tab");
    }

    /** A notebook on paper 0 with these pages, each with its own stroke in a data file named by the page, as the pen writers store them. */
    Biji notebook(String title, long... pages) throws Exception {
        Bijilist.initData();
        // pages[0] goes to saveBiji, which settles the notebook's first page. Tidepools, made with
        // 7, gets 1, so its page 7 is stored with pagenol 6.
        Biji biji = Biji.saveBiji(app, Bijilist.selectOnebypage(0), pages[0]);
        biji.setTitle(title);
        biji.update();
        String path = FileUtil.getpagepath(app, biji.getDirname());
        for (long p : pages) {
            BijiPage.insertdata(0, biji.getId(), path + "/img/" + p + ".png", "1", "1", false, "", path + "/data/" + p, p, "" + (p - biji.getPageno()),
                    biji.getPagedanliang(), biji.getWidth(), biji.getHeight());
            // Each page gets two stroke records, and the fourth byte of the first is 10 × the page
            // number (70 for page 7), so every page's data file differs.
            DataFileUtil.writedata(5, p, 0xFF000000, 0, 1, Arrays.asList(new byte[]{2, 80, 0, (byte) (10 * p), 0, 100}, new byte[]{3, 80, 0, 120, 0, 110}), path + "/data/", "" + p);
        }
        return biji;
    }

    Dialog startServer() throws Exception {
        BeifenActivity beifen = Robolectric.buildActivity(BeifenActivity.class).setup().get();
        beifen.findViewById(R.id.txt_webconnect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must name port 8080 before the port is polled until it accepts connections.
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_common_message)).getText().toString().contains(":8080"));
        await(() -> portOpen());
        return dialog;
    }

    void stopServer(Dialog dialog) throws Exception {
        // The negative button stops the server, and waiting until connections fail means the
        // server is down when this method returns.
        dialog.findViewById(R.id.dialog_common_negative).performClick();
        await(() -> !portOpen());
    }

    String get(String path) throws Exception {
        try (Response r = http.newCall(new Request.Builder().url(BASE + path).build()).execute()) {
            // Fails with the path as its message unless the status is 200.
            assertEquals(path, 200, r.code());
            return r.body().string();
        }
    }

    File zip(String title) {
        // Matches the title followed by 14 digits and .zip. The title goes into the regex as it
        // is, and exactly one match is required.
        File[] files = zipDir.listFiles((d, n) -> n.matches(title + "\\d{14}\\.zip"));
        assertEquals(1, files.length);
        return files[0];
    }

    static boolean portOpen() {
        // An accepted connection means the server is listening, and try-with-resources closes it
        // at once; any exception counts as closed.
        try (Socket s = new Socket("127.0.0.1", 8080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Checks that the intent targets the expected class before building that activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
