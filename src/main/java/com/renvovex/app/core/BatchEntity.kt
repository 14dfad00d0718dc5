package com.renvovex.app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "batches",
    primaryKeys = ["event_ulid", "public_id"],
    foreignKeys = [
        ForeignKey(
            entity = EventEntity::class,
            parentColumns = ["ulid"],
            childColumns = ["event_ulid"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index(value = ["event_ulid"])],
)
/**
 * The key is (event_ulid, public_id), so one public id may repeat across events. A row whose event
 * is not in events fails the foreign key.
 */
data class BatchEntity(
    @ColumnInfo(name = "public_id") val publicId: String,
    @ColumnInfo(name = "event_ulid") val eventUlid: String,
    @ColumnInfo(name = "batch_code") val batchCode: String?,
    @ColumnInfo(name = "name_bn") val nameBn: String,
    @ColumnInfo(name = "name_en") val nameEn: String,
    @ColumnInfo(name = "passing_year") val passingYear: Int,
    @ColumnInfo(name = "class_grade") val classGrade: String?,
)
