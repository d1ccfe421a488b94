package com.ralnonia.bean;

/** Only its type is used (a field of AutologLocationService). */
public class GetDeviceData {
}
