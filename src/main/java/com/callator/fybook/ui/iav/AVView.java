/*
 * Plays one media file with a standard MediaController and draws over it when the file is not a
 * playing video. When playback is not running, it draws a centred audio or video icon with the
 * file title, and a tap on that icon counts as a click. While audio plays, an endless
 * ObjectAnimator drives the "AudioPlay" property, whose setter invalidates the view, so onDraw
 * repaints random bars every frame. Horizontal swipes over 30 px go to an OnDragListener, and
 * presses held over 1000 ms become long clicks. m_sFna holds the file whose icon and title are
 * drawn; while it is empty, onDraw draws nothing extra and start() skips the animator.
 */
package com.callator.fybook.ui.iav;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;

import bht.java.base.common.Bht;
import bht.java.base.common.MediaFile;

import com.callator.fybook.R;

import java.util.Calendar;
import java.util.Random;

public class AVView extends VideoView {
    private MediaController m_ctrl = null;
    public String m_sFna = "";

    public AVView(Context context) {
        super(context);
        Init(context);
    }

    public AVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public AVView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AVView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Init(context);
    }


    private void Init(Context context) {
        // m_ctrl is kept so SetWaiting can hide the controller and start() can show it again.
        setMediaController(m_ctrl = new MediaController(context));

        // VideoView is a SurfaceView, which by default skips onDraw, so without this the icon,
        // bars and title would never be painted.
        setWillNotDraw(false);

        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the repaint loop and asks for one more draw, so onDraw falls back to the
                // waiting icon once playback finishes.
                if (AudioPlayAnimator != null) AudioPlayAnimator.pause();
                invalidate();
            }
        });
    }

    /**
     * Bounds of the icon from the last DrawWaiting, used as the tap target; it stays null until
     * the waiting screen has been drawn once.
     */
    private RectF m_paly = null;

    /**
     * On ACTION_DOWN this holds the press time; on ACTION_UP it is turned into the press duration
     * in milliseconds.
     */
    long lDown;
    float startX, endX;

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//点击按下的时候
            lDown = Calendar.getInstance().getTimeInMillis();
            // Claiming a down on the icon while stopped makes sure the matching up reaches this
            // method, where it becomes a click.
            if (!this.isPlaying() && m_paly != null && m_paly.contains(event.getX(), event.getY()))
                return true;

            int screenH = getHeight();
            startX = event.getX();//相对于控件的触摸位置，即本身控件的触摸位置
            //绝对位置：getRawX()的位置,哪怕屏幕下滑，这个绝对值也只会继续增多
            if (event.getY() < screenH * 3 / 4) {//只在屏幕上3/4的区域进行手势判断，下1/4交给父类处理
                return true;
            }
            return super.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            lDown = Calendar.getInstance().getTimeInMillis() - lDown;

            if (!this.isPlaying() && m_paly != null && m_paly.contains(event.getX(), event.getY())) {
                this.performClick();
                return true;
            }

            endX = event.getX();
            // The 30 px threshold applies in either direction. For example, a start at 200 and an
            // end at 150 gives 50, which is reported as TO_LEFT. Vertical motion is never checked.
            if (startX - endX > 30 || endX - startX > 30) {//滑动超过一定距离判定为手势
                if (m_OnDragListener == null) {
                    return super.onTouchEvent(event);
                }

                // When the listener returns false, the release falls through to VideoView's own
                // handling.
                boolean b = m_OnDragListener.onDrag(startX - endX > 30 ? TO_LEFT : TO_RIGHT);
                if (!b) return super.onTouchEvent(event);
            } else if (lDown > 1000) {
                this.performLongClick();
            }
        }
        // Moves, cancels and handled ups are all consumed here.
        return true;
    }
    //上下左右
    public static final int TO_LEFT = 0x0001;
    /**
     * The values are single bits so that listeners test them with &; this class only ever sends
     * TO_LEFT or TO_RIGHT.
     */
    public static final int TO_TOP = 0x0002;
    public static final int TO_RIGHT = 0x0004;
    public static final int TO_BOTTOM = 0x0008;
    /**
     * 手势监听
     */
    private OnDragListener m_OnDragListener;

    public interface OnDragListener {
        boolean onDrag(int direction);//true 事件被消耗，false,事件继续被父组件消耗
    }
    /**
     * 绑定手势
     * @param onDragListener
     */
    public void setOnDragListener(OnDragListener onDragListener) {
        m_OnDragListener = onDragListener;
    }


    public void SetWaiting(String sFna) {
        m_sFna = sFna;
        // Stops any current playback, so isPlaying() becomes false and onDraw switches to the
        // waiting icon for sFna.
        this.stopPlayback();
        this.setVisibility(GONE);
        this.setVisibility(VISIBLE);

        invalidate();
        // The controller stays hidden until start() makes it visible again.
        m_ctrl.setVisibility(INVISIBLE);


    }



    private void DrawWaiting(Canvas canvas) {
        // Files that MediaFile reports as AUDIO get the audio icon; every other type gets the
        // video icon.
        int sid=(MediaFile.GetType(m_sFna) == MediaFile.AUDIO)?R.drawable.file_white_audio:R.drawable.file_white_video;//1: 音频
        Bitmap bmp = BitmapFactory.decodeResource(this.getContext().getResources(), sid);
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        int w = this.getWidth();
        int h = this.getHeight();

        // The bitmap is centred at its natural size. For example, a 200x200 icon in a 1080x1920
        // view gives (440, 860, 640, 1060). The same rect becomes the tap area used in
        // onTouchEvent.
        m_paly = new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
        Paint paint = new Paint();
        canvas.drawBitmap(bmp, null, m_paly, paint);

        paint.setColor(Color.WHITE);//设置画笔颜色
        paint.setTextSize(50);//设置绘制文字的字体大小
        paint.setTextAlign(Paint.Align.CENTER);
        // The title is centred horizontally, 100 px below the icon's bottom edge.
        canvas.drawText(Bht.FileTitle(m_sFna), w/2, (h + bh) / 2+100, paint);//绘制文本
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_sFna.isEmpty()) return;

        // A playing video draws nothing extra because its frames appear on the surface; a playing
        // audio file gets the bar display.
        if (isPlaying()) {
            if (MediaFile.GetType(m_sFna) == MediaFile.AUDIO) {
                DrawAudioPlay(canvas);
            }
        } else {

            DrawWaiting(canvas);
        }


    }

    /**
     * The value itself is never read while drawing. ObjectAnimator finds getAudioPlay and
     * setAudioPlay through the property name "AudioPlay", so renaming them breaks the animation.
     */
    private float AudioPlay;//用来控制播放音频的时候不断刷新页面
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private ObjectAnimator AudioPlayAnimator;

    public float getAudioPlay() {
        return AudioPlay;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void setAudioPlay(float AudioPlay) {
        this.AudioPlay = AudioPlay;
        invalidate();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setVideoPath(String path) {

        // Pauses any loop left from the previous file before it may be replaced.
        if (AudioPlayAnimator != null) AudioPlayAnimator.pause();

        // The name is only taken from path when none is set, so callers that play a copied file
        // set m_sFna themselves.
        if (m_sFna.isEmpty()) m_sFna = path;
        if (MediaFile.GetType(path) == MediaFile.AUDIO) {//音频的话需要跑页面
            try {
                // Counts 0 to 100 over 2000 ms, restarting forever at linear speed; each frame
                // calls setAudioPlay and repaints. For a non-audio path, the older animator is
                // kept in its paused state.
                AudioPlayAnimator = ObjectAnimator.ofFloat(this, "AudioPlay", 0.0f, 100.0f);
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
            AudioPlayAnimator.setDuration(2000);//这个表示一共延时多久
            AudioPlayAnimator.setRepeatMode(ValueAnimator.RESTART);
            AudioPlayAnimator.setRepeatCount(ValueAnimator.INFINITE);//设置动画重复次数，该表示一直循环重复
            AudioPlayAnimator.setInterpolator(new LinearInterpolator());//设置动画变化速度，这里表示线性（即匀速）
        }

        super.setVideoPath(path);

        // Playback starts as soon as the path is set.
        this.start();

    }

    @Override
    public void start() {
        super.start();
        // The player is started even with no name; only the animator and controller depend on
        // m_sFna.
        if (m_sFna.isEmpty()) return;

        if (MediaFile.GetType(m_sFna) == MediaFile.AUDIO) {
            // Starting the animator again begins the repaint loop from the start.
            AudioPlayAnimator.start();
        }
        m_ctrl.setVisibility(VISIBLE);
    }

    protected void DrawAudioPlay(Canvas canvas) {
        int w = this.getWidth();
        int h = this.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);// 设置画笔颜色
        paint.setStyle(Paint.Style.STROKE);// 设置画笔样式为描边
        paint.setStrokeWidth(10);// 设置线宽
        // A 10 px white baseline at two thirds of the height; the bars rise from it.
        canvas.drawLine(0, h * 2 / 3, w, h * 2 / 3, paint);
        int wwave = 5;
        paint.setStrokeWidth(wwave);// 设置线宽
        Random random = new Random();
        int count = 0;
        // Bars are 5 px wide and 10 px apart. Each height is h / 3 * r / 100 with r from 0 to 99;
        // for example, h = 1200 and r = 37 gives 400 * 37 / 100 = 148 px. A new Random on each
        // frame makes the bars jump.
        for (int x = 0; x < w; x += wwave * 2) {
            int y = h / 3 * random.nextInt(100) / 100;
            canvas.drawLine(x, h * 2 / 3, x, h * 2 / 3 - y, paint);
            count++;
        }

        paint.setTextSize(50);//设置绘制文字的字体大小
        paint.setTextAlign(Paint.Align.CENTER);
        // The title is placed 100 px below the baseline.
        canvas.drawText(Bht.FileTitle(m_sFna), w/2, (h * 2 / 3)+100, paint);//绘制文本
    }

}
