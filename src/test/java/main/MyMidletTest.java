/*
 * Drives MyMidlet inside a headless MicroEmulator and checks its map canvas, place forms and
 * record store by pressing keys and firing commands the way a device would. One emulator is
 * started for the whole class. MyMidlet.display, MyMidlet.canvas and the static fields of
 * MapCanvas carry state from one test into the next, so each test relies on what earlier ones
 * left: three default places, a fourth created in d, then edits and deletions in f. waitFor polls
 * for conditions that the MIDlet's own threads make true.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//在无界面的 MicroEmulator 中运行 MyMidlet，按设备的方式按键和触发命令。
//MapCanvas 的状态是静态的，# 会永久结束主循环：测试按名字顺序执行，退出放在最后。
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyMidletTest {

    @BeforeClass
    public static void start() {
        // Uses a 240x320 screen, which gives the half-screen offsets of 120 and 160 checked below,
        // and keeps record stores in memory so the run starts with no saved places.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "main.MyMidlet"});
    }

    //等待条件成立，最多 5 秒
    private static boolean waitFor(Condition c) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds; the final call to ok() lets a
        // condition met during the last sleep still pass.
        for (int i = 0; i < 250 && !c.ok(); i++) {
            Thread.sleep(20);
        }
        return c.ok();
    }

    private interface Condition {
        boolean ok();
    }

    private static void waitForCurrent(final Displayable d) throws InterruptedException {
        assertTrue(waitFor(new Condition() {
            public boolean ok() {
                return MyMidlet.display.getCurrent() == d;
            }
        }));
    }

    //等待标题为 title 的表单显示出来
    private static Displayable waitForForm(final String title) throws InterruptedException {
        assertTrue(waitFor(new Condition() {
            public boolean ok() {
                Displayable d = MyMidlet.display.getCurrent();
                return d instanceof Form && title.equals(d.getTitle());
            }
        }));
        return MyMidlet.display.getCurrent();
    }

    private static void press(int keyCode) {
        MyMidlet.canvas.keyPressed(keyCode);
        MyMidlet.canvas.keyReleased(keyCode);
    }

    //像设备的软键一样，经表单上设置的监听器触发命令
    private static void fire(Command c, Displayable d) {
        // Sends the command through the emulator's display access so the listener set on d handles
        // it, rather than calling the MIDlet directly.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
    }

    //用 loadRecords 读出 "gzmap" 中保存的地点，不改动画面上的地点
    private static String stored() {
        // loadRecords appends into MapCanvas.locations, so a fresh Vector is swapped in to collect
        // only what the store holds, and the shown list is put back afterwards.
        Vector shown = MapCanvas.locations;
        MapCanvas.locations = new Vector();
        RecordStorage.loadRecords();
        String read = names(MapCanvas.locations);
        MapCanvas.locations = shown;
        return read;
    }

    private static String names(Vector v) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            PlaceRecord p = (PlaceRecord) v.elementAt(i);
            // Writes each place as "name x y description;" to match the format of DEFAULTS.
            sb.append(p.name).append(' ').append(p.posX).append(' ').append(p.posY).append(' ').append(p.description).append(';');
        }
        return sb.toString();
    }

    private static final String DEFAULTS = "南方通信大厦 -3158 -778 工作地点;天河娱乐广场 -2759 -769 看电影的地方;购书中心 -2309 -796 买书的地方;";

    @Test
    public void a_startShowsCanvasAndLoadsTilesInView() throws Exception {
        assertNotNull(MyMidlet.canvas);
        waitForCurrent(MyMidlet.canvas);
        assertTrue(waitFor(new Condition() {
            public boolean ok() {
                // Offsets are zero or negative, so negating and dividing by the 128-pixel tile
                // size gives the tile at the top-left corner of the view.
                return MapCanvas.tiles[-MapCanvas.mapOffsetX / 128][-MapCanvas.mapOffsetY / 128] != null;
            }
        }));
        assertEquals(3, MapCanvas.locations.size());
    }

    @Test
    public void b_emptyStoreGetsDefaultsThatReadBack() {
        assertEquals(DEFAULTS, names(MapCanvas.locations));
        //已有记录时只读回，不再加默认地点
        assertEquals(DEFAULTS, stored());
    }

    @Test
    public void c_directionKeysScrollUntilTheEdge() throws Exception {
        MyMidlet.canvas.keyPressed(-1);
        // Key -1 sets moveState 1 while held, and the canvas keeps scrolling until mapOffsetY
        // stops at 0.
        assertEquals(1, GameConfig.moveState);
        assertTrue(waitFor(new Condition() {
            public boolean ok() {
                return MapCanvas.mapOffsetY == 0;
            }
        }));
        MyMidlet.canvas.keyReleased(-1);
        assertEquals(0, GameConfig.moveState);

        MyMidlet.canvas.keyPressed(54);
        assertEquals(4, GameConfig.moveState);
        assertTrue(waitFor(new Condition() {
            public boolean ok() {
                // Key 54 ('6') scrolls right until the offset reaches -128*29+240 = -3472, which
                // is 29 tile columns less one 240-pixel screen.
                return MapCanvas.mapOffsetX == -128 * 29 + 240;
            }
        }));
        MyMidlet.canvas.keyReleased(54);
        // Waiting after the release checks that the offset stays at the edge rather than still
        // moving.
        Thread.sleep(200);
        assertEquals(-128 * 29 + 240, MapCanvas.mapOffsetX);
        assertEquals(0, MapCanvas.mapOffsetY);
    }

    @Test
    public void d_pointerModeCreatesPlace() throws Exception {
        // The left soft key enters create mode; holding -4 for 300 ms moves the pointer right
        // before fire opens the create form.
        MyMidlet.canvas.keyPressed(-6);
        MyMidlet.canvas.keyPressed(-4);
        Thread.sleep(300);
        MyMidlet.canvas.keyReleased(-4);
        press(-5);
        Displayable form = waitForForm("创建地图点");
        assertSame(MyMidlet.canvas.createForm, form);
        //指针向右移动过，纵向仍在屏幕中央
        assertTrue(MapCanvas.pendingX < MapCanvas.mapOffsetX - 120);
        // Place coordinates run opposite to the offset: the screen centre is at mapOffsetX - 120,
        // mapOffsetY - 160, so moving right lowers X while Y stays at the centre.
        assertEquals(MapCanvas.mapOffsetY - 160, MapCanvas.pendingY);

        //地点名为空：警告盖在表单上，不增加地点
        fire(MyMidlet.canvas.createCommand, form);
        // The create command just fired with an empty name leaves an alert current and adds no
        // place.
        Displayable shown = MyMidlet.display.getCurrent();
        assertTrue(shown instanceof Alert);
        assertEquals("地点名不能为空", shown.getTitle());
        assertEquals(3, MapCanvas.locations.size());

        MyMidlet.canvas.nameField.setString("新地点");
        MyMidlet.canvas.descField.setString("说明");
        fire(MyMidlet.canvas.createCommand, form);
        waitForCurrent(MyMidlet.canvas);
        String added = "新地点 " + MapCanvas.pendingX + " " + MapCanvas.pendingY + " 说明;";
        assertEquals(DEFAULTS + added, names(MapCanvas.locations));
        assertEquals(DEFAULTS + added, stored());

        //返回：不增加地点
        press(53);
        // Key 53 ('5'), just pressed, reopens the create form; its back command returns to the
        // canvas with the list still holding four places.
        fire(MyMidlet.canvas.createBackCommand, waitForForm("创建地图点"));
        waitForCurrent(MyMidlet.canvas);
        assertEquals(4, MapCanvas.locations.size());
        press(-6);
    }

    @Test
    public void e_listSelectsAndCentresPlace() throws Exception {
        //创建模式下不能打开列表
        press(-6);
        // The -6 just pressed turns create mode back on, and while it is on the right soft key
        // leaves the list closed.
        press(-7);
        assertFalse(MapCanvas.showList);
        press(-6);

        press(-7);
        assertTrue(MapCanvas.showList);
        //列表模式下左软键无效：方向键仍然移动选择，并循环
        press(-6);
        // Up from index 0 wraps to 3, the last of the four places; down then wraps back to 0, and
        // 56 ('8') moves to 1.
        press(-1);
        assertEquals(3, MapCanvas.selectedIndex);
        press(-2);
        assertEquals(0, MapCanvas.selectedIndex);
        press(56);
        assertEquals(1, MapCanvas.selectedIndex);

        press(-4);
        // Centring index 1 at (-2759, -769) sets the offsets to its position plus half the screen:
        // -2639 and -609.
        assertEquals(-2759 + 120, MapCanvas.mapOffsetX);
        assertEquals(-769 + 160, MapCanvas.mapOffsetY);
    }

    @Test
    public void f_viewUpdatesAndDeletesPlace() throws Exception {
        // Fire on place 1, still selected from e, opens the view form filled from that place.
        press(-5);
        Displayable form = waitForForm("查看地图点");
        assertEquals("天河娱乐广场", MyMidlet.canvas.nameField.getString());
        MyMidlet.canvas.nameField.setString("天河城");
        fire(MyMidlet.canvas.updateCommand, form);
        waitForCurrent(MyMidlet.canvas);
        String rest = "购书中心 -2309 -796 买书的地方;新地点";
        assertTrue(stored().startsWith("南方通信大厦 -3158 -778 工作地点;天河城 -2759 -769 看电影的地方;" + rest));

        press(-5);
        fire(MyMidlet.canvas.deleteCommand, waitForForm("查看地图点"));
        waitForCurrent(MyMidlet.canvas);
        // After a deletion selectedIndex returns to 0, and the list stays open while places
        // remain.
        assertTrue(stored().startsWith("南方通信大厦 -3158 -778 工作地点;" + rest));
        assertEquals(0, MapCanvas.selectedIndex);
        assertTrue(MapCanvas.showList);

        press(-5);
        fire(MyMidlet.canvas.viewBackCommand, waitForForm("查看地图点"));
        waitForCurrent(MyMidlet.canvas);
        assertEquals(3, MapCanvas.locations.size());

        //删除最后一个地点后离开列表模式，列表也打不开了
        while (MapCanvas.locations.size() > 0) {
            // Each pass deletes the place at index 0; the last deletion turns off list mode and
            // leaves the store with no places.
            press(-5);
            fire(MyMidlet.canvas.deleteCommand, waitForForm("查看地图点"));
            waitForCurrent(MyMidlet.canvas);
        }
        assertFalse(MapCanvas.showList);
        assertEquals("", stored());
        press(-7);
        assertFalse(MapCanvas.showList);
    }

    @Test
    public void g_starShowsHelp() {
        // Key 42 ('*') shows the help alert at once, so no waiting is needed.
        press(42);
        Displayable shown = MyMidlet.display.getCurrent();
        assertTrue(shown instanceof Alert);
        assertEquals("说明文档：", shown.getTitle());
    }

    @Test
    public void h_hashExits() throws Exception {
        // Key 35 ('#') ends the main loop for good, which is why this test sorts last; the
        // emulator then no longer has MyMidlet as its current MIDlet.
        press(35);
        assertTrue(waitFor(new Condition() {
            public boolean ok() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof MyMidlet);
            }
        }));
    }
}
