// Stand-in for GeckoLib 4's GeoBone: a named bone of a baked geo model with its transform and children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final String name;
    private GeoBone parent;
    private final List<GeoBone> children = new ArrayList<>();
    private float pivotX, pivotY, pivotZ, rotX, rotY, rotZ, posX, posY, posZ, scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;

    /**
     * Joining the parent's children in the constructor belongs to this stub; GeckoLib's bone does
     * not add itself.
     */
    public GeoBone(GeoBone parent, String name) {
        this.name = name;
        setParent(parent);
    }

    public void setParent(GeoBone parent) {
        if (this.parent != null) this.parent.children.remove(this);
        this.parent = parent;
        if (parent != null) parent.children.add(this);
    }

    public String getName() { return name; }
    public GeoBone getParent() { return parent; }
    public List<GeoBone> getChildBones() { return children; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    /**
     * Setters only store the value; GeckoLib's also mark the bone's rotation, position or scale as
     * changed.
     */
    public void setRotX(float v) { rotX = v; }
    public void setRotY(float v) { rotY = v; }
    public void setRotZ(float v) { rotZ = v; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public void setPosX(float v) { posX = v; }
    public void setPosY(float v) { posY = v; }
    public void setPosZ(float v) { posZ = v; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public void setScaleX(float v) { scaleX = v; }
    public void setScaleY(float v) { scaleY = v; }
    public void setScaleZ(float v) { scaleZ = v; }
    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public void setPivotX(float v) { pivotX = v; }
    public void setPivotY(float v) { pivotY = v; }
    public void setPivotZ(float v) { pivotZ = v; }

    @Override
    public String toString() {
        return name;
    }
}
