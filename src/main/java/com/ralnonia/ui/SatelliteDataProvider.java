/*
 * Declares reading and writing satellite status as parallel arrays of prns, snrs, elevations and
 * azimuths, plus ephemeris, almanac and used-in-fix masks, with maxSatellites fixed at 15.
 */
package com.ralnonia.ui;

/** An abstract provider to provide satellite data.
 *
 */
interface SatelliteDataProvider {
    public static final int maxSatellites = 15;
    public int getSatelliteStatus( int prns[], float snrs[], 
        float elevations[], float azimuths[],
        int ephemerisMask, int almanacMask, int usedInFixMask[]);
    
    public void setSatelliteStatus( int length, int prns[], float snrs[], 
            float elevations[], float azimuths[], int ephemerisMask,
            int almanacMask, int usedInFixMask[] );
}
