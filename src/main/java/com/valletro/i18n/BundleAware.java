package com.valletro.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A component that can apply resource on it
 */
public interface BundleAware {
    public static final Locale HK_LOCALE = new Locale("zh", "HK");
    public static final Locale CN_LOCALE = new Locale("zh", "CN");
    public static final Locale US_LOCALE = new Locale("en", "US");
    /**
     * Components without a better choice fall back to the zh_CN locale, the same object as
     * CN_LOCALE.
     */
    public static final Locale DEFAULT_LOCALE = CN_LOCALE;

    /**
     * Applies a particular bundle on this component
     * @param bundle The resource bundle to apply on
     */
    public void applyBundle(ResourceBundle bundle);
}
