package com.oblevex.justinmobile.obscured;

/**
 * Keys the factory's cache, one manager per kind.
 */
enum ManagerType {
    LEGACY,
    BLUENET
}
