/*
 * Integration tests that call the two servlets over HTTP and check their JSON replies. They seed
 * PostgreSQL directly through JDBC and prepare the process files that the workflow stub reads and
 * rewrites. Every test except odczytKonfiguracji writes a process file whose columns come from the
 * three mapping sections of the live configuration file. It then calls ZapisNaMapieProcesu and
 * reads the file back to compare the ';'-joined cells of each column. All tests share one database
 * and one directory, so each uses its own delegation numbers and process id.
 */
package com.talrarex.servlet.extension.Delegacje;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

// Oba serwlety przez HTTP, na wojnie wdrożonej przez Jetty (mvn verify), z bazą PostgreSQL
// i plikami procesów zastępczej platformy workflow w <pwfl.procesy>.
public class SerwletyDelegacjiIT
{
    private static final String SERWER = "http://localhost:8080/";
    /**
     * This is the file the application serves. odczytKonfiguracji compares against it and
     * zapiszProces takes its column names from it, so editing it changes both.
     */
    private static final File KONFIGURACJA = new File("src/main/webapp/DelegacjeModule/conf/DelegacjeModuleConf.json");

    @BeforeClass
    public static void przygotujBaze() throws Exception
    {
        wykonaj(FileUtils.readFileToString(new File("src/main/sql/DelegacjeModule.sql"), "UTF-8"));
        // mkdirs does nothing when the directory already exists. If the pwfl.procesy property is
        // missing, new File throws a NullPointerException.
        new File(System.getProperty("pwfl.procesy")).mkdirs();
    }

    @Test
    public void odczytKonfiguracji() throws Exception
    {
        JsonObject odpowiedz = wyslij("OdczytKonfiguracji");
        assertEquals(true, odpowiedz.get("success").getAsBoolean());
        assertEquals("OK", odpowiedz.get("message").getAsString());
        assertEquals(",", odpowiedz.get("decimalseparator").getAsString());
        // Gson compares JSON trees by their members, so key order and whitespace do not matter,
        // but every key and value must match.
        assertEquals(JsonParser.parseString(FileUtils.readFileToString(KONFIGURACJA, "UTF-8")), odpowiedz.get("ogolny"));
    }

    @Test
    public void delegacjaKrajowaZastepujeSwojeWierszeIZostawiaInne() throws Exception
    {
        // The 2040 minutes are expected to appear as 34.00 hours (2040 / 60) and as 1.42 days
        // (2040 / 1440 = 1.4167, rounded).
        wstawDelegacje("IT/K/1", 2040, 90.0, null, 67.5, 165.5);
        wykonaj("INSERT INTO roz_del_ilosci (nr_delegacji, lp, kraj, waluta, ilosc_diet, niezapewnione_noclegi) VALUES (?, 1, 'Polska', 'PLN', 2, 1)", "IT/K/1");
        wstawOdcinek("IT/K/1", 1, "Warszawa", "2026-03-02", "08:00", "Kraków", "2026-03-02", "11:00");
        // The summary row is expected to take its departure from leg 1 and its arrival from leg 2,
        // the last leg.
        wstawOdcinek("IT/K/1", 2, "Kraków", "2026-03-03", "16:00", "Katowice", "2026-03-03", "18:00");
        wstawWydatek("IT/K/1", 1, "Bilet PKP", "przejazd", 120.5, "PLN", "2026-03-02");
        // The null type is expected to become the empty last cell of wyd_rodzaj_wydatku.
        wstawWydatek("IT/K/1", 2, "Parking", null, 45.0, "PLN", "2026-03-03");
        // w każdej tabeli wiersz innej delegacji i stary wiersz tej delegacji
        File plik = zapiszProces("it_kraj", "INNA/1;IT/K/1", "inna;stara");

        JsonObject odpowiedz = wyslij("ZapisNaMapieProcesu?proc_id=it_kraj&act_id=a1&typ_del=kraj&nr_delegacji=IT/K/1");
        assertEquals("OK", odpowiedz.get("message").getAsString());

        JsonObject mapa = JsonParser.parseString(FileUtils.readFileToString(plik, "UTF-8")).getAsJsonObject();
        // The old IT/K/1 row with cells 'stara' is gone, and the fresh row follows INNA/1, which
        // keeps its place and its cells.
        assertEquals("INNA/1;IT/K/1", mapa.get("pod_nr_delegacji").getAsString());
        assertEquals("inna;Warszawa", mapa.get("pod_wyjazd_miejscowosc").getAsString());
        assertEquals("inna;2026-03-02", mapa.get("pod_wyjazd_data").getAsString());
        assertEquals("inna;08:00", mapa.get("pod_wyjazd_godzina").getAsString());
        assertEquals("inna;Katowice", mapa.get("pod_przyjazd_miejscowosc").getAsString());
        assertEquals("inna;2026-03-03", mapa.get("pod_przyjazd_data").getAsString());
        assertEquals("inna;1.42", mapa.get("pod_suma_dni_w_delegacji").getAsString());
        assertEquals("inna;34.00", mapa.get("pod_suma_ilosci_godzin_w_delegacji").getAsString());
        assertEquals("inna;1", mapa.get("pod_suma_ilosci_niezapewnionych_noclegow").getAsString());
        assertEquals("inna;2.00", mapa.get("pod_suma_ilosci_diet_kraj").getAsString());
        assertEquals("inna;165.50", mapa.get("pod_suma_wydatkow").getAsString());
        // Costs get one row for each of the two amounts the header sets: the allowance of 90.00
        // and the lodging flat rate of 67.50, both in PLN at a rate of 1.0000.
        assertEquals("INNA/1;IT/K/1;IT/K/1", mapa.get("kos_nr_delegacji").getAsString());
        assertEquals("inna;dieta krajowa;ryczałt za noclegi - kraj", mapa.get("kos_opis_linii").getAsString());
        assertEquals("inna;90.00;67.50", mapa.get("kos_kwota_w_walucie").getAsString());
        assertEquals("inna;PLN;PLN", mapa.get("kos_waluta").getAsString());
        assertEquals("inna;1.0000;1.0000", mapa.get("kos_kurs_waluty").getAsString());
        assertEquals("INNA/1;IT/K/1;IT/K/1", mapa.get("wyd_nr_delegacji").getAsString());
        assertEquals("inna;Bilet PKP;Parking", mapa.get("wyd_nazwa_wydatku").getAsString());
        assertEquals("inna;przejazd;", mapa.get("wyd_rodzaj_wydatku").getAsString());
        assertEquals("inna;120.50;45.00", mapa.get("wyd_koszt").getAsString());
    }

