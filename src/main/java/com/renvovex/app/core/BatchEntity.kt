package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "batches",
    primaryKeys = ["eventUlid", "publicId"],
    indices = [Index(value = ["eventUlid"])],
)
/**
 * The key is (eventUlid, publicId), so each event's snapshot keeps its own copy of a batch.
 */
data class BatchEntity(
    val publicId: String,
    val eventUlid: String,
    val batchCode: String?,
    val nameBn: String,
    val nameEn: String,
    val passingYear: Int,
    val classGrade: String?,
)
