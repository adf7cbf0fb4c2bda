/*
 * Reads one delegation with its child rows through the container's JNDI data source, and offers
 * small logging and formatting helpers. readDelegation opens one connection and reads the header
 * row. Only when that row exists does it run three child queries on the same connection. Each
 * query goes through odczytajWiersze, which builds one object per result row by reflection.
 */
package com.talrarex.DelegacjeModule.util;

import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_trasa;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_wydatki;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class Tools
{
    public static Logger log = Logger.getLogger(Tools.class);

    // Odczyt delegacji z bazy wraz z ilościami, trasą i wydatkami; null gdy brak delegacji
    public static DB_roz_del readDelegation(String nr_delegacji) throws Exception
    {
        // The lookup runs on every call, and without a resource bound under this name the
        // NamingException reaches the caller.
        DataSource dataSource = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/DelegacjeModule");
        try (Connection polaczenie = dataSource.getConnection())
        {
            List<DB_roz_del> delegacje = odczytajWiersze(polaczenie, "SELECT * FROM roz_del WHERE nr_delegacji = ?", nr_delegacji, DB_roz_del.class);
            // An unknown number costs one query and yields null. If several headers match, only
            // the first one returned is used.
            if(delegacje.isEmpty())
            {
                return null;
            }
            DB_roz_del delegacja = delegacje.get(0);
            delegacja.setIlosci(odczytajWiersze(polaczenie, "SELECT * FROM roz_del_ilosci WHERE nr_delegacji = ? ORDER BY lp", nr_delegacji, DB_roz_del_ilosci.class));
            delegacja.setTrasa(odczytajWiersze(polaczenie, "SELECT * FROM roz_del_trasa WHERE nr_delegacji = ? ORDER BY lp", nr_delegacji, DB_roz_del_trasa.class));
            delegacja.setWydatki(odczytajWiersze(polaczenie, "SELECT * FROM roz_del_wydatki WHERE nr_delegacji = ? ORDER BY lp", nr_delegacji, DB_roz_del_wydatki.class));
            return delegacja;
        }
    }

    // Każde pole klasy (poza listami) dostaje wartość kolumny o tej samej nazwie
    private static <T> List<T> odczytajWiersze(Connection polaczenie, String sql, String nr_delegacji, Class<T> klasa) throws Exception
    {
        List<T> wiersze = new ArrayList<>();
        try (PreparedStatement zapytanie = polaczenie.prepareStatement(sql))
        {
            zapytanie.setString(1, nr_delegacji);
            ResultSet rs = zapytanie.executeQuery();
            while(rs.next())
            {
                T wiersz = klasa.getDeclaredConstructor().newInstance();
                for(Field pole : klasa.getDeclaredFields())
                {
                    Object wartosc = null;
                    // getString works for any column type, which is how date columns reach String
                    // fields as text.
                    if(pole.getType() == String.class)
                    {
                        wartosc = rs.getString(pole.getName());
                    }
                    else if(pole.getType() != List.class && rs.getObject(pole.getName()) != null)
                    {
                        // Every non-String, non-List field needs a numeric column here, or the
                        // cast throws. For example, a value of 2040 becomes Integer 2040 or Double
                        // 2040.0 depending on the field type. A missing column makes the driver
                        // throw.
                        Number liczba = (Number) rs.getObject(pole.getName());
                        wartosc = pole.getType() == Integer.class ? (Object) liczba.intValue() : (Object) liczba.doubleValue();
                    }
                    // This call is needed because all the fields are private. A NULL numeric
                    // column leaves wartosc null, and so the field is set to null.
                    pole.setAccessible(true);
                    pole.set(wiersz, wartosc);
                }
                wiersze.add(wiersz);
            }
        }
        return wiersze;
    }

    public static void logTraceContextMap(Map<String, Object> mapa)
    {
        for(Map.Entry<String, Object> wpis : mapa.entrySet())
        {
            log.trace(wpis.getKey() + " = " + wpis.getValue());
        }
    }

    public static String formatKwota(double kwota)
    {
        // Rounds half-even to two places using the default locale's symbols, so 165.5 gives 165.50
        // and 67.5 gives 67.50.
        return new DecimalFormat("0.00").format(kwota);
    }

    public static String formatKurs(double kurs)
    {
        // Gives four places under the same locale rule, so 1 gives 1.0000 and 4.2512 stays 4.2512.
        return new DecimalFormat("0.0000").format(kurs);
    }

    public static String returnEmptyIfNull(String tekst)
    {
        return tekst == null ? "" : tekst;
    }
}
