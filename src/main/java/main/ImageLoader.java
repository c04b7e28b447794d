package main;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private static Image lastImage;

    /**
     * 载入图片从RES包内
     */
    public static final Image loadImage(String fileName) {
        lastImage = null;
        try {
            lastImage = Image.createImage(fileName);
        } catch (IOException ex) {
            System.out.println(" ika.imageTools.createImage  Image load error:" + fileName);
            return null;
        }
        return lastImage;
    }
}
