/*
 * Exercises the DBFlow-backed models through the static helpers the app calls: seeding the paper
 * catalogue, making the notebook that covers a pen page, upserting pens by MAC and listing them by
 * connect time, locking, unlocking and deleting notebooks, and upgrading an old database. The
 * tests rely on Robolectric giving each test a fresh application and database. The upgrade test
 * shuts FlowManager down, writes a version-6 database file directly with SQLiteDatabase, then
 * starts DBFlow again so its migrations run on that file before the models are used.
 */
package com.dalrilor.bibinotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dalrilor.bibinotes.blemanager.BijiManager;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.Pen;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The database through the app's models, as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Robolectric's application context, used for the notebook files and the database file
     * location.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void catalogueSeededOnceAndNotebookCreatedForPage() {
        // Seeding twice must not double the catalogue: the count stays 27.
        Bijilist.initData();
        Bijilist.initData();
        assertEquals(27, Bijilist.getCount());
        // Paper type 2 is the A5 entry. Its width is kept as text, and its page count is the large
        // value the catalogue seeds.
        Bijilist a5 = Bijilist.selectOnebypage(2);
        assertEquals("148", a5.getWidth());
        assertEquals(10659726918L, a5.getPagecount());

        // Page 70 falls in the 32-page block 64..95, so the new notebook starts at 64. A lookup
        // for page 95 finds it, page 97 finds nothing, and its cover image file is written at
        // imgurl.
        Biji block = Biji.saveBiji(context, a5, 70);
        assertEquals(64, block.getPageno());
        assertEquals(block.getId(), Biji.selectOnebypage(95, 2).getId());
        assertNull(Biji.selectOnebypage(97, 2));
        assertTrue(new File(block.getImgurl()).isFile());
        // page 96 is past the block 64..95: the pen's lookup finds no notebook, so it gets one of its own
        assertNull(Biji.selectOnebypage(96, 2));
        // Saving for page 96 starts the next block, so this notebook begins at 96 itself.
        Biji next = Biji.saveBiji(context, a5, 96);
        assertEquals(96, next.getPageno());
        assertEquals(next.getId(), Biji.selectOnebypage(96, 2).getId());

        // After paper 5 pages 100..131 are marked as a blackboard book, page 110 gets a notebook
        // that starts at 100, has 32 pages and is type 1, taken from the book range.
        DrawingJobsTest.blackboardBooks();
        Biji board = Biji.saveBiji(context, Bijilist.selectOnebypage(5), 110);
        assertEquals(100, board.getPageno());
        assertEquals(32, board.getPagecount());
        assertEquals(1, Biji.selectOne("" + board.getId()).getType());
    }

    @Test
    public void pensUpsertByMacAndListAsyncOnMainThread() {
        // The second call with the same MAC updates the phone number in place of adding a row. The
        // model is stored with its last "-01" part cut off, so "BP-S1-01" becomes "BP-S1".
        Pen.insertOrUpdateData("AA:BB:CC:DD:EE:01", "BP-S1-01", "13800000001");
        Pen.insertOrUpdateData("AA:BB:CC:DD:EE:01", "BP-S1-01", "13800000002");
        assertEquals(1, Pen.countAll());
        Pen first = Pen.selectOne("AA:BB:CC:DD:EE:01");
        assertEquals("13800000002", first.getPhone());
        assertEquals("BP-S1", first.getXinghao());
        // Pens 02..12 are added and given connect times 00:00:02..00:00:12, so their order is
        // known. The default name given to the twelfth pen ends in 12.
        for (int i = 2; i <= 12; i++) {
            Pen.insertOrUpdateData(String.format("AA:BB:CC:DD:EE:%02d", i), "BP-S1-01", "");
            Pen p = Pen.selectOne(String.format("AA:BB:CC:DD:EE:%02d", i));
            p.setConnecttime(String.format("2020-01-01 00:00:%02d", i));
            p.update();
        }
        assertEquals("棒棒笔12", Pen.selectOne("AA:BB:CC:DD:EE:12").getName());
        // The first pen's own connect time sorts after these 2020 times, so it is the last pen.
        // Once it is set back to 2000, pen 12 has the latest time and becomes the last pen.
        assertEquals("AA:BB:CC:DD:EE:01", Pen.getLastPenMac());
        first.setConnecttime("2000-01-01 00:00:00");
        first.update();
        assertEquals("AA:BB:CC:DD:EE:12", Pen.getLastPenMac());

        List<List<Pen>> pages = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        // selectAll answers asynchronously. Each answer records the pens and the thread it ran on;
        // the second call asks for page 1.
        Pen.selectAll(pens -> { pages.add(pens); threads.add(Thread.currentThread()); });
        Pen.selectAll(pens -> { pages.add(pens); threads.add(Thread.currentThread()); }, 1);
        // Polls for up to 10 s, idling the main looper so posted answers run and yielding so the
        // worker thread can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (pages.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(2, pages.size());
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        // Page 0 holds 10 pens, newest connect time first. Page 1 holds the other 2, with the
        // first pen (set to 2000) last.
        assertEquals(10, pages.get(0).size());
        assertEquals("AA:BB:CC:DD:EE:12", pages.get(0).get(0).getMac());
        assertEquals(2, pages.get(1).size());
        assertEquals("AA:BB:CC:DD:EE:01", pages.get(1).get(1).getMac());
    }

    @Test
    public void lockUnlockAndDeleteNotebooks() {
        // Both notebooks are paper 2 starting at page 0 with 32 pages, so they cover the same
        // pages. Only their status decides which one the pen lookups find.
        Biji a = Biji.insertdata(2, "a", "", 32, 0, "1", "148", "210", "", "", false, "", "0.01", "a", 0);
        Biji b = Biji.insertdata(2, "b", "", 32, 0, "1", "148", "210", "", "", false, "", "0.01", "b", 0);
        // Notebook a gets two rows at page 0 and one at page 1, and b gets one at page 0. The
        // count call reports 2 for a here, while selectAllbyBijiid below lists 3 rows.
        BijiPage pa = BijiPage.insertdata(2, a.getId(), "", "", "", true, "", "", 0, "0", "", "", "");
        BijiPage.insertdata(2, a.getId(), "", "", "", true, "", "", 0, "1", "", "", "");
        BijiPage.insertdata(2, a.getId(), "", "", "", true, "", "", 1, "2", "", "", "");
        BijiPage pb = BijiPage.insertdata(2, b.getId(), "", "", "", true, "", "", 0, "0", "", "", "");
        assertEquals(2, BijiPage.countAllbyBijiid("" + a.getId()));

        // After unlockBiji for a on paper 2, b's status reads 1 and b's page status reads 0. Page
        // 10 and page 0 on paper 2 then resolve to a and its first page.
        Biji.unlockBiji(a.getId(), 0, 2);
        assertEquals(1, Biji.selectOne("" + b.getId()).getStatus());
        assertEquals(a.getId(), Biji.selectOnebypage(10, 2).getId());
        assertEquals(0, BijiPage.selectOne("" + pb.getId()).getPagestatus());
        assertEquals(pa.getId(), BijiPage.selectOneBypageno(0, 2).getId());

        // a is made the current notebook first so the test can check that lockBiji also clears
        // BijiManager's current notebook.
        BijiManager.setCurrent_biji(Biji.selectOne("" + a.getId()));
        Biji.lockBiji(a.getId());
        assertNull(BijiManager.getCurrent_biji());
        // A locked notebook is no longer found for page 10, nor are its pages found for page 0.
        assertNull(Biji.selectOnebypage(10, 2));
        assertNull(BijiPage.selectOneBypageno(0, 2));

        // Deleting b removes its row and its page, while a keeps all three of its pages.
        Biji.deletebiji(b.getId());
        assertNull(Biji.selectOne("" + b.getId()));
        assertNull(BijiPage.selectOne("" + pb.getId()));
        assertEquals(3, BijiPage.selectAllbyBijiid("" + a.getId()).size());
    }

    @Test
    public void upgradeFromOldVersionKeepsRows() {
        // DBFlow is shut down first so the database file can be deleted and rebuilt.
        FlowManager.destroy();
        File file = context.getDatabasePath("AppDatabase.db");
        SQLiteDatabase.deleteDatabase(file);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // These older tables lack columns the current models use, such as Pen's connecttime and
        // Biji's type and lastpageno. Setting the version to 6 makes DBFlow migrate the file when
        // it is opened.
        old.execSQL("CREATE TABLE `Pen`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `xinghao` TEXT, `mac` TEXT, `createtime` TEXT, `pow` TEXT, `space` TEXT, `isopenupload` INTEGER, `phone` TEXT, `remainingprocess` TEXT, `deviceversion` TEXT, `status` INTEGER, `protocalversion` TEXT, `newstFirmware` TEXT, `newstFirmwarefileurl` TEXT)");
        old.execSQL("CREATE TABLE `Biji`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pagetype` INTEGER, `title` TEXT, `beizhu` TEXT, `pagecount` INTEGER, `pageno` INTEGER, `pageuse` TEXT, `width` TEXT, `height` TEXT, `createtime` TEXT, `updatetime` TEXT, `isdelete` INTEGER, `imgurl` TEXT, `pagedanliang` TEXT, `dirname` TEXT, `status` INTEGER)");
        old.execSQL("INSERT INTO Pen(name, xinghao, mac, phone) VALUES (?, ?, ?, ?)", new Object[]{"old pen", "BP-S1", "AA:BB:CC:DD:EE:99", "1"});
        old.execSQL("INSERT INTO Biji(pagetype, title, pagecount, pageno, status) VALUES (2, 'old', 32, 64, 0)");
        old.setVersion(6);
        old.close();

        FlowManager.init(new FlowConfig.Builder(context).build());
        // Upserting an existing MAC keeps the old name and fills in the new connect time, so the
        // pen counts as the last one.
        Pen.insertOrUpdateData("AA:BB:CC:DD:EE:99", "BP-S1-01", "2");
        Pen pen = Pen.selectOne("AA:BB:CC:DD:EE:99");
        assertEquals("old pen", pen.getName());
        assertNotNull(pen.getConnecttime());
        assertEquals("AA:BB:CC:DD:EE:99", Pen.getLastPenMac());
        // The old notebook at 64 with 32 pages is found for page 70. Writing type and lastpageno
        // and reading type back shows the added columns work.
        Biji biji = Biji.selectOnebypage(70, 2);
        assertEquals("old", biji.getTitle());
        biji.setType(1);
        biji.setLastpageno("70");
        biji.update();
        assertEquals(1, Biji.selectOne("" + biji.getId()).getType());
        // The catalogue is seeded into the upgraded database as well.
        Bijilist.initData();
        assertEquals(27, Bijilist.getCount());
    }
}
