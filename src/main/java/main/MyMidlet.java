/*
 * Starts the app: first construction creates the map canvas and display, which other classes reach
 * through the static fields; showCanvas returns to the canvas after a form.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMidlet extends MIDlet {
    //画布
    static MapCanvas canvas;
    //显示器
    static Display display;

    public MyMidlet() {
        //对画布赋值并设置显示
    	if (canvas == null) {
    		canvas = new MapCanvas(this);
    		display = Display.getDisplay(this);
    	}
    	display.setCurrent(canvas);
    }

    public void startApp() {  }

    public void pauseApp() {  }


    public void destroyApp(boolean unconditional) {  }

    //用于在其他类调用此类显示画布
    public static void showCanvas(){
        display.setCurrent(canvas);
    }
}
