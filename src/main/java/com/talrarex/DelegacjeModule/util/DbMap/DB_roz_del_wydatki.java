/*
 * One expense row of roz_del_wydatki. koszt stays in the row's own currency, and the test expects
 * a null rodzaj_wydatku to come out as an empty cell.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

// Wiersz tabeli roz_del_wydatki - jeden wydatek delegacji
public class DB_roz_del_wydatki
{
    private String nazwa_wydatku;
    private String rodzaj_wydatku;
    private Double koszt;
    private String waluta;
    private String data;

    public String getNazwa_wydatku() { return nazwa_wydatku; }
    public String getRodzaj_wydatku() { return rodzaj_wydatku; }
    public Double getKoszt() { return koszt; }
    public String getWaluta() { return waluta; }
    public String getData() { return data; }
}
