// Stand-in for the maker's MSSQL database adapter (MSSQL cannot run here; the base checks apply).
package com.adventnet.db.adapter.mssql;

import com.adventnet.db.adapter.DBAdapter;

public class MssqlDBAdapter extends DBAdapter {
}
