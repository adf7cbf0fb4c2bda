/*
 * Keeps one static OgolnyConf for the whole class: getOgolnyConf returns whatever setOgolnyConf
 * stored last, or null before any call.
 */
package com.talrarex.DelegacjeModule.conf;

import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;

// Konfiguracja modułu odczytana z DelegacjeModuleConf.json (OdczytKonfiguracji.odczytajConfig).
public class Configuration
{
    private static OgolnyConf ogolnyConf;

    public static OgolnyConf getOgolnyConf()
    {
        return ogolnyConf;
    }

    public static void setOgolnyConf(OgolnyConf conf)
    {
        ogolnyConf = conf;
    }
}
