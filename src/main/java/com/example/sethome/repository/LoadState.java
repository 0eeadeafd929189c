/*
 * Load progress of one player's data in HomeRepository; a player with no entry reads as
 * NOT_LOADED.
 */
package com.example.sethome.repository;

public enum LoadState {
    NOT_LOADED,
    LOADING,
    LOADED,
    LOAD_FAILED
}
