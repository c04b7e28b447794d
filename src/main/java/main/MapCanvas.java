/*
 * Runs the map screen: a game-loop thread scrolls the map offset with inertia, paint draws the
 * visible 128-pixel tiles, place markers and menu labels, and keyPressed drives scrolling, pointer
 * placement and a place list. State sits in static fields shared with MapLoader, which loads the
 * tiles paint needs, and with CommandHandler, which reads the forms and pending coordinates set
 * here. A place's stored position is map offset minus screen position, so it is drawn at offset
 * minus pos and moves with the tiles.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class MapCanvas extends Canvas implements Runnable {
    //midlet对象
    private MyMidlet midlet;
    //游戏运行控制标识
    private static boolean running = true;

    //地图图片数组，下标为图片所在的列和行
    public static Image[][] tiles;
    //地图图片标识数组，根据它的值确定图片是否需要被载入内存。
    public static byte[][] tileFlags;

    //定义地图坐标
    public static int mapOffsetX = 0;
    /**
     * The offsets are the screen position of the map's top-left corner, so run keeps them between
     * 0 and screen size minus map size.
     */
    public static int mapOffsetY = 0;

    //pointer 相关
    private static int pointerX = 0;
    /**
     * Pointer position in screen pixels, kept within 0..screenWidth and 0..screenHeight by paint.
     */
    private static int pointerY = 0;
    //地图所占图片的列和行
    private static int mapCols = 29;
    /**
     * The map is mapCols by mapRows tiles of 128 pixels, 3712 by 2304 pixels, matching the sizes
     * of tiles and tileFlags.
     */
    private static int mapRows = 18;
    //勾点模式
    private static boolean pointerMode = false;
    //是否显示列表
    public static boolean showList = false;
    //定义地点选择
    public static int selectedIndex = 0;

    /**
     * Loaded on the first paint in pointer mode.
     */
    private static Image pointerImage;

    //地点容器
    public static Vector locations = new Vector();
    /**
     * Constructing this only prints a log line; every storage method is static.
     */
    RecordStorage storage = new RecordStorage();
    //帧开始时间
    private static long frameStart;
    //帧结束时间
    private static long frameEnd;

    /**
     * One speed per direction; each frame the offset moves by the positive speed minus the
     * negative one, so pressing the opposite way first has to outgrow the old speed.
     */
    private static int scrollSpeedPosX = 0;
    private static int scrollSpeedNegX = 0;
    private static int scrollSpeedPosY = 0;
    private static int scrollSpeedNegY = 0;

    //定义键盘控制下的地图移动步进
    private static int scrollStep = 3;
    //定义松开按键后地图移动的减速值
    private static int scrollFriction = 3;
    //定义地图鼠标偏移方向
    private static int pointerDirection = 0;


    //定义表单
    Form createForm;
    private Form viewForm;
    //定义事件
    Command createCommand;
    /**
     * These commands are recreated each time a form is built; CommandHandler compares against
     * whatever these fields hold at that moment.
     */
    Command createBackCommand;
    Command updateCommand;
    Command deleteCommand;
    Command viewBackCommand;
    //定义文本框
    TextField nameField;
    private TextField coordField;
    /**
     * nameField and descField are shared by both forms and replaced whenever either form is built,
     * so CommandHandler reads the form shown last.
     */
    TextField descField;
    //用于保存当前点的XY坐标
    public static int pendingX;
    /**
     * Pending coordinates in the stored convention, set when a form opens and copied into the new
     * or updated PlaceRecord.
     */
    public static int pendingY;
    //记录正在编辑的点的序号
    public static int editIndex = 0;


    /**
     * A single listener serves both forms.
     */
    private CommandListener commandHandler = new CommandHandler(this);

    MapCanvas(MyMidlet midlet) {
    	//设置全屏
    	setFullScreenMode(true);
    	
        this.midlet = midlet;
        // Screen state 1 enables map drawing in paint and key handling in keyPressed.
        GameConfig.screenState = 1;

        //初始化地图
        tiles = new Image[mapCols][mapRows];
        // Both tile arrays must exist before MapLoader's thread starts, since its first pass reads
        // them at once.
        tileFlags = new byte[mapCols][mapRows];
        //地图载入线程
        new MapLoader();

        //游戏主线程
        new Thread(this).start();

        //初始化地图显示位置
        mapOffsetX = -mapCols << 6;
        // Unary minus binds before the shift, so the offsets start at -29 << 6 = -1856 and -18 <<
        // 6 = -1152, half the map width and height, which puts the map's centre at the screen's
        // top-left corner.
        mapOffsetY = -mapRows << 6;
        
        //从持久化存储中读取地图点
        RecordStorage.loadRecords();
    }


    /**
     *
     * 游戏主循环
     * timestamp -- { 处理移动状态  --  move -- repaint -- control speed } -- timestamp
     */

    public final void run() {
        // Each pass updates the speeds, moves and clamps the offset, requests a repaint and paces
        // itself, until the pound key clears running.
        while (running) {
		//****************************************************************************timestamp
            //获取当前帧开始运行时间
            frameStart = System.currentTimeMillis();
		//****************************************************************************Process the movement state set by the inputs.
            switch (GameConfig.moveState) {
                // No direction held: each speed loses scrollFriction per frame down to 0, so a
                // speed of 15 runs 12, 9, 6, 3, 0 over the next five frames.
                case 0:
                    //没有方向键按下时逐渐减速
                    if (scrollSpeedPosY > 0)
                        scrollSpeedPosY = Math.max(scrollSpeedPosY - scrollFriction, 0);

                    if (scrollSpeedNegY > 0)
                        scrollSpeedNegY = Math.max(scrollSpeedNegY - scrollFriction, 0);

                    if (scrollSpeedPosX > 0)
                        scrollSpeedPosX = Math.max(scrollSpeedPosX - scrollFriction, 0);

                    if (scrollSpeedNegX > 0)
                        scrollSpeedNegX = Math.max(scrollSpeedNegX - scrollFriction, 0);

                    break;
                // A held direction adds scrollStep every frame, so speed grows as long as the key
                // is down; up raises mapOffsetY, sliding the map down to show its upper part.
                case 1:
                    //向上加速
                    scrollSpeedPosY += scrollStep;
                    break;
                case 2:
                    //向下加速
                    scrollSpeedNegY += scrollStep;
                    break;
                case 3:
                    //向左加速
                    scrollSpeedPosX += scrollStep;
                    break;
                case 4:
                    //向右加速
                    scrollSpeedNegX += scrollStep;
                    break;
            }


		//****************************************************************************更新地图偏移，并限制在地图范围内
            mapOffsetX += scrollSpeedPosX - scrollSpeedNegX;
            mapOffsetY += scrollSpeedPosY - scrollSpeedNegY;
            // Clamping also zeroes both speeds on that axis so momentum does not keep pressing on
            // the edge. The X bound is 240 - 128*29 = -3472, which puts the map's right edge at
            // the screen's right edge.
            if (mapOffsetX > 0) {
                mapOffsetX = 0;
                scrollSpeedPosX = 0;
                scrollSpeedNegX = 0;
            } else if (mapOffsetX < -128 * mapCols + GameConfig.screenWidth) {
                mapOffsetX = -128 * mapCols + GameConfig.screenWidth;
                scrollSpeedPosX = 0;
                scrollSpeedNegX = 0;
            }

            // Same rule vertically, with a bound of 320 - 128*18 = -1984.
            if (mapOffsetY > 0) {
                mapOffsetY = 0;
                scrollSpeedPosY = 0;
                scrollSpeedNegY = 0;
            } else if (mapOffsetY < -128 * mapRows + GameConfig.screenHeight) {
                mapOffsetY = -128 * mapRows + GameConfig.screenHeight;
                scrollSpeedPosY = 0;
                scrollSpeedNegY = 0;
            }
		//***************************************************************************
            repaint();

		//***************************************************************************每一帧至少用80毫秒
            // control speed - each frame cost at least 80 ms.
            frameEnd = System.currentTimeMillis();
            try {
                // A frame that took 30 ms sleeps 50 more, so passes come at most every 80 ms; a
                // slower frame still sleeps 1 ms so the loader and UI threads get to run.
                if (frameEnd - frameStart < 80) {
                    Thread.sleep(80 - (frameEnd - frameStart));
                } else {
                    //休息1毫秒，使其他线程获得运行机会
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
            }
		//***************************************************************************
        }
        // Reached only after running turns false; the MIDlet is then ended from this thread.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }


    /**
     * 对图像的绘制
     */

    public final void paint(Graphics g) {
        // The clip is reset to the full screen at the start of every paint.
        g.setFont(GameConfig.font);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.clipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // State 0 draws nothing, 1 draws the map screen, 2 clears the screen to white.
        switch (GameConfig.screenState) {
            case 0:
                break;

            case 1:
                //地图画面
                g.setColor(0);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                // First visible tile column and row; with mapOffsetX -1856 the column is 14.
                int startX = -(mapOffsetX) / 128;
                int startY = -(mapOffsetY) / 128;
                //绘制视野内的地图图片，未载入的显示loading
                for (int i = startX; i < startX + 3; i++) {
                    // Three columns and four rows (384 by 512 pixels) cover a 240 by 320 screen
                    // even when it starts mid-tile, and indices past the last tile are skipped.
                    // Tile i sits at mapOffsetX + i*128, so column 14 at offset -1856 is drawn at
                    // x -64.
                    for (int k = startY; k < startY + 4; k++) {
                        if (i < tiles.length && k < tiles[0].length) {
                            // A tile MapLoader has not loaded yet, or has just released, shows as
                            // a black square marked loading.
                            if (tiles[i][k] == null) {
                                g.setColor(0);
                                g.fillRect(mapOffsetX + (i << 7), mapOffsetY + (k << 7), 128, 128);
                                g.setColor(0xffffff);
                                g.drawString("loading", mapOffsetX + (i << 7), mapOffsetY + (k << 7), 0);
                            } else
                                g.drawImage(tiles[i][k], mapOffsetX + (i << 7), mapOffsetY + (k << 7), 0);

                        }
                    }
                }
                if (pointerMode == true) {
                    //确保鼠标对象已经创建
                    if (pointerImage == null) {
                        pointerImage = ImageLoader.loadImage("/point.png");
                    }
                    //判断鼠标移动方向，然后进行处理
                    switch (pointerDirection) {
                        // The pointer moves 6 pixels per paint while a direction is held, so its
                        // speed follows the repaint rate of the game loop.
                        case 0:
                            break;
                        case 1:
                            pointerY -= 6;
                            break;
                        case 2:
                            pointerY += 6;
                            break;
                        case 3:
                            pointerX -= 6;
                            break;
                        case 4:
                            pointerX += 6;
                    }
                    //限定鼠标范围，使它不要超出屏幕
                    if (pointerX >= GameConfig.screenWidth) {
                        // The bounds are inclusive, so the pointer can reach x = screenWidth, the
                        // very edge of the screen.
                        pointerX = GameConfig.screenWidth;
                    } else if (pointerX <= 0) {
                        pointerX = 0;
                    }
                    if (pointerY >= GameConfig.screenHeight) {
                        pointerY = GameConfig.screenHeight;
                    } else if (pointerY <= 0) {
                        pointerY = 0;
                    }
                    //绘制鼠标
                    g.drawImage(pointerImage, pointerX, pointerY, 0);
                }

                int size = locations.size();


                // A place is drawn only when its screen position, offset minus pos, lies within 50
                // pixels beyond the screen on every side; the name sits 3 pixels above and a 3 by
                // 3 pixel square marks the point.
                for (int i = 0; i < size; i++) {
                    PlaceRecord place = (PlaceRecord) locations.elementAt(i);
                    //过滤获取屏幕可见点
                    if (mapOffsetX - place.posX > -50 && mapOffsetX - place.posX < GameConfig.screenWidth + 50 && mapOffsetY - place.posY > -50 && mapOffsetY - place.posY < GameConfig.screenHeight + 50) {
                        drawLabel(place.name, mapOffsetX - place.posX, mapOffsetY - place.posY - 3, Graphics.BOTTOM | Graphics.HCENTER, 0xff0000, 0, g);
                        //绘制点位
                        g.setColor(0xff0000);
                        g.drawRect(mapOffsetX - place.posX - 1, mapOffsetY - place.posY - 1, 2, 2);
                    }
                }

                //绘制当前选择的点
                if (showList == true && locations.size() >= 1) {
                    // The size check makes sure an entry exists; selectedIndex is kept in range by
                    // the wrapping list keys and the reset on delete.
                    PlaceRecord selected = (PlaceRecord) locations.elementAt(selectedIndex);
                    drawLabel(selected.name + "   >>>", GameConfig.screenWidth / 2, GameConfig.screenHeight - GameConfig.fontHeight, Graphics.BOTTOM | Graphics.HCENTER, 0xffff00, 0, g);
                }



                //菜单项
                g.setColor(0xff);

                // The left label shows what the left soft key does next: start or cancel creation.
                if (pointerMode == false) {
                    //非创建模式
                    g.drawString("地点创建", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    //创建模式
                    g.drawString("取消创建", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }


                // The right label does the same for list mode.
                if (showList == false) {
                    //非列表模式
                    g.drawString("地点列表", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    //列表模式
                    g.drawString("取消列表", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                }

                break;
            case 2:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                break;
        }
    }


    /**
     * 按键处理程序
     */

    public final void keyPressed(int keyCode) {
        //real game play screen
        switch (GameConfig.screenState) {
            case 1:
                // Each negative code shares the branch of the number key listed right after it; -6
                // and -7 are the soft keys named below.
                switch (keyCode) {
                    // * - 显示说明文档
                    case KEY_STAR:
                        // The help alert lasts 3 seconds and then returns to the map canvas.
                        Alert alert = new Alert("说明文档：");
                        alert.setString("欢迎使用本软件,使用说明如下：#退出，*查看说明文档，地点列表按右键可以直接掉转到指定地点，地点创建为创建一个地图点显示与列表中，列表模式和创建模式不能同时使用，请用左右软键切换 by demo_dev");
                        alert.setType(AlertType.INFO);
                        alert.setTimeout(3000);
                        MyMidlet.display.setCurrent(alert, MyMidlet.canvas);

                        break;

                    // # - 退出程序
                    case KEY_POUND:
                        // Only clears the flag; run sees it at its next loop check and then ends
                        // the app.
                        running = false;
                        break;
                    //数字键
                    case KEY_NUM1:
                        break;
                    case -1:
                    case KEY_NUM2:

                        // Up acts by mode: moves the pointer, scrolls the map, or moves the list
                        // selection up, wrapping from 0 to the last place.
                        if (pointerMode == true) {
                            pointerDirection = 1;
                        } else if (pointerMode == false && showList == false) {
                            //向上
                            GameConfig.moveState = 1;
                        } else {
                            //向上移动列表中的选择
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = locations.size() - 1;
                            }
                        }
                        break;
                    case KEY_NUM3:
                        break;
                    case -3:
                    case KEY_NUM4:

                        // Left does nothing in list mode.
                        if (pointerMode == true) {
                            pointerDirection = 3;
                        } else if (pointerMode == false && showList == false) {
                            //向左
                            GameConfig.moveState = 3;
                        }
                        break;
                    case -4:
                    case KEY_NUM6:

                        // In list mode right jumps to the selected place: offset = pos plus half
                        // the screen puts it at the centre, so posX -3158 gives mapOffsetX -3038
                        // and a screen x of 120; run then clamps the offset if that passes a map
                        // edge.
                        if (pointerMode == true) {
                            pointerDirection = 4;
                        } else if (pointerMode == false && showList == false) {
                            //向右
                            GameConfig.moveState = 4;
                        } else {
                            //改变地图到某一个点
                            PlaceRecord place = (PlaceRecord) locations.elementAt(selectedIndex);
                            mapOffsetX = place.posX + (GameConfig.screenWidth / 2);
                            mapOffsetY = place.posY + (GameConfig.screenHeight / 2);

                        }
                        break;
                    case KEY_NUM7:
                        break;
                    case -2:
                    case KEY_NUM8:

                        if (pointerMode == true) {
                            pointerDirection = 2;
                        } else if (pointerMode == false && showList == false) {
                            //向下
                            GameConfig.moveState = 2;
                        } else {
                            //向下移动列表中的选择

                            selectedIndex++;
                            // Down wraps from the last place back to 0.
                            if (selectedIndex > locations.size() - 1) {
                                selectedIndex = 0;
                            }
                        }
                        break;
                    case KEY_NUM9:
                        break;
                    case KEY_NUM0:
                        break;


                    //左软键 - 切换创建模式
                    case -6:
                        // Pointer mode toggles only outside list mode and restarts at the screen
                        // centre; with the right soft key's guard the two modes are never on
                        // together.
                        if (showList == false) {
                            pointerX = GameConfig.screenWidth / 2;
                            pointerY = GameConfig.screenHeight / 2;
                            pointerMode = !pointerMode;
                        }

                        break;
                    //右软键 - 切换列表模式
                    case -7:
                        // List mode needs at least one place, so paint and the list keys have an
                        // entry to read.
                        if (pointerMode == false && locations.size() >= 1) {
                            showList = !showList;
                        }
                        break;
                    case -5:
                    case KEY_NUM5:
                        // Select in pointer mode records the map point under the pointer and opens
                        // the create form. With mapOffsetX -3000 and pointerX 120, pendingX is
                        // -3120 and the coordinate field shows 3120, the pixel position on the
                        // map.
                        if (pointerMode == true) {
                            System.out.println((mapOffsetX - pointerX) + "," + (mapOffsetY - pointerY));
                            //保存点坐标
                            pendingX = mapOffsetX - pointerX;
                            pendingY = mapOffsetY - pointerY;
                            //创建表单

                            createForm = new Form("创建地图点");
                            //创建表单项目

                            nameField = new TextField("地点名", null, 50, TextField.ANY);
                            // Coordinates are shown negated, as map pixel positions, and cannot be
                            // edited.
                            coordField = new TextField("坐标", "" + (-pendingX) + "," + (-pendingY), 100, TextField.UNEDITABLE);
                            descField = new TextField("说明", null, 254, TextField.ANY);
                            //设置Command
                            createCommand = new Command("创建", Command.OK, 1);
                            createBackCommand = new Command("返回", Command.BACK, 2);
                            createForm.append(nameField);
                            createForm.append(coordField);
                            createForm.append(descField);
                            //设置Command命令
                            createForm.addCommand(createCommand);
                            createForm.addCommand(createBackCommand);
                            //设置命令监听
                            createForm.setCommandListener(commandHandler);
                            // The form replaces the canvas until CommandHandler calls
                            // MyMidlet.showCanvas.
                            MyMidlet.display.setCurrent(createForm);
                        }

                        // Select in list mode opens the selected place; editIndex records which
                        // entry update and delete will act on.
                        if (showList == true) {
                            //修改当前编辑的索引值标识
                            PlaceRecord place = (PlaceRecord) locations.elementAt(selectedIndex);
                            editIndex = selectedIndex;
                            // The place's own position is kept so an update leaves it where it
                            // was.
                            pendingX = place.posX;
                            pendingY = place.posY;
                            //创建修改文本框和命令

                            viewForm = new Form("查看地图点");
                            nameField = new TextField("地点名", place.name, 50, TextField.ANY);
                            coordField = new TextField("坐标", "" + (-place.posX) + "," + (-place.posY), 100, TextField.UNEDITABLE);
                            descField = new TextField("说明", place.description, 254, TextField.ANY);
                            updateCommand = new Command("更新数据", Command.OK, 1);
                            deleteCommand = new Command("删除", Command.OK, 2);
                            viewBackCommand = new Command("返回", Command.BACK, 3);
                            viewForm.append(nameField);
                            viewForm.append(coordField);
                            viewForm.append(descField);
                            //设置Command命令
                            viewForm.addCommand(updateCommand);
                            viewForm.addCommand(deleteCommand);
                            viewForm.addCommand(viewBackCommand);
                            //设置命令监听
                            viewForm.setCommandListener(commandHandler);
                            MyMidlet.display.setCurrent(viewForm);
                        }
                        break;
                    default:
                }
        }
    }

    /**
     * 按键释放的时候恢复方向键的判断程序
     */
    public final void keyReleased(int keyCode) {
        // Releasing any key, not only the one held, stops acceleration, leaving friction to slow
        // the map, and stops pointer movement at once.
        GameConfig.moveState = 0;
        pointerDirection = 0;
    }


    /**
     * 绘制带黑色描边的标签
     */

    private static void drawLabel(String label, int x, int y, int anchor, int color, int bgcolor, Graphics g) {
        // Draws the text four times in black, one pixel left, up, down and right, then once in the
        // given colour on top, giving a black outline; text is anchored bottom-centre at x, y.
        g.setColor(0);
        g.drawString(label, x - 1, y, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(label, x, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(label, x, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(label, x + 1, y, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(color);
        g.drawString(label, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

}