    @Test
    public void delegacjaZagranicznaDajeDieteKazdegoKraju() throws Exception
    {
        // Here dieta_kraj is null and dieta_zagranica is 0.0. The 4320 minutes equal 72 hours.
        wstawDelegacje("IT/Z/1", 4320, null, 0.0, null, 80.0);
        wykonaj("INSERT INTO roz_del_ilosci (nr_delegacji, lp, kraj, waluta, kurs_walutowy, ilosc_diet, dieta_w_walucie_kraju) VALUES"
                + " (?, 1, 'Polska', 'PLN', 1, 0.5, 22.5), (?, 2, 'Niemcy', 'EUR', 4.2512, 2, 98), (?, 3, 'Czechy', 'CZK', 0.1702, 1, 600)",
                "IT/Z/1", "IT/Z/1", "IT/Z/1");
        wstawOdcinek("IT/Z/1", 1, "Warszawa", "2026-04-01", "06:30", "Berlin", "2026-04-01", "08:00");
        wstawWydatek("IT/Z/1", 1, "Hotel", "nocleg", 60.0, "EUR", "2026-04-01");
        wstawWydatek("IT/Z/1", 2, "Taxi", null, 20.0, "EUR", "2026-04-02");
        // w każdej tabeli wiersz innej delegacji
        File plik = zapiszProces("it_zagr", "INNA/1", "inna");

        JsonObject odpowiedz = wyslij("ZapisNaMapieProcesu?proc_id=it_zagr&act_id=a1&typ_del=zagranica&nr_delegacji=IT/Z/1");
        assertEquals("OK", odpowiedz.get("message").getAsString());

        JsonObject mapa = JsonParser.parseString(FileUtils.readFileToString(plik, "UTF-8")).getAsJsonObject();
        // The home row contributes 0.5 days, and the foreign rows sum 2 + 1 = 3.00 days.
        assertEquals("inna;0.50", mapa.get("pod_suma_ilosci_diet_kraj").getAsString());
        assertEquals("inna;3.00", mapa.get("pod_suma_ilosci_diet_zagranica").getAsString());
        // Cost lines are expected only for the two foreign rows, in lp order, each with its
        // local-currency amount and its own rate, for example 98 EUR at 4.2512. The Polish row
        // with 22.5 gets no line.
        assertEquals("inna;dieta zagraniczna - Niemcy;dieta zagraniczna - Czechy", mapa.get("kos_opis_linii").getAsString());
        assertEquals("inna;98.00;600.00", mapa.get("kos_kwota_w_walucie").getAsString());
        assertEquals("inna;EUR;CZK", mapa.get("kos_waluta").getAsString());
        assertEquals("inna;4.2512;0.1702", mapa.get("kos_kurs_waluty").getAsString());
        // The expense amounts stay in EUR, unconverted.
        assertEquals("inna;Hotel;Taxi", mapa.get("wyd_nazwa_wydatku").getAsString());
        assertEquals("inna;60.00;20.00", mapa.get("wyd_koszt").getAsString());
    }

