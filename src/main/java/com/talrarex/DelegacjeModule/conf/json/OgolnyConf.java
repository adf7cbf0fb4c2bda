/*
 * Read-only view of the module's JSON configuration: with no setters or constructor, its fields
 * are filled only by reflective deserialization, and any key the file omits stays null, or false
 * for the boolean. The summary, cost and expense tables are each described the same way, by an
 * array of column variable ids and by a map from a field key to the column variable that receives
 * it.
 */
package com.talrarex.DelegacjeModule.conf.json;

import java.util.Map;

// Plik DelegacjeModuleConf.json odczytany przez Gson.
public class OgolnyConf
{
    private String nazwaPolskiejWaluty;
    private ZagranicaConf zagranica;
    private boolean tabela_wydatkow_widoczna;

    // identyfikatory zmiennych procesu - kolumn tabel dynamicznych
    private String[] idTabeliPodsumowan;
    private String[] idTabeliKosztow;
    private String[] idTabeliWydatkow;

    // klucz serwletu -> zmienna procesu (kolumna tabeli)
    private Map<String, String> mappingPodsumowan;
    private Map<String, String> mappingKosztow;
    private Map<String, String> mappingWydatkow;

    // run, class, method - statyczna metoda wołana przed zapisem mapy procesu
    private Map<String, String> beforeSaveOnMap;

    public String getNazwaPolskiejWaluty()
    {
        return nazwaPolskiejWaluty;
    }

    public ZagranicaConf getZagranica()
    {
        return zagranica;
    }

    public boolean isTabela_wydatkow_widoczna()
    {
        return tabela_wydatkow_widoczna;
    }

    /**
     * The getters hand out the stored arrays and maps themselves, so a change made by a caller
     * shows in every later read of the configuration.
     */
    public String[] getIdTabeliPodsumowan()
    {
        return idTabeliPodsumowan;
    }

    public String[] getIdTabeliKosztow()
    {
        return idTabeliKosztow;
    }

    public String[] getIdTabeliWydatkow()
    {
        return idTabeliWydatkow;
    }

    public Map<String, String> getMappingPodsumowan()
    {
        return mappingPodsumowan;
    }

    public Map<String, String> getMappingKosztow()
    {
        return mappingKosztow;
    }

    public Map<String, String> getMappingWydatkow()
    {
        return mappingWydatkow;
    }

    public Map<String, String> getBeforeSaveOnMap()
    {
        return beforeSaveOnMap;
    }
}
