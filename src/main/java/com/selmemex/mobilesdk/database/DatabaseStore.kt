/*
 * Keeps one JSON row of disclosures per vendor and a queue of consent record strings, each stamped
 * with its write time. Every suspend method moves its SQLite work onto Dispatchers.IO, and both
 * tables are pruned by age against the companion's limits.
 */
package com.selmemex.mobilesdk.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.network.IabRetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer

/**
 * The SDK's SQLite database: the disclosures last fetched for each vendor, and the consent records
 * that could not be sent yet.
 */
class DatabaseStore(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // vendor_id is the primary key, so a vendor has at most one row, and saveDisclosures
        // replaces it.
        db.execSQL("CREATE TABLE disclosures (vendor_id INTEGER PRIMARY KEY, json TEXT NOT NULL, saved_at INTEGER NOT NULL)")
        // AUTOINCREMENT ids are never reused, so ordering by id gives insertion order.
        db.execSQL("CREATE TABLE unsent_consents (id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT NOT NULL, created_at INTEGER NOT NULL)")
    }

    /**
     * Any version change drops both tables, losing cached disclosures and queued records, and then
     * recreates them empty.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS disclosures")
        db.execSQL("DROP TABLE IF EXISTS unsent_consents")
        onCreate(db)
    }

    suspend fun saveDisclosures(vendorId: Int, disclosures: List<Disclosure>) = withContext(Dispatchers.IO) {
        val json = IabRetrofitClient.json.encodeToString(disclosureList, disclosures)
        // INSERT OR REPLACE overwrites the vendor's row and resets saved_at, so the age limit
        // counts from the latest save.
        writableDatabase.execSQL(
            "INSERT OR REPLACE INTO disclosures (vendor_id, json, saved_at) VALUES (?, ?, ?)",
            arrayOf<Any>(vendorId, json, System.currentTimeMillis())
        )
    }

    suspend fun loadDisclosures(vendorId: Int): List<Disclosure>? = withContext(Dispatchers.IO) {
        // Null when the vendor has no row; stored JSON that does not decode throws from
        // decodeFromString.
        readableDatabase.rawQuery("SELECT json FROM disclosures WHERE vendor_id = ?", arrayOf(vendorId.toString()))
            .use { cursor ->
                if (cursor.moveToFirst()) IabRetrofitClient.json.decodeFromString(disclosureList, cursor.getString(0)) else null
            }
    }

    /**
     * The start-up cleaning: drops the disclosures cached longer than [DISCLOSURE_MAX_AGE_MS], so
     * the newer ones still serve when a fetch fails.
     */
    suspend fun clearDatabase() = withContext(Dispatchers.IO) {
        // Example: with DISCLOSURE_MAX_AGE_MS of 7 days, a row saved 8 days ago goes, while one
        // saved exactly at the cutoff stays, because the test is strict.
        writableDatabase.execSQL(
            "DELETE FROM disclosures WHERE saved_at < ?",
            arrayOf<Any>(System.currentTimeMillis() - DISCLOSURE_MAX_AGE_MS)
        )
    }

    suspend fun saveUnsentConsent(record: String) = withContext(Dispatchers.IO) {
        writableDatabase.execSQL(
            "INSERT INTO unsent_consents (record, created_at) VALUES (?, ?)",
            arrayOf<Any>(record, System.currentTimeMillis())
        )
    }

    /** The unsent records, oldest first, as (row id, record). */
    suspend fun unsentConsents(): List<Pair<Long, String>> = withContext(Dispatchers.IO) {
        readableDatabase.rawQuery("SELECT id, record FROM unsent_consents ORDER BY id", null).use { cursor ->
            val rows = mutableListOf<Pair<Long, String>>()
            // The cursor starts before the first row, so moveToNext visits each row; an empty
            // table gives an empty list.
            while (cursor.moveToNext()) rows.add(cursor.getLong(0) to cursor.getString(1))
            rows
        }
    }

    suspend fun deleteUnsentConsent(id: Long) = withContext(Dispatchers.IO) {
        writableDatabase.execSQL("DELETE FROM unsent_consents WHERE id = ?", arrayOf<Any>(id))
    }

    /**
     * Drops the unsent records older than [UNSENT_MAX_AGE_MS] and tells whether unsent ones remain;
     * null when the database cannot be read.
     */
    suspend fun purgeExpired(): Boolean? = withContext(Dispatchers.IO) {
        try {
            // Deleting first keeps expired records out of the count below.
            writableDatabase.execSQL(
                "DELETE FROM unsent_consents WHERE created_at < ?",
                arrayOf<Any>(System.currentTimeMillis() - UNSENT_MAX_AGE_MS)
            )
            readableDatabase.rawQuery("SELECT COUNT(*) FROM unsent_consents", null).use { cursor ->
                cursor.moveToFirst() && cursor.getLong(0) > 0
            }
        } catch (e: Exception) {
            // Null for any failure, so callers can tell a database that cannot be read from an
            // empty queue, which gives false.
            null
        }
    }

    companion object {
        private const val NAME = "lr_privacy_manager.db"
        private const val VERSION = 1
        const val DISCLOSURE_MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000
        /**
         * 30 days is 2,592,000,000 ms, above Int.MAX_VALUE; the L on 30 makes the whole product a
         * Long, so it does not overflow.
         */
        const val UNSENT_MAX_AGE_MS = 30L * 24 * 60 * 60 * 1000
        private val disclosureList = ListSerializer(Disclosure.serializer())
    }
}
