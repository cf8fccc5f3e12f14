/*
 * Reads and writes the preset meat table and the user meat_custom table created by BbqDatabase.
 * Every method builds a new BbqDatabase helper, opens the database, runs one query or statement,
 * and closes it, so no connection is held between calls. Rows map to HistoryItem by fixed column
 * positions, and the low value is kept only for type 2 rows.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import app.bbq.core.model.HistoryItem;

/**
 * This class used to manipulate data with database
 */

public class MeatDao {
    private Context context;

    public  MeatDao(Context context){
        this.context = context;
    }
    public ArrayList<HistoryItem> getCustomMeats(){
        BbqDatabase bbqDatabase= new BbqDatabase(context);
        SQLiteDatabase sqLiteDatabase =bbqDatabase.getReadableDatabase();
        ArrayList<HistoryItem> list = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from meat_custom", new String[] { });
        while (cursor.moveToNext()) {

            HistoryItem meat = new HistoryItem();
            meat.setId(cursor.getInt(0));
            meat.setName(cursor.getString(1));
            meat.setTemp(cursor.getFloat(2));
            // The low column is used only when type is 2. Otherwise -300 is returned, whatever is
            // stored. For example, a type 1 row with low 40 comes back with low -300.
            meat.setLow(cursor.getInt(4) == 2 ? cursor.getFloat(3) : -300);
            meat.setType(cursor.getInt(4));
            meat.setGroupId(cursor.getInt(cursor.getColumnIndex("groupid")));
            meat.setCook(cursor.getString(cursor.getColumnIndex("cook")));
            list.add(meat);
            Log.i("", "add user: " + cursor.getFloat(2));
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Matches on meat_custom._id only. An id with no row deletes nothing and raises no error.
     */
    public void deleteCustomMeat(int id){
        BbqDatabase bbqDatabase= new BbqDatabase(context);
        SQLiteDatabase sqLiteDatabase =bbqDatabase.getReadableDatabase();
        String sql = "delete from meat_custom where _id = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{id});
        sqLiteDatabase.close();
    }

    public boolean updateMeatTemps(int id, float lowTemp, float highTemp, boolean isCustom) {
        BbqDatabase bbqDatabase= new BbqDatabase(context);
        SQLiteDatabase sqLiteDatabase =bbqDatabase.getReadableDatabase();
        // Only these two fixed table names can be put into the SQL string.
        String table = isCustom ? "meat_custom" : "meat";
        try {
            // highTemp is bound to temp and lowTemp to low, the reverse of the parameter order.
            // The method returns true even when no row has this id.
            sqLiteDatabase.execSQL("update " + table + " set temp=?,low = ? where _id=?", new Object[]{ highTemp, lowTemp, id });
            sqLiteDatabase.close();
        } catch (SQLException e) {
            e.printStackTrace();
            sqLiteDatabase.close();
            return false;
        }
        return true;
    }

    public boolean addCustomMeat(HistoryItem meat){
        BbqDatabase bbqDatabase= new BbqDatabase(context);
        SQLiteDatabase sqLiteDatabase =bbqDatabase.getReadableDatabase();
        try {
            // groupid is always stored as 100 and cook as empty, whatever the item holds. Group
            // 100 is what onUpgrade moves into meat_custom.
            sqLiteDatabase.execSQL("insert into meat_custom (name,temp,low,type,groupid,cook) values(?,?,?,?,?,?)", new Object[] { meat.getName(), meat.getTemp(), meat.getLow(), meat.getType(), 100, "" });
            sqLiteDatabase.close();
            Log.i("", "add user: " + meat.getTemp());
        } catch (SQLException e) {
            e.printStackTrace();
            sqLiteDatabase.close();
            return false;
        }
        return true;
    }

    public int getMeatType(int meatId) {
        BbqDatabase bbqDatabase= new BbqDatabase(context);
        SQLiteDatabase sqLiteDatabase =bbqDatabase.getReadableDatabase();
        // Returned unchanged when meat has no row with meatId. Only the preset table is searched,
        // not meat_custom.
        int type = 1;
        Cursor cursor = sqLiteDatabase.rawQuery("select * from meat where _id = " + meatId, new String[] { });
        if (cursor.moveToFirst())
            type = cursor.getInt(cursor.getColumnIndex("type"));
        cursor.close();
        sqLiteDatabase.close();
        return type;
    }

    public ArrayList<HistoryItem> getAllMeats(){
        BbqDatabase bbqDatabase= new BbqDatabase(context);
        SQLiteDatabase sqLiteDatabase =bbqDatabase.getReadableDatabase();
        ArrayList<HistoryItem> list = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from meat", new String[] {  });
        while (cursor.moveToNext()) {
            HistoryItem meat = new HistoryItem();
            meat.setId(cursor.getInt(0));
            meat.setName(cursor.getString(1));
            meat.setTemp(cursor.getFloat(2));
            // Same row mapping as getCustomMeats, applied to the preset table.
            meat.setLow(cursor.getInt(4) == 2 ? cursor.getFloat(3) : -300);
            meat.setType(cursor.getInt(4));
            meat.setGroupId(cursor.getInt(cursor.getColumnIndex("groupid")));
            meat.setCook(cursor.getString(cursor.getColumnIndex("cook")));
            list.add(meat);
        }
        cursor.close();
        sqLiteDatabase.close();
        Log.i("data size", "" + list.size());
        return list;
    }
}
