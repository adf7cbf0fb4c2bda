/*
 * One route leg of roz_del_trasa. Every field is a String read with getString, so the date and
 * time columns arrive as text, in the form yyyy-mm-dd and HH:mm that the test expects.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

// Wiersz tabeli roz_del_trasa - jeden odcinek trasy delegacji
public class DB_roz_del_trasa
{
    private String wyjazd_miejscowosc;
    private String wyjazd_data;
    private String wyjazd_godzina;
    private String przyjazd_miejscowosc;
    private String przyjazd_data;
    private String przyjazd_godzina;

    public String getWyjazd_miejscowosc() { return wyjazd_miejscowosc; }
    public String getWyjazd_data() { return wyjazd_data; }
    public String getWyjazd_godzina() { return wyjazd_godzina; }
    public String getPrzyjazd_miejscowosc() { return przyjazd_miejscowosc; }
    public String getPrzyjazd_data() { return przyjazd_data; }
    public String getPrzyjazd_godzina() { return przyjazd_godzina; }
}
