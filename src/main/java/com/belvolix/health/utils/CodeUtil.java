/*
 * Makes a four-character image captcha. createBitmap picks random characters, stores them as the
 * current code, and draws them with random colour, slant and offset on a grey 240×90 bitmap
 * crossed by four random lines. getCode returns the characters of the latest bitmap, or an empty
 * string before the first one, so an answer must be checked against the most recent createBitmap
 * on the shared instance.
 */
package com.belvolix.health.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：createBitmap() 生成新的随机字符并画成图片，getCode() 返回最近一次的字符。
 */
public class CodeUtil {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 240;
    private static final int HEIGHT = 90;
    private static final int FONT_SIZE = 56;
    private static final int LINE_COUNT = 4;

    private static CodeUtil codeUtil;
    private final Random random = new Random();
    private String code = "";

    /**
     * One shared instance, so every caller reads the same current code.
     */
    public static CodeUtil getInstance() {
        if (codeUtil == null) {
            synchronized (CodeUtil.class) {
                if (codeUtil == null) {
                    codeUtil = new CodeUtil();
                }
            }
        }
        return codeUtil;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        // Replaced before drawing, so the previous code stops matching as soon as a new image is
        // made.
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        //逐个字符绘制，随机颜色、位置和倾斜
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // Skew from -0.5 to 0.5 in steps of 0.1.
            paint.setTextSkewX((random.nextInt(11) - 5) / 10f);
            // Character i starts at 48i + 24 plus 0 to 23 pixels; for example, the last one starts
            // between 168 and 191.
            float x = step * i + step / 2f + random.nextInt(step / 2);
            // 45 + 18.67 - 7.5 plus 0 to 14 puts the baseline at about 56 to 70 of the 90-pixel
            // height.
            float y = HEIGHT / 2f + FONT_SIZE / 3f + random.nextInt(HEIGHT / 6) - HEIGHT / 12f;
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }
        //干扰线
        paint.setTextSkewX(0);
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 160, so text and lines are darker than the 238 grey background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
