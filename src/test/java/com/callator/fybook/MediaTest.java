/*
 * Robolectric tests drive the media grid (IAVGrid) on two pages: the book's album (FyImgActivity)
 * and a member's info page (MenInfoActivity). Media are added through IAVInputActivity, either
 * with a registered fake camera or with a file picker, and are viewed and stepped through in
 * IAVActivity. Renames and deletes go through dialogs. Each check compares the names the grid
 * shows with the files the server lists through IAV/Dir. The helpers follow one order: act on a
 * page, run Fy.Settle, then read views or answer the dialog that appeared.
 */
package com.callator.fybook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import bht.java.base.common.Bht;
import bht.java.base.common.SmHttpData;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Usr;

import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.books.FyImgActivity;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.iav.AVView;
import com.callator.fybook.ui.men.MenFragment;
import com.callator.fybook.ui.men.MenInfoActivity;
import com.callator.fybook.ui.iav.ClipImageView;
import com.callator.fybook.ui.iav.IAVActivity;
import com.callator.fybook.ui.iav.IAVGrid;
import com.callator.fybook.ui.iav.IAVInputActivity;
import com.callator.fybook.ui.iav.IAVItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 14 and 23: the book's album and a member's media, stored, shown, played, renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Book chief who owns the book and may add, rename and delete; the reader test logs in a
     * second user instead.
     */
    private Usr chief;
    private AFyBook book;
    /**
     * Set in setUp, and replaced in the reader test, so Album() builds its intent from whichever
     * MainActivity is current.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Fy.Start();
        chief = Fy.User("张三", "123456");
        book = Fy.Book(chief, "张氏家谱", "张", 2);
        main = Fy.Open(chief, book, new Enpower());
        // Registers one activity each for the IMAGE_CAPTURE and VIDEO_CAPTURE actions with the
        // default category, so the input page's capture intents resolve in the shadow package
        // manager.
        for (String s : new String[]{"IMAGE", "VIDEO"}) {   // a camera app on the device
            ComponentName cam = new ComponentName("com.example.camera", "com.example.camera." + s);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cam);
            IntentFilter filter = new IntentFilter("android.media.action." + s + "_CAPTURE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cam, filter);
        }
    }

    private static byte[] Jpeg(int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Shift binds looser than the arithmetic, so red is x*255/w and blue is y*255/h; for w=800
        // and x=400, red is 127 (0x7F0000).
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, x * 255 / w << 16 | y * 255 / h);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", os);
        return os.toByteArray();
    }

    private static List<String> Names(IAVGrid grid) {
        List<String> ars = new ArrayList<>();
        // Each entry is the item's m_sFna; an editor's grid ends with an item whose name is "",
        // the cell that opens the input page.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ars.add(((IAVItem) grid.getAdapter().getItem(i)).m_sFna);
        return ars;
    }

    private static void ClickItem(IAVGrid grid, int i) {
        // Passes a null view with the position and id both equal to i, which is enough for the
        // grid's item click listener.
        grid.performItemClick(null, i, i);
        Fy.Settle();
    }

    /**
     * Takes a photo or records a video with the camera that the page asks for: the camera writes
     * it to the page's Uri, and a video recorder hands the Uri back too.
     */
    private static void Capture(IAVInputActivity input, int nMenu, byte[] bf) throws Exception {
        Fy.Menu(input, nMenu);
        // The capture intent must be taken before anything else starts an activity, because it is
        // the next one recorded.
        ShadowActivity.IntentForResult cam = shadowOf(input).getNextStartedActivityForResult();
        // The page names where the camera must write; writing through the content resolver stands
        // in for the camera app.
        Uri uri = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = input.getContentResolver().openOutputStream(uri)) {
            os.write(bf);
        }
        // Only the photo menu gets null data, as an image capture returns nothing; any other menu,
        // e.g. R.drawable.video_camera, gets the Uri in the data.
        shadowOf(input).receiveResult(cam.intent, Activity.RESULT_OK, nMenu == R.drawable.camera ? null : new Intent().setData(uri));
        Fy.Settle();
    }

    /** Picks a file with the picker that the page asks for. */
    private static void Pick(IAVInputActivity input, Uri uri) {
        Fy.Menu(input, R.drawable.photos);
        ShadowActivity.IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
        // The album and member pages both ask for ACTION_GET_CONTENT, not ACTION_PICK.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(input).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Fy.Settle();
    }

    private static void Save(IAVInputActivity input) {
        // Back on an input page with new content raises the save question first; BUTTON_POSITIVE
        // accepts it.
        input.onBackPressed();
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        Fy.Back(input);
    }

    /** A swipe of dx pixels across the view. */
    private static void Swipe(View v, float dx) {
        // All three events share down time t and run from (150,100) horizontally; dx=-200 ends at
        // x=-50 and steps to the next medium, while +200 steps back.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150 + dx, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150 + dx, 100, 0));
        Fy.Settle();
    }

    /** Answers the rename dialog with the title and the button. */
    private static void Rename(String sTitle, int nButton) {
        // Fills every EditText under the dialog's decor view, because the dialog builds its title
        // box in code rather than by id.
        for (View v : ABht.GetAllChildren(Fy.Dialog().getWindow().getDecorView()))
            if (v instanceof EditText) ((EditText) v).setText(sTitle);
        Fy.Answer(nButton);
    }

    private static void LongClickItem(IAVGrid grid, int i) {
        // Calls the listener directly with a null view, so no child of the grid needs to be laid
        // out.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
    }

    private List<String> Stored(int nlb, long nid) throws Exception {
        // LB 1 with ID -1 lists the album; LB 0 with a member's ID lists that member's media.
        JSONObject ret = Fy.Call("IAV/Dir", Fy.Js("LB", nlb, "BookPath", book.BookPath(), "ID", nid));
        // Uses the whole reply as the failure message, so a refused request shows its Msg.
        assertEquals(ret.toString(), 1, ret.getInt("Ret"));
        return Bht.JsonToStringArray(ret.getJSONArray("Files"));
    }

    private FyImgActivity Album() {
        // setup() runs create, start and resume, so the grid is filled before the first read.
        FyImgActivity album = Robolectric.buildActivity(FyImgActivity.class, new Intent(main, FyImgActivity.class)).setup().get();
        Fy.Settle();
        return album;
    }

    /** Job 14: the album stores a photo and a sound, shows, plays, renames and deletes them. */
    @Test
    public void albumStoresShowsPlaysRenamesAndDeletes() throws Exception {
        FyImgActivity album = Album();
        IAVGrid grid = album.findViewById(R.id.iav_grid);
        // An empty album shows only the add cell.
        assertEquals(List.of(""), Names(grid));
        ClickItem(grid, 0);
        IAVInputActivity input = Fy.Next(album, IAVInputActivity.class);
        byte[] photo = Jpeg(800, 600);
        Capture(input, R.drawable.camera, photo);
        // The topic becomes the file's base name: 祠堂 is stored as 祠堂.jpg.
        Fy.Type(input, R.id.iav_topic, "祠堂");
        Save(input);
        ClickItem(grid, 1);
        input = Fy.Next(album, IAVInputActivity.class);
        File f = new File(input.getCacheDir(), "song.mp3");
        byte[] sound = "ID3 a sound".getBytes();
        Files.write(f.toPath(), sound);
        Pick(input, Uri.fromFile(f));
        Save(input);
        // A picked file keeps its own name, and each new medium goes before the add cell.
        assertEquals(List.of("祠堂.jpg", "song.mp3", ""), Names(grid));
        byte[] small = ((IAVItem) grid.getAdapter().getItem(0)).m_bf;
        assertTrue(small.length > 0 && small.length < photo.length);   // the small form
        assertEquals(List.of("祠堂.jpg", "song.mp3"), Stored(1, -1));

        ClickItem(grid, 0);
        IAVActivity view = Fy.Next(album, IAVActivity.class);
        ClipImageView img = view.findViewById(R.id.iav_image);
        AVView av = view.findViewById(R.id.iav_video);
        Fy.Shown(img);
        Swipe(img, -200);   // to the next
        assertEquals(View.VISIBLE, av.getVisibility());
        assertEquals("song.mp3", av.m_sFna);
        av.performClick();
        Fy.Settle();
        // The player's path holds exactly the picked bytes, so playback reads the stored copy.
        assertArrayEquals(sound, Files.readAllBytes(new File(shadowOf(av).getVideoPath()).toPath()));
        assertEquals(ShadowVideoView.START, shadowOf(av).getCurrentVideoState());
        // Drawing clears the view's dirty flag, so isDirty afterwards proves the completion
        // handler invalidated the view.
        av.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(av).getOnCompletionListener().onCompletion(null);
        assertTrue(av.isDirty());   // drawn again: the waiting icon
        av.performLongClick();
        // A rename changes only the base name; the .mp3 extension stays.
        Rename("山歌", DialogInterface.BUTTON_POSITIVE);
        view.onBackPressed();
        Fy.Back(view);
        assertEquals(List.of("祠堂.jpg", "山歌.mp3", ""), Names(grid));

        // The album's long-press dialog holds the rename box; its negative button removes the item
        // instead.
        LongClickItem(grid, 0);
        Fy.Answer(DialogInterface.BUTTON_NEGATIVE);   // 移除
        assertEquals(List.of("山歌.mp3", ""), Names(grid));
        assertEquals(List.of("山歌.mp3"), Stored(1, -1));
    }

    /** Job 23: a member's media, in the grid of the member's info, kept apart from the album. */
    @Test
    public void memberGridStoresShowsRenamesAndDeletes() throws Exception {
        // Father -1 makes the member a root, so it is row 0 of the member list.
        FyMen men = Fy.Men(book, -1, "张大山");
        MenFragment list = Fy.Tab(main, R.id.men_position, MenFragment.class);
        ((ListView) list.getView().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        Fy.Settle();
        MenInfoActivity info = Fy.Next(main, MenInfoActivity.class);
        Fy.Click(info, R.id.men_download_img);
        IAVGrid grid = info.m_grid;

        ClickItem(grid, 0);
        IAVInputActivity input = Fy.Next(info, IAVInputActivity.class);
        File f = new File(input.getCacheDir(), "IMG_0001");   // a gallery's content Uri has no extension
        Files.write(f.toPath(), Jpeg(64, 48));
        // The name IMG_0001 has no extension, yet the grid shows IMG_0001.jpg, so the extension
        // comes from the picked content.
        Pick(input, FileProvider.getUriForFile(input, "com.callator.fybook.fileprovider", f));
        Save(input);
        ClickItem(grid, 1);
        input = Fy.Next(info, IAVInputActivity.class);
        byte[] video = "ftyp a video".getBytes();
        Capture(input, R.drawable.video_camera, video);
        Fy.Type(input, R.id.iav_topic, "寿宴");
        Save(input);
        assertEquals(List.of("IMG_0001.jpg", "寿宴.mp4", ""), Names(grid));
        assertEquals(List.of("IMG_0001.jpg", "寿宴.mp4"), Stored(0, men.GetLong(FyMen.ID)));
        // The album of the same book stays empty: member media are stored under the member's ID.
        assertEquals(List.of(), Stored(1, -1));

        LongClickItem(grid, 1);
        // In the member grid a long press opens the same rename dialog; positive renames 寿宴.mp4 to
        // 祝寿.mp4.
        Rename("祝寿", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("IMG_0001.jpg", "祝寿.mp4", ""), Names(grid));
        ClickItem(grid, 1);
        IAVActivity view = Fy.Next(info, IAVActivity.class);
        AVView av = view.findViewById(R.id.iav_video);
        // The viewer opens on the clicked item, the video, and plays the captured bytes.
        assertArrayEquals(video, Files.readAllBytes(new File(shadowOf(av).getVideoPath()).toPath()));
        av.performLongClick();
        Fy.Answer(DialogInterface.BUTTON_NEGATIVE);   // 移除: on to the image
        ClipImageView img = view.findViewById(R.id.iav_image);
        Fy.Shown(img);
        img.performLongClick();
        Fy.Answer(DialogInterface.BUTTON_NEGATIVE);   // the last one: the viewer closes
        // Deleting the only medium left finishes the viewer rather than showing an empty page.
        assertTrue(view.isFinishing());
        Fy.Back(view);
        assertEquals(List.of(""), Names(grid));
        // The member's server folder is empty too.
        assertEquals(List.of(), Stored(0, men.GetLong(FyMen.ID)));
    }

    /** Saves a file straight on the stand-in, as IAVInputActivity sends it. */
    private void Put(String sFna, byte[] bf) throws Exception {
        // Posts the JSON header with the file's bytes packed by SmHttpData to the album (LB 1, ID
        // -1), bypassing the input page.
        byte[] ret = ABht.GetHttpBytes(SysVar.HttpUrl() + "IAV/SaveFile",
                SmHttpData.GetBytes(Fy.Js("LB", 1, "BookPath", book.BookPath(), "ID", -1, "Fna", sFna), new byte[][]{bf}));
        assertEquals(1, Bht.JsonObj(new String(ret, StandardCharsets.UTF_8)).getInt("Ret"));
    }

    /** Empty titles, an unchanged name and a file type that MediaFile does not know. */
    @Test
    public void titlesNamesAndTypesAreChecked() throws Exception {
        Put("门楼.jpg", Jpeg(64, 48));
        // Writes straight into the book's image folder, so the server lists the file while the
        // grid filters it out.
        Files.write(new File(FyBook.ImgPath(book.BookPath()), "readme.txt").toPath(), "x".getBytes());
        FyImgActivity album = Album();
        IAVGrid grid = album.findViewById(R.id.iav_grid);
        assertEquals(List.of("门楼.jpg", ""), Names(grid));   // readme.txt is no medium

        ClickItem(grid, 1);
        IAVInputActivity input = Fy.Next(album, IAVInputActivity.class);
        File f = new File(input.getCacheDir(), "notes.txt");
        Files.write(f.toPath(), "notes".getBytes());
        Pick(input, Uri.fromFile(f));
        // After the save is accepted, the page refuses a type it cannot store and names the file
        // in the message.
        input.onBackPressed();
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("不能保存此类文件：notes.txt", Fy.DialogText());
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        // A title of one space counts as empty: back asks for a title, and the page stays open.
        Fy.Type(input, R.id.iav_topic, " ");
        input.onBackPressed();
        assertEquals("请录入资料的标题", Fy.DialogText());
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(input.isFinishing());
        Fy.Type(input, R.id.iav_topic, "笔记");
        input.onBackPressed();
        Fy.Answer(DialogInterface.BUTTON_NEGATIVE);   // 不: leave unsaved
        Fy.Back(input);
        assertEquals(List.of("门楼.jpg", ""), Names(grid));
        // Sorted so the check does not depend on the order in which the server lists files; only
        // the direct write and the Put are stored.
        assertEquals(List.of("readme.txt", "门楼.jpg"), Stored(1, -1).stream().sorted().collect(Collectors.toList()));

        LongClickItem(grid, 0);
        // A title of spaces is refused before any request.
        Rename(" ", DialogInterface.BUTTON_POSITIVE);
        assertEquals("资料标题不能为空", Fy.DialogText());
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        // gone behind the app's back: a request about it is refused
        Fy.Call("IAV/Update", Fy.Js("LB", 1, "BookPath", book.BookPath(), "ID", -1, "Fna", "门楼.jpg", "NewFna", ""));
        LongClickItem(grid, 0);
        Rename("门楼", DialogInterface.BUTTON_POSITIVE);
        // A title equal to the current base name sends no request, so no dialog follows.
        assertNull(ShadowDialog.getLatestDialog());   // unchanged: no request
        LongClickItem(grid, 0);
        Rename("大门", DialogInterface.BUTTON_POSITIVE);
        // The server refuses to rename a file it no longer has, and the grid keeps its stale name.
        assertEquals("资料不存在：门楼.jpg", Fy.DialogText());
        assertEquals(List.of("门楼.jpg", ""), Names(grid));
    }

    /** A reader views the album but adds, renames and deletes nothing; steps stop at both ends. */
    @Test
    public void readerViewsOnlyAndStepsStopAtTheEnds() throws Exception {
        Put("门楼.jpg", Jpeg(64, 48));
        Put("山歌.mp3", "ID3".getBytes());
        // An empty Enpower for another user still opens the book for reading.
        main = Fy.Open(Fy.User("李四", "123456"), book, new Enpower());   // anyone reads the book
        FyImgActivity album = Album();
        IAVGrid grid = album.findViewById(R.id.iav_grid);
        assertEquals(List.of("门楼.jpg", "山歌.mp3"), Names(grid));   // no place to add one
        // Clears earlier dialogs so the null check below covers both the grid's and the image's
        // long presses.
        ShadowDialog.reset();
        LongClickItem(grid, 0);
        ClickItem(grid, 0);
        IAVActivity view = Fy.Next(album, IAVActivity.class);
        ClipImageView img = view.findViewById(R.id.iav_image);
        AVView av = view.findViewById(R.id.iav_video);
        Fy.Shown(img);
        img.performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        // At the first item, a swipe back leaves the image shown.
        Swipe(img, 200);   // before the first
        assertEquals(View.VISIBLE, img.getVisibility());
        Swipe(img, -200);
        assertEquals("山歌.mp3", av.m_sFna);
        // At the last item, a swipe forward leaves the sound in place; the swipe back then returns
        // to the image.
        Swipe(av, -200);   // past the last
        assertEquals("山歌.mp3", av.m_sFna);
        Swipe(av, 200);
        assertEquals(View.VISIBLE, img.getVisibility());
    }
}
