package com.talrarex.DelegacjeModule.conf.json;

// Część "zagranica" pliku DelegacjeModuleConf.json.
public class ZagranicaConf
{
    // true - ryczałty za noclegi, środki miejskie i przejazdy do/z dworca osobno dla każdego kraju
    private boolean rozdziel_ryczalty;

    /**
     * Without the key in the JSON this stays false.
     */
    public boolean isRozdziel_ryczalty()
    {
        return rozdziel_ryczalty;
    }
}
