/*
 * Holds one roz_del header row plus its three lists of child rows. Tools.odczytajWiersze fills the
 * scalar fields by reflection, matching each field name to a result column of the same name.
 * readDelegation then fills the lists through the only setters.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

import java.util.List;

// Wiersz tabeli roz_del - rozliczenie delegacji (pola nazwane jak kolumny, Tools.readDelegation)
public class DB_roz_del
{
    private String nr_delegacji;
    private String cel_delegacji;
    private String kraje_docelowe;
    private String sr_lokomocji;
    private String nr_rejestracyjny;
    /**
     * Integer is the only type the reader converts with intValue, and every other non-String field
     * gets a Double, so a new numeric field must be Integer or Double.
     */
    private Integer minuty_w_delegacji;
    /**
     * This is null when the column is SQL NULL, as it is for the foreign delegation in the test.
     */
    private Double dieta_kraj;
    private Double dieta_zagranica;
    private Double ryczalt_srodki_miejskie_kraj;
    private Double ryczalt_srodki_miejskie_zagranica;
    private Double ryczalt_noclegi_kraj;
    private Double ryczalt_noclegi_zagranica;
    private Double ryczalt_za_przejazdy_do_z_dworca;
    private Double kilometrowka;
    private Double suma_wydatki;

    /**
     * The reflective reader sets these three lists to null. After readDelegation each one is in lp
     * order, and it is empty, not null, when the child table has no rows for the number.
     */
    private List<DB_roz_del_ilosci> ilosci;
    private List<DB_roz_del_trasa> trasa;
    private List<DB_roz_del_wydatki> wydatki;

    public String getNr_delegacji() { return nr_delegacji; }
    public String getCel_delegacji() { return cel_delegacji; }
    public String getKraje_docelowe() { return kraje_docelowe; }
    public String getSr_lokomocji() { return sr_lokomocji; }
    public String getNr_rejestracyjny() { return nr_rejestracyjny; }
    public Integer getMinuty_w_delegacji() { return minuty_w_delegacji; }
    public Double getDieta_kraj() { return dieta_kraj; }
    public Double getDieta_zagranica() { return dieta_zagranica; }
    public Double getRyczalt_srodki_miejskie_kraj() { return ryczalt_srodki_miejskie_kraj; }
    public Double getRyczalt_srodki_miejskie_zagranica() { return ryczalt_srodki_miejskie_zagranica; }
    public Double getRyczalt_noclegi_kraj() { return ryczalt_noclegi_kraj; }
    public Double getRyczalt_noclegi_zagranica() { return ryczalt_noclegi_zagranica; }
    public Double getRyczalt_za_przejazdy_do_z_dworca() { return ryczalt_za_przejazdy_do_z_dworca; }
    public Double getKilometrowka() { return kilometrowka; }
    public Double getSuma_wydatki() { return suma_wydatki; }

    public List<DB_roz_del_ilosci> getIlosci() { return ilosci; }
    public void setIlosci(List<DB_roz_del_ilosci> ilosci) { this.ilosci = ilosci; }
    public List<DB_roz_del_trasa> getTrasa() { return trasa; }
    public void setTrasa(List<DB_roz_del_trasa> trasa) { this.trasa = trasa; }
    public List<DB_roz_del_wydatki> getWydatki() { return wydatki; }
    public void setWydatki(List<DB_roz_del_wydatki> wydatki) { this.wydatki = wydatki; }
}
