/*
 * Stores alarm records in the "alarme" table through a BbqDatabase helper. It can insert, list,
 * delete by channel or delete all, and clear the isnew flag. Every method builds its own helper,
 * opens a database handle and closes it before returning. No connection is held between calls, so
 * the methods can be called in any order. Reads copy cursor columns into AlarmRecord by position,
 * so they depend on the table's column order.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import app.bbq.core.model.AlarmRecord;

public class AlarmDao {
    /**
     * The table name is joined into every SQL string, while the values are bound as parameters.
     */
    private String tableName = "alarme";
    private Context context;

    public AlarmDao(Context context) {
        this.context = context;
    }

    public void deleteByChannel(int channel){
        BbqDatabase helper = new BbqDatabase(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();

        // The channel is bound to the placeholder. If no row has that ch, nothing is deleted and
        // no error is raised.
        String sql = "delete from " + this.tableName + " where ch = ?";
        db.execSQL(sql, new Object[]{channel});
        db.close();
    }

    public void deleteAll() {
        BbqDatabase helper = new BbqDatabase(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();

        // There is no WHERE clause, so every alarm row is removed.
        String sql = "delete from " + this.tableName;
        db.execSQL(sql);
        db.close();
    }
    public ArrayList<AlarmRecord> queryAll() {
        BbqDatabase helper = new BbqDatabase(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<AlarmRecord> list = new ArrayList<AlarmRecord>();
        // Rows are sorted by _id descending, so the row with the highest _id comes first. An empty
        // table gives an empty list, not null.
        Cursor cursor = db.query(this.tableName, null, null, null, null, null, "_id " + "desc",null);
        while (cursor.moveToNext()) {
            AlarmRecord alarmRecord = new AlarmRecord();
            // Columns are read by index in the order _id, ch, type, title, hint, time, meat, rare,
            // isnew. Adding or reordering table columns shifts every value after the change.
            int id = cursor.getInt(0);
            int ch = cursor.getInt(1);
            int type = cursor.getInt(2);
            String title = cursor.getString(3);
            String hint = cursor.getString(4);
            String time = cursor.getString(5);
            String meat = cursor.getString(6);
            String rare = cursor.getString(7);
            int isnew = cursor.getInt(8);
            alarmRecord.setId(id);
            alarmRecord.setCh(ch);
            alarmRecord.setType(type);
            alarmRecord.setTitle(title);
            alarmRecord.setHint(hint);
            alarmRecord.setTime(time);
            alarmRecord.setMeat(meat);
            alarmRecord.setRare(rare);
            alarmRecord.setIsNew(isnew);
            list.add(alarmRecord);
        }
        cursor.close();
        db.close();
        return list;
    }

    public boolean insertAlarm(AlarmRecord alarm) {
        BbqDatabase helper = new BbqDatabase(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // No _id is supplied, so the database chooses it. The eight values below must stay in
            // the same order as this column list.
            String sql = "insert into " + tableName + " (ch,type,title,hint,time,meat,rare,isnew)" + " values(?,?,?,?,?,?,?,?)";

            Object[] objects = {alarm.getCh(), alarm.getType(), alarm.getTitle(), alarm.getHint(), alarm.getTime(), alarm.getMeat(), alarm.getRare(), alarm.getIsNew()};

            db.execSQL(sql, objects);

            Log.i("TAG", "插入alarm数据成功");
            db.close();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            db.close();
            return false;
        }
    }

    public boolean markAllRead(){
        Log.e("TAG","updateAlarm执行");
        BbqDatabase helper = new BbqDatabase(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();

        try {
            // There is no WHERE clause, so isnew becomes 0 on every row. The method returns true
            // even when the table is empty.
            String sql = "update " + tableName + " set isnew=?" ;
            Object[] args = new Object[]{0};
            db.execSQL(sql,args);
            db.close();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            db.close();
            return false;
        }
    }
}
