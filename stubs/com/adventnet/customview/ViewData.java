// Stand-in for the maker's custom-view framework: the data of a view, as a table model (CVTableModel).
package com.adventnet.customview;

public class ViewData {

    private final Object model;

    public ViewData(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model;
    }
}
