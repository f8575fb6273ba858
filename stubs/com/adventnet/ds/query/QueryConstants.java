// Stand-in for the maker's query framework: the comparator numbers the project's code uses.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    int GREATER_THAN = 5;
    int IN = 8;
    int NOT_IN = 9;
}
