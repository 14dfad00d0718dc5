package com.renvovex.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DistributionItemDao {
    /**
     * Inactive items are excluded. The code breaks ties between equal sortOrder values, so the
     * order stays stable. Room re-emits on table changes.
     */
    @Query(
        """
        SELECT * FROM distribution_items
        WHERE eventUlid = :eventUlid AND isActive = 1
        ORDER BY sortOrder, code
        """,
    )
    fun observeActiveForEvent(eventUlid: String): Flow<List<DistributionItemEntity>>

    @Query("SELECT * FROM distribution_items WHERE eventUlid = :eventUlid AND code = :code LIMIT 1")
    suspend fun getByCode(eventUlid: String, code: String): DistributionItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<DistributionItemEntity>)

    /**
     * Removes inactive items of the event too.
     */
    @Query("DELETE FROM distribution_items WHERE eventUlid = :eventUlid")
    suspend fun deleteByEvent(eventUlid: String)

    @Query("DELETE FROM distribution_items")
    suspend fun deleteAll()
}
