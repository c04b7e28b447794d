/*
 * Holds static settings and shared state read across the program: screen size, scroll direction,
 * font, the persisted stored flag and which screen paint draws.
 */
package main;

import javax.microedition.lcdui.Font;

public final class GameConfig {
    //*********************************************************************************屏幕变量定义
    //屏幕宽度
    public static int screenWidth = 240;
    //屏幕高度
    public static int screenHeight = 320;
    //*********************************************************************************游戏变量定义
    //地图移动方向：0 停止，1 上，2 下，3 左，4 右
    public static int moveState = 0;

//  - 默认化字体库
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Line height of the font; MapCanvas lifts the selected-place label by this much above the
     * menu row.
     */
    public final static int fontHeight = font.getHeight();


    //*********************************************************************************存储相关变量
    //保存状态标示
    public static boolean storedFlag = true;


    // - 屏幕代码
    public static byte screenState = 0;


    static {
        //获取汉字宽度
        GameConfig.font.charWidth('坦');
    }
}
