/*
 * Drives TopParamsDao through a Room database that is built fresh for every test. The first test
 * loads the 19 default rows from TopSheetParam.getFirstData(), adds one more, then checks position
 * ordering, the enabled subset, update, delete and deleteAll. The second test creates the
 * top_sheet_params table by raw SQL at version 1 and opens Room over it, so that Room checks the
 * table column by column.
 */
package com.app.rtt.settings.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until App_Application compiles
public class TopParamsDbTest {
    private TopParamsDb db;
    private TopParamsDao dao;

    @Before
    public void open() {
        // Queries are allowed on the main thread because the test calls the DAO directly.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TopParamsDb.class)
                .allowMainThreadQueries().build();
        dao = db.topParamsDao();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void rowsGoThroughTheCheckedInDao() {
        List<TopSheetParam> defaults = TopSheetParam.getFirstData();
        // A list insert returns one generated id per row, in list order.
        List<Long> ids = dao.insert(defaults);
        assertEquals(19, ids.size());
        assertEquals(19, dao.getParamsCount());

        // A single insert with id 0 gets a fresh id.
        long extra = dao.insert(new TopSheetParam(0, -1, "x", TopSheetParam.PARAM_LAT, 0, false));
        assertFalse(ids.contains(extra));

        List<TopSheetParam> all = dao.getSheetParams();
        assertEquals(20, all.size());
        // getSheetParams is ordered by ascending position, so the extra row with position -1 sorts
        // first.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getPosition() <= all.get(i).getPosition());
        }
        assertEquals("x", all.get(0).getItemCode());
        assertEquals(6, dao.getEnabledSheetParams().size()); // device, date, time, speed, azimuth, altitude

        // The ninth default row, at index 8, is the speed parameter.
        TopSheetParam speed = dao.getSheetParam(ids.get(8));
        assertEquals("speed", speed.getItemCode());
        assertEquals(TopSheetParam.PARAM_KMH, speed.getMeasure());
        assertTrue(speed.isShown() && speed.isHeaderShow() && !speed.isShowIfClosed());

        // Position 100 is larger than every other position, so speed moves to the last index (19).
        // Hiding it lowers the enabled count from 6 to 5.
        speed.setPosition(100);
        speed.setShown(false);
        speed.setShowIfClosed(true);
        assertEquals(1, dao.update(speed));
        TopSheetParam updated = dao.getSheetParam(speed.getId());
        assertEquals(100, updated.getPosition());
        assertFalse(updated.isShown());
        assertTrue(updated.isShowIfClosed());
        assertEquals("speed", dao.getSheetParams().get(19).getItemCode());
        assertEquals(5, dao.getEnabledSheetParams().size());

        // delete returns the number of rows removed: 1 the first time, 0 once the row is gone.
        assertEquals(1, dao.delete(updated));
        assertEquals(0, dao.delete(updated));
        // A lookup by a missing id returns null rather than throwing.
        assertNull(dao.getSheetParam(speed.getId()));
        assertEquals(19, dao.getParamsCount());

        dao.deleteAll();
        assertEquals(0, dao.getParamsCount());
        assertTrue(dao.getSheetParams().isEmpty());
    }

    @Test
    public void schemaValidatesAgainstAnExistingTable() {
        // A database without room_master_table is checked column by column (onValidateSchema).
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("tparams_test"), null);
        // The boolean flags (shown, headerShow, showIfClosed) are stored as INTEGER NOT NULL
        // columns, so the raw table declares them that way.
        raw.execSQL("CREATE TABLE top_sheet_params (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, position INTEGER NOT NULL, shown INTEGER NOT NULL, headerShow INTEGER NOT NULL, showIfClosed INTEGER NOT NULL, itemCode TEXT, itemName INTEGER NOT NULL, measure INTEGER NOT NULL)");
        raw.setVersion(1);
        raw.close();
        TopParamsDb fileDb = Room.databaseBuilder(context, TopParamsDb.class, "tparams_test").allowMainThreadQueries().build();
        try {
            // The first DAO call opens the database, and that is when Room runs its check.
            assertEquals(0, fileDb.topParamsDao().getParamsCount());
        } finally {
            fileDb.close();
        }
    }
}
