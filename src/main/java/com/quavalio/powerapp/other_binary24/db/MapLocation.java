package com.quavalio.powerapp.other_binary24.db;

/**
 * LocationDb의 위치 한 건.
 */
public class MapLocation {
    public double latitude;
    public double longitude;
    public String title;
}
