/*
 * Handles the commands of the create and view forms that MapCanvas builds, editing the shared
 * MapCanvas.locations list. Each command is matched by reference against the Command fields on the
 * canvas, so keyPressed must have built the form first. Name, description and position come from
 * the canvas text fields and pendingX/pendingY.
 */
package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

//定义Command事件
final class CommandHandler implements CommandListener {
    //画布
    private MapCanvas canvas;
    //构造
    CommandHandler(MapCanvas canvas){
        this.canvas = canvas;
    }


    public final void commandAction(Command command, Displayable d) {
        if (command == canvas.createCommand) {
            String val = canvas.nameField.getString();
            // An empty name keeps the user on the form: the alert shows for 3 seconds and then
            // returns to createForm, not the map.
            if (val == null || val.length() == 0) {
                Alert alert = new Alert("地点名不能为空");
                alert.setType(AlertType.WARNING);
                alert.setTimeout(3000);
                MyMidlet.display.setCurrent(alert, canvas.createForm);
            } else {
                PlaceRecord record = new PlaceRecord(canvas.nameField.getString(), MapCanvas.pendingX, MapCanvas.pendingY, canvas.descField.getString());
                System.out.println(canvas.nameField.getString() + "," + MapCanvas.pendingX + "," + MapCanvas.pendingY + "," + canvas.descField.getString());
                MapCanvas.locations.addElement(record);

                RecordStorage.saveRecords();

                MyMidlet.showCanvas();

            }
        }


        if (command == canvas.createBackCommand) {

            MyMidlet.showCanvas();

        }


        if (command == canvas.updateCommand) {

            PlaceRecord record = new PlaceRecord(canvas.nameField.getString(), MapCanvas.pendingX, MapCanvas.pendingY, canvas.descField.getString());
            // Replaces the entry in place: with editIndex 2 the new record goes in at 2 and the
            // old one shifts to 3 and is removed, so size and order stay the same.
            MapCanvas.locations.insertElementAt(record, MapCanvas.editIndex);
            MapCanvas.locations.removeElementAt(MapCanvas.editIndex + 1);

            MyMidlet.showCanvas();
            RecordStorage.saveRecords();

        }

        if (command == canvas.deleteCommand) {
            MapCanvas.locations.removeElementAt(MapCanvas.editIndex);
            //保存数据
            RecordStorage.saveRecords();
            // Resetting to 0 keeps selectedIndex inside the shorter list; with no places left,
            // list mode is turned off so nothing indexes an empty vector.
            MapCanvas.selectedIndex = 0;

            if (MapCanvas.locations.size() == 0) {
                MapCanvas.showList = false;
            }


            MyMidlet.showCanvas();
        }


        if (command == canvas.viewBackCommand) {

            MyMidlet.showCanvas();
           
        }

    }
}
