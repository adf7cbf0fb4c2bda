package org.enhydra.shark;

import java.util.Properties;

// Zastępca silnika workflow (stubs/): właściwości silnika to właściwości systemowe JVM,
// np. mvn jetty:run-war -DDecimalSeparator=.
public class Shark
{
    private static final Shark instancja = new Shark();

    public static Shark getInstance()
    {
        return instancja;
    }

    public Properties getProperties()
    {
        return System.getProperties();
    }
}
