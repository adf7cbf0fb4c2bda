/*
 * One roz_del_ilosci row holds the counts and flat rates of a delegation in one country.
 * readDelegation keeps these rows in lp order, and each field comes from the column of the same
 * name, or is null when that column is NULL.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

// Wiersz tabeli roz_del_ilosci - ilości i ryczałty delegacji w jednym kraju
public class DB_roz_del_ilosci
{
    private String kraj;
    private String waluta;
    /**
     * The domestic test leaves this rate null and still expects its cost lines to show 1.0000.
     */
    private Double kurs_walutowy;
    /**
     * Fractions are allowed: the foreign test stores 0.5 for the home country and expects 0.50 in
     * the summary.
     */
    private Double ilosc_diet;
    private Double dieta_w_walucie_kraju;
    private Double ryczalt_noclegi;
    private Double ryczalt_doby_kom_miejskiej;
    private Double ryczalt_przejazdy_do_z_dworca;
    /**
     * This is held as a Double, yet the domestic test expects its value 1 to reach the summary as
     * 1, not 1.00.
     */
    private Double niezapewnione_doby_komunikacji_miejskiej;
    private Double niezapewnione_noclegi;
    private Double niezapewnione_przejazdy_do_z_dworca;
    private Double zapewnione_sniadania;
    private Double zapewnione_obiady;
    private Double zapewnione_kolacje;

    public String getKraj() { return kraj; }
    public String getWaluta() { return waluta; }
    public Double getKurs_walutowy() { return kurs_walutowy; }
    public Double getIlosc_diet() { return ilosc_diet; }
    public Double getDieta_w_walucie_kraju() { return dieta_w_walucie_kraju; }
    public Double getRyczalt_noclegi() { return ryczalt_noclegi; }
    public Double getRyczalt_doby_kom_miejskiej() { return ryczalt_doby_kom_miejskiej; }
    public Double getRyczalt_przejazdy_do_z_dworca() { return ryczalt_przejazdy_do_z_dworca; }
    public Double getNiezapewnione_doby_komunikacji_miejskiej() { return niezapewnione_doby_komunikacji_miejskiej; }
    public Double getNiezapewnione_noclegi() { return niezapewnione_noclegi; }
    public Double getNiezapewnione_przejazdy_do_z_dworca() { return niezapewnione_przejazdy_do_z_dworca; }
    public Double getZapewnione_sniadania() { return zapewnione_sniadania; }
    public Double getZapewnione_obiady() { return zapewnione_obiady; }
    public Double getZapewnione_kolacje() { return zapewnione_kolacje; }
}
