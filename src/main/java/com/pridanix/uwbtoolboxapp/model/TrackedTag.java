/*
 * Extends MKTag with a changeable color int and the last Position handed to updatePosition; each
 * update replaces the previous one, so only the latest position is kept.
 */
package com.pridanix.uwbtoolboxapp.model;

public class TrackedTag extends MKTag{

    private int color;

    private Position mPosition;

    public TrackedTag(String name, String mac, int color) {
        super(name, mac);
        this.color = color;
    }

    public void updatePosition(Position position)
    {
        mPosition = position;
    }

    /**
     * Returns null until updatePosition has been called.
     */
    public Position getLastPosition(){
        return mPosition;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public int getColor(){
        return color;
    }
}
