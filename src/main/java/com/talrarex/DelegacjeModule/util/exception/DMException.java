package com.talrarex.DelegacjeModule.util.exception;

// Błąd modułu delegacji, którego komunikat trafia do odpowiedzi serwletu.
public class DMException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every method that throws it must declare it.
     */
    public DMException(String message)
    {
        super(message);
    }
}
