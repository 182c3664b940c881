/*
 * A mutable bag of toolbar settings that callers adjust after construction and ToolbarHelper binds
 * to its layout.
 */
package model;

/**
 * What the toolbar shows: a title, its four buttons (the first closes the screen) and their icon
 * tints, and whether it lies see-through over the content. A tint of 0 leaves the icon as it is.
 */
public class ToolbarItem {
    public String title;
    /**
     * Only the first button shows by default; the others stay hidden until set.
     */
    public boolean showFirst = true;
    public boolean showSecond;
    public boolean showThird;
    public boolean showFourth;
    public int firstColor;
    public int secondColor;
    public int thirdColor;
    public int fourthColor;
    public boolean transparent;

    /**
     * A white toolbar with the title and only the close button.
     */
    public ToolbarItem(String title) {
        this.title = title;
    }
}
