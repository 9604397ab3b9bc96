package com.pelnorex.leaguesheet;

import androidx.core.content.FileProvider;

/**
 * Adds no behaviour; everything comes from FileProvider, exposed under this class's own name.
 */
public class GenericFileProvider extends FileProvider {}
