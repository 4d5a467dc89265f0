/*
 * Stand-in for javax.microedition.m3g.Material (JSR-184, M3G), which no Maven registry serves.
 * Only the type: the game calls Appearance.setMaterial(null) and never makes a Material.
 */
package javax.microedition.m3g;

public class Material extends Object3D {
}
