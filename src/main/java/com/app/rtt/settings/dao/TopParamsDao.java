/*
 * Stores TopSheetParam rows in top_sheet_params: inserts replace any row with the same id, update
 * and delete touch one row, and the list reads come back sorted by position.
 */
package com.app.rtt.settings.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Room DAO for `top_sheet_params`. The implementation is the checked-in {@link TopParamsDao_Impl}
 * (room-compiler does not run in this build), so every method and query here must match it.
 */
@Dao
public interface TopParamsDao {
    /** Returns the row id; an id of 0 gets a fresh one, an existing id replaces that row. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(TopSheetParam sheetParam);

    /** One transaction for the whole list; the ids follow the list order. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<TopSheetParam> sheetParams);

    /** Returns the number of rows deleted (0 or 1). */
    @Delete
    int delete(TopSheetParam sheetParam);

    /** Returns the number of rows changed (0 or 1). */
    @Update
    int update(TopSheetParam sheetParam);

    /**
     * Leaves the AUTOINCREMENT counter alone, so rows inserted afterwards get new ids rather than
     * starting again at 1.
     */
    @Query("DELETE FROM top_sheet_params")
    void deleteAll();

    /**
     * Rows sharing a position come back in no fixed order.
     */
    @Query("SELECT * FROM top_sheet_params ORDER BY position")
    List<TopSheetParam> getSheetParams();

    /**
     * shown holds a boolean as 0 or 1, so only rows marked shown pass.
     */
    @Query("SELECT * FROM top_sheet_params WHERE shown = 1 ORDER BY position")
    List<TopSheetParam> getEnabledSheetParams();

    /** Returns null when no row has this id. */
    @Query("SELECT * FROM top_sheet_params WHERE id = :id")
    TopSheetParam getSheetParam(long id);

    /**
     * Returns 0 on an empty table.
     */
    @Query("SELECT count(*) FROM top_sheet_params")
    long getParamsCount();
}
