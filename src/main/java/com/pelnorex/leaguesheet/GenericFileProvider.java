package com.pelnorex.leaguesheet;

import j5.b_2;

/**
 * Adds no behaviour; everything comes from b_2, exposed under this class's own name.
 */
public class GenericFileProvider extends b_2 {}
