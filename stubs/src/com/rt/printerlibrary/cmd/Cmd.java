/*
 * Stand-in for the Rongta printer SDK (stubs/): the members this app calls, written for it. The
 * printer is a device and is not rebuilt: PrinterInterface keeps the bytes it is sent.
 */
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

import com.github.anastaciocintra.escpos.image.BitonalThreshold;
import com.github.anastaciocintra.escpos.image.CoffeeImage;
import com.github.anastaciocintra.escpos.image.EscPosImage;
import com.github.anastaciocintra.escpos.image.RasterBitImageWrapper;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.utils.BitmapConvertUtil;

import java.io.ByteArrayOutputStream;

/**
 * Builds one ESC/POS job: the commands appended, in order. The raster image is made by the
 * escpos-coffee library.
 */
public class Cmd {
    private final ByteArrayOutputStream appended = new ByteArrayOutputStream();

    public void append(byte[] cmd) {
        appended.write(cmd, 0, cmd.length);
    }

    public byte[] getAppendCmds() {
        return appended.toByteArray();
    }

    /** LF: prints what is in the buffer and ends the line. */
    public byte[] getEndCmd() {
        return new byte[]{0x0A};
    }

    /** CR. */
    public byte[] getCRCmd() {
        return new byte[]{0x0D};
    }

    /** The bitmap, scaled down to the setting's width, as a GS v 0 raster image. */
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) {
        final Bitmap image = BitmapConvertUtil.resizeBitmap(bitmap, setting.getBimtapLimitWidth(), Integer.MAX_VALUE);
        return new RasterBitImageWrapper().getBytes(new EscPosImage(new BitmapImage(image, 0, 0, image.getWidth(), image.getHeight()), new BitonalThreshold()));
    }

    /** A part of an Android bitmap as escpos-coffee reads an image. */
    private static class BitmapImage implements CoffeeImage {
        private final Bitmap bitmap;
        private final int x, y, width, height;

        BitmapImage(Bitmap bitmap, int x, int y, int width, int height) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public CoffeeImage getSubimage(int x, int y, int w, int h) {
            return new BitmapImage(bitmap, this.x + x, this.y + y, w, h);
        }

        public int getRGB(int x, int y) {
            return bitmap.getPixel(this.x + x, this.y + y);
        }
    }
}
