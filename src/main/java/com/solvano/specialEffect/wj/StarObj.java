/*
 * Draws one animated star per call: each draw advances a flicker alpha and a rotation angle, then
 * passes both to EffectsManager.Star with the screen size and star size. getShowRect keeps its own
 * call counter and reports the star's area only periodically.
 */
package com.solvano.specialEffect.wj;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class StarObj extends BaseObj {
    // 整个界面的宽高 默认是480*800
    public int decivewidth = 480;
    public int deciveHeight = 800;

    public int size = 30;
    public int degree = 0;

    public boolean isroate = true;
    public boolean isflick = true;


    private int drawcount = 0;

    // 闪烁值
    private double[] alpahs = new double[]{0.3, 0.6, 1};

    public Rect starrect = new Rect(0, 0, 0, 0);

    private int sleepTime = 0;

    @Override
    public void draw(Canvas canvas, Paint myPen) {


        double alpah = 1;
        if (isflick) {
            // drawcount indexes alpahs and wraps back to 0 after the last entry, so the alpha
            // cycles 0.3, 0.6, 1, 0.3, and so on; with flicker off it stays at 1.
            alpah = alpahs[drawcount];
            drawcount++;
            if (drawcount == alpahs.length) {
                drawcount = 0;
            }
        }

        if (isroate) {
            // The angle moves 10 degrees per draw through 0 to 350 and resets to 0 on reaching
            // 360, which is one full turn every 36 draws.
            degree += 10;
            if (degree >= 360) {
                degree = 0;
            }
        }

        EffectsManager.Star(decivewidth, deciveHeight, size, degree, alpah, canvas, myPen);


    }

    @Override
    public Rect getShowRect() {
        Rect rect;
        // 每14次调用才返回一次显示区域
        if (sleepTime < 13) {
            sleepTime++;
            rect = null;
        } else {
            sleepTime = 0;
            rect = starrect;
        }
        return rect;
    }
}
