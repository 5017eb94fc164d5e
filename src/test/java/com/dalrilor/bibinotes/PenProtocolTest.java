/*
 * Feeds hand-built byte arrays straight into the app's pen decoders and checks what comes out.
 * RealtimeManager handles five-byte live records, RealtimeManagerv2 six-byte records, BatchManager
 * offline packages split into frames, and BlueCommand a status report. Every reply a manager sends
 * back to the pen is caught by the reply callback into replies, in order. The decoders keep state
 * between calls (current page, stroke, last acknowledgement), so records within a test have to be
 * fed in the order given. Saved points are read back through PenJobsTest.points.
 */
package com.dalrilor.bibinotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;

import com.dalrilor.bibinotes.blemanager.BatchManager;
import com.dalrilor.bibinotes.blemanager.BijiManager;
import com.dalrilor.bibinotes.blemanager.RealtimeManager;
import com.dalrilor.bibinotes.blemanager.RealtimeManagerv2;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.BlueToothAction;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.iface.Callback;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.PointData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The record and frame rules the pen jobs rest on, fed straight to the app's own decoders (bytes from pen-protocol.md). */
@RunWith(RobolectricTestRunner.class)
public class PenProtocolTest {
    Application app;
    final List<byte[]> replies = new ArrayList<>();
    final Callback reply = o -> replies.add((byte[]) o);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Constants and BijiManager hold static state that outlives a test. The debug flag, the
        // rest counters and the current notebook and page are therefore reset before each one.
        Constants.isdebug = false;
        Constants.data_rest = 0;
        Constants.data_rest_get = 0;
        BijiManager.setCurrent_biji(null);
        BijiManager.setCurrent_bijipage(null);
    }

    @Test
    public void fiveByteRecordsGivePointsStrokesAndPages() {
        RealtimeManager m = new RealtimeManager(app, reply);
        byte[] b = hex("05 01 00 00 00 1D 00 00 00 00 80 A1 0F A0 0F 80 C9 0F AA 0F 1E 00 00 00 00 80 C9 0F AA 0F"
                + " 06 02 00 00 00 80 C9 0F AA 0F 1D 01 00 00 00 80 C9 0F AA 0F 1C 19 03 00 00");
        // The decoder is called at offsets 0, 5, 10 and so on, one five-byte record each. The page
        // records at 0 and 5 are not checked; they set the page the following points take.
        m.PointDataDecoder(b, 0);
        m.PointDataDecoder(b, 5);
        PointData first = m.PointDataDecoder(b, 10), second = m.PointDataDecoder(b, 15);
        assertEquals(Arrays.asList(1000, 2000, 0x80, 5, 1L), Arrays.asList(first.getX(), first.getY(), first.getPress(), first.getPaper_type(), first.getPage_no()));
        assertTrue(first.isStroke_start());
        assertEquals(Arrays.asList(1010, 2005), Arrays.asList(second.getX(), second.getY()));
        assertFalse(second.isStroke_start());
        assertTrue(m.PointDataDecoder(b, 20).isStroke_end());
        assertTrue("same counter after a pen up starts a new stroke", m.PointDataDecoder(b, 25).isStroke_start());
        m.PointDataDecoder(b, 30);
        PointData newPage = m.PointDataDecoder(b, 35);
        assertEquals(Arrays.asList(6, 2L), Arrays.asList(newPage.getPaper_type(), newPage.getPage_no()));
        assertTrue("a page change starts a new stroke", newPage.isStroke_start());
        m.PointDataDecoder(b, 40);
        PointData high = m.PointDataDecoder(b, 45);
        // The high-page record at 40 adds 1 << 32 to page 2, giving 4294967298.
        assertEquals((1L << 32) | 2, high.getPage_no());
        assertTrue(high.isStroke_start());
        PointData rate = m.PointDataDecoder(b, 50);
        assertTrue(rate.isStroke_end());
        assertEquals(3.25f, rate.getDecoderate(), 0.001f);
    }

    @Test
    public void sixByteRecordsGiveWidePointsAndVirtualFlag() {
        RealtimeManagerv2 m = new RealtimeManagerv2(app, reply);
        byte[] b = hex("05 01 00 00 00 00 A0 C1 45 84 FC A3 A0 C1 45 84 FC A1 00 07 00 00 00 01");
        m.PointDataDecoder(b, 0);
        // Six-byte records are read at offsets 0, 6, 12 and 18. The point at 6 has pressure 0x1A0
        // (416) and coordinates 70000 and 90000, beyond what 16 bits can hold.
        PointData p = m.PointDataDecoder(b, 6);
        assertEquals(Arrays.asList(0x1A0, 70000, 90000, 5, 1L), Arrays.asList(p.getPress(), p.getX(), p.getY(), p.getPaper_type(), p.getPage_no()));
        assertTrue(p.isStroke_start());
        assertTrue(p.isIsvirtual());
        PointData q = m.PointDataDecoder(b, 12);
        assertFalse(q.isStroke_start());
        assertFalse(q.isIsvirtual());
        PointData board = m.PointDataDecoder(b, 18);
        assertEquals("pressure 256 is a paper type, not a point", Arrays.asList(256, 7L), Arrays.asList(board.getPaper_type(), board.getPage_no()));
    }

    @Test
    public void bigBoardPointsInFiveByteRecordsAreSaved() throws Exception {
        Bijilist.initData();
        RealtimeManager m = new RealtimeManager(app, reply);
        // Each Receive call takes a whole notification: two leading bytes, then two five-byte
        // records. This page record selects paper 26, page 1.
        m.Receive(hex("00 01 1A 01 00 00 00 1D 00 00 00 00"));
        m.Receive(hex("00 01 80 A1 0F E8 03 85 A5 0F F0 03")); // (1000, 2000), (1001, 2016): y in steps of 16
        assertEquals(Arrays.asList(new Point(1000, 2000), new Point(1001, 2016)), PenJobsTest.points(BijiPage.selectOneBypageno(1, 26), 2));
    }

    @Test
    public void pageChangeIsAcknowledgedWithItsRecords() throws Exception {
        RealtimeManager m = new RealtimeManager(app, reply);
        byte[] page1 = hex("00 01 05 01 00 00 00 1D 00 00 00 00");
        m.Receive(page1);
        m.Receive(page1);
        m.Receive(hex("00 01 05 02 00 00 00 1D 00 00 00 00"));
        assertEquals("a repeat within 500 ms is not acknowledged again", 2, replies.size());
        // The acknowledgement is 00 0E followed by the same ten record bytes the notification
        // carried.
        assertArrayEquals(hex("00 0E 05 01 00 00 00 1D 00 00 00 00"), replies.get(0));
        assertArrayEquals(hex("00 0E 05 02 00 00 00 1D 00 00 00 00"), replies.get(1));
    }

    @Test
    public void packageInTwoFramesIsAcknowledgedAndSavedOnce() throws Exception {
        Bijilist.initData();
        BatchManager m = new BatchManager(app, reply);
        byte[] pkg = hex("05 01 00 00 00 1B 00 F1 53 65 80 A1 0F A0 0F 80 C9 0F AA 0F 1E 00 00 00 00");
        // The 25-byte package holds five records. Each frame adds a four-byte header whose third
        // byte goes 00, then 01. Frame one carries bytes 0 to 15 and frame two bytes 16 to 24, so
        // the record at 15 to 19 is split and can only be decoded once both frames have arrived.
        byte[] frame1 = concat(hex("01 07 01 02"), Arrays.copyOfRange(pkg, 16, 25));
        m.Receive(concat(hex("01 07 00 02"), Arrays.copyOfRange(pkg, 0, 16)));
        m.Receive(frame1);
        assertArrayEquals(hex("01 07 01 00 00 00"), replies.get(0));
        assertArrayEquals(hex("01 07 03 00 00 00"), replies.get(1));
        BijiPage page = BijiPage.selectOneBypageno(1, 5);
        assertEquals("marked for redraw", 1, page.isIsupdate());
        byte[] data = Files.readAllBytes(new File(page.getFileurl()).toPath());
        // The file ends with two five-byte point entries, separated by one byte the test does not
        // check.
        assertArrayEquals(hex("80 03 E8 07 D0"), Arrays.copyOfRange(data, data.length - 11, data.length - 6));
        assertArrayEquals(hex("80 03 F2 07 D5"), Arrays.copyOfRange(data, data.length - 5, data.length));
        m.Receive(frame1);
        assertEquals("a resent frame is acknowledged again", 3, replies.size());
        assertEquals("but the package is not saved twice", data.length, new File(page.getFileurl()).length());
    }

    @Test
    public void accelerometerReportKeepsAllFourValues() {
        // The MAC and pen name are passed along with the report. The decoded values go out as the
        // last broadcast sent, with action ACTION_ACCELEROMETER_DATA.
        BlueCommand.getNostatusData(app, hex("00 1D 64 00 9C FF E8 03 05 00"), "C0:11:22:33:44:55", "B2-0001");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent acc = sent.get(sent.size() - 1);
        assertEquals(BlueToothAction.ACTION_ACCELEROMETER_DATA, acc.getAction());
        assertEquals(Arrays.asList(6f, -6f, 60f, 5), Arrays.asList(acc.getFloatExtra("acc_x", 0), acc.getFloatExtra("acc_y", 0),
                acc.getFloatExtra("acc_z", 0), acc.getIntExtra("tilt", 0)));
    }

    static byte[] hex(String s) {
        // trim keeps leading whitespace from producing an empty first token, which parseInt would
        // reject. Each token is parsed as base 16 and narrowed to a byte, so FF becomes -1.
        String[] parts = s.trim().split("\\s+");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = (byte) Integer.parseInt(parts[i], 16);
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads the copy of a with zeros to the combined length, and arraycopy then fills
        // that tail with b.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
