package com.lorvivel.android.database;

import android.content.ContentValues;

import java.util.List;

/**
 * Rows to insert into one table in a single transaction (see DatabaseHandler.batchInsert).
 */
public class TableBatch {
    private final String tableName;
    private final List<ContentValues> contentValues;

    public TableBatch(String tableName, List<ContentValues> contentValues) {
        this.tableName = tableName;
        this.contentValues = contentValues;
    }

    public String getTableName() {
        return tableName;
    }

    public List<ContentValues> getContentValues() {
        return contentValues;
    }
}