    @Test
    public void bledyNieZmieniajaMapyProcesu() throws Exception
    {
        File plik = zapiszProces("it_bledy", "INNA/1", "inna");
        String przed = FileUtils.readFileToString(plik, "UTF-8");
        // Makes sure the number is absent, so that reading the delegation fails.
        wykonaj("DELETE FROM roz_del WHERE nr_delegacji = ?", "IT/BRAK");
        JsonObject odpowiedz = wyslij("ZapisNaMapieProcesu?proc_id=it_bledy&act_id=a1&typ_del=kraj&nr_delegacji=IT/BRAK");
        assertEquals(false, odpowiedz.get("success").getAsBoolean());
        assertEquals("Nie udało się odczytać delegacji z bazy danych.", odpowiedz.get("message").getAsString());
        assertEquals(przed, FileUtils.readFileToString(plik, "UTF-8"));

        wstawDelegacje("IT/B/1", 60, 0.0, null, null, 0.0);
        // The delegation now exists, but the file lacks the summary number column, so the save
        // must fail before it writes anything.
        FileUtils.writeStringToFile(plik, "{\"kos_nr_delegacji\":\"\"}", "UTF-8");
        odpowiedz = wyslij("ZapisNaMapieProcesu?proc_id=it_bledy&act_id=a1&typ_del=kraj&nr_delegacji=IT/B/1");
        assertEquals(false, odpowiedz.get("success").getAsBoolean());
        assertEquals("Brak pod_nr_delegacji zmiennej w mapie procesu.", odpowiedz.get("message").getAsString());
        assertEquals("{\"kos_nr_delegacji\":\"\"}", FileUtils.readFileToString(plik, "UTF-8"));
    }

    private static JsonObject wyslij(String sciezka) throws Exception
    {
        // openStream throws on an HTTP 4xx or 5xx status, so the failure checks expect the servlet
        // to report errors inside a JSON body sent with a non-error status.
        try (InputStream strumien = new URL(SERWER + sciezka).openStream())
        {
            return JsonParser.parseString(new String(strumien.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void wykonaj(String sql, Object... wartosci) throws Exception
    {
        // Each call opens its own connection. JDBC connections start in autocommit mode, so each
        // statement is committed before the servlet reads the data.
        try (Connection polaczenie = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "postgres", "");
                PreparedStatement zapytanie = polaczenie.prepareStatement(sql))
        {
            for(int i = 0; i < wartosci.length; ++i)
            {
                zapytanie.setObject(i + 1, wartosci[i]);
            }
            zapytanie.execute();
        }
    }

    private static void wstawDelegacje(String nr, int minuty, Double dieta_kraj, Double dieta_zagranica, Double ryczalt_noclegi_kraj,
            double suma_wydatki) throws Exception
    {
        // Deleting first lets the header insert succeed on reruns against the same database.
        wykonaj("DELETE FROM roz_del WHERE nr_delegacji = ?", nr);
        wykonaj("INSERT INTO roz_del (nr_delegacji, minuty_w_delegacji, dieta_kraj, dieta_zagranica, ryczalt_noclegi_kraj, suma_wydatki)"
                + " VALUES (?, ?, ?, ?, ?, ?)", nr, minuty, dieta_kraj, dieta_zagranica, ryczalt_noclegi_kraj, suma_wydatki);
    }

    private static void wstawOdcinek(String nr, int lp, String skad, String data_wyjazdu, String godzina_wyjazdu, String dokad,
            String data_przyjazdu, String godzina_przyjazdu) throws Exception
    {
        // Relies on the column order of roz_del_trasa: number, lp, then the departure place, date
        // and time, then the arrival place, date and time. The date strings are cast to SQL date.
        wykonaj("INSERT INTO roz_del_trasa VALUES (?, ?, ?, ?::date, ?, ?, ?::date, ?)", nr, lp, skad, data_wyjazdu, godzina_wyjazdu,
                dokad, data_przyjazdu, godzina_przyjazdu);
    }

    private static void wstawWydatek(String nr, int lp, String nazwa, String rodzaj, double koszt, String waluta, String data)
            throws Exception
    {
        wykonaj("INSERT INTO roz_del_wydatki VALUES (?, ?, ?, ?, ?, ?, ?::date)", nr, lp, nazwa, rodzaj, koszt, waluta, data);
    }

    // Plik procesu z kolumnami trzech tabel z konfiguracji: nr_delegacji dostaje numery, reszta komórki
    private static File zapiszProces(String proc_id, String numery, String komorki) throws Exception
    {
        JsonObject konfiguracja = JsonParser.parseString(FileUtils.readFileToString(KONFIGURACJA, "UTF-8")).getAsJsonObject();
        JsonObject mapa = new JsonObject();
        for(String tabela : new String[] {"Podsumowan", "Kosztow", "Wydatkow"})
        {
            JsonObject mapping = konfiguracja.getAsJsonObject("mapping" + tabela);
            for(String klucz : mapping.keySet())
            {
                // The numbers 'INNA/1;IT/K/1' with the cells 'inna;stara' give two rows in each
                // table.
                mapa.addProperty(mapping.get(klucz).getAsString(), klucz.equals("nr_delegacji") ? numery : komorki);
            }
        }
        // Any earlier file for this proc_id is overwritten, so each test starts from its own
        // content.
        File plik = new File(System.getProperty("pwfl.procesy"), proc_id + ".json");
        FileUtils.writeStringToFile(plik, mapa.toString(), "UTF-8");
        return plik;
    }
}
