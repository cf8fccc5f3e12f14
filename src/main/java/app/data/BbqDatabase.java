/*
 * Defines the SQLite schema and seed data through an SQLiteOpenHelper. On first open it creates
 * four tables (meat, meat_custom, alarme, chbbq), then fills meat from a 23-row preset list and
 * chbbq with six blank channel rows. The constructor reads localized cook labels from resources
 * and builds the preset list by pairing row i of defaultMeatTemps with name i of meatTypeNames.
 * onUpgrade rebuilds tables from older versions and carries user-made meats (groupid 100) over
 * into meat_custom. Each temperature row is {high, low}, and -300 stands as the low when a preset
 * has a single target.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bbq.core.model.ChbbqRecord;
import app.bbq.core.model.HistoryItem;
import qlnet.com.smartbbqmeter.R;

public class BbqDatabase extends SQLiteOpenHelper {
    /**
     * Passed to the SQLiteOpenHelper constructor, so opening a database stored at a lower version
     * calls onUpgrade(old, 7).
     */
    private static int dbVersion = 7;

    //Mỗi dòng: {temp, tempLow} type = 1 → tempLow = -300
    public static float[][] defaultMeatTemps = {
            {48.88889f, -300.0f}, // 0 Beef
            {54.44444f, -300.0f}, // 1
            {60.0f, -300.0f}, // 2 Beef
            {65.55556f, -300.0f}, // 3
            {76.66667f, -300.0f}, // 4
            {48.88889f, -300.0f}, // 5 Veal
            {54.44444f, -300.0f},
            {60.0f, -300.0f},
            {65.55556f, -300.0f},
            {76.66667f, -300.0f},
            {48.88889f, -300.0f}, // 10 Lamb
            {54.44444f, -300.0f},
            {60.0f, -300.0f},
            {65.55556f, -300.0f},
            {76.66667f, -300.0f},
            {62.77778f, -300.0f}, // 15 Pork
            {73.88889f, -300.0f}, // 16 Chicken
            {73.88889f, -300.0f}, // 17 Turkey
            {62.77778f, -300.0f}, // 18 Fish
            {75.0f, -300.0f},     // 19 Hamburger
            // SMOKE - type = 2 → tempLow = giá trị thực
            {110.0f, 102.0f},     // 20 BBQ Smoke
            { 80.0f,  52.0f},     // 21 Hot Smoke
            { 30.0f,  20.0f},     // 22 Cold Smoke
    };

    /**
     * Same 23-row {high, low} layout as defaultMeatTemps. It differs only at rows 4 and 9 (71
     * instead of 76.66667) and row 15 (74 instead of 62.77778).
     */
    public static float[][] altMeatTemps = {
            {48.88889f, -300.0f}, // 0 Beef
            {54.44444f, -300.0f}, // 1
            {60.0f, -300.0f}, // 2 Beef
            {65.55556f, -300.0f}, // 3
            {71.0f, -300.0f}, // 4
            {48.88889f, -300.0f}, // 5 Veal
            {54.44444f, -300.0f},
            {60.0f, -300.0f},
            {65.55556f, -300.0f},
            {71.0f, -300.0f},
            {48.88889f, -300.0f}, // 10 Lamb
            {54.44444f, -300.0f},
            {60.0f, -300.0f},
            {65.55556f, -300.0f},
            {76.66667f, -300.0f},
            {74.0f, -300.0f}, // 15 Pork
            {73.88889f, -300.0f}, // 16 Chicken
            {73.88889f, -300.0f}, // 17 Turkey
            {62.77778f, -300.0f}, // 18 Fish
            {75.0f, -300.0f},     // 19 Hamburger
            // SMOKE - type = 2 → tempLow = giá trị thực
            {110.0f, 102.0f},     // 20 BBQ Smoke
            { 80.0f,  52.0f},     // 21 Hot Smoke
            { 30.0f,  20.0f},     // 22 Cold Smoke
    };

    /**
     * 23 rows whose highs step by 5: rows 0–4 are 50, rows 5–9 are 55, rows 10–14 are 60, then
     * rows 15–22 run 65 to 100. Every low is -300.
     */
    public static float[][] stepTemps = {
            {50.0f, -300.0f}, {50.0f, -300.0f}, {50.0f, -300.0f}, {50.0f, -300.0f}, {50.0f, -300.0f},
            {55.0f, -300.0f}, {55.0f, -300.0f}, {55.0f, -300.0f}, {55.0f, -300.0f}, {55.0f, -300.0f},
            {60.0f, -300.0f}, {60.0f, -300.0f}, {60.0f, -300.0f}, {60.0f, -300.0f}, {60.0f, -300.0f},
            {65.0f, -300.0f},
            {70.0f, -300.0f},
            {75.0f, -300.0f},
            {80.0f, -300.0f},
            {85.0f, -300.0f},
            {90.0f, -300.0f},
            {95.0f, -300.0f},
            {100.0f, -300.0f},
    };

    /**
     * 44 rows, so its indices do not line up with the 23 names in meatTypeNames. Only the last
     * three rows carry a real low value.
     */
    public static float[][] bbqTemps = {
            {53f, -300f}, {55f, -300f}, {59f, -300f}, {63f, -300f}, {66f, -300f},
            {53f, -300f}, {55f, -300f}, {59f, -300f}, {63f, -300f}, {66f, -300f},
            {53f, -300f}, {55f, -300f}, {59f, -300f}, {63f, -300f}, {66f, -300f},
            {63f, -300f}, {67f, -300f}, {70f, -300f},
            {67f, -300f}, {72f, -300f}, {75f, -300f},
            {67f, -300f}, {72f, -300f}, {75f, -300f},
            {53f, -300f}, {55f, -300f}, {59f, -300f}, {63f, -300f}, {66f, -300f},
            {65f, -300f}, {69f, -300f}, {75f, -300f},
            {50f, -300f}, {55f, -300f}, {58f, -300f},
            {48f, -300f}, {54f, -300f}, {58f, -300f},
            {50f, -300f}, {55f, -300f}, {58f, -300f},
            {50f, 40f},
            {130f, 60f},
            {30f, 20f},
    };
    /**
     * Indexed in parallel with the rows of defaultMeatTemps. Entry i names the preset built from
     * temps[i].
     */
    private String[] meatTypeNames = {
            "Beef","Beef","Beef","Beef","Beef", //0-4
            "Veal","Veal","Veal","Veal","Veal", //5-9
            "Lamb","Lamb","Lamb","Lamb","Lamb", //10-14
            "Pork", "Chicken", "Turkey", "Fish", "Hamburger",
            "BBQ Smoke", "Hot Smoke", "Cold Smoke"
            };
    /**
     * Read at indices 0 to 4 for the beef, veal and lamb doneness levels.
     */
    private String[] cookNames;
    /**
     * Holds the same array object as defaultMeatTemps, not a copy, so changes to either one show
     * in both.
     */
    private float[][] temps;
    private String doneLabel = "";
    private String wellDoneLabel = "";
    /**
     * Type value for the three smoke presets, whose rows carry a real low temperature. Meat
     * presets use type 1.
     */
    private int smokeType = 2;
    /**
     * Seed rows for the meat table. They are rebuilt on every construction, and seedMeatTable
     * inserts them in list order.
     */
    private List<HistoryItem> meatList = new ArrayList<HistoryItem>();

    /**
     * Builds the 23 seed rows in memory on every construction. Only onCreate and the upgrade
     * from 2 or 3 write them to the database. R.array.cooknames needs at least five entries, since
     * indices 0 to 4 are read.
     */
    public BbqDatabase(Context context) {
        super(context, "mybbqtemp120", null, dbVersion);
        Resources res = context.getResources();

        doneLabel = res.getString(R.string.done);
        wellDoneLabel = res.getString(R.string.well_done);
        cookNames = res.getStringArray(R.array.cooknames);

        temps = defaultMeatTemps;

        // Beef, veal and lamb each take cookNames[0] to cookNames[4] in turn, so the same five
        // labels repeat across the three groups.
        meatList.add(new HistoryItem(meatTypeNames[0], temps[0][0], temps[0][1], 1, 1, cookNames[0]));
        meatList.add(new HistoryItem(meatTypeNames[1], temps[1][0], temps[1][1], 1, 1, cookNames[1]));
        meatList.add(new HistoryItem(meatTypeNames[2], temps[2][0], temps[2][1], 1, 1, cookNames[2]));
        meatList.add(new HistoryItem(meatTypeNames[3], temps[3][0], temps[3][1], 1, 1, cookNames[3]));
        meatList.add(new HistoryItem(meatTypeNames[4], temps[4][0], temps[4][1], 1, 1, cookNames[4]));

        meatList.add(new HistoryItem(meatTypeNames[5], temps[5][0], temps[5][1], 1, 2, cookNames[0]));
        meatList.add(new HistoryItem(meatTypeNames[6], temps[6][0], temps[6][1], 1, 2, cookNames[1]));
        meatList.add(new HistoryItem(meatTypeNames[7], temps[7][0], temps[7][1], 1, 2, cookNames[2]));
        meatList.add(new HistoryItem(meatTypeNames[8], temps[8][0], temps[8][1], 1, 2, cookNames[3]));
        meatList.add(new HistoryItem(meatTypeNames[9], temps[9][0], temps[9][1], 1, 2, cookNames[4]));

        meatList.add(new HistoryItem(meatTypeNames[10], temps[10][0], temps[10][1], 1, 3, cookNames[0]));
        meatList.add(new HistoryItem(meatTypeNames[11], temps[11][0], temps[11][1], 1, 3, cookNames[1]));
        meatList.add(new HistoryItem(meatTypeNames[12], temps[12][0], temps[12][1], 1, 3, cookNames[2]));
        meatList.add(new HistoryItem(meatTypeNames[13], temps[13][0], temps[13][1], 1, 3, cookNames[3]));
        meatList.add(new HistoryItem(meatTypeNames[14], temps[14][0], temps[14][1], 1, 3, cookNames[4]));

        // Pork gets the done label; chicken, turkey, fish and hamburger get the well-done label.
        meatList.add(new HistoryItem(meatTypeNames[15], temps[15][0], temps[15][1], 1, 4, doneLabel));
        meatList.add(new HistoryItem(meatTypeNames[16], temps[16][0], temps[16][1], 1, 5, wellDoneLabel));
        meatList.add(new HistoryItem(meatTypeNames[17], temps[17][0], temps[17][1], 1, 6, wellDoneLabel));
        meatList.add(new HistoryItem(meatTypeNames[18], temps[18][0], temps[18][1], 1, 7, wellDoneLabel));
        meatList.add(new HistoryItem(meatTypeNames[19], temps[19][0], temps[19][1], 1, 8, wellDoneLabel));
        // Smoke presets keep their real low from temps and get an empty cook label.
        meatList.add(new HistoryItem(meatTypeNames[20], temps[20][0], temps[20][1], smokeType, 9, ""));
        meatList.add(new HistoryItem(meatTypeNames[21], temps[21][0], temps[21][1], smokeType, 10, ""));
        meatList.add(new HistoryItem(meatTypeNames[22], temps[22][0], temps[22][1], smokeType, 11, ""));
    }

    /**
     * Created empty in onCreate, and dropped and recreated only on an upgrade from version 1.
     */
    private void createAlarmTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alarme(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ch INTEGER,"
                + "type INTEGER,"
                + "title TEXT,"
                + "hint TEXT,"
                + "time TEXT,"
                + "meat TEXT,"
                + "rare TEXT,"
                + "isnew INTEGER)");
    }

    public static float[][] getDefaultMeatTemps() {
        return defaultMeatTemps;
    }

    /**
     * seedChbbqTable reads columns by position, so this column order (_id, type, meat, rare, temp,
     * low, meattype, customdata) must stay in step with it.
     */
    private void createChbbqTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chbbq(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER,"
                + "meat TEXT,"
                + "rare TEXT,"
                + "temp INTEGER,"
                + "low INTEGER,"
                + "meattype INTEGER,"
                + "customdata INTEGER)");
    }

    /**
     * meat_custom uses the same columns. onUpgrade copies rows between the two by column name, and
     * MeatDao reads positions 0 to 4 from both.
     */
    private void createMeatTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE meat(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "temp REAL,"
                + "low REAL,"
                + "type INTEGER,"
                + "cook TEXT,"
                + "groupid INTEGER)");
    }

    private void createMeatCustomTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE meat_custom(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "temp REAL,"
                + "low REAL,"
                + "type INTEGER,"
                + "cook TEXT,"
                + "groupid INTEGER)");
    }

    // Inserts six empty channel rows, then reads them back and logs their type
    private void seedChbbqTable(SQLiteDatabase db) {
        // The loop inserts six rows first. When i reaches 6 it queries the table and returns. The
        // rows are appended, so callers create the table fresh first to end up with exactly six.
        int i = 0;
        while (true) {
            if (i >= 6) {
                Cursor cursor = db.query("chbbq", null, null, null, null, null, null);
                while (true) {
                    if (!cursor.moveToNext()) {
                        cursor.close();
                        return;
                    }
                    ChbbqRecord record = new ChbbqRecord();
                    // Positions follow createChbbqTable: 0 is _id, 1 is type (the -1 just
                    // inserted), 2 to 7 are still NULL.
                    record.setChannel(cursor.getInt(0));
                    record.setIconIndex(cursor.getInt(1));
                    record.setMeatName(cursor.getString(2));
                    record.setCookType(cursor.getString(3));
                    record.setHighTemp(cursor.getFloat(4));
                    record.setLowTemp(cursor.getFloat(5));
                    record.setTempMode(cursor.getInt(6));
                    record.setCustom(cursor.getInt(7) == 1);
                    Log.e("DbContext", "findAll:type: " + record.getIconIndex());
                }
            }
            db.execSQL("insert into chbbq (type) values(?)", new Object[]{-1});
            ++i;
        }
    }

    /**
     * On a freshly created table, AUTOINCREMENT gives _id values 1 to 23 in meatList order.
     */
    private void seedMeatTable(SQLiteDatabase db) {
        Log.i("DbContext", "setChs initMeatData: ");
        Iterator<HistoryItem> iterator = this.meatList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return;
            }
            HistoryItem meat = iterator.next();
            db.execSQL("insert into meat (name,temp,low,type,cook,groupid) values(?,?,?,?,?,?)",
                    new Object[]{meat.getName(),
                            meat.getTemp(),
                            meat.getLow(),
                            meat.getType(),
                            meat.getCook(),
                            meat.getGroupId()});
        }
    }

    /**
     * Corrects two misspelled preset names. The meat updates also require the matching groupid.
     * SQLite compares the quoted '8' and '11' against the integer column by type affinity.
     */
    private void fixMeatNames(SQLiteDatabase db) {
        db.execSQL("update meat set name = 'Hamburger' where groupid = '8' and name = 'Humburger'");
        db.execSQL("update meat set name = 'Cold Smoke' where groupid = '11' and name = 'Could Smoke'");
        db.execSQL("update chbbq set meat = 'Hamburger' where meat = 'Humburger'");
        db.execSQL("update chbbq set meat = 'Cold Smoke' where meat = 'Could Smoke'");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables must exist before the seed methods insert into them.
        createMeatTable(db);
        createMeatCustomTable(db);
        createAlarmTable(db);
        createChbbqTable(db);
        seedMeatTable(db);
        seedChbbqTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // oldVer values of 4 or above match none of the oldVer checks below.
        Log.i("", "oldversion: " + oldVer + ",newversion: " + newVer);
        if (oldVer == 1) {
            db.execSQL("drop table if exists meat");
            db.execSQL("drop table if exists alarme");
            db.execSQL("drop table if exists chbbq");
            // Version 1 data is discarded entirely, and the schema is rebuilt as on a first
            // install.
            onCreate(db);
        }
        // Runs for a move to version 4 or later. Version 2 also gets its names fixed before
        // meat is copied and dropped.
        if (((oldVer == 2) || (oldVer == 3)) && (newVer >= 4)) {
            if (oldVer == 2)
                fixMeatNames(db);
            // Dropping first keeps the new chbbq table at exactly the six rows that seedChbbqTable
            // inserts.
            db.execSQL("drop table if exists chbbq");
            createChbbqTable(db);
            seedChbbqTable(db);
            createMeatCustomTable(db);
            // Move user-defined meats (groupid 100) into meat_custom before rebuilding the meat table
            Cursor cursor = db.rawQuery("select * from meat where groupid = 100", new String[0]);
            // The cursor is read to its end and closed before meat is dropped and reseeded. For
            // example, from version 3 to 7, two custom rows are copied over and meat then holds
            // the 23 presets.
            while (true) {
                if (!cursor.moveToNext()) {
                    cursor.close();
                    db.execSQL("drop table if exists meat");
                    createMeatTable(db);
                    seedMeatTable(db);
                    break;
                }
                ContentValues values = new ContentValues();
                // Columns are looked up by name, so the old meat column order does not matter. _id
                // is not copied, so meat_custom assigns new ids.
                values.put("name", cursor.getString(cursor.getColumnIndex("name")));
                values.put("temp", cursor.getFloat(cursor.getColumnIndex("temp")));
                values.put("low", cursor.getFloat(cursor.getColumnIndex("low")));
                values.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                values.put("cook", cursor.getString(cursor.getColumnIndex("cook")));
                values.put("groupid", cursor.getInt(cursor.getColumnIndex("groupid")));
                db.insert("meat_custom", null, values);
            }
        }
        if (dbVersion == 5) {
            db.execSQL("drop table if exists meat");
            createMeatTable(db);
            seedMeatTable(db);
        }
    }
}
