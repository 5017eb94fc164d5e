/*
 * Robolectric tests that start the app's activities with the extras their callers send and check
 * that each stays open, then check the mine tab rows and the splash consent flow. The helper with
 * builds an explicit intent from key, value pairs, and classOf recovers the activity class from
 * that intent's component. open then runs the start lifecycle, pumps the main looper with the idle
 * and sleep helpers imported from Jobs, and asserts the screen has not finished. The first test
 * saves a note, a blackboard book, pages, a stroke data file and a pen before opening anything, so
 * the ids passed in extras refer to saved rows. The splash tests click through the consent dialogs
 * and read or preset the consent flag kept by SharedPreferencesUtils.
 */
package com.dalrilor.bibinotes;

import static com.dalrilor.bibinotes.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.dalrilor.bibinotes.activity.*;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.SharedPreferencesUtils;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.BookType;
import com.dalrilor.bibinotes.model.Pen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Every screen opens from the intent its callers send. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {
    /**
     * The Robolectric application, used for the database, file and preference setup that the
     * screens read afterwards.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Extras come as alternating key, value pairs: an Integer value becomes an int extra and any
     * other value is cast to String. For example, with(X.class, "left", 10, "url", "u") puts int
     * left=10 and string url="u". A value of another type throws ClassCastException, and an odd
     * count of extras runs past the array end.
     */
    private static Intent with(Class<?> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return intent;
    }

    /**
     * setup() takes the activity through create, start and resume. The twenty rounds of idle plus
     * a 10 ms sleep give results posted back from background threads time to reach the main looper
     * before the check below.
     */
    private static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        for (int i = 0; i < 20; i++) { // lets the screen's async queries deliver
            idle();
            sleep(10);
        }
        // This is the pass condition for each screen: one that has called finish() by now fails
        // the test under its simple class name, and an exception during setup fails it too.
        assertFalse(activity.getClass().getSimpleName() + " closed at once", activity.isFinishing());
        return activity;
    }

    /**
     * Works only for explicit intents, since it reads the component's class name. A missing class
     * becomes an AssertionError, so the test fails instead of erroring.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void everyScreenOpensWithItsCallersExtras() throws Exception {
        AppStart.bindServices(context);
        Bijilist.initData();
        // The number 70 recurs below as the image name, the data file name and a page argument, so
        // the page row and the file written afterwards line up.
        Biji note = Biji.saveBiji(context, Bijilist.selectOnebypage(2), 70);
        BookType board = new BookType();
        board.setPagetype("26");
        board.setPagestart(0);
        board.setPageend(10);
        board.setType(1);
        // Saved before the blackboard note is created from the page type 26 entry.
        board.save();
        Biji blackboard = Biji.saveBiji(context, Bijilist.selectOnebypage(26), 1);
        BijiPage.insertdata(26, blackboard.getId(), "", "", "", true, "", "", 1, "1", "0.01", "1300", "1300");
        String dir = FileUtil.getpagepath(context, note.getDirname());
        BijiPage page = BijiPage.insertdata(2, note.getId(), dir + "/img/70.png", "", "", false, "", dir + "/data/70", 70, "6", "0.01", "148", "210");
        // Writes the two stroke records into dir/data/ under the name "70", the same path the page
        // row above stores as its data file.
        DataFileUtil.writedata(70, System.currentTimeMillis(), Color.BLACK, 0, 1,
                List.of(new byte[]{2, 100, 0x10, 0, 0x10, 0}, new byte[]{3, 100, 0x20, 0, 0x30, 0}), dir + "/data/", "70");
        Pen.insertOrUpdateData("AA:BB:CC:DD:EE:01", "BP311-01", "");
        // Reads the pen back by MAC and stores a newest firmware value on it, so the update
        // screens opened with this mac get a row with that field set.
        Pen pen = Pen.selectOne("AA:BB:CC:DD:EE:01");
        pen.setNewstFirmware("v1.2");
        pen.update();
        String id = "" + note.getId(), mac = pen.getMac();

        // Extra types follow each screen's caller: MarkActivity gets bijipageid as an int and
        // OcrActivity as a string, and DrawHistoryActivity gets the page id under the key id.
        Intent[] intents = {
                with(MainActivity.class), with(AboutActivity.class), with(BeifenActivity.class), with(ContactUsActivity.class),
                with(CreatePen2Activity.class), with(MyDeviceSelectionActivity.class), with(textActivity.class),
                with(BindPhoneActivity.class, "mac", mac, "name", "BP311"), with(UnBindPhoneActivity.class, "mac", mac, "name", "BP311"),
                with(TenlinkOtaUpdateActivity.class, "mac", mac), with(Update340ZipActivity.class, "mac", mac),
                with(UpdateZipActivity.class, "mac", mac),
                with(DrawActivity.class, "id", id), with(BlackboardDrawActivity.class, "id", "" + blackboard.getId()),
                with(FengmianActivity.class, "id", id), with(ThumbnailActivity.class, "id", id),
                with(MarkActivity.class, "bijipageid", page.getId()), with(OcrActivity.class, "bijipageid", "" + page.getId()),
                with(DrawHistoryActivity.class, "id", "" + page.getId()),
                with(SelectColorActivity.class, "left", 10, "right", 90), with(VideoActivity.class, "videourl", "/sdcard/v.mp4"),
                with(NormalWebview.class, "title", "隐私政策", "url", "https://example.invalid/yinsi.html"),
        };
        // Screens open in array order. The first one that finishes or throws stops the loop, so
        // the screens after it go unchecked in that run.
        for (Intent intent : intents) open(intent);
    }

    @Test
    public void mineTabOpensItsEntries() {
        AppStart.bindServices(context);
        Activity main = open(with(MainActivity.class));
        main.findViewById(R.id.tab_mine).performClick();
        idle();
        int[] rows = {R.id.mine_about_ll, R.id.mine_yinsi_ll, R.id.mine_tiaokuan_ll, R.id.mine_zixun_ll};
        Class<?>[] screens = {AboutActivity.class, NormalWebview.class, NormalWebview.class, ContactUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the oldest queued intent, so each pass sees only the
            // intent its own click started. Screens built by open do not add to main's queue.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = open(next);
            // Only the web screens are checked further: the url extra must be https, and the title
            // view must show the title extra.
            if (screen instanceof NormalWebview) {
                assertTrue(next.getStringExtra("url").startsWith("https://"));
                assertEquals(next.getStringExtra("title"), ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
            }
        }
    }

    @Test
    public void refusingConsentThenExitClosesTheApp() {
        // No consent flag has been stored yet, so the latest dialog after setup is the consent
        // dialog.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.dialog_common_negative).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Refusing must open a second, different dialog and dismiss the first one.
        assertNotSame(consent, confirm);
        assertFalse(consent.isShowing());
        confirm.findViewById(R.id.dialog_common_negative).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // getParam returns the default 0 when the key is absent, so this holds whether the flag
        // was never written or was written as 0.
        assertEquals(0, SharedPreferencesUtils.getParam(splash, "ISACCECT_YINGSIZHENGCE", 0));
    }

    @Test
    public void returningUserLeavingSplashIsNotTakenToMainUntilBack() {
        // The consent flag is stored before setup, so the splash takes the returning-user path
        // without showing the consent dialog.
        SharedPreferencesUtils.setParam(context, "ISACCECT_YINGSIZHENGCE", 1);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop();
        // While the screen is stopped, this wait must start nothing; after restart and resume, the
        // same wait must start MainActivity.
        idle(3500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.restart().resume();
        idle(3500);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
