// Stand-in for the maker's persistence framework: the place-holder a new row holds for a primary key
// that the database generates; rows of one DataObject that hold the same holder get the real value
// when the DataObject is added.
package com.adventnet.persistence.internal;

public class UniqueValueHolder {

    private final String tableName;
    private final String columnName;
    private Object value;

    public UniqueValueHolder(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isGenerated() {
        return value != null;
    }

    /** The generated value when the object is a holder that has one, else the object itself. */
    public static Object resolve(Object object) {
        if (object instanceof UniqueValueHolder && ((UniqueValueHolder) object).value != null) {
            return ((UniqueValueHolder) object).value;
        }
        return object;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : "UVH@" + tableName + "." + columnName;
    }
}
