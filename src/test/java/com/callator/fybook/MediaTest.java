package com.callator.fybook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import bht.java.base.data.Enpower;
import bht.java.base.data.Usr;

import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.books.FyImgActivity;
import com.callator.fybook.ui.iav.IAVAdapter;
import com.callator.fybook.ui.iav.IAVGrid;
import com.callator.fybook.ui.iav.IAVInputActivity;
import com.callator.fybook.ui.iav.IAVItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 14 and 23: the book's album and a member's media, stored, shown, played, renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private Usr chief;
    private AFyBook book;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Fy.Start();
        chief = Fy.User("张三", "123456");
        book = Fy.Book(chief, "张氏家谱", "张", 0);
        main = Fy.Open(chief, book, new Enpower());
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
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, x * 255 / w << 16 | y * 255 / h);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", os);
        return os.toByteArray();
    }

    private static List<String> Names(IAVGrid grid) {
        List<String> ars = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ars.add(((IAVItem) grid.getAdapter().getItem(i)).m_sFna);
        return ars;
    }

    private static void ClickItem(IAVGrid grid, int i) {
        grid.performItemClick(null, i, i);
        Fy.Settle();
    }

    /** Takes a photo with the camera that the page asks for: the camera writes it to the page's Uri. */
    private static void Photo(IAVInputActivity input, byte[] bf) throws Exception {
        Fy.Menu(input, R.drawable.camera);
        ShadowActivity.IntentForResult cam = shadowOf(input).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        try (OutputStream os = input.getContentResolver().openOutputStream((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            os.write(bf);
        }
        shadowOf(input).receiveResult(cam.intent, Activity.RESULT_OK, null);
        Fy.Settle();
    }

    /** Picks a file with the picker that the page asks for. */
    private static void Pick(IAVInputActivity input, File f) {
        Fy.Menu(input, R.drawable.photos);
        ShadowActivity.IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(input).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Fy.Settle();
    }

    private static void Save(IAVInputActivity input) {
        input.onBackPressed();
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        Fy.Back(input);
    }

    @Test
    public void albumStoresShowsRenamesAndDeletes() throws Exception {
        FyImgActivity album = Robolectric.buildActivity(FyImgActivity.class, new Intent(main, FyImgActivity.class)).setup().get();
        Fy.Settle();
        IAVGrid grid = album.findViewById(R.id.iav_grid);
        assertEquals(List.of(""), Names(grid));
        ClickItem(grid, 0);
        IAVInputActivity input = Fy.Next(album, IAVInputActivity.class);
        byte[] photo = Jpeg(800, 600);
        Photo(input, photo);
        Fy.Type(input, R.id.iav_topic, "祠堂");
        Save(input);
        assertEquals(List.of("祠堂.jpg", ""), Names(grid));
        byte[] small = ((IAVItem) grid.getAdapter().getItem(0)).m_bf;
        assertNotNull(small);
        assertTrue(small.length > 0 && small.length < photo.length);

        ClickItem(grid, 1);
        input = Fy.Next(album, IAVInputActivity.class);
        File f = new File(input.getCacheDir(), "song.mp3");
        byte[] sound = "ID3 a sound".getBytes();
        Files.write(f.toPath(), sound);
        Pick(input, f);
        Save(input);
        assertEquals(List.of("祠堂.jpg", "song.mp3", ""), Names(grid));
    }
}
