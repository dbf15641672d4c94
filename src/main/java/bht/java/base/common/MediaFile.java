/*
 * Maps a file name to IMAGE, AUDIO or VIDEO by looking up its lowercased extension in three fixed
 * lists. A null name, or an extension in none of the lists, gives OTHER.
 */
package bht.java.base.common;

import java.util.Arrays;
import java.util.List;

/**
 * The kind of a media file, from its name's extension.
 */
public class MediaFile {
    public static final int IMAGE = 0, AUDIO = 1, VIDEO = 2, OTHER = -1;
    private static final List<String> m_images = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> m_audios = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "3gpp", "flac");
    private static final List<String> m_videos = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "webm", "flv");

    /**
     * 0 image, 1 audio, 2 video, -1 any other file.
     */
    public static int GetType(String sFileName) {
        if (sFileName == null) return OTHER;
        // Lowercasing makes the match ignore case: "A.JPG" gives IMAGE, while "a.txt" falls
        // through all three lists to OTHER.
        String sExt = Bht.FileExt(sFileName).toLowerCase();
        if (m_images.contains(sExt)) return IMAGE;
        if (m_audios.contains(sExt)) return AUDIO;
        if (m_videos.contains(sExt)) return VIDEO;
        return OTHER;
    }
}
