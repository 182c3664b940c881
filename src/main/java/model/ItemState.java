package model;

/** Base of the values that the settings screen's live data carries. */
public class ItemState {
}
