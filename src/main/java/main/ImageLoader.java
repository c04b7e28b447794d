/*
 * Loads an image from the application's resources, printing the name and returning null on an
 * IOException instead of throwing.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    /**
     * 载入图片从RES包内
     */
    public static final Image loadImage(String fileName) {
        try {
            return Image.createImage(fileName);
        } catch (IOException ex) {
            System.out.println(" ImageLoader.loadImage  Image load error:" + fileName);
            return null;
        }
    }
}
