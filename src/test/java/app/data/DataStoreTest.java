/*
 * Tests the SQLite-backed stores for channels, alarms and meats under Robolectric, using the
 * application context. Tests often create a new DAO object for a read, so the asserts show what
 * persists across instances. The last two tests first write an old-version database file by hand
 * and expect the DAOs to upgrade it on first use.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.bbq.core.model.AlarmRecord;
import app.bbq.core.model.ChbbqRecord;
import app.bbq.core.model.HistoryItem;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void channelStoreSeedsSixRowsAndKeepsAnUpdate() {
        ChbbqDao dao = new ChbbqDao(context);
        // The first queryAll result is discarded and the asserts run on the second call, so
        // seeding must not add the rows twice.
        dao.queryAll();
        ArrayList<ChbbqRecord> seeded = dao.queryAll();
        assertEquals(6, seeded.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(i + 1, seeded.get(i).getChannel());
            // -1 is the icon index that a seeded, unset channel carries.
            assertEquals(-1, seeded.get(i).getIconIndex());
        }

        // The arguments here are channel 3, icon 20, name, cook type, high 80, low 52, mode 2 and
        // a final 1; after this call isCustom reads true.
        assertTrue(new ChbbqDao(context).updateChbbq(3, 20, "Hot Smoke", "", 80f, 52f, 2, 1));
        // A new DAO reads the row back, so the check does not depend on the instance that wrote
        // it.
        ChbbqRecord ch3 = new ChbbqDao(context).queryAll().get(2);
        assertEquals(3, ch3.getChannel());
        assertEquals(20, ch3.getIconIndex());
        assertEquals("Hot Smoke", ch3.getMeatName());
        assertEquals("", ch3.getCookType());
        assertEquals(80f, ch3.getHighTemp(), 0.001f);
        assertEquals(52f, ch3.getLowTemp(), 0.001f);
        assertEquals(2, ch3.getTempMode());
        assertTrue(ch3.isCustom());
    }

    @Test
    public void alarmLogListsNewestFirstAndClears() {
        AlarmDao dao = new AlarmDao(context);
        // The first two ints are 1 for two of the entries and 2 for the Pork entry, inserted in
        // this order.
        dao.insertAlarm(new AlarmRecord(1, 1, "75°C", "above", "10:00", "Beef", "Rare"));
        dao.insertAlarm(new AlarmRecord(2, 2, "Timer ended", "2:00", "10:05", "Pork", ""));
        dao.insertAlarm(new AlarmRecord(1, 1, "80°C", "above", "10:09", "Beef", "Rare"));

        ArrayList<AlarmRecord> log = dao.queryAll();
        assertEquals(3, log.size());
        // The entry inserted last comes first in the list.
        assertEquals("80°C", log.get(0).getTitle());
        assertEquals("Timer ended", log.get(1).getTitle());
        assertEquals("2:00", log.get(1).getHint());
        assertEquals("Pork", log.get(1).getMeat());
        // A new entry reads back with isNew 1 until markAllRead sets it to 0.
        assertEquals(1, log.get(2).getIsNew());

        assertTrue(dao.markAllRead());
        for (AlarmRecord record : dao.queryAll()) {
            assertEquals(0, record.getIsNew());
        }

        // Deleting channel 1 removes both of its entries and leaves the single channel 2 entry.
        dao.deleteByChannel(1);
        log = dao.queryAll();
        assertEquals(1, log.size());
        assertEquals(2, log.get(0).getCh());

        dao.deleteAll();
        assertEquals(0, dao.queryAll().size());
    }

    @Test
    public void meatPresetsAndCustomMeats() {
        MeatDao dao = new MeatDao(context);
        ArrayList<HistoryItem> meats = dao.getAllMeats();
        // There are 23 built-in presets, in a fixed order that the index checks rely on: 0 is Beef
        // Rare, 16 has the Well done cook, and 21 is Hot Smoke.
        assertEquals(23, meats.size());
        HistoryItem beefRare = meats.get(0);
        assertEquals("Beef", beefRare.getName());
        assertEquals("Rare", beefRare.getCook());
        assertEquals(1, beefRare.getType());
        assertEquals(1, beefRare.getGroupId());
        assertEquals(-300f, beefRare.getLow(), 0f);
        assertEquals("Well done", meats.get(16).getCook());
        HistoryItem hotSmoke = meats.get(21);
        assertEquals("Hot Smoke", hotSmoke.getName());
        assertEquals(2, hotSmoke.getType());
        assertEquals(80f, hotSmoke.getTemp(), 0f);
        assertEquals(52f, hotSmoke.getLow(), 0f);
        // getMeatType looks a meat up by id and returns the same type that the list carried.
        assertEquals(2, dao.getMeatType(hotSmoke.getId()));
        assertEquals(1, dao.getMeatType(beefRare.getId()));

        // The HistoryItem arguments here are name, temperature, low, type, then 0 and a string.
        // Ribs is type 1 and Brisket is type 2.
        assertTrue(dao.addCustomMeat(new HistoryItem("Ribs", 90f, 20f, 1, 0, "x")));
        assertTrue(dao.addCustomMeat(new HistoryItem("Brisket", 95f, 70f, 2, 0, "x")));
        ArrayList<HistoryItem> custom = dao.getCustomMeats();
        assertEquals(2, custom.size());
        HistoryItem ribs = custom.get(0);
        // Custom meats read back in insertion order, in group 100 and with an empty cook.
        assertEquals(100, ribs.getGroupId());
        assertEquals("", ribs.getCook());
        // A type-1 meat reads back with the -300 low, whatever was stored
        assertEquals(-300f, ribs.getLow(), 0f);
        assertEquals(70f, custom.get(1).getLow(), 0f);

        // The arguments are id, low, high and a flag: true here for a custom meat, false below for
        // a preset. The new high reads back from the matching list.
        assertTrue(dao.updateMeatTemps(ribs.getId(), 20f, 85f, true));
        assertEquals(85f, dao.getCustomMeats().get(0).getTemp(), 0f);
        assertTrue(dao.updateMeatTemps(beefRare.getId(), -300f, 50f, false));
        assertEquals(50f, dao.getAllMeats().get(0).getTemp(), 0f);

        // Deleting by id leaves the other custom meat in place.
        dao.deleteCustomMeat(ribs.getId());
        custom = dao.getCustomMeats();
        assertEquals(1, custom.size());
        assertEquals("Brisket", custom.get(0).getName());
    }

    @Test
    public void upgradeFromVersionOneRebuildsTheTables() {
        // Builds a version 1 file by hand at the database path mybbqtemp120, with reduced tables
        // and one alarm row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mybbqtemp120"), null);
        old.execSQL("CREATE TABLE meat(_id INTEGER PRIMARY KEY, name TEXT)");
        old.execSQL("CREATE TABLE alarme(_id INTEGER PRIMARY KEY, title TEXT)");
        old.execSQL("CREATE TABLE chbbq(_id INTEGER PRIMARY KEY, type INTEGER)");
        old.execSQL("insert into alarme (title) values('old')");
        old.setVersion(1);
        old.close();

        // Opening the file through a DAO upgrades it. The presets and channel rows come back at
        // full count and the old alarm row is gone, so the version 1 tables are rebuilt rather
        // than kept.
        assertEquals(23, new MeatDao(context).getAllMeats().size());
        assertEquals(6, new ChbbqDao(context).queryAll().size());
        assertTrue(new AlarmDao(context).queryAll().isEmpty());
        assertFalse(new MeatDao(context).getCustomMeats().iterator().hasNext());
    }

    @Test
    public void upgradeFromVersionTwoMovesCustomMeats() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mybbqtemp120"), null);
        old.execSQL("CREATE TABLE meat(_id INTEGER PRIMARY KEY, name TEXT, temp REAL, low REAL, type INTEGER, cook TEXT, groupid INTEGER)");
        old.execSQL("CREATE TABLE chbbq(_id INTEGER PRIMARY KEY, type INTEGER, meat TEXT)");
        // A version 2 row in group 100, the group the current store gives to custom meats.
        old.execSQL("insert into meat (name, temp, low, type, cook, groupid) values('Ribs', 90, 20, 1, '', 100)");
        old.setVersion(2);
        old.close();

        // After the upgrade that row is still listed as a custom meat, alongside the full preset
        // list.
        ArrayList<HistoryItem> custom = new MeatDao(context).getCustomMeats();
        assertEquals(1, custom.size());
        assertEquals("Ribs", custom.get(0).getName());
        assertEquals(23, new MeatDao(context).getAllMeats().size());
        assertEquals(6, new ChbbqDao(context).queryAll().size());
    }
}
