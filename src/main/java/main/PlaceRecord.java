/*
 * One saved place: name, description and position, stored as the negated pixel position on the
 * map.
 */
package main;

public final class PlaceRecord {
    //位置名称
    public String name;
    //位置坐标X
    public int posX;
    //位置坐标Y
    public int posY;
    //位置说明
    public String description;

    //构造方法
    public PlaceRecord(String name, int posX, int posY, String description) {
        this.name = name;
        this.posX = posX;
        this.posY = posY;
        this.description = description;
    }
}
