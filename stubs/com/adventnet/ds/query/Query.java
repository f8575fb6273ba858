// Stand-in for the maker's query framework: what select and union queries have in common.
package com.adventnet.ds.query;

public interface Query {
}
