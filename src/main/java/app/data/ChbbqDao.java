/*
 * Reads and updates per-channel settings in the chbbq table, and each call opens and closes its
 * own handle from a new BbqDatabase. updateChbbq writes one row matched by _id. queryAll reads
 * every row into a ChbbqRecord, turning _id into the channel number and the customdata integer
 * into a boolean. Both methods rely on the same column layout, so the iconIndex that updateChbbq
 * writes into the type column reads back as the icon index.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import app.bbq.core.model.ChbbqRecord;

public class ChbbqDao {
    /**
     * Holds the list from the latest queryAll. Each call replaces it with a new list, so a list
     * returned earlier is not changed by later queries.
     */
    private ArrayList<ChbbqRecord> items = new ArrayList<ChbbqRecord>();
    private Context context;

    public ChbbqDao(Context context) {
        this.context = context;
    }

    public boolean updateChbbq(int _id, int iconIndex, String meat, String rare, float temp, float low, int meattype, int customdata) {
        BbqDatabase helper = new BbqDatabase(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // The iconIndex argument is stored in the type column.
            String sql = "update chbbq set " +
                    "customdata=?,type=?,meat=?,rare=?,temp=?,low=?,meattype=?" +
                    " where _id=?";
            // The order must match the placeholders: customdata, type (iconIndex), meat, rare, temp, low,
            // meattype, then _id for the WHERE.
            Object[] args = new Object[]{customdata, iconIndex, meat, rare, temp, low, meattype, _id};
            // execSQL reports no row count. An _id that matches no row leaves the table unchanged,
            // and the method still returns true.
            db.execSQL(sql, args);

            db.close();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            db.close();
            return false;
        }
    }



    public ArrayList<ChbbqRecord> queryAll() {

        BbqDatabase helper = new BbqDatabase(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // A new list on each call, so a second call does not return the rows twice
        items = new ArrayList<ChbbqRecord>();

        String table = "chbbq";
        String[] columns = null; // 查询所有的字段
        String selection = null; // where后面的参数
        String[] selectionArgs = null; // where后面的条件参数
        String groupBy = null; // 分组
        String having = null; // 分组后面的过滤
        String orderBy = null; // 排序的字段

        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        while (cursor.moveToNext()) {

            ChbbqRecord chbbq = new ChbbqRecord();

            // Values are read by position in the order _id, type, meat, rare, temp, low, meattype,
            // customdata, the same columns updateChbbq writes.
            int id = cursor.getInt(0);
            int iconIndex = cursor.getInt(1);
            String meat = cursor.getString(2);
            String rare = cursor.getString(3);
            float temp = cursor.getFloat(4);
            float low = cursor.getFloat(5);
            int meattype = cursor.getInt(6);
            int customdata = cursor.getInt(7);

            chbbq.setChannel(id);
            chbbq.setIconIndex(iconIndex);
            chbbq.setMeatName(meat);
            chbbq.setCookType(rare);
            chbbq.setHighTemp(temp);
            chbbq.setLowTemp(low);
            chbbq.setTempMode(meattype);
            // Only a stored 1 counts as custom; 0 or any other value gives false.
            chbbq.setCustom(customdata==1);

            items.add(chbbq);
            Log.e("TAG","findAll:type: "+chbbq.getIconIndex());
        }

        cursor.close();
        db.close();
        Log.e("TAG", "findAll: listsize: "+items.size());
        return items;
    }
}
