package me.jallarix.modsforminecraftpelite.search;

/**
 * Represents a type of mod list search
 */

public enum SearchType {

    /**
     * SEARCH_MODS has no list URL in ModListFetcher and fails there.
     */
    ALL_MODS, MOST_DOWNLOADS, MOST_RECENT, SEARCH_MODS

}
