/*
 * Adapts the two-argument ClickHandler to View.OnClickListener by fixing an id at construction and
 * passing it, with the clicked view, on every click.
 */
package com.garnotra.ec.pluseoliveyoung.app.callback;

import android.view.View;

/**
 * A click listener that hands each click to its binding together with the id it was made with, so
 * one handler can tell several listeners apart.
 */
public final class ClickHandlerHolder implements View.OnClickListener {
    private final ClickHandler handler;
    private final int id;

    public ClickHandlerHolder(ClickHandler handler, int id) {
        this.handler = handler;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        // The id passed is the one given at construction, not the view's own id.
        handler.handleClick(id, view);
    }

    public interface ClickHandler {
        void handleClick(int id, View view);
    }
}
