/*
 * Drives the pen tab's firmware update end to end under Robolectric for three update paths: a
 * Nordic DFU zip, a Telink OTA bin written over GATT, and an mcumgr image, plus an mcumgr image
 * that cannot be parsed. Every test links a StandInPen through penTab, which stores the pen row,
 * connects, reports an old version and waits until the local backend's firmware check fills in a
 * download URL. clickUpdate then taps the row's update button and captures the screen it starts
 * with request code 1. The test builds that screen from the captured intent, waits for it to
 * finish, and compares what the pen received byte for byte with the file the backend serves. For
 * the successful paths, updated hands the screen's result back to MainActivity and waits for the
 * pen to reconnect with its new version.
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
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.activity.MainActivity;
import com.dalrilor.bibinotes.activity.TenlinkOtaUpdateActivity;
import com.dalrilor.bibinotes.activity.Update340ZipActivity;
import com.dalrilor.bibinotes.activity.UpdateZipActivity;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.model.Pen;
import com.dalrilor.bibinotes.service.DfuService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.ZipFile;

import localbackend.LocalBackend;
import no.nordicsemi.android.dfu.DfuBaseService;
import penstub.StandInPen;

/** The pen tab's update button and the three firmware update screens, with the stand-in pen and the local backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirmwareUpdateTest {
    /**
     * BOOT is MAC with its last byte raised by one (0x55 to 0x56). The Nordic test expects the DFU
     * service to be started for this address, where the pen comes back as its bootloader.
     */
    static final String MAC = "C0:11:22:33:44:55", BOOT = "C0:11:22:33:44:56";
    Application app;
    /**
     * A fresh local backend is started for each test, and the app's api_url and api_url2 both
     * point at it, so the firmware check and the download are answered locally.
     */
    @Rule
    public final Jobs.Backend backend = new Jobs.Backend();

    @Before
    public void setUp() throws Exception {
        // penReady clears the static connection flags, the queued points and the current notebook
        // left by earlier tests, grants the permissions and binds the BLE service.
        app = Jobs.penReady();
    }

    /** Tests that run with the working directory "/", as on the device (dfu 2.3.0 reads zip entries against it): their own Surefire execution. */
    public interface FromRoot {
    }

    /**
     * Tagged FromRoot so that it runs in the execution whose working directory is "/".
     */
    @Test
    @Category(FromRoot.class)
    public void nordicDfuSendsTheZipsInitPacketAndFirmwareToTheBootloaderAndThePenTabReconnects() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        MainActivity main = penTab(pen, "bp812-1.0");
        ShadowActivity.IntentForResult open = clickUpdate(main);
        assertEquals(UpdateZipActivity.class.getName(), open.intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume; the waits below depend on the
        // work it begins there.
        UpdateZipActivity screen = Robolectric.buildActivity(UpdateZipActivity.class, open.intent).setup().get();
        File zip = new File(FileUtil.getSdcardpath(app), "device/bp812-2.0.zip");
        // All three must hold before the bootloader is shown: the zip is saved under the sdcard's
        // device folder, the pen has received the {0, 0x0F} command, and the screen has registered
        // an LE scan callback. Otherwise the onLeScan calls below would reach nothing.
        waitFor(() -> zip.isFile() && pen.lastCommand(0, 0x0F) != null && !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // The saved zip must be byte-identical to the one in the backend's files folder.
        assertArrayEquals(Files.readAllBytes(LocalBackend.dataDir().resolve("files/bp812-2.0.zip")), Files.readAllBytes(zip.toPath()));
        assertArrayEquals(new byte[]{0, 0x0F}, pen.lastCommand(0, 0x0F));
        // The pen restarts into its bootloader at MAC+1, whose advertisement reaches the screen's scan.
        BluetoothDevice boot = pen.bootloader();
        // Each registered callback gets the bootloader device with RSSI -50 and an empty scan
        // record.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) cb.onLeScan(boot, -50, new byte[0]);
        idle(0);
        // Once the bootloader is found, scanning has stopped and the link to the pen's normal
        // address is down.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertFalse(pen.isConnected());
        // Services started earlier are skipped until the DfuService intent turns up.
        Intent dfu = shadowOf(app).getNextStartedService();
        while (dfu != null && !DfuService.class.getName().equals(dfu.getComponent().getClassName())) dfu = shadowOf(app).getNextStartedService();
        assertEquals(BOOT, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // Robolectric does not run a started service by itself, so the DfuService is created and
        // given start id 1 by hand; from here it sends the zip's contents to the bootloader.
        ServiceController<DfuService> service = Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        // The transfer answers from other threads, so the wait is widened to 30 s from the default
        // 10.
        waitFor(30, screen::isFinishing);
        // The init packet and the firmware the pen collected must match the served zip's .dat and
        // .bin entries.
        try (ZipFile served = new ZipFile(LocalBackend.dataDir().resolve("files/bp812-2.0.zip").toFile())) {
            assertArrayEquals(served.getInputStream(served.getEntry("bp812-2.0.dat")).readAllBytes(), pen.dfuInit.toByteArray());
            assertArrayEquals(served.getInputStream(served.getEntry("bp812-2.0.bin")).readAllBytes(), pen.dfuFirmware.toByteArray());
        }
        updated(main, open, screen, pen, "bp812-2.0");
        service.destroy();
    }

    /**
     * The pen reports bp812t-1.0 and the backend offers bp812t-1.3.bin. The OTA service is added
     * before penTab connects, because the interceptor adds it only to GATT connections made after
     * it is installed.
     */
    @Test
    public void telinkOtaSendsTheBinOverThePensGattAndThePenTabReconnects() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        ByteArrayOutputStream ota = telinkOtaService(pen);
        MainActivity main = penTab(pen, "bp812t-1.0");
        ShadowActivity.IntentForResult open = clickUpdate(main);
        assertEquals(TenlinkOtaUpdateActivity.class.getName(), open.intent.getComponent().getClassName());
        TenlinkOtaUpdateActivity screen = Robolectric.buildActivity(TenlinkOtaUpdateActivity.class, open.intent).setup().get();
        waitFor(screen::isFinishing);
        assertArrayEquals(new byte[]{0, 0x0F}, pen.lastCommand(0, 0x0F));
        // Chunks are appended in the order the app sets them, so their concatenation must equal
        // the served bin.
        assertArrayEquals(Files.readAllBytes(LocalBackend.dataDir().resolve("files/bp812t-1.3.bin")), ota.toByteArray());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.proBar)).getProgress());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The pen restarts into its new firmware; back on the pen tab the app connects to it again.
        pen.dropLink();
        // idle(0) runs the disconnect callbacks before the screen's result is handed to the pen
        // tab.
        idle(0);
        shadowOf(main).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Moving the main looper's clock 2.5 s on lets anything posted with a delay up to that
        // length run.
        idle(2500);
        waitFor(pen::isConnected);
    }

    /**
     * The pen reports bp818-1.0 and the backend offers bp818-1.1.bin, which Update340ZipActivity
     * sends to the pen's SMP server.
     */
    @Test
    public void mcumgrUploadsTheImageToThePensSmpServerConfirmsAndResetsItAndThePenTabReconnects() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        MainActivity main = penTab(pen, "bp818-1.0");
        ShadowActivity.IntentForResult open = clickUpdate(main);
        assertEquals(Update340ZipActivity.class.getName(), open.intent.getComponent().getClassName());
        Update340ZipActivity screen = Robolectric.buildActivity(Update340ZipActivity.class, open.intent).setup().get();
        waitFor(30, screen::isFinishing);
        assertArrayEquals(Files.readAllBytes(LocalBackend.dataDir().resolve("files/bp818-1.1.bin")), pen.mcuImage.toByteArray());
        // After the upload the pen is reset, which shows as the link dropping; updated then
        // expects the link to come back.
        waitFor(() -> !pen.isConnected());
        updated(main, open, screen, pen, "bp818-1.1");
    }

    /**
     * Four bytes are written at device/bp818-1.1.bin under the sdcard path before the screen
     * opens. The screen must fail on them, show the failure toast, and leave mcuImage empty.
     */
    @Test
    public void mcumgrImageThatCannotBeParsedIsToldAsAFailureAndTheScreenCloses() throws Exception {
        StandInPen pen = StandInPen.install(app, "B2-0001", MAC);
        MainActivity main = penTab(pen, "bp818-1.0");
        File image = new File(FileUtil.getSdcardpath(app), "device/bp818-1.1.bin");
        // The device folder may not exist yet in a fresh test, so it is created before the write.
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        Update340ZipActivity screen = Robolectric.buildActivity(Update340ZipActivity.class, clickUpdate(main).intent).setup().get();
        waitFor(30, screen::isFinishing);
        assertTrue(ShadowToast.showedToast("升级失败！ "));
        assertEquals(0, pen.mcuImage.size());
    }

    /**
     * The screen shows 100 % and the success toast and returns RESULT_OK; back on the pen tab the app links to the
     * restarted pen, which reports its new firmware, and the update is no longer offered.
     */
    void updated(MainActivity main, ShadowActivity.IntentForResult open, Activity screen, StandInPen pen, String newVersion) {
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.proBar)).getProgress());
        assertTrue(ShadowToast.showedToast("升级成功！ "));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not pass a finished activity's result to its caller, so the result is
        // handed back by hand under the captured intent.
        shadowOf(main).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(2500);
        waitFor(pen::isConnected);
        RecyclerView list = main.findViewById(R.id.rc_list);
        // All four must hold at once: the new version in the pen row, an identified link, a bound
        // first row, and that row's update button hidden.
        waitFor(() -> newVersion.equals(Pen.selectOne(MAC).getDeviceversion()) && Constants.connect_identify
                && list.findViewHolderForAdapterPosition(0) != null && !list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download_device).isShown());
    }

    /** Pen row stored and linked, version reported and the firmware check answered: the update button shows. */
    MainActivity penTab(StandInPen pen, String version) throws Exception {
        // The pen row is stored before MainActivity is built.
        Pen.insertOrUpdateData(MAC, pen.name, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlueCommand.connect(app, MAC);
        // penReady has reset connect_identify to false, so this waits for the freshly linked pen
        // to be identified and not for a flag left over from an earlier test.
        waitFor(() -> pen.isConnected() && Constants.connect_identify);
        pen.sendVersion(version);
        // The version report starts the firmware check; a non-empty newest-firmware URL in the pen
        // row means the backend's answer has been stored.
        waitFor(() -> !Util.isStringNull(Pen.selectOne(MAC).getNewstFirmwarefileurl()));
        return main;
    }

    ShadowActivity.IntentForResult clickUpdate(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.rc_list);
        // The first row may not be bound yet, and its update button shows only after the check, so
        // both are waited for before the click.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download_device).isShown());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download_device).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The request code is checked here because the same intent is later handed back through
        // receiveResult.
        assertEquals(1, open.requestCode);
        return open;
    }

    /** Extra to the stand-in pen: a Telink pen also offers the OTA service; what the app writes to it is collected. */
    static ByteArrayOutputStream telinkOtaService(StandInPen pen) {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The interceptor the StandInPen installed is read by reflection so the new one can add
        // the OTA service and then pass each connection on to it; the pen's own services still
        // come from that interceptor.
        ShadowBluetoothDevice.BluetoothGattConnectionInterceptor link =
                ReflectionHelpers.getField(shadowOf(pen.device), "bluetoothGattConnectionInterceptor");
        shadowOf(pen.device).setGattConnectionInterceptor(g -> {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912"), 0);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                // Each value the app sets on the OTA characteristic is copied into written before
                // it is stored as usual.
                @Override
                public boolean setValue(byte[] value) {
                    written.write(value, 0, value.length);
                    return super.setValue(value);
                }
            });
            shadowOf(g).addDiscoverableService(service);
            link.onNewGattConnection(g);
        });
        return written;
    }
}
