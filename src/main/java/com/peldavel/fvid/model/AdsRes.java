package com.peldavel.fvid.model;

import java.io.Serializable;

/**
 * Ad info of a ".ads" tag: the VAST preroll tag to play instead.
 */
public class AdsRes implements Serializable {
    public String preroll;
}
