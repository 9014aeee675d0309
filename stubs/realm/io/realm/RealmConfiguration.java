// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import java.io.File;

/**
 * Names a database. Its path is the files dir of the Context given to Realm.init plus the name, as
 * for Realm's file, so a Robolectric test (fresh files dir) starts with an empty database.
 */
public class RealmConfiguration {

    private final String mPath;

    private RealmConfiguration(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public static class Builder {

        private final File mDir;
        private String mName = "default.realm";

        /**
         * @throws IllegalStateException if Realm.init has not been called
         */
        public Builder() {
            mDir = Realm.filesDir();
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(mDir, mName).getAbsolutePath());
        }
    }
}
