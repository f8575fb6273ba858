// Stand-in for the maker's query framework: which rows of a result to return. The start is the
// position of the first row, counted from 1 (0 is taken as 1).
package com.adventnet.ds.query;

public class Range {

    private final int startIndex;
    private final int numOfObjects;

    public Range(int startIndex, int numOfObjects) {
        this.startIndex = startIndex;
        this.numOfObjects = numOfObjects;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumberOfObjects() {
        return numOfObjects;
    }
}
