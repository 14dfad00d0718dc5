package com.renvovex.app.core

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "batches",
    primaryKeys = ["publicId"],
    indices = [Index(value = ["eventUlid"])],
)
/**
 * The key is publicId alone, so a public id names one batch across events.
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
