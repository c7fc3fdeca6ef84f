/*
 * Declares the tparams database to Room: the single TopSheetParam table at schema version 1, with
 * no type converters.
 */
package com.app.rtt.settings.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Room database "tparams" (App_Application builds it with Room.databaseBuilder). Room loads the
 * checked-in {@link TopParamsDb_Impl} by reflection; room-compiler does not run in this build, so
 * a change of the entity or the version must be made there by hand, identity hash included.
 */
@Database(entities = {TopSheetParam.class}, version = 1, exportSchema = false)
public abstract class TopParamsDb extends RoomDatabase {
    // Returns one DAO per database instance, built on first call.
    public abstract TopParamsDao topParamsDao();
}
