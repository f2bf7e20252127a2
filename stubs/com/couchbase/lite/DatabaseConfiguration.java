// Stand-in for Couchbase Lite: where databases live. The directory defaults to the files folder
// of the context given to CouchbaseLite.init.
package com.couchbase.lite;

public final class DatabaseConfiguration {
    private String directory;

    public DatabaseConfiguration() {
        directory = CouchbaseLite.defaultDirectory().getPath();
    }

    public String getDirectory() {
        return directory;
    }

    public DatabaseConfiguration setDirectory(String directory) {
        if (directory == null) throw new IllegalArgumentException("directory is null");
        this.directory = directory;
        return this;
    }
}
