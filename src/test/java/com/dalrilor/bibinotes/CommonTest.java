/*
 * Runs the shared helper classes under Robolectric on a fixed 360x640dp xhdpi screen, so the
 * screen width in the sizing checks is the same on every run. It covers Util's lenient number and
 * JSON readers, a ListDataSave round trip, fitting a page into the screen, CheckUtil's pen-name
 * and OTA UUID checks, FileUtil's file and folder creation, and the answers the two dialog classes
 * give through their callbacks. Each test builds its own inputs from the application context and
 * depends on no other test.
 */
package com.dalrilor.bibinotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrilor.bibinotes.common.CheckUtil;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.DialogEditBox;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.ListDataSave;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.model.Mark;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The rules of the common classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommonTest {

    @Test
    public void readersTakeEveryShapeCallersPass() {
        // The object holds a number, a numeric string, a float string, a nested object and an
        // explicit null, so each reader is tried on every JSON shape it may be handed.
        com.google.gson.JsonObject json = JsonParser.parseString("{\"n\":12,\"s\":\"7\",\"f\":\"215.9\",\"o\":{\"a\":1},\"z\":null}").getAsJsonObject();
        // Each form of twelve must read as 12: padded text is trimmed, 12.9f is cut down rather
        // than rounded, and a JSON primitive counts whether it holds a number or text.
        // String.valueOf in the message names the shape that failed.
        for (Object twelve : new Object[]{"12", " 12 ", 12, 12L, 12.9f, new JsonPrimitive(12), new JsonPrimitive("12")}) {
            assertEquals(String.valueOf(twelve), 12, Util.getIntByStr(twelve));
        }
        // Null, empty and non-numeric text, JsonNull, an absent member (json.get gives null) and a
        // member set to null all fall back to 0 instead of throwing.
        for (Object zero : new Object[]{null, "", "abc", JsonNull.INSTANCE, json.get("missing"), json.get("z")}) {
            assertEquals(0, Util.getIntByStr(zero));
        }
        // This value is larger than Integer.MAX_VALUE, so getLongByStr must parse it as a long and
        // not pass it through an int.
        assertEquals(3739379672L, Util.getLongByStr("3739379672"));
        assertEquals(215.9f, Util.getFloatByStr("215.9"), 0.0001f);
        assertEquals(7, Util.getJsonToInt(json.get("s")));
        assertEquals(12, Util.getJsonToInt(json.get("n")));
        assertEquals(215.9f, Util.getJsonToFloat(json.get("f")), 0.0001f);
        assertEquals("7", Util.getJsonToStr(json.get("s")));
        // A string member comes back without its quotes, but an object member comes back as its
        // compact JSON text.
        assertEquals("{\"a\":1}", Util.getJsonToStr(json.get("o")));
        assertEquals("[1]", Util.getStrbyobj(JsonParser.parseString("[1]").getAsJsonArray()));
        assertEquals("", Util.getStrbyobj(null));
        assertEquals("64", Util.getStrbyobj(64L));
        // Null, blank text, the literal word null and a JSON null all count as empty, while "0" is
        // a real value.
        assertTrue(Util.isStringNull(null) && Util.isStringNull(" ") && Util.isStringNull("null") && Util.isStringNull(json.get("z")));
        assertFalse(Util.isStringNull("0"));
    }

    @Test
    public void savedListGivesBackElementsOfItsClass() {
        // Passing the class token makes getDataList give back real Mark objects, so the getter on
        // element 0 works after the round trip.
        ListDataSave lists = new ListDataSave(RuntimeEnvironment.getApplication(), "lists");
        Mark mark = new Mark();
        mark.setCreatetime("2026-12-18");
        lists.setDataList("marks", List.of(mark));
        assertEquals("2026-12-18", lists.getDataList("marks", Mark.class).get(0).getCreatetime());
    }

    @Test
    public void pageFitsScreenKeepingItsShape() {
        Context context = RuntimeEnvironment.getApplication();
        // With only the paper size given, the page takes the full screen width, and its height
        // keeps the 210:297 ratio, that is width * 297 / 210.
        float[] a4 = Util.getC_width(context, 210, 297);
        assertEquals(Util.getScreenWidth(context), a4[0], 0.01f);
        assertEquals(Util.getScreenWidth(context) * 297f / 210f, a4[1], 0.01f);
        // A landscape 297x210 page in a 1000x500 area is limited by height: the height is 500 and
        // the width is 297 * 500 / 210, about 707, which fits under 1000.
        float[] landscape = Util.getC_width(context, 297, 210, 1000, 500);
        assertEquals(500f, landscape[1], 0f);
        assertEquals(297f * 500 / 210, landscape[0], 0.01f);
    }

    @Test
    public void penNamesAndOtaUuids() {
        // The accepted names have different prefixes and include the firmware-update names. The
        // rejected ones include null, empty text, an unrelated name and the bare prefix "B2".
        for (String name : new String[]{"B2-1234", "BBB5x", "BP311", "BP811-2", "UBTPen", "HE01", "Pen9", "B2DFU", "DfuTarg"}) {
            assertTrue(name, CheckUtil.checkBlename(name));
        }
        for (String name : new String[]{null, "", "Mouse", "B2"}) {
            assertFalse(String.valueOf(name), CheckUtil.checkBlename(name));
        }
        // Two UUIDs that differ only in their last group are accepted as OTA UUIDs, and an
        // unrelated UUID is rejected.
        assertTrue(CheckUtil.isOtaUUid(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912")));
        assertTrue(CheckUtil.isOtaUUid(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12")));
        assertFalse(CheckUtil.isOtaUUid(UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")));
    }

    @Test
    public void filesAndNotebookFolders() {
        Context context = RuntimeEnvironment.getApplication();
        // getSdcardpath works with a null context. createFile makes the missing x/y folders,
        // returns true the first time and false once the file exists.
        String path = FileUtil.getSdcardpath(null) + "/x/y/new.txt";
        assertTrue(FileUtil.createFile(path));
        assertFalse(FileUtil.createFile(path));
        // Asking for a notebook's page path also creates its img and data subfolders.
        String page = FileUtil.getpagepath(context, "note1");
        assertTrue(new File(page, "img").isDirectory() && new File(page, "data").isDirectory());
    }

    @Test
    public void dialogsAnswerThroughTheirCallbacks() {
        // The dialogs need a real, set-up activity as their window host.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> answers = new ArrayList<>();
        // Only the two-argument callback records answers, each one as "type:value", so the list
        // shows both the kind of answer and the text.
        CommonInterface callback = new CommonInterface() {
            @Override public void callback(Object obj) { }
            @Override public void callback(int type, Object obj) { answers.add(type + ":" + obj); }
        };
        Dialog box = DialogEditBox.showDialog(activity, "请输入笔名", "笔名", "pen", callback);
        ((EditText) box.findViewById(R.id.dialog_editbox_edit)).setText(" new name ");
        box.findViewById(R.id.dialog_editbox_ok).performClick();
        // Cancel answers type 0 with empty text. The second dialog's own title and hint do not
        // change that.
        box = DialogEditBox.showDialog(activity, "", "手机号:", "", callback);
        box.findViewById(R.id.dialog_editbox_cancel).performClick();
        // The dismiss may be posted to the main looper, so the looper is idled before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1:new name, 0:]", answers.toString());
        assertFalse(box.isShowing());

        // The positive listener only records, while the negative one also dismisses, so the checks
        // below can tell whether DialogCommon closes the dialog by itself.
        DialogCommon.Builder builder = new DialogCommon.Builder(activity).setTitle("t").setMessage("m")
                .setPositiveButton("ok", (d, w) -> answers.add(w))
                .setNegativeButton("no", (d, w) -> { answers.add(w); d.dismiss(); });
        Dialog common = builder.create();
        common.show();
        // With only a title and a message set, the middle area is hidden.
        assertEquals(View.GONE, common.findViewById(R.id.dialog_common_middle).getVisibility());
        // Changing the title through the builder after create() updates the dialog that is already
        // showing.
        builder.setTitleText("t2");
        assertEquals("t2", ((TextView) common.findViewById(R.id.dialog_common_title)).getText().toString());
        common.findViewById(R.id.dialog_common_positive).performClick();
        // The dialog is still showing after the positive click, so only a listener's own dismiss
        // closes it.
        assertTrue(common.isShowing());
        common.findViewById(R.id.dialog_common_negative).performClick();
        assertFalse(common.isShowing());
        // Entries 0 and 1 are the edit-box answers. Entries 2 and 3 must be the button codes
        // passed to the listeners, in click order.
        assertEquals(List.of(Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE), answers.subList(2, 4));
    }
}
