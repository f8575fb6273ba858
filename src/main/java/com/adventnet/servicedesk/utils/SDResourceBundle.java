package com.adventnet.servicedesk.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The service desk's texts by key (conf/ApplicationResources*.properties) for a locale.
 */
public class SDResourceBundle {

    private final ResourceBundle bundle;

    public SDResourceBundle(Locale locale) {
        this.bundle = ResourceBundle.getBundle("conf.ApplicationResources", locale == null ? Locale.ENGLISH : locale);
    }

    /** The text of the key, or the key itself when there is none. */
    public String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** The text of the key with {0}, {1}... replaced by the arguments. */
    public String getString(String key, Object[] args) {
        return args == null ? getString(key) : MessageFormat.format(getString(key), args);
    }
}
