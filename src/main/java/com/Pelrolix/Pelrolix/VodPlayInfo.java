package com.Pelrolix.Pelrolix;

/**
 * State of a playback (VOD) session. StreamData keeps one instance; the Settings screen uses none
 * of it.
 */
public class VodPlayInfo {
}
