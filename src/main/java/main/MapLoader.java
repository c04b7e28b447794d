/*
 * Keeps only the tiles around the view in memory, on a thread its constructor starts. Each pass,
 * at most every 80 ms, loads flagged tiles that are missing, releases unflagged ones, clears all
 * flags, then flags the 3 by 4 window at the current offset, the window MapCanvas.paint draws. A
 * tile entering view loads one pass after being flagged, and one leaving is released a pass later.
 */
package main;

/**
 * 地图载入线程，用于处理地图异步载入逻辑
 */

public final class MapLoader implements Runnable {
    private static long frameStart; //当前帧开始时间
    private static long frameEnd; //当前帧结束时间

    public MapLoader() {
        new Thread(this).start();
    }

    /**
     * 地图载入算法
     * { 载入已标记的图片 -- 丢弃其他图片 -- 标记当前视野内的图片 -- 休息一会 }
     */

    public final void run() {
        while (true) {
            //获取当前系统毫秒时间
            frameStart = System.currentTimeMillis();

            //载入被标记的图片，卸载其他图片
            int startX = -MapCanvas.mapOffsetX / 128;
            int startY = -MapCanvas.mapOffsetY / 128;
            for (int i = 0; i < MapCanvas.tileFlags.length; i++) {
                for (int k = 0; k < MapCanvas.tileFlags[0].length; k++) {
                    // Tile images come from resources named by column and row, such as
                    // /map/img14_9.png.
                    if (MapCanvas.tileFlags[i][k] == 1) {
                        if (MapCanvas.tiles[i][k] == null)
                            MapCanvas.tiles[i][k] = ImageLoader.loadImage("/map/img" + i + "_" + k + ".png");
                    } else
                        MapCanvas.tiles[i][k] = null;

                    //put all tile flag to DISUSE mode
                    MapCanvas.tileFlags[i][k] = 0;
                }
            }


            //标记当前视野内的图片
            for (int i = startX; i < startX + 3; i++) {
                for (int k = startY; k < startY + 4; k++) {
                    if (i < MapCanvas.tiles.length && k < MapCanvas.tiles[0].length)
                        MapCanvas.tileFlags[i][k] = 1;
                }
            }


            //控制CPU使用 - 每一帧至少要保持80毫秒，否则休息剩余的的毫秒数
            frameEnd = System.currentTimeMillis();
            try {
                if (frameEnd - frameStart < 80) {
                    Thread.sleep(80 - (frameEnd - frameStart));
                } else {

                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
            }
        }
    }


}
