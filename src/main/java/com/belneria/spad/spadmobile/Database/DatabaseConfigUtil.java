/*
 * A standalone program whose main asks OrmLite's config utility to write table configuration for
 * the annotated model classes to ormlite_config.txt, which DbHelper loads as R.raw.ormlite_config.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Database configuration util
 */

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile("ormlite_config.txt");
    }
}
