package com.example.sethome.manager;

/** Result of creating a home: the normalized name and whether an existing home was replaced. */
public record HomeChange(String name, boolean replaced) {
}
