// Stand-in for the maker's query framework: a condition on columns, written as SQL by the persistence
// stand-in and also evaluated against rows in memory.
package com.adventnet.ds.query;

import com.adventnet.persistence.internal.UniqueValueHolder;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class Criteria implements QueryConstants, Cloneable {

    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;

    private Criteria left;
    private Criteria right;
    private boolean isAnd;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this(column, value, comparator);
        this.caseSensitive = caseSensitive;
    }

    private Criteria(Criteria left, Criteria right, boolean isAnd) {
        this.left = left;
        this.right = right;
        this.isAnd = isAnd;
    }

    public Criteria and(Criteria other) {
        return other == null ? this : new Criteria(this, other, true);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    public Criteria or(Criteria other) {
        return other == null ? this : new Criteria(this, other, false);
    }

    public Criteria or(Column column, Object value, int comparator) {
        return or(new Criteria(column, value, comparator));
    }

    public Criteria getLeftCriteria() {
        return left;
    }

    public Criteria getRightCriteria() {
        return right;
    }

    public Column getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public int getComparator() {
        return comparator;
    }

    boolean isLeaf() {
        return left == null;
    }

    boolean isAnd() {
        return isAnd;
    }

    boolean isCaseSensitive() {
        return caseSensitive;
    }

    /** The value as a list when it is an array or a collection, else null. */
    List<Object> getValueList() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return null;
    }

    /**
     * Evaluates this criteria in memory. The function gives, for a column, the values it holds for the
     * row in question (one value for the row's own table, one per related row of another table).
     */
    public boolean matches(Function<Column, List<Object>> valuesOf) {
        if (!isLeaf()) {
            return isAnd ? left.matches(valuesOf) && right.matches(valuesOf)
                    : left.matches(valuesOf) || right.matches(valuesOf);
        }
        List<Object> candidates = valuesOf.apply(column);
        List<Object> compareTo;
        if (value instanceof Column && !(value instanceof DerivedColumn)) {
            compareTo = valuesOf.apply((Column) value);
        } else {
            compareTo = getValueList();
            if (compareTo == null) {
                compareTo = new ArrayList<>();
                compareTo.add(value);
            }
        }
        boolean negative = comparator == NOT_EQUAL || comparator == NOT_IN;
        for (Object candidate : candidates) {
            boolean found = false;
            for (Object other : compareTo) {
                if (comparator == GREATER_THAN) {
                    found = candidate != null && other != null && compare(candidate, other) > 0;
                } else {
                    found = valueEquals(candidate, other);
                }
                if (found) {
                    break;
                }
            }
            if (found != negative) {
                return true;
            }
        }
        return false;
    }

    private boolean valueEquals(Object a, Object b) {
        if (a instanceof UniqueValueHolder || b instanceof UniqueValueHolder) {
            return a == b || (a != null && b != null && compare(a, b) == 0);
        }
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    private int compare(Object a, Object b) {
        a = UniqueValueHolder.resolve(a);
        b = UniqueValueHolder.resolve(b);
        if (a == null || b == null) {
            return a == b ? 0 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.valueOf(String.valueOf(a)).equals(Boolean.valueOf(String.valueOf(b))) ? 0 : 1;
        }
        String sa = String.valueOf(a);
        String sb = String.valueOf(b);
        if (a instanceof Number || b instanceof Number) {
            try {
                return Double.compare(Double.parseDouble(sa), Double.parseDouble(sb));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
        return caseSensitive ? sa.compareTo(sb) : sa.compareToIgnoreCase(sb);
    }

    @Override
    public Criteria clone() {
        if (isLeaf()) {
            return new Criteria(column, value, comparator, caseSensitive);
        }
        return new Criteria(left.clone(), right.clone(), isAnd);
    }

    @Override
    public String toString() {
        return SQLGenerator.criteriaSQL(this, null);
    }
}
