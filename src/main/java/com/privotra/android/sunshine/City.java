package com.privotra.android.sunshine;

/**
 * The city whose weather, photos and animals the app shows.
 */
public class City {

    /**
     * Degrees. The weather URLs use them, and stored coordinates fall back to them until an answer
     * replaces them.
     */
    public static final double LATITUDE = 44.3302;
    public static final double LONGITUDE = 23.7949;
    public static final String TIME_ZONE = "Europe/Bucharest";

    /** Names of the pictures and sounds kept in storage under COMMONS/. */
    public static final String[] ANIMALS = {"bear", "fox", "owl"};
}
