// Stand-in for the maker's custom-view framework: the data of a view, held as its table model.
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
