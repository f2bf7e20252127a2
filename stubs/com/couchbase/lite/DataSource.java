// Stand-in for Couchbase Lite: the database a query reads.
package com.couchbase.lite;

public final class DataSource {
    final Database database;

    private DataSource(Database database) {
        this.database = database;
    }

    public static DataSource database(Database database) {
        if (database == null) throw new IllegalArgumentException("database is null");
        return new DataSource(database);
    }
}
