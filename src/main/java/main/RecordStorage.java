/*
 * Persists MapCanvas.locations as one byte array in record 1 of an RMS store: the stored flag, the
 * place count, then each place's name, x, y and description. loadRecords must run first: on an
 * empty store it seeds three default places and adds the record, which becomes record 1, while
 * saveRecords only overwrites record 1. Both methods print and swallow any exception, so a failed
 * save leaves the store as it was.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    //RMS存储名称
    private static String storeName = "gzmap";

    public RecordStorage() {
        System.out.println("初始化 rms");
    }

    /**
     * 装入记录
     */
    public static void loadRecords() {
        System.out.println("loadRecord rms");
        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            //读记录
            int recordCount = recordStore.getNumRecords();
            // With no records the defaults go both into the in-memory list and into the store, so
            // the first run shows three places.
            if (recordCount <= 0) {
                //没有记录时写入默认的地点
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                //保存状态
                dos.writeBoolean(true);
                //设置默认的几个点
                MapCanvas.locations.addElement(new PlaceRecord("南方通信大厦", -3158, -778, "工作地点"));
                MapCanvas.locations.addElement(new PlaceRecord("天河娱乐广场", -2759, -769, "看电影的地方"));
                MapCanvas.locations.addElement(new PlaceRecord("购书中心", -2309, -796, "买书的地方"));


                //写入点的数量
                dos.writeInt(MapCanvas.locations.size());
                // Same layout saveRecords writes; the two must stay in step for the read path to
                // parse it.
                for (int i = 0; i < MapCanvas.locations.size(); i++) {
                    PlaceRecord place = (PlaceRecord) MapCanvas.locations.elementAt(i);
                    dos.writeUTF(place.name);
                    dos.writeInt(place.posX);
                    dos.writeInt(place.posY);
                    dos.writeUTF(place.description);
                }
                dos.flush();
                //转换成字节数组
                byte[] data = baos.toByteArray();
                recordStore.addRecord(data, 0, data.length);
                dos.close();
                recordStore.closeRecordStore();
            } else {
                //1表示第一条记录
                byte[] data = recordStore.getRecord(1);
                // Reads fields in exactly the written order; if the data ends early or is
                // malformed, places read so far stay in the list and the error is only printed.
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                //读取保存状态
                GameConfig.storedFlag = dis.readBoolean();
                //读取点的数量
                int placeCount = dis.readInt();
                for (int i = 0; i < placeCount; i++) {
                    String name = dis.readUTF();
                    int x = dis.readInt();
                    int y = dis.readInt();
                    String description = dis.readUTF();
                    MapCanvas.locations.addElement(new PlaceRecord(name, x, y, description));
                }
                dis.close();
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("load rms error");
        }
    }

    /**
     * 保存记录
     */
    public static void saveRecords() {
        System.out.println("saveRecord rms");
        try {
            //true表示如果记录不存在就新建
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            //生成记录字节数组
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            //保存保存状态
            dos.writeBoolean(GameConfig.storedFlag);
            //保存点的数量
            dos.writeInt(MapCanvas.locations.size());

            for (int i = 0; i < MapCanvas.locations.size(); i++) {
                PlaceRecord place = (PlaceRecord) MapCanvas.locations.elementAt(i);
                dos.writeUTF(place.name);
                dos.writeInt(place.posX);
                dos.writeInt(place.posY);
                dos.writeUTF(place.description);
            }
            dos.flush();
            //转换成字节数组
            byte[] data = baos.toByteArray();
            // setRecord needs record 1 to exist already; each save rewrites the whole list, even
            // after a single change.
            recordStore.setRecord(1, data, 0, data.length);
            dos.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save rms error");
        }
    }

}
