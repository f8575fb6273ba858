package com.calvodex.servicedesk.additionalfields;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of additional fields.
 */
public class AdditionalFieldConstants {

    /** The field types whose values are picked from the field's options. */
    public static final List<String> SELECTABLE_FIELD_TYPES = Collections.unmodifiableList(Arrays.asList("pick", "multiselect", "checkbox", "radio"));
}
